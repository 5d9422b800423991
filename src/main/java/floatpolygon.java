/**
 * Polygon with float vertices and a cached bounding rectangle. inside rejects points outside the
 * bounds, then counts edge crossings of a ray running right from the point; an odd count means
 * inside.
 */
public class floatpolygon {

	public int npoints = 0;
	public float[] xpoints;
	public float[] ypoints;

	floatRect bounds = new floatRect(-1,-1,-1,-1);

	public floatpolygon() {
	    xpoints = new float[4];
	    ypoints = new float[4];
	}
    
	/**
	 * Copies the first npoints vertices and builds the bounds from them, starting at vertex 0, so
	 * npoints must be at least 1.
	 */
	public floatpolygon(float[] xpoints, float[] ypoints, int npoints) {
	    this.npoints = npoints;
	    this.xpoints = new float[npoints]; 
	    this.ypoints = new float[npoints];
	    System.arraycopy(xpoints, 0, this.xpoints, 0, npoints);
	    System.arraycopy(ypoints, 0, this.ypoints, 0, npoints);
	    
	    bounds = new floatRect(xpoints[0], ypoints[0],
				   xpoints[0], ypoints[0]);
	    
	    int i;
	    for (i = 1; i < npoints; i++) {
		bounds.addPoint(xpoints[i], ypoints[i]);
	    }
	}

	public floatRect bounds() { return bounds; }
    
	public boolean inside(float x, float y) {
	    
	    if (!bounds.overlaps(x, y)) return false;
	
	    int n, count = 0;
	
	    for (n = 0; n < npoints; n++) {
	    int p2 = (n + 1) % npoints;
	    float x2 = xpoints[p2] - xpoints[n];
	    float y2 = ypoints[p2] - ypoints[n];
	    float x3, y3;
	    
	    // Horizontal edges are skipped; they cannot cross a horizontal ray, and dividing by their
	    // zero height would fail.
	    if (y2 == 0) continue;
	    
	    x3 = x - xpoints[n];
	    y3 = y - ypoints[n];
		
	    if (ypoints[n] == y) y3--;
	    if (ypoints[p2] == y) y2++;
	    
	    // fraction is how far along the edge the point's height falls; the edge counts when that
	    // lies in 0..1 and the edge is right of the point there.
	    float fraction = y3/y2;
	    
	    if (fraction >= 0.0 &&
		fraction <= 1.0 && fraction * x2 > x3) {
		count++;
	    }
	}
    return count % 2 != 0;
    }
}
