/*
 * Holds the view state of a map, its center, zoom and screen center, and converts between map
 * coordinates and screen pixels to draw layer boxes and stations. read_file parses a layer file
 * from a URL into a box keyed by layer name, choosing each object by a leading code byte, with
 * read_bytes, read_dword and read_string as shared stream helpers. paint must run for anything to
 * appear: it stores the Graphics, pans to a pending highlight that lies off the view, paints the
 * visible layers and the stations, draws the highlight crosshair and then drops the Graphics.
 * Drawing calls that use the stored Graphics therefore do nothing outside paint. find, itemUnder
 * and paint walk the same layer boxes filtered by the displayLayers bitmask.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class map implements findee {

	// Layer id's
	public static final int PAINTING = 1;

	// Alignment id's
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_HORIZ_MID = 2;
	public static final int ALIGN_RIGHT = 4;
	public static final int ALIGN_TOP = 8;
	public static final int ALIGN_VERT_MID = 16;
	public static final int ALIGN_BOTTOM = 32;
	
	// File object keys
	public static final int FILEOBJECT_BOUND = 1;
	public static final int FILEOBJECT_STREAM = 2;
	public static final int FILEOBJECT_LAKE = 3;
	public static final int FILEOBJECT_LABEL = 4;
	
	private static map latest_map;   // most recently created map, used by contained objects
	
	private static int serial_sequence = 0;
	
	private int lastx = 0;
	private int lasty = 0;
	private int serial;
	
	/**
	 * Bitmask tested against layers.layer_int; -1 sets every bit, so all layers show.
	 */
	private int displayLayers = -1;
	private int center_scr_x;
	private int center_scr_y;

	private float zoom_factor = 1.0F;
	private float on_screen_x = 0;
	private float on_screen_y = 0;
	
	private float center_x = 0;  // Coordinates for positioning the map
	private float center_y = 0;
	private boolean reading_file = false;
	private boolean changed = true;

	private Graphics stored_graphics = null;
	private String displayYears = "0-9999";
	/**
	 * Each old_ value holds what paint last pushed to the stations; the starting values make the
	 * first paint push years and icon size but not categories, since both category values start at
	 * -1.
	 */
	private String old_displayYears = "";
	private int displayCategories = -1;
	private int old_displayCategories = -1;
	private int iconSize = 9;
	private int old_iconSize = 0;
	
	private Hashtable boxes = new Hashtable();
	private Vector found_items;
	private water highlight_item = null;
	private box stations = new box();
	
	public map() {
		latest_map = this;
		
		System.out.println("map.map()");

		serial = serial_sequence++;
	}
	
	public void addStation(station lstation) {
		stations.addObject(lstation, 0);
	}
	
	/**
	 * Converts a delta screen distance into coordinate distance
	 */
	public float coord_dist(int i) {
		return i / zoom_factor;
	}
	
	public float coord_x(int i) {
		// Inverse of screen_x up to rounding: with center_x 100, zoom 2 and center_scr_x 320,
		// pixel 340 maps to 100 + 19.5 / 2 = 109.75.
		return center_x + ((i - center_scr_x - 0.5F) / zoom_factor);
	}

	public float coord_y(int i) {
		return center_y + ((i - center_scr_y - 0.5F) / zoom_factor);
	}
	
	public void drawIcon(Graphics g, int centerx, int centery, int size, int dtypes) {
		icon.drawIcon(g, centerx, centery, size, dtypes);
	}
	
	public void finalize() throws Throwable {
		System.out.println("map[" + serial + "].finalize()");
		super.finalize();		
	}

	public void find(finder f, String find) {
		// Stations are searched first, then each visible layer's box.
		stations.find(f, find);
		
		for( Enumeration e = new layers(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if ((displayLayers & layers.layer_int(key)) == 0)
				continue;
			if (boxes.get(key) == null) {
				System.out.println ("box not available: " + key);
				continue;
			}
			box lbox = (box) boxes.get(key);
			lbox.find(f, find);
		}
	}
	
	public Point getCenter() {
		return new Point((int) center_x, (int) center_y);
	}
	
	public Color getColor() {
		if (stored_graphics == null)
			return Color.black;
		return stored_graphics.getColor();
	}
	
	/**
	 * Builds a map only when none has been constructed yet; otherwise returns the newest one.
	 */
	public static map get_map() {
		if (latest_map == null)
			latest_map = new map();
		return latest_map;
	}
	
	public void highlightItem(water g) {
		highlight_item = g;
		// Only the item's middle is recorded; the next paint pans there if it lies outside the
		// view.
		if (highlight_item == null)
			return;
		floatRect mrect = highlight_item.highlight();
		if (mrect == null)
			mrect = highlight_item.bounds();
		if (mrect == null)
			return;
		on_screen_x = mrect.horizontal_middle();
		on_screen_y = mrect.vertical_middle();
	}
	
	public water itemUnder(int x, int y) {
		for( Enumeration e = new layers(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if ((displayLayers & layers.layer_int(key)) == 0)
				continue;
			if (boxes.get(key) == null) {
				System.out.println ("box not available: " + key);
				continue;
			}
			box lbox = (box) boxes.get(key);
			// The probe is a square reaching one pixel to each side of the point, and the first
			// item in layer order that has a message wins; items without one are passed over.
			water item = lbox.overlaps(new floatRect(coord_x(x - 1), coord_y(y - 1), coord_x(x + 1), coord_y(y + 1)));
			if (item != null) {
				if (item.message() != null)
					return item;
			}
		}
		return null;
	}
	
	public void mapIcon(float cx, float cy, int size, int dtypes) {
		if (stored_graphics == null)
			return;
		icon.drawIcon(stored_graphics, screen_x(cx), screen_y(cy), size, dtypes);
	}

	/**
	 * Map line
	 * @param cx1 start x coordinate
	 * @param cy1 start y coordinate
	 */
	
	public void mapLine(float cx1, float cy1, float cx2, float cy2, int thickness) {
		if (stored_graphics == null)
			return;
		screenLine(stored_graphics, screen_x(cx1), screen_y(cy1), screen_x(cx2), screen_y(cy2), thickness);
	}
	
	public void mapPolygon(float cx, float cy, int[] x, int[] y, boolean fill) {
		if (stored_graphics == null)
			return;
		System.out.println("mapPolygon.screen: not implemented");
	}

	public void mapPolygon(float[] x, float[] y, boolean fill) {
		if (stored_graphics == null)
			return;
		
		int l = x.length < y.length ? x.length : y.length;
		int[] xa = new int[l];
		int[] ya = new int[l];
		for (int i = 0; i < l; i++) {
			xa[i] = screen_x(x[i]);
			ya[i] = screen_y(y[i]);
		}
		
		if (fill)
			stored_graphics.fillPolygon(xa, ya, l);
		else
			stored_graphics.drawPolygon(xa, ya, l);
	}
	
	/**
	 * Map rectangle
	 * @param cx left coordinate
	 * @param cy top coordinate
	 * @param sx right coordinate
	 * @param sy bottom coordinate
	 */	
	
	public void mapRect(float cx, float cy, float sx, float sy, boolean fill) {
		if (stored_graphics == null)
			return;
		
		int x1 = screen_x(cx);
		int y1 = screen_y(cy);
		int x2 = screen_x(sx);
		int y2 = screen_y(sy);
		int trans;
		if (x2 < x1) {
			trans = x1;
			x1 = x2;
			x2 = trans;
		}
		// After ordering, y1 holds the larger screen y, so the rectangle starts at y2 and both
		// sizes include the end pixel.
		if (y1 < y2) {
			trans = y1;
			y1 = y2;
			y2 = trans;
		}
		if (! fill)
			stored_graphics.drawRect(x1, y2, x2 - x1 + 1, y1 - y2 + 1);
		else
			stored_graphics.fillRect(x1, y2, x2 - x1 + 1, y1 - y2 + 1);
	}
	
	public void mapRect(float cx, float cy, int p0, int p1, int p2, int p3, boolean fill) {
		if (stored_graphics == null)
			return;
		
		System.out.println("mapRect.screen: not implemented");
	}
	
	public void mapRect(floatRect maprect, boolean fill) {
		mapRect(maprect.left(), maprect.top(), maprect.right(), maprect.bottom(), fill);
	}
	
	public void mapText(String text, float cx, float cy, int xoffset, int yoffset, int align) {
		if (stored_graphics == null)
			return;
		
		if (text == null) {
			System.out.println("Text is null!");
			return;
		}
		FontMetrics fm = stored_graphics.getFontMetrics();
		int height = fm.getAscent();
		int plen = fm.stringWidth(text);
		// xoffset moves the text right and yoffset up; alignment then shifts the baseline start,
		// so a 40-pixel-wide text with ALIGN_RIGHT starts 40 pixels further left, and
		// ALIGN_VERT_MID with ascent 10 moves the baseline 5 pixels down.
		int begx = screen_x(cx) + xoffset;
		int begy = screen_y(cy) - yoffset;
		
		if ((align & ALIGN_RIGHT) != 0)
			begx -= plen;
		else if ((align & ALIGN_HORIZ_MID) != 0)
			begx -= plen / 2;
		if ((align & ALIGN_TOP) != 0)
			begy += height;
		else if ((align & ALIGN_VERT_MID) != 0)
			begy += height / 2;

		stored_graphics.drawString(text, begx, begy);
	}

	public floatRect mapTextDimensions(String text, float cx, float cy, int xoffset, int yoffset, int align) {
		if (stored_graphics == null)
			return null;
		
		FontMetrics fm = stored_graphics.getFontMetrics();
		int height = fm.getAscent();
		int plen = fm.stringWidth(text);
		int begx = screen_x(cx) + xoffset;
		int begy = screen_y(cy) - yoffset;
		
		if ((align & ALIGN_RIGHT) != 0)
			begx -= plen;
		else if ((align & ALIGN_HORIZ_MID) != 0)
			begx -= plen / 2;
		if ((align & ALIGN_TOP) != 0)
			begy += height;
		else if ((align & ALIGN_VERT_MID) != 0)
			begy += height / 2;
		
		// Same placement as mapText, returned as the box from the ascent line to the baseline in
		// map coordinates.
		return new floatRect(coord_x(begx), coord_y(begy - height), coord_x(begx + plen), coord_y(begy));
	}

	public void paint(Graphics g, int graphwidth, int graphheight) {
		// The screen center, and so every coordinate conversion, follows the size given to the
		// latest paint.
		center_scr_x = graphwidth / 2;
		center_scr_y = graphheight / 2;
		
		stored_graphics = g;
		
		floatRect m_bounds = new floatRect(coord_x(0), coord_y(0), coord_x(graphwidth), coord_y(graphheight));
		// A pending position pans the view only when it lies outside it; it is then cleared and
		// the view bounds recomputed. A position with either coordinate exactly 0 counts as none
		// pending.
		if (on_screen_x != 0 && on_screen_y != 0) {
			if (! m_bounds.overlaps(on_screen_x, on_screen_y)) {
				panTo(on_screen_x, on_screen_y);
			}
			on_screen_y = 0;
			on_screen_x = 0;
			m_bounds = new floatRect(coord_x(0), coord_y(0), coord_x(graphwidth), coord_y(graphheight));
		}
		
		for( Enumeration e = new layers(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if ((displayLayers & layers.layer_int(key)) == 0)
				continue;
			g.setColor(layers.getColor(key));
			if (boxes.get(key) == null) {
				System.out.println ("box not available: " + key);
				continue;
			}
			box lbox = (box) boxes.get(key);
			// coord_dist turns pixels into map units, so at zoom 3 the layers get a detail of 3
			// and the stations 2.
			lbox.paint(this, m_bounds, coord_dist(9));
		}
				
		// The setters only record filter and icon-size values; the stations are updated here, once
		// per change.
		if (! displayYears.equals(old_displayYears)) {
			stations.updateYears(displayYears);
			old_displayYears = displayYears;
		}
		if (displayCategories != old_displayCategories) {
			stations.updateCategories(displayCategories);
			old_displayCategories = displayCategories;
		}
		if (iconSize != old_iconSize) {
			stations.updateIconSize(iconSize);
			old_iconSize = iconSize;
		}
		stations.paint(this, m_bounds, coord_dist(6));
		
		if (highlight_item != null) {
			setColor(Color.red);
			floatRect mrect = highlight_item.highlight();
			if (mrect == null)
				mrect = highlight_item.bounds();
			// Crosshair: a circle of radius 20 pixels and four ticks from 12 to 30 pixels out. An
			// item with no place to mark, as in highlightItem, gets none.
			if (mrect != null) {
				screenOval(mrect.horizontal_middle(), mrect.vertical_middle(), -20, -20, 20, 20, false);
				screenLine(mrect.horizontal_middle(), mrect.vertical_middle(), -30, 0, -12, 0, 1);
				screenLine(mrect.horizontal_middle(), mrect.vertical_middle(), 30, 0, 12, 0, 1);
				screenLine(mrect.horizontal_middle(), mrect.vertical_middle(), 0, -30, 0, -12, 1);
				screenLine(mrect.horizontal_middle(), mrect.vertical_middle(), 0, 30, 0, 12, 1);
			}
		}
		
		// Dropping the Graphics makes the stored-Graphics drawing calls do nothing between paints.
		stored_graphics = null;
	}
	
	public void panTo(float cx, float cy) {
		center_x = cx;
		center_y = cy;
	}
	
	/*
	 * Reads len bytes, continuing with further reads until the buffer is full or the stream ends
	 */
	public static byte[] read_bytes(BufferedInputStream is, int len) throws IOException {

		if (len < 1)
			return null;
		byte[] b = new byte[len];
		// A short read is continued in a loop; if the stream ends first, the remaining bytes stay
		// 0. Null comes back only for len below 1 or a stream already at its end.
		int bytes_read = is.read(b, 0, len);
		if (bytes_read == -1)
			return null;
		if (bytes_read == len)
			return b;
		while (bytes_read < len) {
			byte[] rest = new byte[len-bytes_read];
			int still_read = is.read(rest, 0, len-bytes_read); 
			if (still_read == -1) {
				break;
			}
			System.arraycopy(rest, 0, b, bytes_read, still_read);
			bytes_read += still_read;
		}
		return b;
	}
	
	public static int read_dword(BufferedInputStream is) throws IOException {
		byte[] b = read_bytes(is, 4);
		// Big-endian: bytes 0, 0, 1, 2 give 258.
		return (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | (b[3] & 255);
	}

	/**
	 * Read a layer file relative to a URL into a new box
	 */
	
	public void read_file(URL url, String layer) {
		// The box is registered before reading, so a second call for the same layer returns here
		// even if the first read stopped part way.
		if (boxes.get(layer) != null) {
			System.out.println ("map.read_file: File '" + layer + "' already read");
			return;
		}
		
		int thickness = layers.thickness(layer);
		
		box newbox = new box();
		boxes.put(layer, newbox);
		
		System.out.println ("map.read_file: Reading '" + layer + "'");

		// Any exception stops reading, is reported, and objects already added stay in the box. The
		// stream is closed either way.
		try (BufferedInputStream is = new BufferedInputStream(new URL(url, layer).openStream())) {
			while (true) {
				int fileobject_code = is.read();

				if (fileobject_code == -1)
					break;
	
				switch (fileobject_code) {
				case FILEOBJECT_BOUND:
					newbox.addObject(new stream(is, thickness), 0);
					break;
				case FILEOBJECT_STREAM:
					newbox.addObject(new stream(is, thickness), 0);
					break;
				case FILEOBJECT_LAKE:
					newbox.addObject(new lake(is), 0);
					break;
				case FILEOBJECT_LABEL:
					newbox.addObject(new label(is), 0);
					break;
				default:
					System.out.println("File object code " + fileobject_code + " not recognized");
					break;
				}
			}
			is.close();
		} catch (Exception e) {
			System.out.println("map.read_file: Error while reading '" + layer + "': " + e.getMessage());
		}
		System.out.println("map.read_file: File read");
	}
	
	public static String read_string(BufferedInputStream is) throws IOException {
		int len = is.read();
		// A set high bit marks a two-byte length: the first byte's low seven bits plus the second
		// byte shifted up by 7, so 0x85 then 0x02 give 261. A length of 0 yields null.
		if ((len & 128) != 0) {
			int len1 = is.read();
			len = (len1 << 7) | (len & 127);
		}
		if (len == 0)
			return null;
		byte[] bString = read_bytes(is, len);
		if (bString == null)
			return null;
		// This constructor makes each char from one byte as its low eight bits and 0 as its high
		// byte.
		return new String(bString, 0);
	}
	
	public void screenIcon(Graphics sg, int centerx, int centery, int size, int dtypes) {
		if (sg == null)
			return;
		icon.drawIcon(sg, centerx, centery, size, dtypes);
	}
	
	public void screenLine(float cx, float cy, int dx1, int dy1, int dx2, int dy2, int thickness) {
		if (stored_graphics == null)
			return;
		// dx1..dy2 are pixel offsets of both ends from the point's screen position.
		screenLine(stored_graphics, screen_x(cx) + dx1, screen_y(cy) + dy1, screen_x(cx) + dx2, screen_y(cy) + dy2, thickness);
	}
	
	/**
	 * Screen line, which has no concept of map-zooming/panning
	 * @param x1 start x coordinate
	 * @param y1 start y coordinate
	 * @param x2 end x coordinate
	 * @param y2 end y coordinate
	 * @param thickness line thickness in pixels
	 */
	
	public void screenLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
		if (g == null)
			return;
	  
		g.drawLine(x1, y1, x2, y2);
		if (thickness > 1) {
			// Thickness is imitated with parallel lines one pixel off across the main direction:
			// steep lines shift in x, flat ones in y; thickness 2 adds one line, 3 or more adds
			// two.
			if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
				g.drawLine(x1 + 1, y1, x2 + 1, y2);
				if (thickness > 2)
					g.drawLine(x1 - 1, y1, x2 - 1, y2);
			} else {
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
				if (thickness > 2)
					g.drawLine(x1, y1 - 1, x2, y2 - 1);
			}
		}
	}
	
	public void screenOval(float cx, float cy, int x1, int y1, int x2, int y2, boolean fill) {
		if (stored_graphics == null)
			return;
		
		// x1 and y1 offset the top-left corner from the point's screen position and the size is
		// the span of the offsets, so -20 to 20 draws a 40-pixel circle.
		if (fill)
			stored_graphics.fillOval(screen_x(cx) + x1, screen_y(cy) + y1, x2 - x1, y2 - y1);
		else
			stored_graphics.drawOval(screen_x(cx) + x1, screen_y(cy) + y1, x2 - x1, y2 - y1);
	}
	
	public int screen_dist(float i) {
		return (int) (i * zoom_factor);
	}
	
	public int screen_x(float i) {
		// Adding 0.5 before truncating rounds non-negative results: center_x 100, zoom 2,
		// center_scr_x 320 and value 110 give 340.5, so 340.
		return (int) (((i - center_x) * zoom_factor) + center_scr_x + 0.5F);
	}

	public int screen_y(float i) {
		return (int) (((i - center_y) * zoom_factor) + center_scr_y + 0.5F);
	}
	
	public void setColor(Color col) {
		if (stored_graphics == null)
			return;
		stored_graphics.setColor(col);
	}
	
	public void setZoomFactor(float factor) {
		zoom_factor = factor;
	}
	
	public station stationUnder(int x, int y) {
		// Unlike itemUnder, the probe is a single point with no pixel margin, and the result is
		// cast to station.
		return (station) stations.overlaps(new floatRect(coord_x(x), coord_y(y), coord_x(x), coord_y(y)));
	}
	
	public void updateCategories(int cats) {
		displayCategories = cats;
	}
	
	public void updateIconSize(int i) {
		iconSize = i;
	}
	
	public void updateLayers(int i) {
		displayLayers = i;
	}
	
	public void updateYears(String y) {
		displayYears = y;
	}
	
	public float zoomFactor() {
		return zoom_factor;
	}
}
