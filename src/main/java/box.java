/*
 * Keeps water objects in a binary spatial tree, so searches, hit tests, painting and setting
 * updates reach objects by region instead of scanning one flat list. A leaf holds objects in a
 * list and keeps a running average of their centres. When a leaf passes 20 objects, it splits at
 * that average along a randomly chosen axis into two child boxes. Later additions are routed down
 * by the same test. Painting lets each box's bounds grow from what its objects return, and reports
 * the grown rectangle upward through the inherited update_parent_bounds flag.
 */
import java.util.Enumeration;
import java.util.Vector;

class box extends water {
    // objects inside box.  null when box has children
    private Vector objects			= new Vector();
    /**
     * Running mean of the horizontal middles of the objects held while this box was a leaf; -1
     * until the first object, and frozen once the box splits.
     */
    private float avg_x				= -1;
    private float avg_y				= -1;
    /**
     * Stays 0 until split_box picks HORIZONTAL or VERTICAL.
     */
    private int divide_type			= 0;
    /**
     * Counts every object passed to addObject, including those routed to children after a split.
     */
    private int npoints				= 0;
    /**
     * A null leaf1 marks this box as a leaf; leaf1 gets objects whose middle is below the average,
     * and leaf2 gets the rest.
     */
    protected box leaf1				= null;
    protected box leaf2				= null;
    private final static int HORIZONTAL	= 1;
    private final static int VERTICAL	= 2;
    
    
    public box() {
	// Placeholder bounds; the first added object replaces them instead of being merged with the -1
	// corners.
	bounds = new floatRect(-1,-1,-1,-1);
    }
    
    public void addObject(water obj, int depth) {
	
	if (obj == null) return;
	npoints++;
	
	
	// An inner node only widens its own bounds and passes the object to one child.
	if (leaf1 != null) {
	    // add obj to leaves
	    if (bounds.addRect(obj.bounds))
		update_parent_bounds = true;
	    
	    // HORIZONTAL splits with a horizontal line, so it compares vertical middles against avg_y.
	    if (divide_type == HORIZONTAL) {
		if (obj.bounds.vertical_middle() < avg_y) {
		    leaf1.addObject(obj, 1+depth);
		} else {
		    leaf2.addObject(obj, 1+depth);
		}
	    } else {
		if (obj.bounds.horizontal_middle() < avg_x) {
		    leaf1.addObject(obj, 1+depth);
		} else {
		    leaf2.addObject(obj, 1+depth);
		}
	    }
	    
	} else {
	    // enlarge boundaries, add to list
	    if (npoints > 1) {
		if (bounds.addRect(obj.bounds))
		    update_parent_bounds = true;
	    } else {
		// The first object's rectangle is copied so the placeholder corners do not end up inside
		// the bounds.
		bounds = new floatRect(obj.bounds);
		update_parent_bounds = true;
	    }
	    objects.addElement(obj);
	    if (npoints == 1) {
		avg_x = obj.bounds.horizontal_middle();
		avg_y = obj.bounds.vertical_middle();
	    } else {
		// Incremental mean: with avg_x 10, npoints now 3 and a new middle of 40, (10*2+40)/3 gives
		// 20.
		avg_x = (avg_x * (npoints - 1) +
			 obj.bounds.horizontal_middle()) / (npoints);
		avg_y = (avg_y * (npoints - 1) +
			 obj.bounds.vertical_middle()) / (npoints);
	    }
	    
	    // The split happens on the 21st object. The depth cap stops endless splitting when objects
	    // share one middle, because they would all fall into leaf2 at every level.
	    if (npoints > 20 && depth < 100) {
		split_box(depth);
	    }
	}
	
    }
    
    
    public void find(finder f, String name) {
	
	if (leaf1 == null) {
	    // leaf
	    Enumeration e = objects.elements();
	    
	    while (e.hasMoreElements()) {
		water obj = (water)e.nextElement();
		obj.find(f,name);
	    }
	} else {
	    leaf1.find(f,name);
	    leaf2.find(f,name);
	}
    }
    
    public String message() {
	return "(Box " + serial + ")";
    }
    
