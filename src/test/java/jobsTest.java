/*
 * Drives the applet end to end through page, on a fresh page for each test, and judges it by
 * rendered shots, the station under a point and the host's printed output. Places are latitude and
 * longitude in degrees, turned into applet pixels by page.at, so positions follow every pan and
 * zoom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user's jobs on the open page, each on a page opened anew.
 */
public class jobsTest {

    static final double[] BONEYARD = {40.11, 88.21}, WILLARD = {40.039, 88.278}, RANTOUL = {40.308, 88.156},
        COPPER_SLOUGH = {40.10, 88.29}, KASKASKIA = {40.10, 88.34}, LAKE = {40.23, 88.30}, DITCH_END = {39.98, 88.40};

    page p;

    @Before
    public void open() throws Exception { p = new page(); }

    @After
    public void close() { p.close(); }

    Point at(double[] place) { return p.at(place[0], place[1]); }

    /**
     * page.at adds the 200 pixels left of the map, so they are taken off again before asking the
     * map.
     */
    station under(double[] place) { return p.m.stationUnder(at(place).x - 200, at(place).y); }

    @Test
    public void dataTypeCheckboxesShowAndHideStationsAndGlyphParts() {
        assertTrue(page.glyph(p.shot(), at(RANTOUL), 13, "Ground-water Quality"));
        // Clicks at x 190 toggle data type checkboxes; row 8 adds the Ground-water Levels part to
        // the glyph.
        p.click(190, page.dataTypeRow(8));
        assertTrue(page.glyph(p.shot(), at(RANTOUL), 13, "Ground-water Quality", "Ground-water Levels"));
        p.click(190, page.dataTypeRow(6));
        BufferedImage img = p.shot();
        assertNull(under(WILLARD));
        // Compared with a blank white reference: nothing at all may be drawn within 8 pixels of
        // the spot.
        assertTrue(page.drawnAs(img, at(WILLARD).x, at(WILLARD).y, 8, g -> {}));
        p.click(190, page.dataTypeRow(6));
        assertTrue(page.glyph(p.shot(), at(WILLARD), 13, "Meteorology"));
        assertNotNull(under(WILLARD));
    }

    @Test
    public void yearFieldAndButtonsFilterStationsByYearsOfRecord() {
        p.click(80, 63);
        p.type("\b\b\b\b\b\b\b\b\b1950-1970;1974\n");
        p.shot();
        assertNotNull(under(COPPER_SLOUGH));
        assertNull(under(KASKASKIA));
        assertTrue(p.shows(p.shot(), "1950-1970;1974", 9, 56 + p.fm.getAscent()));

        p.click(80, 63);
        // Four backspaces remove "1974"; this edit ends with escape rather than a newline, and
        // Kaskaskia stays hidden.
        p.type("\b\b\b\b2001\033");
        p.shot();
        assertNull(under(KASKASKIA));

        p.click(40, 80);
        p.shot();
        assertNotNull(under(KASKASKIA));
        assertNotNull(under(COPPER_SLOUGH));
        p.click(130, 80);
        p.shot();
        assertNull(under(COPPER_SLOUGH));
        assertNotNull(under(KASKASKIA));
    }

    @Test
    public void findStepsThroughMatchesAndPansToThem() {
        p.click(60, 27);
        p.type("zzz\n");
        assertTrue(p.findStatus(p.shot(), "No matches (zzz)"));
        // The click at x 20 ends the find but keeps its text, hence the three backspaces.
        p.click(20, 27);
        p.click(60, 27);
        p.type("\b\b\bSangamon\n");
        BufferedImage img = p.shot();
        // The status shows the match number and count and the search in lower case, cut short.
        assertTrue(p.findStatus(img, "1/3: (sangamo..)"));
        assertTrue(p.message(img, "05572000 Sangamon River at Mahomet"));
        assertTrue(p.inMap(img, Color.red) > 0);
        // x 130 steps forward and x 80 back, so two steps from the first match reach the third.
        p.click(130, 27);
        p.click(130, 27);
        img = p.shot();
        assertTrue(p.findStatus(img, "3/3: (sangamo..)"));
        assertTrue(p.message(img, "Sangamon River"));
        p.click(80, 27);
        assertTrue(p.findStatus(p.shot(), "2/3: (sangamo..)"));
        p.click(20, 27);
        img = p.shot();
        assertTrue(p.findStatus(img, "Find:"));
        assertEquals(0, p.inMap(img, Color.red));

        // Zoomed in far, a match off screen brings the map to it.
        p.click(770, 167);
        p.click(60, 27);
        p.type("\b\b\b\b\b\b\b\b401800088090001\n");
        p.shot();
        // The found station is expected at the map's centre: 200 plus half the map width across,
        // half its height down.
        assertEquals(new Point(200 + p.app.mapwidth() / 2, p.app.mapheight() / 2), at(RANTOUL));
    }

