import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * One monitoring station, drawn with icon's glyph. It shows only while its data types meet the
 * active categories and its years of record meet the year filter.
 */
public class station extends water {

   // Extents over all stations, for centring and fitting the map
   private static floatRect all_stations = null;

   private String name;
   private String number;
   private float anchor_x, anchor_y;
   private int dtypes;
   private String record_years;
   private int shown_categories = -1;
   private boolean shown_years = true;
   private icon glyph;

   /**
    * Reads one record of a station file: name, number, latitude and longitude in millionths of a
    * degree (west positive), data type letters and years of record.
    */
   public station (BufferedInputStream data) throws IOException {
      name = map.read_string(data);
      number = map.read_string(data);
      int latitude = map.read_dword(data);
      int longitude = map.read_dword(data);
      String letters = map.read_string(data);
      String years_string = map.read_string(data);
      place(latitude, longitude, letters == null ? 0 : categories.categories(letters),
            years_string == null ? "" : years.reduce(years_string));
   }

   public station (String name, String number, int latitude, int longitude) {
      this.name = name;
      this.number = number;
      place(latitude, longitude, 0, "");
   }

   private void place (int latitude, int longitude, int dtypes, String record_years) {
      // Placed as label places its anchor, dividing before multiplying.
      anchor_y = -latitude;
      anchor_x = -longitude/125*107;
      this.dtypes = dtypes;
      this.record_years = record_years;
      glyph = new icon(anchor_x, anchor_y, 9, dtypes);
      bounds = glyph.bounds();
      if (all_stations == null)
         all_stations = new floatRect(bounds);
      else
         all_stations.addRect(bounds);
      constructing = false;
   }

   private boolean shown () {
      return (dtypes & shown_categories) != 0 && shown_years;
   }

   public static float min_x () { return all_stations.left(); }
   public static float max_x () { return all_stations.right(); }
   public static float min_y () { return all_stations.bottom(); }
   public static float max_y () { return all_stations.top(); }

   public void find (finder f, String search) {
      if ((name != null && name.toLowerCase().indexOf(search) >= 0) ||
            (number != null && number.toLowerCase().indexOf(search) >= 0))
         f.foundItem(this);
   }

   public floatRect highlight () {
      return new floatRect(anchor_x, anchor_y, anchor_x, anchor_y);
   }

   public String message () {
      return number + " " + name;
   }

   public water overlaps (floatRect rect) {
      return shown() ? super.overlaps(rect) : null;
   }

   public floatRect paint (map m, floatRect extent, float detail) {
      if (!shown())
         return null;
      floatRect grown = glyph.paint(m, extent, detail);
      bounds = glyph.bounds();
      return grown;
   }

   public String short_number () {
      return number;
   }

   public void updateCategories (int categories) {
      shown_categories = categories;
      glyph.setCategories(dtypes & categories);
   }

   public void updateIconSize (int size) {
      glyph.setSize(size);
   }

   public void updateYears (String filter) {
      shown_years = years.intersect(record_years, filter);
   }

   public String toString () {
      return "(station " + serial + " " + number + ")";
   }
}
