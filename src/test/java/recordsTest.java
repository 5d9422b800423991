/*
 * Tests the static category and layer registries and the readers of map data: the string and dword
 * readers, a whole layer file through map.read_file, and one station record. Records are built in
 * a shared big-endian DataOutputStream, reset by each test that writes one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * The registries and the readers of the data files.
 */
public class recordsTest {

    static BufferedInputStream in(byte[] bytes) {
        return new BufferedInputStream(new ByteArrayInputStream(bytes));
    }

    static ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    static DataOutputStream out = new DataOutputStream(bytes);

    /**
     * A single length byte, which the reader takes as the whole length only below 128.
     */
    static void string(String s) throws Exception {
        out.writeByte(s.length());
        out.writeBytes(s);
    }

    /**
     * A line record: code, point count as a short (half the values given), name, then latitude and
     * longitude pairs.
     */
    static void line(int code, String name, int... latlon) throws Exception {
        out.writeByte(code);
        out.writeShort(latlon.length / 2);
        string(name);
        for (int v : latlon)
            out.writeInt(v);
    }

    static void readCategories() throws Exception {
        categories.read_file(new File("example/data/categories.txt").toURI().toURL());
    }

    @Test
    public void categoriesFileGivesEachTypeABitAndItsLetters() throws Exception {
        // Read twice, and still eight categories, so a second read adds no duplicates.
        readCategories();
        readCategories();
        assertEquals(8, categories.number_of_categories());
        assertEquals(1, categories.categ_int("Discharge"));
        assertEquals(128, categories.categ_int("Ground-water Levels"));
        assertEquals("Surface-water Quality", categories.categ_name(16));
        // The three letters together give just bits 1 and 128.
        assertEquals(1 | 128, categories.categories("QLx"));
        assertEquals("gwlevels", categories.dirname("L"));
    }

    @Test
    public void layersKeepTheFirstSettingsAndHandOutUnreadFilesInOrder() {
        // A file or layer added again keeps its first colour and thickness; getNextFile hands out
        // files of the given layers in the order added, skipping those set to status 1.
        layers.add_file("a1", "A", Color.red, 2);
        layers.add_file("a1", "A", Color.blue, 3);
        layers.add_file("b1", "B", Color.green, 1);
        layers.add_file("a2", "A", Color.blue, 1);
        assertEquals(Color.red, layers.getColor("a1"));
        assertEquals(Color.red, layers.getColor("A"));
        assertEquals(2, layers.thickness("A"));
        int both = layers.layer_int("A") | layers.layer_int("B");
        assertEquals("a1", layers.getNextFile(both));
        layers.setFileStatus("a1", 1);
        assertEquals("a2", layers.getNextFile(both));
        assertEquals("b1", layers.getNextFile(layers.layer_int("B")));
        layers.setFileStatus("a2", 1);
        layers.setFileStatus("b1", 1);
        assertNull(layers.getNextFile(both));
    }

    @Test
    public void readersTakeTwoByteLengthsAndBigEndianDwords() throws Exception {
        byte[] longer = new byte[263];
        // A length byte with its high bit set carries on into the next: 0x85 gives 5, and 0x02
        // adds 2 × 128, so 261 characters.
        longer[0] = (byte) 0x85;
        longer[1] = 0x02;
        java.util.Arrays.fill(longer, 2, 263, (byte) 'a');
        assertEquals(261, map.read_string(in(longer)).length());
        // A zero length reads as null.
        assertNull(map.read_string(in(new byte[] {0, 'a'})));
        assertEquals(258, map.read_dword(in(new byte[] {0, 0, 1, 2})));
        // Dwords are signed and big-endian: FF FF FF FE is -2.
        assertEquals(-2, map.read_dword(in(new byte[] {-1, -1, -1, -2})));
    }

    @Test
    public void layerFileKeepsRecordsBeforeATruncatedOneAndSkipsUnknownCodes() throws Exception {
        bytes.reset();
        // The leading 9 is a code the reader is expected to skip; the 4 that follows starts the
        // Alpha Town label.
        out.writeByte(9);
        out.writeByte(4);
        string("Alpha Town");
        out.writeInt(40000000);
        out.writeInt(88000000);
        line(2, "Beta Creek", 40000000, 88000000, 40100000, 88100000);
        line(1, "", 40000000, 88000000, 40100000, 88000000);
        line(3, "Gamma Lake", 40000000, 88000000, 40100000, 88000000, 40100000, 88100000);
        out.writeByte(4);
        out.writeByte(0);
        out.writeInt(40000000);
        out.writeInt(88000000);
        line(2, "Delta Creek", 40000000, 88000000, 40100000, 88100000);
        File dir = Files.createTempDirectory("layer").toFile();
        byte[] file = bytes.toByteArray();
        // The last 8 bytes, Delta Creek's second point, are cut off; its name holds an a, so three
        // matches show that the truncated record is dropped while those before it are kept.
        Files.write(new File(dir, "f.dat").toPath(), java.util.Arrays.copyOf(file, file.length - 8));

        layers.add_file("f.dat", "F", Color.blue, 2);
        layers.setFileStatus("f.dat", 1);
        map m = new map();
        m.read_file(dir.toURI().toURL(), "f.dat");
        finder f = new finder();
        f.findItems("a", m);
        assertEquals(3, f.numItems());
        assertEquals("Alpha Town", ((water) f.getItem(0)).message());
        assertEquals("Beta Creek", ((water) f.getItem(1)).message());
        assertEquals("Gamma Lake", ((water) f.getItem(2)).message());
        // The label without text is passed over in painting as in finding.
        m.panTo(-88000000 / 125 * 107, -40000000);
        m.paint(new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics(), 100, 100);
        // Beta Creek's bounds span its two points, converted as station anchors are.
        assertEquals(new floatRect(-88000000 / 125 * 107, -40000000, -88100000 / 125 * 107, -40100000).toString(),
                     ((water) f.getItem(1)).bounds().toString());
    }

    @Test
    public void stationRecordIsPlacedAndShownOnlyThroughBothFilters() throws Exception {
        readCategories();
        bytes.reset();
        string("Test Creek at Town");
        string("0001");
        out.writeInt(40000000);
        out.writeInt(88000000);
        string("QG");
        string("2001;1990-1995");
        station s = new station(in(bytes.toByteArray()));
        // 88000000 / 125 = 704000, times 107 = 75328000, negated; the station's bounds are this
        // single point.
        float x = -88000000 / 125 * 107, y = -40000000;
        floatRect spot = new floatRect(x, y, x, y);
        assertEquals(spot.toString(), s.bounds().toString());
        assertEquals("0001 Test Creek at Town", s.message());
        assertEquals(x, station.min_x(), 0);
        finder f = new finder();
        f.findItems("0001", s);
        f.findItems("creek", s);
        f.findItems("river", s);
        // The number and the lower-cased name match; "river" does not.
        assertEquals(2, f.numItems());

        // Every category shows until the first update; Stage is not among the record's types,
        // Ground-water Quality is.
        assertEquals(s, s.overlaps(spot));
        s.updateCategories(categories.categ_int("Stage"));
        assertNull(s.overlaps(spot));
        s.updateCategories(categories.categ_int("Ground-water Quality"));
        assertEquals(s, s.overlaps(spot));
        // 1996-2000 meets neither 2001 nor 1990-1995, but 1995 falls within that range.
        s.updateYears("1996-2000");
        assertNull(s.overlaps(spot));
        s.updateYears("1995");
        assertEquals(s, s.overlaps(spot));
    }
}
