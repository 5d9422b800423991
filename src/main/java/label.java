/*
 * Places a text label at a map point that can be found by substring and is hidden at coarse
 * detail. A label is built either from a stream (a string, then two dwords for y and x, both
 * negated, with x divided by 125 and multiplied by 107) or from explicit values. paint measures
 * and draws the text through the map and sets a visible flag that highlight and overlaps honour.
 */
import java.awt.Color;
import java.io.BufferedInputStream;

public class label extends water {

   protected String text;
   protected String text_lowercase;
   protected float anchor_x, anchor_y;
   /**
    * Largest coord_dist(10) seen so far; each growth makes paint report the bounds to the parent.
    */
   protected float indicator = 0;
   protected int xoffset, yoffset, align = 0;
   /**
    * Null keeps whatever color the map already has when the text is drawn.
    */
   protected Color color;
   protected boolean visible = true;

   public label (BufferedInputStream data) {
      try {
         text = map.read_string(data);
         if (text != null)
            text_lowercase = text.toLowerCase();
         else
            System.out.println("No text!!!");
         anchor_y = -map.read_dword(data);
         // Same negation and 107/125 scaling of x as the lake reader applies to its points.
         anchor_x = -map.read_dword(data)/125*107;
         yoffset = 0;
         xoffset = 0;
         align = 18;
         color = null;

         bounds = new floatRect(anchor_x, anchor_y, anchor_x, anchor_y);
      } catch (Exception e) {
          System.out.println(this + ": Exception thrown: " + e.getMessage());
          return;
      }
      // If reading fails or gives no text, constructing stays true and every method treats the
      // label as inert.
      constructing = text == null;
   }

   public label (String text_param, float x, float y, int xoffset_param,
         int yoffset_param, Color color_param, int align_param) {
      text = text_param;
      text_lowercase = text.toLowerCase();
      anchor_x = x;
      anchor_y = y;
      xoffset = xoffset_param;
      yoffset = yoffset_param;
      color = color_param;
      align = align_param;
      bounds = new floatRect(anchor_x, anchor_y, anchor_x, anchor_y);

      constructing = false;
   }

   public void find (finder f, String search) {
      if (constructing)
         return;
      // The search string is not lowercased here, so callers must pass it in lowercase to match
      // text_lowercase.
      if (text_lowercase.indexOf(search) >= 0)
         f.foundItem(this);
   }

   public floatRect highlight () {
      if (constructing)
         return null;

      if (!visible)
         return null;
      return new floatRect(anchor_x, anchor_y, anchor_x, anchor_y);
   }


   public String message () {
      if (constructing)
         return null;

      return text;
   }

   public water overlaps (floatRect view) {
      if (constructing)
         return null;

      if (!visible)
         return null;
      if (bounds.overlaps(view))
         return this;
      return null;
   }

   public floatRect paint (map m, floatRect extent, float detail) {
      if (constructing)
         return null;

      // Above a detail of 15000 the label is neither drawn nor measured, and the cleared visible
      // flag makes highlight and overlaps skip it too.
      if (detail > 15000.0f) {
         visible = false;
         return null;
      }
      visible = true;

      float detail_ratio;
      // The ratio is always at least 1, so one threshold covers both directions: 100 to 125 and
      // 125 to 100 both give 1.25 and trigger a new measurement.
      if (current_detail > detail)
         detail_ratio = current_detail / detail;
      else
         detail_ratio = detail / current_detail;

      if (detail_ratio > 1.2f) {
         if (indicator < m.coord_dist(10)) {
            indicator = m.coord_dist(10);
            update_parent_bounds = true;
         }
         current_detail = detail;
         // Bounds become the measured extent of the text with its offsets and alignment, not just
         // the anchor point.
         bounds = m.mapTextDimensions(text, anchor_x, anchor_y, xoffset,
               yoffset, align);
      }

      // The map's color is restored afterwards so a per-label color does not carry into later
      // drawing.
      Color keep_color = m.getColor();
      if (color != null)
         m.setColor(color);

      m.mapText(text, anchor_x, anchor_y, xoffset, yoffset, align);

      m.setColor(keep_color);
      if (update_parent_bounds) {
         update_parent_bounds = false;
         return new floatRect(bounds);
      }
      return null;
   }

   public void setOffset (int new_xoffset, int new_yoffset) {
      if (constructing)
         return;

      xoffset = new_xoffset;
      yoffset = new_yoffset;
   }

   public String text () {
      if (constructing)
         return null;

      return text;
   }

   public String toString () {
      if (constructing) return null;
      return new StringBuffer("(label ").append(serial).append(" at ")
         .append(anchor_x).append(",").append(anchor_y).append(")")
         .toString();
   }
}
