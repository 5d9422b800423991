import java.io.BufferedInputStream;

/**
 * A stream or boundary of a layer file, drawn as a polyline in the layer's colour. The record is
 * laid out as lake's.
 */
class stream extends water {

   protected linenode the_line;
   protected String name = null;
   protected String name_lowercase = null;

   public stream (BufferedInputStream data, int thickness) {
      try {
         int number_of_points = (data.read() << 8) + data.read();
         int my_name_length = data.read();
         if (my_name_length > 0) {
            name = new String(map.read_bytes(data, my_name_length), 0);
            name_lowercase = name.toLowerCase();
         }
         the_line = new linenode(number_of_points, thickness);
         for (int i = 0; i < number_of_points; ++i) {
            int y = -map.read_dword(data),
                x = -map.read_dword(data)/125*107;
            the_line.addPoint(x, y);
         }
         bounds = the_line.bounds();
      } catch (Exception e) {
         System.out.println(this + ": Exception thrown: " + e.getMessage());
         return;
      }
      constructing = false;
   }

   public void find (finder f, String search) {
      if (constructing || name_lowercase == null)
         return;
      if (name_lowercase.indexOf(search) >= 0)
         f.foundItem(this);
   }

   public floatRect highlight () {
      if (constructing)
         return null;
      // The middle point lies on the stream; the middle of its bounds may not.
      int middle = the_line.numPoints() / 2;
      return new floatRect(the_line.x(middle), the_line.y(middle), the_line.x(middle), the_line.y(middle));
   }

   public String message () {
      if (constructing)
         return null;
      return name;
   }

   public water overlaps (floatRect view) {
      if (constructing || the_line.overlaps(view) == null)
         return null;
      return this;
   }

   public floatRect paint (map m, floatRect extent, float detail) {
      if (constructing)
         return null;
      return the_line.paint(m, extent, detail);
   }

   public String toString () {
      return "(stream " + serial + ")";
   }
}
