/*
 * Stand-in for the browser that hosts the applet; no package served here runs applets on this
 * JDK. It reads the page's <applet code width height> and <param name value> tags, creates the
 * applet, and does what a browser does around it: a window, the applet's size, init, start,
 * resizing, showDocument (printed), stop and destroy. None of the applet's own work is here.
 *
 *   java -cp target/classes stubs/appletviewer.java example/index.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class appletviewer implements AppletStub, AppletContext {

    private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

    private final URL page;
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private Applet applet;
    private Frame frame;

    public static void main(String[] args) throws Exception {
        open(new File(args.length > 0 ? args[0] : "example/index.html").toURI().toURL()).frame
            .addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
    }

    /** Opens the page: the applet is created, sized, initialised, shown and started. */
    public static appletviewer open(URL page) throws Exception {
        appletviewer host = new appletviewer(page);
        String html = new String(Files.readAllBytes(Paths.get(page.toURI())), "ISO-8859-1");
        Map<String, String> applet_tag = null;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
            while (attribute.find()) {
                String value = attribute.group(2);
                if (value.startsWith("\"") || value.startsWith("'"))
                    value = value.substring(1, value.length() - 1);
                attributes.put(attribute.group(1).toLowerCase(), value);
            }
            if (tag.group(1).equalsIgnoreCase("applet"))
                applet_tag = attributes;
            else
                host.parameters.put(attributes.get("name").toLowerCase(), attributes.get("value"));
        }
        String code = applet_tag.get("code").replaceAll("\\.class$", "");
        int width = Integer.parseInt(applet_tag.get("width"));
        int height = Integer.parseInt(applet_tag.get("height"));

        host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.frame = new Frame(page.toString());
        host.frame.setLayout(null);
        host.applet.setVisible(false);
        host.frame.add(host.applet);
        host.frame.addNotify();
        host.appletResize(width, height);
        host.applet.setBounds(host.frame.getInsets().left, host.frame.getInsets().top, width, height);
        host.applet.init();
        host.applet.setVisible(true);
        host.frame.setVisible(true);
        host.applet.start();
        host.applet.requestFocus();

        host.frame.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Insets in = host.frame.getInsets();
                int w = host.frame.getWidth() - in.left - in.right, h = host.frame.getHeight() - in.top - in.bottom;
                if (w != host.applet.getWidth() || h != host.applet.getHeight())
                    host.applet.setSize(w, h);
            }
        });
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                host.frame.dispose();
            }
        });
        return host;
    }

    private appletviewer(URL page) {
        this.page = page;
    }

    public Applet applet() { return applet; }
    public Frame frame() { return frame; }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    /**
     * Gives the page URL itself, where a browser gives the page's directory; a relative name such
     * as data/streams.dat still resolves to the same place against either.
     */
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {
        Insets in = frame.getInsets();
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
    }

    // AppletContext
    public void showDocument(URL url) { System.out.println("showDocument: " + url); }
    public void showDocument(URL url, String target) { showDocument(url); }
    /**
     * Prints the text to standard output, where appletviewer shows it in its window's status line.
     */
    public void showStatus(String status) { System.out.println("status: " + status); }
    /**
     * Always null here, where a browser gives a playable clip.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null here, where a browser looks the applet up by its name attribute.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { Vector<Applet> v = new Vector<>(); v.add(applet); return v.elements(); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
}
