/*
 * Reads a named outline from a stream and draws it as a filled polygon, rebuilt when the detail or
 * view region changes. The stream gives a two-byte point count, a one-byte name length and the
 * name, then eight bytes per point: big-endian y then x, both negated, with x scaled by 107/125.
 * paint gets the points to keep from linenode.points for the detail and a region around the view,
 * and stores the polygon in the_lake, which overlaps uses for its hit test.
 */
import java.io.BufferedInputStream;

class lake extends water {

   protected linenode the_line;
   protected String name = null;
   protected String name_lowercase = null;
   protected floatpolygon the_lake = null;
   /**
    * Region the polygon was last built for: twice the view's width and height around its centre.
    */
   protected floatRect previous_bounds = new floatRect(-1, -1, -1, -1);

   public lake (BufferedInputStream data) {
      try {
         // High byte first, so the count ranges up to 65535.
         int number_of_points = (data.read() << 8) + data.read();
         int my_name_length = data.read();
         if (my_name_length > 0) {
            byte[] my_name = map.read_bytes(data, my_name_length);
            // This String constructor turns each byte into one char with a zero high byte.
            name = new String(my_name, 0);
            name_lowercase = name.toLowerCase();
         } else
            name = null;
         the_line = new linenode(number_of_points, 1);
         for (int i = 0; i<number_of_points; ++i) {
            byte point[] = map.read_bytes(data, 8);
            // Two big-endian 32-bit values, y then x, both negated. For x, int division by 125
            // truncates before the multiply by 107: a raw 1000 becomes -8 * 107 = -856.
            int y = -(((point[0] & 0xff) << 24) |
                      ((point[1] & 0xff) << 16) |
                      ((point[2] & 0xff) << 8) |
                      ((point[3] & 0xff))),
                x = -(((point[4] & 0xff) << 24) |
                      ((point[5] & 0xff) << 16) |
                      ((point[6] & 0xff) << 8) |
                      ((point[7] & 0xff)))/125*107;
            // Bounds start at the first point and grow to take in each later one.
            if (i == 0)
               bounds = new floatRect(x, y, x, y);
            else
               bounds.addPoint(x, y);
            the_line.addPoint(x, y);
         }
      } catch (Exception e) {
         System.out.println(this + ": Exception thrown: " + e.getMessage());
         return;
      }
      constructing = false;
   }

   public void find (finder f, String search) {
      if (constructing)
         return;

      if (name_lowercase == null)
         return;

      if (name_lowercase.indexOf(search) >= 0)
         f.foundItem(this);
   }

   public floatRect highlight () {
      if (constructing)
         return null;

      // A zero-area rectangle at the centre of the bounds.
      return new floatRect(bounds.horizontal_middle(), bounds.vertical_middle(), 
         bounds.horizontal_middle(), bounds.vertical_middle());
   }

   public String message () {
      if (constructing)
         return null;

      if (name != null)
         return name;
      return null;
   }

   public water overlaps (floatRect view) {
      if (constructing)
         return null;

      if (!bounds.overlaps(view))
         return null;
      // No polygon exists before paint first builds one, so nothing is hit until then.
      if (the_lake == null)
         return null;
      // Only the centre point of the view is tested against the polygon.
      if (the_lake.inside(view.horizontal_middle(), view.vertical_middle()))
         return this;
      return null;
   }

   public floatRect paint (map m, floatRect extent, float detail) {
      if (constructing)
         return null;

      float detail_ratio;
      if (current_detail > detail)
         detail_ratio = current_detail / detail;
      else
         detail_ratio = detail / current_detail;
      if (previous_bounds.addRect(extent))
         detail_ratio = 999.0f;  // force screen update

      if (detail_ratio > 1.2f) {
         // size_y is top minus bottom, so top is the larger value. A 10 by 10 extent centred at
         // (50, 50) gives a new region from 40 to 60 on both axes.
         float size_x = extent.right() - extent.left();
         float size_y = extent.top() - extent.bottom();
         previous_bounds = new floatRect(
            extent.horizontal_middle() - size_x,
            extent.vertical_middle() - size_y,
            extent.horizontal_middle() + size_x,
            extent.vertical_middle() + size_y);
         current_detail = detail;
         int[] points = the_line.points(detail, previous_bounds);
         float[] polygon_x = new float[points.length];
         float[] polygon_y = new float[points.length];
         for (int point = 0; point < points.length; ++point) {
            polygon_x[point] = the_line.x(points[point]);
            polygon_y[point] = the_line.y(points[point]);
         }

         the_lake = new floatpolygon(polygon_x, polygon_y, polygon_x.length);
      }
      // Drawn on every call from the last built polygon, even when no rebuild happened.
      m.mapPolygon(the_lake.xpoints, the_lake.ypoints, true);

      return null;
   }

   public String toString () {
      return new StringBuffer("(lake ").append(serial).append(")")
         .toString();
   }
}
