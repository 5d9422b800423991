/*
 * Checks three geometry pieces without any page: box's tree over many labels, found by point
 * rectangles and by text, linenode's choice of point indices for a detail and a view, and
 * floatpolygon's inside test on a concave outline.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The split tree, the choice of a line's points and the polygon test that the map rests on.
 */
public class geometryTest {

    @Test
    public void boxSplitsAndStillFindsEveryObject() {
        box tree = new box();
        label[] items = new label[60];
        // Sixty labels at x = 10i and y = 37i mod 100; since 37 and 100 share no factor and there
        // are fewer than 100 labels, no two share a y, and no two share an x.
        for (int i = 0; i < items.length; i++) {
            items[i] = new label("Item " + i, i * 10, (i * 37) % 100, 0, 0, null, 0);
            tree.addObject(items[i], 0);
        }
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], tree.overlaps(new floatRect(i * 10, (i * 37) % 100, i * 10, (i * 37) % 100)));
        assertNull(tree.overlaps(new floatRect(5, 5, 6, 6)));
        assertNull(tree.overlaps(new floatRect(1000, 0, 1001, 1)));
        // The lower-case search matches "Item 5" and "Item 50" to "Item 59", eleven in all.
        finder f = new finder();
        f.findItems("item 5", tree);
        assertEquals(11, f.numItems());
    }

    @Test
    public void linenodeKeepsEndsAndDropsRunsThatAreShortOrFarOff() {
        linenode line = new linenode(9, 1);
        // Nine points along the x axis, 10 apart, from 0 to 80.
        for (int i = 0; i < 9; i++)
            line.addPoint(i * 10, 0);
        floatRect all = new floatRect(0, -10, 80, 10);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, line.points(5, all));
        // At detail 100 only the two ends remain, as they also do below for a view far from the
        // line.
        assertArrayEquals(new int[] {0, 8}, line.points(100, all));
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 8}, line.points(5, new floatRect(0, -10, 20, 10)));
        assertArrayEquals(new int[] {0, 8}, line.points(5, new floatRect(500, 500, 600, 600)));
    }

    @Test
    public void polygonInsideFollowsAConcaveOutline() {
        // A U shape whose notch runs from x 10 to 20 down to y 10, so (15, 20) falls in the notch
        // while (15, 5) lies in the base.
        floatpolygon u = new floatpolygon(new float[] {0, 30, 30, 20, 20, 10, 10, 0},
                                          new float[] {0, 0, 30, 30, 10, 10, 30, 30}, 8);
        assertTrue(u.inside(5, 20));
        assertTrue(u.inside(25, 20));
        assertTrue(u.inside(15, 5));
        assertFalse(u.inside(15, 20));
        assertFalse(u.inside(35, 5));
        floatpolygon small = new floatpolygon(new float[] {-0.8f, -0.2f, -0.2f, -0.8f},
                                              new float[] {0.2f, 0.2f, 0.8f, 0.8f}, 4);
        assertTrue(small.inside(-0.5f, 0.5f));
    }
}
