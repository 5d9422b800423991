/*
 * Checks the year filter's static period arithmetic, reduce and intersect, and then the editing
 * field, where keys are fed one by one after start_edit and Enter or Escape ends the edit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The year filter's periods and the keys its field takes.
 */
public class yearsTest {

    @Test
    public void reduceCleansOrdersAndMergesPeriods() {
        // Reversed ends swap, a one-year period collapses to one year, and a chain keeps only its
        // outer years.
        assertEquals("1998-2005", years.reduce("2005-1998"));
        assertEquals("1995", years.reduce("1995-1995"));
        assertEquals("1990-2000", years.reduce("1990-1995-2000"));
        // 1990-1995 and 1996-1998 merge because they touch, while 2000 stays apart after sorting.
        assertEquals("1990-1998;2000", years.reduce("2000;1990-1995;1996-1998"));
        assertEquals("1990-2001", years.reduce("1993-2001;1990-1995"));
        // Spaces and a trailing comma are dropped; empty or dash-only entries vanish.
        assertEquals("1990;2001", years.reduce(" 2001; 1990,"));
        assertEquals("", years.reduce(""));
        assertEquals("1990;2000", years.reduce("1990;;2000"));
        assertEquals("1990;2000", years.reduce("1990;-;2000"));
    }

    @Test
    public void intersectFindsACommonYear() {
        // True only when some year lies in both filters; shared end years count, as 1975 shows,
        // and an empty filter matches nothing.
        assertFalse(years.intersect("1950-1995;2001", "1996-2000"));
        assertTrue(years.intersect("1950-1995;2001", "2001"));
        assertTrue(years.intersect("1975-1980", "1960-1975"));
        assertTrue(years.intersect("2001", "1950-1960;2001-2005"));
        assertFalse(years.intersect("1990", ""));
    }

    @Test
    public void fieldRefusesKeysThatBreakAPeriod() {
        years field = new years();
        field.start_edit();
        for (char k : "19901;-".toCharArray())
            field.keyPressed(k);
        // Enter is refused while the text ends in a dash not followed by four digits.
        assertFalse("Enter needs four digits", field.keyPressed('\n'));
        for (char k : "1950-2000-;\b".toCharArray())
            field.keyPressed(k);
        assertTrue(field.keyPressed('\n'));
        assertEquals("1950-2000", field.yearFilter());

        field.start_edit();
        field.keyPressed('\b');
        field.keyPressed('1');
        // Escape ends the edit without keeping the typed change.
        assertTrue(field.keyPressed('\033'));
        assertEquals("1950-2000", field.yearFilter());
        field.start_edit();
        // Backspace drops the last 0 and 1 replaces it, so Enter keeps 1950-2001.
        field.keyPressed('\b');
        field.keyPressed('1');
        field.keyPressed('\n');
        assertEquals("1950-2001", field.yearFilter());
    }
}
