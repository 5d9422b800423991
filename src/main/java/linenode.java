/**
 * Keeps a polyline of up to a fixed number of points and draws a thinned set of them chosen by
 * zoom detail and view. addPoint fills the coordinate arrays, the bounds and the running path
 * length; while constructing is set, which addPoint clears once the arrays are full, the node
 * reports no points and draws nothing. paint rebuilds pointList through points(detail, bounds)
 * when the detail or view has changed enough, then hands each consecutive pair to map.mapLine, and
 * overlaps hit-tests those same pairs. The recursive points bisects the index range and keeps a
 * midpoint only where the path is long enough and can reach the view.
 */
class linenode extends water {
	protected int maxPoints;
	protected int numPoints;
	protected int thickness;
	protected float[] xcoords;
	protected float[] ycoords;
	/**
	 * Running path length up to each point, where each step counts the larger of its x and y
	 * change; points (0,0), (3,1), (3,5) give 0, 3, 7.
	 */
	protected float[] distance;
	protected int[] pointList = null;
	protected floatRect previous_bounds = new floatRect(-1, -1, -1, -1);
	
	public linenode(int maxPoints, int thickness) {
		numPoints = 0;
		this.maxPoints = maxPoints;
		this.thickness = thickness;
		xcoords = new float[this.maxPoints];
		ycoords = new float[this.maxPoints];
		distance = new float[this.maxPoints];
		bounds = new floatRect(-1, -1, -1, -1);
	}
	
	public void addPoint(float x, float y) {
		if (numPoints >= maxPoints) {
			System.out.println (this + ": Can't read more points");
			return;
		}

		xcoords[numPoints] = x;
		ycoords[numPoints] = y;
		if (numPoints == 0) {
			bounds = new floatRect(x, y, x, y);
			update_parent_bounds = true;
			distance[0] = 0;
		} else {
			float dx = x - xcoords[numPoints - 1];
			if (dx < 0) dx = -dx;
			float dy = y - ycoords[numPoints - 1];
			if (dy < 0) dy = -dy;
			distance[numPoints] = distance[numPoints - 1] + (dy > dx ? dy : dx);

			if (bounds.addPoint(x, y))
				update_parent_bounds = true;
		}
	    
		numPoints++;
		// Filling the last slot ends construction; until then numPoints, overlaps, paint, points,
		// x and y all act as if the node were empty.
		if (numPoints == maxPoints)
			constructing = false;
	}
	
	public int numPoints() {
		if (constructing)
			return 0;
		return numPoints;
	}
	
	/**
	 * @return this node when one of its visible segments overlaps the rectangle, otherwise null
	 */
	public water overlaps(floatRect check_rect) {
		if (constructing)
			return null;
		
		if (pointList == null)
			return null;
		
		for (int i = 1; i < pointList.length; i++) {
			float x1 = xcoords[pointList[i-1]];
			float x2 = xcoords[pointList[i]];
			float t;
			if (x2 < x1) {
				t = x2;
				x2 = x1;
				x1 = t;
			}
			if (x2 < check_rect.left() || x1 > check_rect.right())
				continue;
			float y1 = ycoords[pointList[i-1]];
			float y2 = ycoords[pointList[i]];
			if (y2 < y1) {
				t = y2;
				y2 = y1;
				y1 = t;
			}
			if (y2 < check_rect.bottom() || y1 > check_rect.top())
				continue;
			return this;
		}
		return null;
	}
	
	public floatRect paint(map lmap, floatRect source_bounds, float detail) {
		if (constructing)
			return null;
		if (! bounds.overlaps(source_bounds))
			return null;
		
		// Recompute the point list only when the detail changed enough or the view left the previous bounds
		float detail_change = 0;
		// Ratio of the larger to the smaller detail, so never below 1: going from 2.0 to 2.5 gives
		// 1.25, above 1.2, and rebuilds the list, while 2.0 to 2.3 gives 1.15 and keeps it.
		if (current_detail > detail)
			detail_change = current_detail / detail;
		else
			detail_change = detail / current_detail;
		if (previous_bounds.addRect(source_bounds))
			detail_change = 999.0F;
		
		if (detail_change > 1.2F) {
			points(detail, source_bounds);
			current_detail = detail;
		}
		
	    for (int i = 1; i < pointList.length; i++) {
	    	lmap.mapLine(xcoords[pointList[i-1]],
	    			ycoords[pointList[i-1]],
	    			xcoords[pointList[i]],
	    			ycoords[pointList[i]],
	    			thickness);
	    }
		
		if (update_parent_bounds) {
			update_parent_bounds = false;
			return new floatRect(bounds);
		}
		return null;
	}
	
