/**
 * Base of every map object. A box holds waters, and the map paints, finds and hit-tests them
 * through these methods.
 */
abstract class water implements findee {

   private static int serial_sequence = 0;

   protected floatRect bounds = null;
   protected int serial = serial_sequence++;
   /**
    * Set when bounds grew; the next paint hands a copy to the parent and clears it.
    */
   protected boolean update_parent_bounds = false;
   /**
    * True until the subclass has finished reading or building the object.
    */
   protected boolean constructing = true;
   /**
    * Detail of the last paint. 0 makes the first paint's ratio infinite, so it always computes.
    */
   protected float current_detail = 0;

   public floatRect bounds () {
      return bounds;
   }

   /**
    * Draws the object and returns its bounds when they grew, null otherwise.
    */
   public abstract floatRect paint (map m, floatRect extent, float detail);

   public water overlaps (floatRect rect) {
      if (constructing || bounds == null || !bounds.overlaps(rect))
         return null;
      return this;
   }

   public void find (finder f, String name) {
   }

   public String message () {
      return null;
   }

   public floatRect highlight () {
      return null;
   }

   public void updateCategories (int categories) {
   }

   public void updateIconSize (int size) {
   }

   public void updateYears (String years) {
   }

   public String toString () {
      return "(water " + serial + ")";
   }
}
