/*
 * A year-range filter widget for AWT. It draws a label, a text box showing either the saved filter
 * or the text being typed, and two buttons below it: the left sets all years and the right sets a
 * default. start_edit copies the saved filter into an edit buffer, keyPressed edits that buffer,
 * and end_edit either stores a normalized copy through reduce or discards it. Filters are
 * ';'-separated periods such as "1990-1995;2000", kept in ascending order with overlapping or
 * adjacent periods merged. intersect relies on that order to test whether two filters share a
 * year.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

class years {
    public static final int INACTIVE = 0;
    public static final int EDITING  = 1;

    private static String label = "Show stations by year(s):";
    private              int    x;
    private              int    y;
    private              int    width;
    private              int    height;

    /**
     * Either INACTIVE or EDITING; draw and end_edit switch on it.
     */
    private int    status;
    /**
     * The committed filter, already normalized by reduce; "0-9999" is shown as "All years".
     */
    private String date_string;
    /**
     * The text typed while EDITING; it is empty whenever editing is not in progress.
     */
    private String edit_string;
    private String default_string;

    public years() {
	x      = 0;
	y      = 0;
	width  = 0;
	height = 0;

        status         = INACTIVE;
        date_string    = "";
        edit_string    = "";
        default_string = "2000";
    }

    public years(int x, int y, int width) {
	this.x     = x;
	this.y     = y;
	this.width = width;

        status         = INACTIVE;
        date_string    = "";
        edit_string    = "";
        default_string = "2000";
    }

    // Splits a ';'-separated list into its first period and the remainder.
    private static String[] breakPeriod(String periods) {
        String[] result = new String[2];

        int i = periods.indexOf(";");
        if(i >= 0 && i < periods.length()) {
            result[0] = periods.substring(0, i);
            result[1] = periods.substring(i+1);
        } else {
            result[0] = periods;
            result[1] = "";
        }
        return result;
    }

    public void draw(Graphics g) {
        FontMetrics font = g.getFontMetrics();

        // height stays 0 until the first draw, since it depends on the font metrics of the
        // Graphics passed in.
        height = font.getAscent() + 6;

        g.setColor(Color.black);
        // The label sits above y, and the text box starts just below it at y - 1.
        g.drawString(label, x, y - font.getDescent() - 3);

        String transitory_string;
        if(status == INACTIVE) {
            if(date_string.equals("0-9999")) {
                transitory_string = "All years";
            } else {
                transitory_string = date_string;
            }
        } else {
            transitory_string = edit_string;
        }
        // Too-wide text loses characters from the front until it fits beside "..", so the end of
        // the text, where typing happens, stays visible.
        if(font.stringWidth(transitory_string) > width - 2) {
            while(transitory_string.length() > 0 &&
                  font.stringWidth(transitory_string) > width - 7 -
                                              font.stringWidth("..") ) {
                transitory_string = transitory_string.substring(1);
            }
            transitory_string = ".." + transitory_string;
        }

        mapapplet.drawSunkenBox(g, x, y - 1, width, font.getAscent() + 3, true);

        g.drawString(transitory_string, x + 2, y + font.getAscent());
        // While editing, a short underline after the last character acts as the cursor.
        if(status != INACTIVE) {
            g.drawLine(x + 2 + font.stringWidth(transitory_string) - 1,
                       y + font.getAscent() + 1,
                       x + 2 + font.stringWidth(transitory_string) + 4,
                       y + font.getAscent() + 1);
        }

        // The buttons sit one box-height below the text box; the left half is "All Years" and the
        // right half is default_string.
        int button_y = y + font.getAscent() + 5;

        mapapplet.drawRaisedBox(g, x, button_y, width/2, font.getAscent() + 3, true);
        g.drawString("All Years", x + width/4 - font.stringWidth("All Years")/2,
                     button_y + font.getAscent() + 1);

        mapapplet.drawRaisedBox(g, x + width/2, button_y, width/2, font.getAscent() + 3, true);
        g.drawString(default_string, x + (3*width)/4 - font.stringWidth(default_string)/2,
                     button_y + font.getAscent() + 1);
    }

    /**
     * With save, the buffer is normalized, so typed "2005-2001;1999" is stored as "1999-2005".
     */
    public void end_edit(boolean save) {
        status = INACTIVE;
        if(save) {
            date_string = reduce(edit_string);
        }
        edit_string = "";
    }

    /**
     * Counts the run of digits at the end of s, so "1990-19" gives 2; null or "" gives 0.
     */
    private static int ending_digits(String s) {
        int count = 0;

        if(s == null) {
            return 0;
        } else {
            for(int i = s.length() - 1;i >= 0 ;i--) {
                char c = s.charAt(i);
                if(c < '0' || c > '9') {
                    break;
                }
                count++;
            }
            return count;
        }
    }

    /**
     * Parses the leading digit run, or gives 0 if there is none. A run too long for int makes
     * parseInt throw NumberFormatException.
     */
    private static int firstYear(String s) {
        String temp = s.substring(0, starting_digits(s));
        if(temp.equals("")) {
            return 0;
        } else {
            return Integer.parseInt(temp);
        }
    }

    public int getStatus() {
        return status;
    }

    public int height() {
        return height;
    }

    public static boolean intersect(String a, String b) {
        return intersect(a, b, 0);
    }

    /**
     * Both lists must be ordered as reduce leaves them. Example: ("1990-1995;2003", "2000-2005")
     * drops 1990-1995 because it ends before 2000. It then swaps so "2000-2005" comes first, and
     * returns true since 2005 ≥ 2003.
     */
    public static boolean intersect(String a, String b, int depth) {
        if(a == null || b == null) {
            System.out.println("years.intersect(String,String): A parameter was null");
            return false;
        }

        if(a.length() == 0 || b.length() == 0) {
            return false;
        }

        // Swapping keeps a as the list whose first period starts no later. Then a's first period
        // overlaps b exactly when it ends at or after b's first year.
        if(firstYear(a) > firstYear(b)) {
            return intersect(b, a, depth + 1);
        }

        String pair[] = breakPeriod(a);

        if(lastYear(pair[0]) < firstYear(b)) {
            return intersect(pair[1], b, depth + 1);
        }
        return true;
    }

    public boolean keyPressed(int k) {
        boolean action = false;
        String  message;

        // Digits are accepted only while the current year has fewer than 4 digits.
        if(k >= '0' && k <= '9') {
            message = String.valueOf(k - '0');
            if(ending_digits(edit_string) < 4) {
                edit_string += message;
            }
        } else if (k == ';' || k == ',' || k == ' ') {
            // ';', ',' and space all become ';', and only after a complete 4-digit year.
            message = ";";
            if(ending_digits(edit_string) == 4) {
                edit_string += message;
            }
        } else if (k == '-') {
            message = "-";
            // A dash follows only a full year that was not itself preceded by a dash, so
            // "1990-1995-" cannot be typed.
            if(ending_digits(edit_string) == 4 &&
               !(edit_string.length() >= 5 &&
                 edit_string.charAt(edit_string.length() - 5) == '-') ) {
                edit_string += message;
            }
        } else if(k == '\n') {
            // Enter commits only when the text ends in a complete year; a true return tells the
            // caller editing ended.
            message = "ENTER";
            if(ending_digits(edit_string) == 4) {
                end_edit(true);
                action = true;
            }
        } else if (k == '\b') {
            message = "BKSP";
            if(edit_string.length() > 0) {
                edit_string = edit_string.substring(0, edit_string.length() - 1);
            }
        } else if (k == '\033') {
            // Escape ends editing and keeps the previous date_string.
            message = "ESC";
            end_edit(false);
            action = true;
        } else {
            message = "<" + k + ">";
        }

        return action;
    }

    private static int lastYear(String s) {
        // Parses the trailing digit run, so for a single year such as "2000" both firstYear and
        // lastYear give 2000.
        String temp = s.substring(s.length() - ending_digits(s));
        if(temp.equals("")) {
            return 0;
        } else {
            return Integer.parseInt(temp);
        }
    }

    public boolean mouseClicked(int mouse_x, int mouse_y) {
        // The split is at width/2 with no x offset, so mouse_x is read as an offset from the
        // widget's left edge. "0000-9999" passes through reduce and becomes "0-9999".
        if(mouse_x < width/2) {
            edit_string = "0000-9999";
        } else {
            edit_string = default_string;
        }
        end_edit(true);
        return true;
    }

    // Normalizes a year filter into an ordered list of merged periods.
    public static String reduce(String s) {
        String ordered_result = "";
        // Leading and trailing non-digits are trimmed first, so each period boundary is a digit.
        while(s.length() > 0) {
            char c = s.charAt(0);
            if(c >= '0' && c <= '9') {
                break;
            } else {
                s = s.substring(1);
            }
        }
        while(s.length() > 0) {
            char c = s.charAt(s.length() - 1);
            if(c >= '0' && c <= '9') {
                break;
            } else {
                s = s.substring(0, s.length() - 1);
            }
        }
        for (int i = 0;i < s.length() ;i++) {
            char c = s.charAt(i);
            if(!((c >= '0' && c <= '9') ||
                c == '-' || c == ';')) {
                s = s.substring(0, i) +
                    s.substring(i + 1);
                // Stepping back re-checks the character that moved into position i after a
                // removal.
                i--;
            }
        }
        while(s.length() > 0) {
            String[] pair = breakPeriod(s);
            s = pair[1];
            String p = pair[0];
            // Stray dashes at either end of a period are dropped; "-1990-" becomes "1990".
            while(p.startsWith("-")) {
                p = p.substring(1);
            }
            while(p.endsWith("-")) {
                p = p.substring(0, p.length() - 1);
            }
            // An empty period, as between two adjacent separators, is skipped.
            if(p.length() == 0) {
                continue;
            }
            // Only the first and last digit runs count, so "1990-1995-2000" becomes "1990-2000",
            // and "2000-2000" collapses to "2000".
            p = firstYear(p) + "-" + lastYear(p);
            if(firstYear(p) == lastYear(p)) {
                p = String.valueOf(firstYear(p));
            }
            if(lastYear(p) < firstYear(p)) {
                p = lastYear(p) + "-" + firstYear(p);
            }
            // Each period is inserted one at a time into the ordered result, so the input order
            // does not matter.
            ordered_result = reduce(ordered_result, p);
        }

        return ordered_result;
    }

    // Inserts period n into the ordered list s, merging overlapping or adjacent periods.
    private static String reduce(String s, String n) {
        String result = "";

        if(n.length() == 0) {
            return s;
        }

        while(s.length() > 0) {
            String[] pair = breakPeriod(s);
            s = pair[1];
            String p = pair[0];
            // If n ends more than one year before p starts, n goes in before p. The rest of the
            // list is appended unchanged, since it is already ordered.
            if(lastYear(n) < firstYear(p) - 1) {
                result = result + ";" + n + ";" + p + ";" + s;
                n = null;
                break;
            }
            if(firstYear(p) > lastYear(n) + 1) {
                result = result + ";" + p + ";" + n + ";" + s;
                n = null;
                break;
            }
            // A period ending more than one year before n is copied as is. Otherwise it overlaps
            // or touches n: with n "1996-1998", "1990-1995" widens n to "1990-1998".
            if (lastYear(p) < firstYear(n) - 1 ||
                firstYear(p) > lastYear(n) + 1) {
                result += ";" + p;
                continue;
            }
            if(firstYear(p) < firstYear(n)) {
                n = firstYear(p) + "-" + lastYear(n);
            }
            if(lastYear(p) > lastYear(n)) {
                n = firstYear(n) + "-" + lastYear(p);
            }
        }
        // n is still pending when it belongs after every existing period; it may have been widened
        // by merges.
        if(n != null) {
            result += ";" + n;
        }

        // An insertion at the end of the list leaves a trailing ';' because the remainder was
        // empty. The leading ';' is removed on return.
        if(result.substring(result.length() - 1).equals(";")) {
            result = result.substring(0, result.length() - 1);
        }

        return result.substring(1);
    }

    public void setDefault(String arg) {
        default_string = arg;
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Editing starts from the saved filter rather than from an empty buffer.
     */
    public void start_edit() {
        status = EDITING;
        edit_string = date_string;
    }

    private static int starting_digits(String s) {
        int count = 0;

        if(s == null) {
            return 0;
        } else {
            for(int i = 0;i < s.length() ;i++) {
                char c = s.charAt(i);
                if(c < '0' || c > '9') {
                    break;
                }
                count++;
            }
            return count;
        }
    }

    public String yearFilter() {
        return date_string;
    }

    public void yearFilter(String s) {
        // Normalizing here keeps date_string in the order that intersect relies on.
        date_string = reduce(s);
    }
}