    @Test
    public void emptyFindSearchesNothing() {
        p.click(60, 27);
        p.type("\n");
        BufferedImage img = p.shot();
        assertTrue(p.findStatus(img, "Find:"));
        assertEquals(0, p.inMap(img, Color.red));
    }

    @Test
    public void draggingTheMapPansIt() {
        Point centre = p.m.getCenter();
        float zoom = p.m.zoomFactor();
        p.on(() -> { p.app.mouseDown(page.event(), 400, 300); p.app.mouseDrag(page.event(), 450, 330); });
        BufferedImage img = p.shot();
        int cx = 200 + p.app.mapwidth() / 2, cy = p.app.mapheight() / 2;
        assertEquals(Color.black.getRGB(), img.getRGB(cx - 20, cy));
        assertEquals(Color.black.getRGB(), img.getRGB(cx, cy + 20));
        p.on(() -> p.app.mouseUp(page.event(), 450, 330));
        // The centre moves against the drag by pixels over zoom: at zoom 0.5, 50 and 30 pixels
        // become 100 and 60 map units.
        assertEquals(new Point((int) (centre.x - 50 / zoom), (int) (centre.y - 30 / zoom)), p.m.getCenter());
        assertFalse(p.shot().getRGB(cx - 20, cy) == Color.black.getRGB());
    }

    @Test
    public void zoomStripAndFitToWindowRescaleTheMap() throws Exception {
        p.waitForDefaultLayers();
        float initial = p.m.zoomFactor();
        Point centre = p.m.getCenter();
        p.on(() -> { p.app.mouseDown(page.event(), 765, 34); p.app.mouseDrag(page.event(), 765, 87); });
        // 2 to the power 60/15 is 16, so the expected factor is 16 × 0.7 = 11.2 times the starting
        // zoom.
        assertEquals(Math.pow(2, 60 / 15.0) * initial * 0.7, p.m.zoomFactor(), 1e-6);
        // While the thumb is held, the timer's ticks redraw the map: here, at a centre the applet was not told of.
        p.shot();
        // Willard in map units as station anchors are made: 88278000 / 125 = 706224, times 107 =
        // 75565968, negated.
        p.m.panTo(-88278000 / 125 * 107, -40039000);
        // Polled, every 100 ms up to 150 times, because the redraw comes from a timer tick and not
        // from this thread.
        page.waitFor("redrawn on a tick", () -> page.glyph(p.shot(), at(WILLARD), 13, "Meteorology"));
        p.on(() -> p.app.mouseUp(page.event(), 765, 87));
        p.click(770, 42);
        assertEquals(2 * initial * 0.7, p.m.zoomFactor(), 1e-6);
        BufferedImage img = p.shot();
        assertTrue(page.glyph(img, at(WILLARD), 13, "Meteorology"));

        // A pan first, so fit to window must restore both the starting zoom and the centre.
        p.on(() -> { p.app.mouseDown(page.event(), 400, 300); p.app.mouseDrag(page.event(), 500, 300);
                     p.app.mouseUp(page.event(), 500, 300); });
        p.shot();
        p.click(774, 190);
        assertEquals(initial, p.m.zoomFactor(), 0);
        assertEquals(centre, p.m.getCenter());
    }

