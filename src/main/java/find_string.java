/*
 * Draws a search field and handles its keys and clicks through three states. INACTIVE shows the
 * label, the last typed text and a Go button. EDITING adds a cursor mark. FINDING shows the match
 * position with Clear, Prev and Next buttons. Confirming a search collects matches from the map
 * through the inherited finder list and highlights the current match. Clicks are mapped to buttons
 * by their x offset from the location set by setLocation.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

class find_string extends finder {
    
    public final static int INACTIVE = 0;
    public final static int EDITING = 1;
    public final static int FINDING = 2;
    
    private final static String label = "Find:";
    
    /**
     * x and y are the top-left of the input box, and the label is drawn above it.
     */
    private int x;
    private int y;
    private int status = INACTIVE;
    /**
     * 20 less than the given width, leaving room for the 20-pixel Go button drawn 3 pixels right
     * of the box.
     */
    private int width;
    private map the_map;
    private mapapplet parent;
    /**
     * Index into the found items of the highlighted match.
     */
    private int curelem;
    
    /**
     * edit_string is the text being typed; find_string is the lower-cased query last searched.
     */
    private String edit_string = "";
    private String find_string = "";
    
    public find_string(map the_map, mapapplet parent, int width) {
	this.parent = parent;
	this.x = 0;
	this.y = 0;
	this.width = width - 20;
	this.the_map = the_map;
	status = INACTIVE;
    }
    
    public water current_item() {
	// null when the last search found nothing.
	if (numItems() <= 0) return null;
	else return (water)getItem(curelem);
    }
    
    public void draw(Graphics g) {
	
	FontMetrics fm = g.getFontMetrics();
	
	g.setColor(Color.black);
	if (status == INACTIVE) {
	    g.drawString(label, x, y - fm.getDescent() - 2);
	    
	    String s = edit_string;
	    
	    // make string fit into box
	    if (fm.stringWidth(s) > width - 2) {
		// Leading characters are dropped until the rest fits behind a ".." prefix, so the end of
		// long text stays visible.
		while (s.length() > 0 &&
		       fm.stringWidth(s) 
		       > width - 2 - fm.stringWidth("..")) {
		    s = s.substring(1);
		}
		s = ".." + s;
	    }
	    
	    if (edit_string.length() > 0) {
		mapapplet.drawRaisedBox(g, x + width + 3, y - 1, 20,
					fm.getAscent() + 3, true);
		
		g.drawString("Go", x + width + 4, y + fm.getAscent());
	    }
	    
	    mapapplet.drawSunkenBox(g, x, y - 1, width,
				    fm.getAscent() + 3, true);
	    
	    g.drawString(s, x + 2, y + fm.getAscent());
	    
	} else if (status == EDITING) {
	    g.drawString(label, x, y - fm.getDescent() - 2);
	    
	    String s = edit_string;
	    
	    // make string fit into box
	    if (fm.stringWidth(s) > width - 7) {
		while (s.length() > 0 &&
		       fm.stringWidth(s) 
		       > width - 7 - fm.stringWidth("..")) {
		    s = s.substring(1);
		}
		s = ".." + s;
	    }
	    
	    mapapplet.drawSunkenBox(g, x, y - 1, width,
				    fm.getAscent() + 3, true);
	    
	    if (edit_string.length() > 0) {
		mapapplet.drawRaisedBox(g, x + width + 3, y - 1, 20,
					fm.getAscent() + 3, true);
		
		g.drawString("Go", x + width + 4, y + fm.getAscent());
	    }
	    
	    
	    g.drawString(s, x + 2, y + fm.getAscent());
	    // The cursor is a short line just under the end of the text.
	    g.drawLine(x+2+fm.stringWidth(s)-1,
		       y+fm.getAscent()+1,
		       x+2+fm.stringWidth(s)+4,
		       y+fm.getAscent()+1);
	    
	} else if (status == FINDING) {
	    
	    // make string fit
	    String query = find_string;
	    // A long query is cut to 7 characters, so "riverbank" shows as "riverba..".
	    if (query.length() > 7) {
		query = query.substring(0,7) + "..";
	    }
	    
	    if (numItems() == 0) {
		g.drawString("No matches (" + query + ")",
			     x,
			     y - fm.getDescent() - 2);
	    } else {
		// curelem is shown 1-based, as in "1/4".
		g.drawString((curelem+1) + "/" + numItems() +
			     ": (" + query + ")",
			     x,
			     y - fm.getDescent() - 2);
	    }
	    
	    mapapplet.drawRaisedBox(g, x, y - 1,
				    fm.stringWidth("Clear")+3,
				    fm.getAscent() + 3, true);
	    
	    g.drawString("Clear", x + 2,
			 y + fm.getAscent());
	    
	    // Prev is drawn only when an earlier match exists, and Next only when a later one does.
	    if (curelem > 0) {
		mapapplet.drawRaisedBox(g, x + width/3, y - 1,
					fm.stringWidth("Prev")+3,
					fm.getAscent() + 3, true);
		
		g.drawString("Prev", x + width/3 + 2,
			     y + fm.getAscent());
	    }
	    
	    if (curelem < numItems()-1) {
		mapapplet.drawRaisedBox(g, x + width*2/3, y - 1,
					fm.stringWidth("Next")+3,
					fm.getAscent() + 3, true);
		
		g.drawString("Next", x + width*2/3 + 2,
			     y + fm.getAscent());
	    }
	    
	    
	} // find_string.status == FINDING
    }
    
    public void end_edit(boolean save) {
	if (save) {
	    status = FINDING;
	    find_string = edit_string.toLowerCase();
	    // An empty query returns to INACTIVE without searching. A search with no matches stays in
	    // FINDING and shows "No matches".
	    if (find_string.length() == 0) {
		status = INACTIVE;
	    } else {
		clearItems();
		// the_map is passed as the findee searched.
		findItems(find_string, the_map);
		curelem = 0;
		if (numItems() > 0) {
		    the_map.highlightItem((water)getItem(curelem));
		    parent.updateMap();
		}
	    }
	} else {
	    status = INACTIVE;
	}
    }
    
    public int getStatus() {
	return status;
    }
    
    /**
     * Returns true only when Enter or Escape ends editing; Escape restores the last query text.
     * Any other key code is appended as a character.
     */
    public boolean keyPressed(int ch) {
	boolean changed = false;
	
	if (ch == Event.ENTER) {		// enter - start search
	    end_edit(true);
	    changed = true;
	} else if (ch == Event.BACK_SPACE) {
	    if (edit_string.length() > 0)
		edit_string = edit_string.substring(0, 
						    edit_string.length()-1);
	} else if (ch == Event.ESCAPE) {
	    edit_string = find_string;
	    end_edit(false);
	    changed = true;
	} else {
	    edit_string = edit_string + (char) ch;
	}
	
	return changed;
	
    }
    
    /**
     * Returns 1 when editing starts, 2 after a search starts or a results click, and 0 otherwise.
     */
    public int mouseClicked(int x, int y) {
	
	int result = 0;
	x -= this.x;
	y -= this.y;
	
	if (status == INACTIVE) {
	    
	    // A click right of the box counts as Go only when text exists; any other click starts
	    // editing.
	    if (x > width && edit_string.length() > 0) {
		end_edit(true);
		result = 2;
	    } else {
		start_edit();
		result = 1;
	    }
	    
	} else if (status == EDITING) {
	    
	    if (x > width && edit_string.length() > 0) {
		end_edit(true);
		result = 2;
	    } else {
		result = 0;
	    }
	    
	} else if (status == FINDING) {
	    
	    // Anywhere in a third of the width counts as that button: with width 180, x below 60
	    // clears, 60 to 119 moves back, and the rest moves forward.
	    if (x < width/3) {
		status = INACTIVE;
		clearItems();
		the_map.highlightItem(null);
	    } else if (x < width*2/3) {
		if (curelem > 0) {
		    curelem--;
		    if (numItems() > 0) {
			the_map.highlightItem((water)getItem(curelem));
		    }
		}
	    } else {
		if (curelem < numItems()-1) {
		    curelem++;
		    if (numItems() > 0) {
			the_map.highlightItem((water)getItem(curelem));
		    }
		}
	    }
	    
	    result = 2;
	    
	} // if status == FINDING
	
	return result;
    }
    
    public void setLocation(int x, int y) {
	this.x = x;
	this.y = y;
    }
    
    public void start_edit() {
	status = EDITING;
    }
    
}
