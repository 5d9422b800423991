/*
 * Draws and tracks a map site marker whose look depends on a bit set of data categories. The
 * static drawIcon draws in screen pixels: a four-quadrant square for sediment, biology,
 * surface-water quality and meteorology, a centre circle for discharge and stage, and a half- or
 * fully-filled triangle for ground water when neither of the others appears. Each instance keeps
 * an anchor, a size and category bits, and paint passes them to the map's mapIcon on every call.
 * It rebuilds the bounds only when the detail level moves enough, and isInside gives the matching
 * square hit test.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

public class icon extends water {

   /**
    * The anchor is the marker's centre; paint extends bounds half of m.coord_dist(size) from it on
    * each side.
    */
   private float anchor_x = 0;
   private float anchor_y = 0;
   private int size;
   /**
    * Bit set of category flags, tested in drawIcon against masks from categories.categ_int.
    */
   private int dtypes;
   /**
    * Largest coord_dist(size) seen so far; it only grows, and each growth makes paint report the
    * bounds to the parent.
    */
   private float max_diameter;

   private static final int C_ICON_NUMBER = 0;

   private static final int C_ICON_BORDER_SW = 1;
   private static final int C_ICON_BORDER_GW = 2;
   private static final int C_ICON_SEDIMENT = 3;
   private static final int C_ICON_BIOLOGY = 4;
   private static final int C_ICON_SW_QUAL = 5;
   private static final int C_ICON_PRECIP = 6;
   /**
    * Indexed by the C_ICON_ constants above, so the entries must stay in the order of their values
    * 0 to 6.
    */
   private static final Color[] color_array = {
      Color.black, // C_ICON_NUMBER
      Color.black, // C_ICON_BORDER_SW
      Color.black, // C_ICON_BORDER_GW
      Color.yellow, // C_ICON_SEDIMENT
      Color.green, // C_ICON_BIOLOGY
      new Color(192, 0, 0), // C_ICON_SW_QUAL
      new Color(127, 127, 192) // C_ICON_PRECIP
   };

   static Hashtable colors = new Hashtable();
   static Hashtable aliases = new Hashtable();

   private static int readAlias (String s) {
      return 0;
   }

   private static int readColor (String color) {
      return 0;
   }

   /**
    * Bounds start with zero area at the anchor until paint widens them.
    */
   public icon (float x, float y, int s, int dt) {
      anchor_x = x;
      anchor_y = y;
      size = s;
      dtypes = dt;
      bounds = new floatRect(anchor_x, anchor_y, anchor_x, anchor_y);
      max_diameter = 0;
      constructing = false;
   }

   /**
    * Works in pixels with (sx, sy) as the centre. For size 16, radius is 8 and radius2 is 4, so
    * the square spans sx-8 to sx+8 and the centre circle has diameter 8; for size 15 integer
    * division gives 7 and 3. The caller's color is saved here and restored at the end.
    */
   public static void drawIcon (Graphics g, int sx, int sy, int size, int dt) {
      int radius = size / 2;
      int radius2 = radius / 2;
      int down = sy + radius;
      int up = sy - radius;
      int right = sx + radius;
      int left = sx - radius;

      int[] x_points = new int[5];
      int[] y_points = new int[5];
      // Set to 1 once the square or the circle is drawn; that suppresses the ground-water
      // triangle.
      int drawn = 0;

      Color before = g.getColor();
      g.setColor(color_array[C_ICON_BORDER_SW]);
      // Any of the four quadrant categories brings up the square; each quadrant is filled only for
      // its own flag, but the frame is drawn either way.
      if ((dt & (categories.categ_int("Sediment") |
            categories.categ_int("Biology") |
            categories.categ_int("Surface-water Quality") |
            categories.categ_int("Meteorology"))) != 0) {
         drawn = 1;
         // With discharge or stage also present, each quadrant is a pentagon whose inner corner is
         // cut back by about radius2 to keep the centre circle clear, and the cross lines stop
         // radius2 short of the centre.
         if ((dt & (categories.categ_int("Discharge") | categories.categ_int("Stage"))) != 0) {
            // Upper-right quadrant, since screen y grows downward and up is sy - radius.
            if ((dt & categories.categ_int("Sediment")) != 0) {
               x_points[0] = sx;
               y_points[0] = up;
               x_points[1] = right + 1;
               y_points[1] = up;
               x_points[2] = right + 1;
               y_points[2] = sy + 1;
               x_points[3] = sx + radius2 + 3;
               y_points[3] = sy + 1;
               x_points[4] = sx;
               y_points[4] = sy - radius2 - 2;
               g.setColor(color_array[C_ICON_SEDIMENT]);
               g.fillPolygon(x_points, y_points, 5);
            }
            // Lower-right quadrant.
            if ((dt & categories.categ_int("Biology")) != 0) {
               x_points[0] = sx;
               y_points[0] = down + 1;
               x_points[1] = right + 1;
               y_points[1] = down + 1;
               x_points[2] = right + 1;
               y_points[2] = sy;
               x_points[3] = sx + radius2 + 2;
               y_points[3] = sy;
               x_points[4] = sx;
               y_points[4] = sy + radius2 + 2;
               g.setColor(color_array[C_ICON_BIOLOGY]);
               g.fillPolygon(x_points, y_points, 5);
            }
            // Lower-left quadrant.
            if ((dt & categories.categ_int("Surface-water Quality")) != 0) {
               x_points[0] = sx + 1;
               y_points[0] = down + 1;
               x_points[1] = left;
               y_points[1] = down + 1;
               x_points[2] = left;
               y_points[2] = sy;
               x_points[3] = sx - radius2 - 1;
               y_points[3] = sy;
               x_points[4] = sx + 1;
               y_points[4] = sy + radius2 + 2;
               g.setColor(color_array[C_ICON_SW_QUAL]);
               g.fillPolygon(x_points, y_points, 5);
            }
            // Upper-left quadrant.
            if ((dt & categories.categ_int("Meteorology")) != 0) {
               x_points[0] = sx + 1;
               y_points[0] = up;
               x_points[1] = left;
               y_points[1] = up;
               x_points[2] = left;
               y_points[2] = sy + 1;
               x_points[3] = sx - radius2 - 2;
               y_points[3] = sy + 1;
               x_points[4] = sx + 1;
               y_points[4] = sy - radius2 - 2;
               g.setColor(color_array[C_ICON_PRECIP]);
               g.fillPolygon(x_points, y_points, 5);
            }
            g.setColor(color_array[C_ICON_BORDER_SW]);
            g.drawLine(left, down, right, down);
            g.drawLine(right, down, right, up);
            g.drawLine(right, up, left, up);
            g.drawLine(left, up, left, down);
            g.drawLine(left, sy, sx - radius2, sy);
            g.drawLine(sx, up, sx, sy - radius2);
            g.drawLine(right, sy, sx + radius2, sy);
            g.drawLine(sx, down, sx, sy + radius2);
         } else {
            // Without the circle, each quadrant is a plain radius-by-radius square and the cross
            // runs edge to edge.
            if ((dt & categories.categ_int("Sediment")) != 0) {
               g.setColor(color_array[C_ICON_SEDIMENT]);
               g.fillRect(sx, up, radius, radius);
            }
            if ((dt & categories.categ_int("Biology")) != 0) {
               g.setColor(color_array[C_ICON_BIOLOGY]);
               g.fillRect(sx, sy, radius, radius);
            }
            if ((dt & categories.categ_int("Surface-water Quality")) != 0) {
               g.setColor(color_array[C_ICON_SW_QUAL]);
               g.fillRect(left, sy, radius, radius);
            }
            if ((dt & categories.categ_int("Meteorology")) != 0) {
               g.setColor(color_array[C_ICON_PRECIP]);
               g.fillRect(left, up, radius, radius);
            }
            g.setColor(color_array[C_ICON_BORDER_SW]);
            g.drawLine(left, down, right, down);
            g.drawLine(right, down, right, up);
            g.drawLine(right, up, left, up);
            g.drawLine(left, up, left, down);
            g.drawLine(left, sy, right, sy);
            g.drawLine(sx, up, sx, down);
         }
      }
      // Circle of diameter 2*radius2 at the centre, filled only for discharge, so stage alone
      // leaves it hollow; it uses the black border color still set from the square or from the
      // start.
      if ((dt & (categories.categ_int("Discharge") | categories.categ_int("Stage"))) != 0) {
         drawn = 1;
         if ((dt & categories.categ_int("Discharge")) != 0)
            g.fillOval(sx - radius2, sy - radius2, radius2 * 2, radius2 * 2);
         g.drawOval(sx - radius2, sy - radius2, radius2 * 2, radius2 * 2);
      }
      // The ground-water triangle is drawn only when neither the square nor the circle was, since
      // drawn stays 0 only then.
      if ((drawn == 0) && (dt & (categories.categ_int("Ground-water Quality") | categories.categ_int("Ground-water Levels"))) != 0) {
         x_points[0] = sx;
         y_points[0] = sy - radius;
         x_points[1] = sx + radius;
         y_points[1] = sy + radius;
         x_points[2] = sx - radius;
         y_points[2] = sy + radius;
         g.setColor(color_array[C_ICON_BORDER_GW]);
         g.drawPolygon(x_points, y_points, 3);
         // With just one ground-water flag set, one base corner moves to sx so only half the
         // triangle fills: quality keeps the right half, levels the left half. With both set, the
         // whole triangle is filled.
         if ((dt & (categories.categ_int("Ground-water Quality") | categories.categ_int("Ground-water Levels"))) !=
               (categories.categ_int("Ground-water Quality") | categories.categ_int("Ground-water Levels"))) {
            if ((dt & categories.categ_int("Ground-water Quality")) != 0)
               x_points[2] = sx;
            else if ((dt & categories.categ_int("Ground-water Levels")) != 0)
               x_points[1] = sx;
         }
         g.fillPolygon(x_points, y_points, 3);
         g.drawLine(sx, sy - radius, sx, sy + radius);
      }
      g.setColor(before);
   }

   /**
    * Accepts a point within my_size/2 of the centre on both axes, edges included: for my_size 16
    * and c_x 100, mouse_x 92 through 108 passes. The half-size matches drawIcon's radius.
    */
   public static boolean isInside (map m, int c_x, int c_y, int mouse_x, int mouse_y,
         int my_number_of_sites, int my_size) {
      int boxed_size = my_size / 2;
      if (mouse_x < (c_x - boxed_size)) return false;
      if (mouse_x > (c_x + boxed_size)) return false;
      if (mouse_y < (c_y - boxed_size)) return false;
      if (mouse_y > (c_y + boxed_size)) return false;
      return true;
   }

   public floatRect paint (map m, floatRect extent, float detail) {
      if (constructing)
         return null;

      // Bounds are rebuilt only when detail differs from the value last used by more than 20
      // percent: with current_detail 100, a detail of 115 keeps the old bounds and 130 rebuilds
      // them. A current_detail of 0, as setSize leaves it, forces a rebuild for any positive
      // detail.
      if (((detail / current_detail) > 1.2f) ||
            ((detail / current_detail) < 0.8f)) {
         current_detail = detail;
         float my_size = m.coord_dist(size) / 2;
         bounds = new floatRect(anchor_x - my_size, anchor_y - my_size,
            anchor_x + my_size, anchor_y + my_size);
         if (max_diameter < m.coord_dist(size)) {
            max_diameter = m.coord_dist(size);
            update_parent_bounds = true;
         }
      }
      // The marker is drawn on every call, even when the bounds are kept.
      m.mapIcon(anchor_x, anchor_y, size, dtypes);
      // A copy of bounds goes back once per request; null tells the caller the parent's bounds
      // need no change.
      if (update_parent_bounds) {
            update_parent_bounds = false;
            return new floatRect(bounds);
      }
      return null;
   }

   /**
    * Takes effect at the next paint, which passes dtypes to mapIcon; bounds stay as they are
    * because they depend only on size.
    */
   public void setCategories (int new_dt) {
      if (constructing)
         return;
      dtypes = new_dt;
   }

   public void setSize (int new_size) {
      if (constructing)
         return;
      size = new_size;
      // The next paint recomputes the bounds for the new size and reports them to the parent.
      current_detail = 0;
      update_parent_bounds = true;
   }
   
   public String toString () {
      return new StringBuffer("(icon ").append(serial).append(")").toString();
   }
}
