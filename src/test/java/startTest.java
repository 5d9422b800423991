/*
 * Drives a freshly opened page through its start-up and layer loading, then checks the loaded
 * registries, the map's centre and zoom, and pixels of a screenshot. Each test gets its own page
 * from open and releases it in close, and the layer tests wait for the default layers before
 * reading file status or the printed log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opening the page and loading layers, each in a JVM whose registries are new.
 */
public class startTest {

    /**
     * Opened afresh before each test and closed after it, so no window outlives its test.
     */
    page p;

    @Before
    public void open() throws Exception { p = new page(); }

    @After
    public void close() { p.close(); }

    @Test
    public void startReadsTheFilesAppliesTheDefaultsAndFitsTheStations() {
        // Eight categories and three active layers are the defaults after start, and the boundary
        // layer gets grey 160 and thickness 3.
        assertEquals(8, categories.number_of_categories());
        assertEquals(3, layers.number_of_layers());
        assertEquals(new java.awt.Color(160, 160, 160), layers.getColor("data/boundary.dat"));
        assertEquals(3, layers.thickness("data/boundary.dat"));
        // Centred on the stations, the sample station among them, and fitted to 90% of the map.
        assertEquals((int) ((station.max_x() + station.min_x()) / 2), p.m.getCenter().x);
        assertEquals((int) ((station.max_y() + station.min_y()) / 2), p.m.getCenter().y);
        // The larger of the two span-to-map ratios decides the zoom, so the longer side fills 90%;
        // a span of 1.0 over 500 pixels and 0.6 over 400 gives fit 0.002 and zoom 450.
        float fit = Math.max((station.max_x() - station.min_x()) / p.app.mapwidth(),
                             (station.max_y() - station.min_y()) / p.app.mapheight());
        assertEquals(0.9f / fit, p.m.zoomFactor(), 1e-9);
        finder sample = new finder();
        // Searching the map for the sample station's name finds exactly one item.
        sample.findItems("sample house", p.m);
        assertEquals(1, sample.numItems());

        BufferedImage img = p.shot();
        // Each heading is centred in the 200-pixel legend at (200 minus its width) / 2, on its
        // given baseline.
        for (String[] text : new String[][] {{"EXPLANATION", "126"}, {"Data types", "144"}, {"Features", "315"}})
            assertTrue(text[0], p.shows(img, text[0], (200 - p.fm.stringWidth(text[0])) / 2, Integer.parseInt(text[1])));
        assertTrue(p.shows(img, "Size:", 7, p.app.mapheight() + 25 + p.fm.getAscent() / 2));
        assertTrue(p.findStatus(img, "Find:"));
        assertTrue(p.shows(img, "1980-2010", 9, 56 + p.fm.getAscent()));
        // Default categories leave out ground-water levels; default icon size is 13.
        assertTrue(page.glyph(img, p.at(40.308, 88.156), 13, "Ground-water Quality"));
        assertTrue(page.glyph(img, p.at(40.039, 88.278), 13, "Meteorology"));
        // Default years 1980-2010 hide the 1960-1975 station.
        assertEquals(null, p.m.stationUnder(p.at(40.10, 88.29).x - 200, p.at(40.10, 88.29).y));
    }

    @Test
    public void readerReadsEachActiveFileOnceAndDrawsItsLayer() throws Exception {
        p.waitForDefaultLayers();
        assertEquals(1, layers.getFileStatus("data/streams.dat"));
        String log = page.printed.toString();
        // Equal first and last positions mean the reading line appears at most once.
        assertEquals(log.indexOf("Reading 'data/streams.dat'"), log.lastIndexOf("Reading 'data/streams.dat'"));
        assertTrue(log.indexOf("already read") < 0);
    }

    @Test
    public void featureCheckboxesHideShowAndFirstReadALayer() throws Exception {
        p.waitForDefaultLayers();
        // The checkbox at x 190 on feature row 1 hides both streams and lakes while the boundary
        // stays; a second click shows them again.
        p.click(190, page.featureRow(1));
        BufferedImage img = p.shot();
        assertEquals(0, p.inMap(img, page.STREAMS));
        assertEquals(0, p.inMap(img, page.LAKES));
        assertTrue(p.inMap(img, page.BOUNDARY) > 0);
        p.click(190, page.featureRow(1));
        assertTrue(p.inMap(p.shot(), page.STREAMS) > 0);

        // Labels are not read at start; checking their row reads the file, and the drawing appears
        // only later, hence the wait.
        assertEquals(0, layers.getFileStatus("data/labels.dat"));
        p.click(190, page.featureRow(3));
        page.waitFor("labels read and drawn", () -> p.inMap(p.shot(), page.LABELS) > 0);
        assertEquals(1, layers.getFileStatus("data/labels.dat"));
    }
}