    /**
     * Returns the first overlapping object found, searching leaf2 before leaf1, or null when the
     * query misses this box's bounds.
     */
    public water overlaps(floatRect rect) {
	
	water obj;
	
	if (!bounds.overlaps(rect))
	    return null;
	
	if (leaf1 != null) {
	    obj = leaf2.overlaps(rect);
	    if (obj == null) obj = leaf1.overlaps(rect);
	    return obj;
	} else {
	    Enumeration e = objects.elements();
	    while (e.hasMoreElements()) {
		obj = (water)e.nextElement();
		obj = obj.overlaps(rect);
		if (obj != null) {
		    return obj;
		}
	    }
	    return null;
	}
	
    }
    
    /**
     * Returns a copy of this box's bounds only when they grew since the last report, and null
     * otherwise, so the parent can merge the growth into its own bounds.
     */
    public floatRect paint(map the_map, floatRect rect, float mapscale) {
	
	floatRect tmprect;
	
	if (!bounds.overlaps(rect))
	    return null;
	
	if (leaf1 == null) {
	    Enumeration e = objects.elements();
	    while (e.hasMoreElements()) {
		water obj = (water)e.nextElement();
		
		tmprect = obj.paint(the_map, rect, mapscale);
		if (tmprect != null) {
		    if (bounds.addRect(tmprect))
			update_parent_bounds = true;
		}
		
	    }
	} else {
	    tmprect = leaf1.paint(the_map, rect, mapscale);
	    if (tmprect != null) {
		if (bounds.addRect(tmprect))
		    update_parent_bounds = true;
	    }
	    
	    tmprect = leaf2.paint(the_map, rect, mapscale);
	    if (tmprect != null) {
		if (bounds.addRect(tmprect))
		    update_parent_bounds = true;
	    }
	}
	
	if (update_parent_bounds) {
	    // Cleared so the same growth is reported to the parent just once.
	    update_parent_bounds = false;
	    return new floatRect(bounds);
	} else {
	    return null;
	}
	
    }
    
    // split box into two parts
    
    public void split_box(int depth) {
	
	// The axis is chosen at random on each split.
	if (Math.random() > 0.5) {
	    divide_type = VERTICAL;
	} else {
	    divide_type = HORIZONTAL;
	}
	
	// The children receive depth+1 through addObject, so a child may split again once it passes 20
	// objects.
	leaf1 = new box();
	leaf2 = new box();
	
	Enumeration e = objects.elements();
	
	while (e.hasMoreElements()) {
	    water obj = (water)e.nextElement();
	    if (divide_type == HORIZONTAL) {
		if (obj.bounds.vertical_middle() < avg_y) {
		    leaf1.addObject(obj, 1+depth);
		} else {
		    leaf2.addObject(obj, 1+depth);
		}
	    } else {
		if (obj.bounds.horizontal_middle() < avg_x) {
		    leaf1.addObject(obj, 1+depth);
		} else {
		    leaf2.addObject(obj, 1+depth);
		}
	    }
	}
	
	// From here on, leaf1 != null tells every method to recurse instead of reading the list.
	objects = null;		// get rid of old objects
    }
    
    public String toString() {
	return "(Box " + serial + ")";
    }
    
    /**
     * Forwards the setting to every object in the tree; updateIconSize and updateYears walk the
     * tree the same way.
     */
    public void updateCategories(int shownCategories) {
	if (leaf1 == null) {
	    // leaf
	    Enumeration e = objects.elements();
	    
	    while (e.hasMoreElements()) {
		water obj = (water)e.nextElement();
		obj.updateCategories(shownCategories);
	    }
	} else {
	    leaf1.updateCategories(shownCategories);
	    leaf2.updateCategories(shownCategories);
	}
    }
    
    public void updateIconSize(int iconSize) {
	if (leaf1 == null) {
	    // leaf
	    Enumeration e = objects.elements();
	    
	    while (e.hasMoreElements()) {
		water obj = (water)e.nextElement();
		obj.updateIconSize(iconSize);
	    }
	} else {
	    leaf1.updateIconSize(iconSize);
	    leaf2.updateIconSize(iconSize);
	}
    }
    
    public void updateYears(String shownYears) {
	if (leaf1 == null) {
	    // leaf
	    Enumeration e = objects.elements();
	    
	    while (e.hasMoreElements()) {
		water obj = (water)e.nextElement();
		obj.updateYears(shownYears);
	    }
	} else {
	    leaf1.updateYears(shownYears);
	    leaf2.updateYears(shownYears);
	}
    }
}
