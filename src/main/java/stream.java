import java.io.BufferedInputStream;

/**
 * A stream or boundary of a layer file. Its record is read as lake's; it is drawn as a polyline
 * in the layer's colour and the thickness that read_file passes.
 */
class stream extends lake {

   public stream (BufferedInputStream data, int thickness) {
      super(data);
      if (!constructing)
         the_line.thickness = thickness;
   }

   public floatRect highlight () {
      if (constructing)
         return null;
      // The middle point lies on the stream; the middle of its bounds may not.
      int middle = the_line.numPoints() / 2;
      return new floatRect(the_line.x(middle), the_line.y(middle), the_line.x(middle), the_line.y(middle));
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