    @Test
    public void sizeButtonsGrowAndShrinkTextAndSymbols() throws Exception {
        // Button positions follow the font; plus lies 19 and minus 31 pixels below the map.
        int text = 7 + p.fm.stringWidth("Size:") + 9 + p.fm.stringWidth("Text") + 7,
            symbols = text + 14 + p.fm.stringWidth("Symbols") + 7,
            plus = p.app.mapheight() + 19, minus = p.app.mapheight() + 31;
        p.click(symbols, plus);
        p.click(symbols, plus);
        assertTrue(page.glyph(p.shot(), at(WILLARD), 17, "Meteorology"));
        // Two plus clicks grow the glyph from 13 to 17, whose edge lies 8 pixels out from its
        // centre.
        assertNotNull("hit on the grown glyph's edge", p.m.stationUnder(at(WILLARD).x - 200 + 8, at(WILLARD).y));
        // At 2 a step, twelve minus clicks would reach -7, yet one plus after them gives 3, so the
        // size is expected to stop at 1.
        for (int i = 0; i < 12; i++)
            p.click(symbols, minus);
        p.click(symbols, plus);
        assertTrue(page.glyph(p.shot(), at(WILLARD), 3, "Meteorology"));

        p.click(190, page.featureRow(3));
        page.waitFor("labels drawn", () -> p.inMap(p.shot(), page.LABELS) > 0);
        int before = p.inMap(p.shot(), page.LABELS);
        p.click(text, plus);
        p.click(text, plus);
        int larger = p.inMap(p.shot(), page.LABELS);
        assertTrue(larger > before);
        p.click(text, minus);
        p.click(text, minus);
        p.click(text, minus);
        assertTrue(p.inMap(p.shot(), page.LABELS) < before);
    }

    @Test
    public void hoverShowsTheMessageOfWhatIsUnderThePointer() throws Exception {
        p.waitForDefaultLayers();
        Object[][] places = {{BONEYARD, "03337000 Boneyard Creek at Urbana"}, {LAKE, "Lake of the Woods"},
                             {DITCH_END, "Kaskaskia Ditch"}};
        for (Object[] place : places) {
            Point at = at((double[]) place[0]);
            p.on(() -> p.app.mouseMove(page.event(), at.x, at.y));
            page.waitFor((String) place[1], () -> p.message(p.shot(), (String) place[1]));
        }
        // Nothing is expected under (600, 500), so the message band turns fully white.
        p.on(() -> p.app.mouseMove(page.event(), 600, 500));
        page.waitFor("message cleared", () -> p.noMessage(p.shot()));
    }

    @Test
    public void clickingAStationAsksTheHostForItsPage() throws Exception {
        // Only output printed after this point is searched.
        int from = page.printed.length();
        p.click(at(BONEYARD));
        assertTrue(page.printed.substring(from).contains(
            "showDocument: " + new URL(p.url, "../data/joinmanu/indices0/03337000.htm")));
    }

    @Test
    public void resizingTheWindowLaysTheAppletOutAgain() throws Exception {
        java.awt.Insets in = p.host.frame().getInsets();
        p.on(() -> p.host.frame().setSize(1000 + in.left + in.right, 700 + in.top + in.bottom));
        // At 1000 by 700 inside, a 750 by 650 map from x 200 leaves a 50-wide strip on the right,
        // centred at 975, and a 50-high band below, centred at 675.
        page.waitFor("map laid out at 750 by 650", () -> p.app.mapwidth() == 750 && p.app.mapheight() == 650);
        BufferedImage img = p.shot();
        assertTrue(p.shows(img, "Zoom", 975 - p.fm.stringWidth("Zoom") / 2, 18));
        assertTrue(p.shows(img, "Size:", 7, 675 + p.fm.getAscent() / 2));
        assertTrue(page.glyph(img, at(WILLARD), 13, "Meteorology"));
    }

    @Test
    public void stopEndsTheReaderAndDestroyRuns() throws Exception {
        p.app.stop();
        // Stopped means no live thread has mapapplet.run on its stack.
        page.waitFor("reader stopped", () -> Thread.getAllStackTraces().values().stream().noneMatch(
            stack -> java.util.Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals("mapapplet") && f.getMethodName().equals("run"))));
        p.app.destroy();
        assertTrue(page.printed.toString().contains("mapapplet.stop()\n"));
        assertTrue(page.printed.toString().contains("mapapplet.destroy()\n"));
    }
}