	public int[] points() {
		if (constructing)
			return null;
		return pointList;
	}

	public int[] points(float detail, floatRect newbounds) {
		if (constructing)
			return null;
		
		// The margin rectangle keeps the view's middle and doubles each side, so a view from 0 to
		// 100 in x yields -50 to 150.
		float nmidwidth = newbounds.right() - newbounds.left();
		float nmidheight = newbounds.top() - newbounds.bottom();
		previous_bounds = new floatRect(newbounds.horizontal_middle() - nmidwidth,
				newbounds.vertical_middle() - nmidheight,
				newbounds.horizontal_middle() + nmidwidth,
				newbounds.vertical_middle() + nmidheight);
		// interior holds the inner indices in ascending order; the first and last index are placed
		// around it. With a single point the list is [0, 0].
		int[] interior = points(0, numPoints - 1, detail, previous_bounds);
		int[] newpoints;
		if (interior == null)
			newpoints = new int[2];
		else {
			newpoints = new int[interior.length + 2];
			System.arraycopy(interior, 0, newpoints, 1, interior.length);
		}
		newpoints[0] = 0;  // Always include the first point
		newpoints[newpoints.length - 1] = numPoints - 1;  // And the last point
		
		pointList = newpoints;
		
		return pointList;
	}
	
	private int[] points(int start, int end, float detail, floatRect newbounds) {
		if (start >= end - 1)
			return null;
		
		// No point between start and end can lie farther than d from either end in x or y, so a
		// span shorter than detail is drawn as one straight segment, and a span whose ends both
		// lie more than d beyond one side of the bounds cannot reach them and is dropped.
		float d = distance[end] - distance[start];
		
		if (d < detail)
			return null;
		
		if ((xcoords[start] + d < newbounds.left() && xcoords[end] + d < newbounds.left()))
			return null;
		if ((xcoords[start] - d > newbounds.right() && xcoords[end] - d > newbounds.right()))
			return null;
		if ((ycoords[start] + d < newbounds.bottom() && ycoords[end] + d < newbounds.bottom()))
			return null;
		if ((ycoords[start] - d > newbounds.top() && ycoords[end] - d > newbounds.top()))
			return null;
		
		// Bisecting at the middle index keeps the result ascending: left-half indices, then the
		// middle, then right-half ones; indices 0 to 4 with every span long enough yield 1, 2, 3.
		int[] p1 = points(start, (start + end) / 2, detail, newbounds);
		int lp1;
		if (p1 == null)
			lp1 = 0;
		else
			lp1 = p1.length;
		int[] p2 = points((start + end) / 2, end, detail, newbounds);
		int lp2;
		if (p2 == null)
			lp2 = 0;
		else
			lp2 = p2.length;
		int[] points = new int[lp1 + lp2 + 1];
		if (lp1 != 0)
			System.arraycopy(p1, 0, points, 0, p1.length);
	    points[lp1] = (start + end) / 2;
	    if (lp2 != 0)
	    	System.arraycopy(p2, 0, points, lp1 + 1, p2.length);
	    
	    return points;
	}
	
	public String toString() {
		return "(linenode " + serial + ")";
	}
	
	public float x(int i) {
		if (constructing)
			return 0;
		if (i >= 0 && i < numPoints)
			return xcoords[i];
		return 0;
	}

	public float y(int i) {
		if (constructing)
			return 0;
		if (i >= 0 && i < numPoints)
			return ycoords[i];
		return 0;
	}
}
