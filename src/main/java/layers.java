/*
 * Keeps a static registry of map layers and the files assigned to them, with per-file color,
 * thickness and status, all in shared Hashtables. Each layer gets a distinct power-of-two number,
 * so a set of layers fits in one int mask. Files are stored under keys made of the layer name, '!'
 * and a 1-based position. getNextFile searches a mask for a file whose status is still 0, and an
 * instance enumerates the files with non-zero status in layer number order.
 */
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class layers implements Enumeration {

   private static int num_layers = 0;

   /**
    * layer_list maps layer name to number, number back to name, and each file to its layer number,
    * so file and layer names share one key space.
    */
   private static Hashtable
      color = new Hashtable(),
      thickness = new Hashtable(),
      status = new Hashtable(),
      items = new Hashtable(),
      layer_list = new Hashtable();

   Vector layer_vec = new Vector();
   int position = 0;

   /**
    * A snapshot taken at construction; later status changes do not alter the list.
    */
   public layers () {
      String file;
      for (int i = 1; i <= number_of_layers(); ++i) {
         String layer = layer_name(layer_int(i));
         for (int n = 1; (file = (String) items.get(new StringBuffer(layer).append('!').append(n).toString())) != null; ++n)
            if (getFileStatus(file) != 0)
               layer_vec.addElement(file);
      }
   }

   /**
    * Registers the layer if it is new, then appends the file at the first free position. A file
    * already listed under that layer returns before color and thickness are stored again. The
    * first file of a layer also sets the layer's own color and thickness.
    */
   public static void add_file (String file, String layer, Color color_obj, int my_thickness) {
      int layer_number;
      Integer layer_integer = (Integer) layer_list.get(layer);
      if (layer_integer == null)
         layer_number = add_layer(layer);
      else
         layer_number = layer_integer.intValue();
      layer_list.put(file, new Integer(layer_number));

      int n = 1;
      String compare;
      while ((compare = (String) items.get(new StringBuffer(layer).append('!').append(n).toString())) != null) {
         if (file.equals(compare))
            return; // file already exists
         ++n;
      }
      items.put(new StringBuffer(layer).append('!').append(n).toString(), file);

      if (color_obj != null) {
         color.put(file, color_obj);
         if (n == 1)
            color.put(layer, color_obj);
      }
      thickness.put(file, new Integer(my_thickness));
      if (n == 1)
         thickness.put(layer, new Integer(my_thickness));
   }

   public static int add_layer (String layer) {
      Integer layer_integer = (Integer) layer_list.get(layer);
      if (layer_integer != null)
         return layer_integer.intValue();

      int layer_number = 1;
      // Doubles from 1 to the first unused number: with 1 and 2 taken, the new layer gets 4.
      while (layer_list.get(new Integer(layer_number)) != null)
         layer_number <<= 1;
      layer_list.put(layer, new Integer(layer_number));
      layer_list.put(new Integer(layer_number), layer);
      ++num_layers;
      return layer_number;
   }
   
   public static Color getColor (String layer) {
      Color get_color = (Color) color.get(layer);
      // Used for files and layer names alike; an unknown key gives black.
      if (get_color == null)
         return Color.black;
      return get_color;
   }

   public static int getFileStatus (String file) {
      Integer status_integer = (Integer) status.get(file);
      // A file never given a status counts as 0.
      if (status_integer == null)
         return 0;
      return status_integer.intValue();
   }

   public static String getNextFile (int layers_int) {
      // Lowest bit first: mask 5 checks layer 1 and then layer 4. Each bit is cleared once
      // checked, so the loop ends when none remain.
      for (int layer_numerical = 0; layers_int != 0; ++layer_numerical)
         if ((layers_int & (1 << layer_numerical)) != 0) {
            layers_int -= (1 << layer_numerical);
            String layer = layer_name(1 << layer_numerical);
            String file;
            for (int n = 1; (file = (String) items.get(new StringBuffer(layer).append('!').append(n).toString())) != null; ++n)
               if (getFileStatus(file) == 0)
                  return file;
         }

      return null;
   }

   public boolean hasMoreElements () {
      if (position < layer_vec.size())
         return true;
      else
         return false;
   }

   /**
    * Maps a 1-based position to its layer number: 1 gives 1, 3 gives 4.
    */
   public static int layer_int (int which) {
      return 1 << (which - 1);
   }

   public static int layer_int (String layer) {
      Integer layer_integer = (Integer) layer_list.get(layer);
      if (layer_integer != null)
         return layer_integer.intValue();
      else
         return 0;
   }

   public static String layer_name (int layer_number) {
      String layer = (String) layer_list.get(new Integer(layer_number));
      if (layer != null)
         return layer;
      return "";
   }

   /**
    * Counts the bit length, so it inverts layer_int(int) for a single bit: 4 gives 3 and 0 gives
    * 0.
    */
   public static int layer_order (int layer_number) {
      int layer_order_number = 0;
      while (layer_number > 0) {
         ++layer_order_number;
         layer_number >>= 1;
      }
      return layer_order_number;
   }

   public Object nextElement () {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException past the end, so hasMoreElements
      // must be checked first.
      return layer_vec.elementAt(position++);
   }

   public static int number_of_layers () {
      return num_layers;
   }

   public static void setFileStatus (String file, int status_int) {
      status.put(file, new Integer(status_int));
   }

   public static int thickness (String file) {
      Integer thickness_integer = (Integer) thickness.get(file);
      if (thickness_integer != null)
         return thickness_integer.intValue();
      // An unknown file gets thickness 1.
      return 1;
   }
}
