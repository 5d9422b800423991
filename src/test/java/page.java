import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The example page opened in the host stand-in, and the applet driven through its own handlers
 * on the event thread, as the host drives it.
 */
class page {

    static final StringBuffer printed = new StringBuffer();
    static {
        PrintStream was = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                was.write(b);
                printed.append((char) b);
            }
        }, true));
    }

    // Checkbox rows of the explanation panel (line height 18, eight data types)
    static int dataTypeRow(int i) { return 139 + 18 * i; }
    static int featureRow(int i) { return 310 + 18 * i; }

    final URL url;
    final appletviewer host;
    final mapapplet app;
    final map m = map.get_map();
    final FontMetrics fm;

    page() throws Exception {
        url = new File("example/index.html").toURI().toURL();
        host = appletviewer.open(url);
        app = (mapapplet) host.applet();
        fm = app.createImage(1, 1).getGraphics().getFontMetrics();
        shot();
    }

    void close() {
        app.stop();
        host.frame().dispose();
    }

    void on(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Event event() { return new Event(null, 0, null); }

    void click(int x, int y) {
        on(() -> { app.mouseDown(event(), x, y); app.mouseUp(event(), x, y); });
    }

    void click(Point p) { click(p.x, p.y); }

    void type(String keys) {
        for (char c : keys.toCharArray())
            on(() -> app.keyDown(event(), c));
    }

    /** Renders the applet as the host's repaint does, into an image. */
    BufferedImage shot() {
        BufferedImage img = new BufferedImage(app.getWidth(), app.getHeight(), BufferedImage.TYPE_INT_RGB);
        on(() -> app.update(img.getGraphics()));
        return img;
    }

    /** Where a point of the map stands on the applet, now. */
    Point at(double lat, double lon) {
        float x = -(int) Math.round(lon * 1e6) / 125 * 107, y = -(int) Math.round(lat * 1e6);
        return new Point(200 + m.screen_x(x), m.screen_y(y));
    }

    static int count(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = Math.max(x0, 0); x < Math.min(x1, img.getWidth()); x++)
            for (int y = Math.max(y0, 0); y < Math.min(y1, img.getHeight()); y++)
                if (img.getRGB(x, y) == c.getRGB())
                    n++;
        return n;
    }

    int inMap(BufferedImage img, Color c) {
        return count(img, c, 203, 3, 200 + app.mapwidth() - 3, app.mapheight() - 3);
    }

    /** A white image of the shot's size. */
    static BufferedImage blank(BufferedImage like) {
        BufferedImage ref = new BufferedImage(like.getWidth(), like.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = ref.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, ref.getWidth(), ref.getHeight());
        return ref;
    }

    /** True when the square around (x, y) is drawn exactly as the drawing would draw it alone. */
    static boolean drawnAs(BufferedImage img, int x, int y, int half, java.util.function.Consumer<Graphics> drawing) {
        BufferedImage ref = blank(img);
        Graphics g = ref.getGraphics();
        g.setColor(Color.black);
        drawing.accept(g);
        for (int i = x - half; i <= x + half; i++)
            for (int j = y - half; j <= y + half; j++)
                if (img.getRGB(i, j) != ref.getRGB(i, j))
                    return false;
        return true;
    }

    /** A station glyph of that size and those data types (by name) stands at p. */
    static boolean glyph(BufferedImage img, Point p, int size, String... types) {
        int dt = 0;
        for (String t : types)
            dt |= categories.categ_int(t);
        int bits = dt;
        return drawnAs(img, p.x, p.y, size / 2 + 2, g -> icon.drawIcon(g, p.x, p.y, size, bits));
    }

    /** The text stands at (x, baseline), above its baseline, and nothing else beside it. */
    boolean shows(BufferedImage img, String text, int x, int baseline) {
        BufferedImage ref = blank(img);
        Graphics g = ref.getGraphics();
        g.setColor(Color.black);
        g.setFont(fm.getFont());
        g.drawString(text, x, baseline);
        for (int i = x; i < x + fm.stringWidth(text); i++)
            for (int j = baseline - fm.getAscent(); j <= baseline; j++)
                if ((img.getRGB(i, j) == Color.black.getRGB()) != (ref.getRGB(i, j) == Color.black.getRGB()))
                    return false;
        return true;
    }

    int messageBaseline() { return app.mapheight() + (50 + fm.getAscent()) / 2; }

    boolean message(BufferedImage img, String text) { return shows(img, text, 205, messageBaseline()); }

    boolean noMessage(BufferedImage img) {
        return count(img, Color.white, 200, app.mapheight() + 1, img.getWidth(), img.getHeight())
            == (img.getWidth() - 200) * (img.getHeight() - app.mapheight() - 1);
    }

    /** The find box's status line. */
    boolean findStatus(BufferedImage img, String text) { return shows(img, text, 7, 20 - fm.getDescent() - 2); }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(what, condition.getAsBoolean());
    }

    static final Color STREAMS = new Color(0, 0, 255), LAKES = new Color(0, 160, 255),
        BOUNDARY = new Color(160, 160, 160), LABELS = new Color(128, 0, 128);

    void waitForDefaultLayers() throws InterruptedException {
        waitFor("streams, lake and boundary drawn", () -> {
            BufferedImage img = shot();
            return inMap(img, STREAMS) > 0 && inMap(img, LAKES) > 0 && inMap(img, BOUNDARY) > 0;
        });
    }
}
