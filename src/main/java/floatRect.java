/**
 * Axis-aligned rectangle with float edges and y growing upward, so top is at least bottom and
 * right at least left. addPoint and addRect grow it in place and say whether it changed, which
 * drives the bounds reporting of box. Edges count as inside for overlap tests.
 */
class floatRect {
    private float left;
    private float top; 
    private float right;
    private float bottom;
    
    /**
     * The corners are put in order, so (5,2,1,8) gives left 1, right 5, bottom 2 and top 8.
     */
    public floatRect(float x1, float y1, float x2, float y2) {
	
	if (x1 > x2) {
	    left = x2;
	    right = x1;
	} else {
	    left = x1;
	    right = x2;
	}
	if (y1 > y2) {
	    top = y1;
	    bottom = y2;
	} else {
	    top = y2;
	    bottom = y1;
	}
    }
    
    public floatRect(floatRect r) {
	
	// A null source gives the -1 placeholder rectangle.
	if (r == null) {
	    System.out.println("floatRect(rect): rect is null");
	    this.bottom = -1;
	    this.top = -1;
	    this.right = -1;
	    this.left = -1;
	    return;
	}
	this.left = r.left;
	this.right = r.right;
	this.top = r.top;
	this.bottom = r.bottom;
    }
    
    /**
     * Union of two rectangles. Bit 1 marks r1 as null and bit 2 marks r2; a null side copies the
     * other, and both null give the -1 placeholder.
     */
    public floatRect(floatRect r1, floatRect r2) {
	int n = 0;
	
	if (r1 == null) n |= 1;
	if (r2 == null) n |= 2;
	
	switch (n) {
	  case 0:	
	    this.left = (r1.left < r2.left) ? r1.left : r2.left;
	    this.bottom = (r1.bottom < r2.bottom) ? r1.bottom : r2.bottom;
	    this.right = (r1.right > r2.right) ? r1.right : r2.right;
	    this.top = (r1.top > r2.top) ? r1.top : r2.top;
	    break;
	    
	  case 1:
	    this.left = r2.left;
	    this.bottom = r2.bottom;
	    this.right = r2.right;
	    this.top = r2.top;
	    break;
	    
	  case 2:
	    this.left = r1.left;
	    this.bottom = r1.bottom;
	    this.right = r1.right;
	    this.top = r1.top;
	    break;
	    
	  case 3:
	    this.bottom = -1;
	    this.top = -1;
	    this.right = -1;
	    this.left = -1;
	    break;
	}
    }
    
    // add the given point to the rectangle.  result is true if rectangle is
    // expanded.
    
    public boolean addPoint(float x, float y) {
	
	boolean result = false;
	
	// A point cannot lie both left and right of an ordered rectangle, so one check per axis is
	// enough.
	if (x < left) {
	    left = x;
	    result = true;
	} else if (x > right) {
	    right = x;
	    result = true;
	}
	
	if (y < bottom) {
	    bottom = y;
	    result = true;
	} else if (y > top) {
	    top = y;
	    result = true;
	}
	
	return result;
    }
    
    public boolean addRect(floatRect r) {
	
	if (r == null) return false;
	
	boolean result = false;
	
	// All four edges are checked, since r may stick out on several sides at once.
	if (r.left < left) {
	    left = r.left;
	    result = true;
	}
	
	if (r.bottom < bottom) {
	    bottom = r.bottom;
	    result = true;
	}
	
	if (r.right > right) {
	    right = r.right;
	    result = true;
	}
	
	if (r.top > top) {
	    top = r.top;
	    result = true;
	}
	
	return result;
    }
    
    public float bottom() { return bottom; }
    
    /**
     * Takes a floatRect, so it overloads equals rather than overriding Object.equals(Object); hash
     * tables and other callers that use Object.equals do not reach it.
     */
    public boolean equals(floatRect r2) {
	
	if(r2 == null) return false;
	
	if(left == r2.left && right == r2.right &&
	   top == r2.top && bottom == r2.bottom) {
	    return true;
	} else {
	    return false;
	}
    }
    
    public float height() { return top - bottom; }
    
    public float horizontal_middle() {
	return (left + right) / 2;
    }
    
    public float left() { return left; }
    
    public boolean overlaps(float x, float y) {
	if (x < left || x > right ||
	    y < bottom || y > top) return false;
	return true;
    }
    
    public boolean overlaps(floatRect q) {
	if(q == null) return false;
	
	// Rectangles that only touch along an edge count as overlapping.
	if(right < q.left || left > q.right ||
	   top < q.bottom || bottom > q.top) {
	    return false;
	} else {
	    return true;
	}
    }
    
    public float right() { return right; }
    
    public String toString() {
	return "(floatRect (" + left + "," + bottom  + ")-(" +
	    right + "," + top + "))";
    }
    
    public float top() { return top; }
    
    public float vertical_middle() {
	return (top + bottom) / 2;
    }
    
    public float width() { return right - left; }
    
}
