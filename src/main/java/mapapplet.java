/*
 * Shows a pannable, zoomable station map in an applet, with a 200-pixel control panel on the left,
 * a 50-pixel zoom column on the right and a 50-pixel message strip below. init reads the category
 * and station files only once, because a static flag guards that step, then registers layer files
 * and applies defaults taken from applet parameters. A background thread started by start() checks
 * about once a second for an unread file of an active layer and loads it into the map. Input
 * handlers change state, set bits in the update mask and call repaint. update() then redraws only
 * the flagged regions into an off-screen image, and paint() copies that image to the screen.
 * set_sizes must run before set_sizes_post, because the second uses the map dimensions and the
 * hover timer.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

public class mapapplet extends Applet implements Runnable, timerListener
{
  /**
   * Values of dragging, where 0 means no drag kind has been chosen yet. mouseDrag picks one from
   * where the press landed, and mouseUp resets it to 0.
   */
  private static final int DRAGGING_MAP     = 1;
  private static final int DRAGGING_SCALE   = 2;
  private static final int DRAGGING_CONTROL = 3;

  // Bit patterns to tell update() what needs to be updated
  public static final int UPDATE_MAP     = 1;
  public static final int UPDATE_EXPLAIN = 2;
  public static final int UPDATE_MESSAGE = 4;
  public static final int UPDATE_SCALE   = 8;
  
  /**
   * Bits of editing. keyDown sends keys to the year selector while the date bit is set, and
   * otherwise to the finder while the find bit is set.
   */
  private static final int EDITING_DATE = 1;
  private static final int EDITING_FIND = 2;

  /**
   * Pixel layout of the left panel. explanation_offset counts lines, the two other offsets are y
   * positions set by set_sizes_post, and checkbox_offset lifts each checkbox centre 5 pixels above
   * its text baseline.
   */
  private int explanation_offset,
    datatypes_offset,
    mapfeatures_offset ,
    checkbox_offset   = -5 ;

  /**
   * Static, so within one loaded class only the first init reads the category and station files;
   * any later init skips that block.
   */
  private static boolean read_files = false ;

  /**
   * update starts at -1, which sets every bit, so the first update() paints all four regions.
   */
  private int curx,
    cury,
    
    // first mouse coordinate clicked by any clicks
    firstX,
    firstY,
    
    // current offset for DRAGGING_MAP
    deltax,
    deltay,
    
    // object being dragged around (DRAGGING_MAP, DRAGGING_SCALE, or
    // DRAGGING_CONTROL
    dragging,
    
    // bitmask of active simple editing modes (see above).
    editing,
    
    // dimensions of actual map part of canvas
    mapwidth,
    mapheight,
    
    line_height       = 18,
    fit_height        = 0,

    // bitmask of UPDATE_* commands
    update            = -1,
    
    // bitmask of active categories
    active_categories = 0,

    // bitmask of active layers
    active_layers     = 0,

    // size of map icons
    icon_size         = 11;

  // General use screen dimensions for some clickable commands
  private int[] year_dims = new int[4],
                find_dims = new int[4],
                sizes_dim = new int[4] ;
  
  // For reading standard data files behind the scenes
  private float initial_scale;
  /**
   * Thread that executes run(). A new one is created on every start().
   */
  private Thread file_reader ;

  // For chunks that handle themselves
  private find_string finder;
  private years       year_selection;

  // The object that holds all the map state data (and in some ways, the
  // canvas presentation)
  private map my_map  =  null;

  /**
   * Receives map-relative mouse positions, and its currentStation and currentItem supply the text
   * for the message strip.
   */
  private maptimer hover_timer;
  /**
   * Its callback is timer_ticked, which redraws the map only while the zoom slider is being
   * dragged.
   */
  private timer scale_timer;
  /**
   * gbuf draws anywhere on the full-window buffer imgbuf, and maparea draws on the same image
   * clipped to the map rectangle. mapg renders the map into the separate mapimage, which is then
   * copied into imgbuf at x=200.
   */
  private Graphics gbuf, maparea, mapg;
  private Image imgbuf, mapimage;
  /**
   * Map centre at the time of the press; mouseUp uses it to compute the pan that ends a map drag.
   */
  private Point firstCenter;
  /**
   * Non-null only while run() is loading a file, so the message strip can name that file.
   */
  private String readingFile = null;

  // The station the mouse was over when clicked
  private station overStation;

  // The layer item the mouse was over when clicked
  private water overItem;
  /**
  *   Log and release the applet.
  */
  public void destroy()
  {
    // Logs the call, then passes it to Applet.
    System.out.println("mapapplet.destroy()");
    super.destroy();
  }
  /**
   * (x, y) is the centre of a 10x10 sunken box. When val is true, a tick is drawn with two-pixel
   * black strokes and grey edge lines, and the caller's colour is restored afterwards.
   */
  public static void drawCheckbox(Graphics g, int x, int y, boolean val)
  {
    drawSunkenBox(g, x - 5, y - 5, 10, 10, true) ;
    if (val)
    {
      Color col = g.getColor();
      g.setColor(Color.black);
      g.drawLine(x-1, y+2, x-3, y  );
      g.drawLine(x-1, y+3, x-3, y+1);
      g.drawLine(x-1, y+2, x+3, y-2);
      g.drawLine(x-1, y+3, x+3, y-1);
      g.setColor(new Color(160, 160, 160));
      g.drawLine(x-1, y+1, x-2, y  );
      g.drawLine(x  , y+3, x+3, y  );
      g.setColor(col);
    }
  }
  /**
   * Fills the box white if contents is true and outlines it in light grey. It adds a grey
   * highlight one pixel above and left, a black edge one pixel beyond right and bottom, and grey
   * two pixels beyond, so the box looks raised. For x=10 and width=10, the black edge is at x=21
   * and the grey at x=22.
   */
  public static void drawRaisedBox(Graphics g, int x, int y, int width, int height, boolean contents)
  {
    Color col = g.getColor();
    int right = x + width,
        bottom= y + height;
    if (contents)
    {
      g.setColor(Color.white);
      g.fillRect(x, y, width, height);
    }
    g.setColor(new Color(224, 224, 224));
    g.drawRect(x, y, width, height);
    g.setColor(new Color(192, 192, 192));
    g.drawLine(right+2, bottom+2, right+2, y      );
    g.drawLine(right+2, bottom+2, x      , bottom+2);
    g.setColor(new Color(160, 160, 160));
    g.drawLine(x-1    , y-1     , right  , y - 1 );
    g.drawLine(x-1    , y-1     , x -1   , bottom  );
    g.setColor(Color.black);
    g.drawLine(right+1, bottom+1, right+1, y       );
    g.drawLine(right+1, bottom+1, x      , bottom+1);
    g.setColor(col);
  }
  /**
   * Mirror of drawRaisedBox: a black inner edge along the top and left and grey along the right
   * and bottom make the box look pressed in. A light outline drawn 2 pixels outside frames it.
   */
  public static void drawSunkenBox(Graphics g, int x, int y, int width, int height, boolean contents)
  {
    Color col = g.getColor();
    int right = x + width,
        bottom= y + height;
    if (contents)
    {
      g.setColor(Color.white);
      g.fillRect(x, y, width, height);
    }
    g.setColor(new Color(224, 224, 224));
    g.drawRect(x - 2, y - 2, width + 3, height + 3);
    g.setColor(new Color(192, 192, 192));
    g.drawLine(right, bottom, right, y);
    g.drawLine(right, bottom, x, bottom);
    g.setColor(new Color(160, 160, 160));
    g.drawLine(x-1, y-1, right, y - 1);
    g.drawLine(x-1, y-1, x-1, bottom);
    g.setColor(Color.black);
    g.drawLine(x, y, right-1, y);
    g.drawLine(x, y, x, bottom-1);
    g.setColor(col);
  }
  /**
  *   Log the finalization of this Applet
  */
  public void finalize() throws Throwable
  {
    // Logs finalization, then hands over to the superclass.
    System.out.println("mapapplet.finalize()");
    super.finalize();
  }
  /**
  *   Set up the applet: read the category and station files, register the
  *   layer files and apply the default settings given as applet parameters.
  */
  public void init()
  {
    // The map must exist before set_sizes and set_sizes_post run, because both read or update it.
    my_map    = map.get_map();
    // mapwidth and mapheight are still 0 here; set_sizes_post later passes the real size through
    // setsize.
    hover_timer = new maptimer(this, my_map, mapwidth, mapheight);

    set_sizes();
    deltax = deltay = 0;
    scale_timer = new timer(this, 200);
    if (!read_files)
    {
      String category_file, station_file;
      // categories.1, categories.2 and so on are read in order until the first missing number, so
      // a gap ends the list. Each name is resolved against the document base, and a file that
      // fails is logged and skipped.
      for (int i=1; (category_file = getParameter("categories." + i)) != null; i++)
      {
        System.out.println("Reading categories." + i + ": " + category_file);
        try
        {
          URL url = new URL(this.getDocumentBase(), category_file);
          categories.read_file(url);
        }
        catch (Exception e)
        {
          System.out.println("Exception thrown: " + e.getMessage());
        }
      }
      // Station files follow the same numbering rule. A failure stops that file only, and the
      // stations added before the failure stay in the map.
      for (int i=1; (station_file = getParameter("stations." + i)) != null; i++)
      {
        System.out.println("Reading stations." + i + ": " + station_file);
        // The stream is closed at the end of the file and on an error.
        try (InputStream sin = new URL(this.getDocumentBase(), station_file).openStream())
        {
          BufferedInputStream
                         bin  = new BufferedInputStream(sin);
          station        sta  ;
          // Each pass consumes one byte before a station is built from the stream, and a read of
          // -1 marks the end of the file.
          while (bin.read() > -1)
          {
            sta = new station(bin);
            my_map.addStation(sta);
          }
          bin.close();
        }
        catch (Exception e)
        {
          System.out.println("Error while reading file: " + e.getMessage());
        }
      }
      // One fixed station is appended after all station files, inside the read-once block.
      my_map.addStation(new station("Sample house", "owner@mapsite.example", 40126717, 88387623));
      read_files = true ;
    }
    // Must follow station loading, since initial_scale is derived from the station bounds.
    set_sizes_post();

    // Register the layer files given as applet parameters.
    String file, layer_title, tmp;
    Color      color;
    int        thickness;
    // Each file.N may carry .layer, .color as "r,g,b" and .thickness, which default to "Unnamed",
    // black and 1. For "255,0,128", r is the text before the first comma, g the text between the
    // first and last commas, and b the text after the last comma. A value that does not parse
    // throws out of init.
    for (int i=1; (file = getParameter("file." + i)) != null; i++)
    {
      layer_title = getParameter("file." + i + ".layer" );
      if (layer_title == null)  layer_title = "Unnamed";
      layers.add_layer(layer_title);
      tmp = getParameter("file." + i + ".color");
      if (tmp != null)
      {
        int r, g, b;
        r     = Integer.parseInt(tmp.substring(      0, tmp.indexOf(     ',')));
        g     = Integer.parseInt(tmp.substring(tmp.indexOf(     ',')+1, tmp.lastIndexOf(',')));
        b     = Integer.parseInt(tmp.substring(tmp.lastIndexOf(',')+1, tmp.length()));
        color = new Color(r, g, b);
      }
      else
        color = Color.black;
      tmp       = getParameter("file." + i + ".thickness");
      if (tmp      != null)
        thickness = Integer.parseInt(tmp);
      else
        thickness = 1;
      // Files are only registered here; run() reads them later, and only when their layer is
      // active.
      layers.add_file(file, layer_title, color, thickness);
    }
    // Centres the map on the middle of the station bounds at initial_scale, the same view the Fit
    // to Window button restores.
    my_map.panTo((station.max_x() + station.min_x())/2.0f, (station.max_y() + station.min_y())/2.0f);
    my_map.setZoomFactor(initial_scale);

    update |= UPDATE_MAP;
    repaint() ;

    // Comma-separated category names are each turned into a bit by categ_int and OR-ed together,
    // so "a,b" gives categ_int("a") | categ_int("b"). Without the parameter the mask stays 0.
    if ((tmp = getParameter("default_categories")) != null)
    {
      active_categories = 0;
      while (tmp.indexOf(",") > -1)
      {
        active_categories |= categories.categ_int(tmp.substring(0, tmp.indexOf(",")));
        tmp = tmp.substring(tmp.indexOf(",") + 1);
      }
      active_categories |= categories.categ_int(tmp);
    }
    my_map.updateCategories(active_categories);
    year_selection = new years();
    // The filter is applied only when the parameter exists, but setDefault is always called, even
    // with null.
    if (getParameter("default_years") != null)
      year_selection.yearFilter(getParameter("default_years"));
    year_selection.setDefault(getParameter("default_years"));
        
    // With line_height 18, the year box spans x 7..167 and y 54..72, and mouseUp uses these bounds
    // to start date editing.
    year_dims[0] = 7; // left
    year_dims[1] = 3 * line_height; // top
    year_dims[2] = year_dims[0] + 160; // right
    year_dims[3] = year_dims[1] + line_height; // bottom
    year_selection.setLocation(year_dims[0], year_dims[1] + 2);
    year_selection.setWidth(160);
    my_map.updateYears(year_selection.yearFilter());

    // With line_height 18, the find box spans x 7..187 and y 18..58. mouseDown and mouseUp use it
    // for hit tests.
    find_dims[0] = 7; // left
    find_dims[1] = line_height; // top
    find_dims[2] = find_dims[0] + 180; // right
    find_dims[3] = find_dims[1] + 2 * line_height + 4; // bottom
    
    finder = new find_string(my_map, this, 180);
    finder.setLocation(find_dims[0], find_dims[1] + 2);
    
    // A value that does not parse falls back to 11. The map is told the icon size only when this
    // parameter is present.
    if ((tmp = getParameter("default_icon_size")) != null)
    {
      try
      {
        icon_size = Integer.parseInt(tmp);
      }
      catch (Exception e)
      {
        icon_size = 11;
      }
      my_map.updateIconSize(icon_size);
    }

    if ((tmp = getParameter("default_layers")) != null)
    {
      active_layers = 0;
      while (tmp.indexOf(",") > -1)
      {
        active_layers |= layers.layer_int(tmp.substring(0, tmp.indexOf(",")));
        tmp = tmp.substring(tmp.indexOf(",") + 1);
      }
      active_layers |= layers.layer_int(tmp);
    }
    // active_layers also decides which registered files run() fetches, because run() passes it to
    // getNextFile.
    my_map.updateLayers(active_layers);
    update |= UPDATE_MAP;
    repaint();
  }
  /**
  *  Handle ALL keystrokes, directing them to the appropriate sub-modules
  *  depending on whether they are editing data or not.
  */
  public boolean keyDown(Event event, int key)
  {
    // When the year selector returns true, editing has finished and its filter is pushed to the
    // map.
    if ((editing & EDITING_DATE) != 0)
    {
      if (year_selection.keyPressed(key))
      {
        // Subtracting the masked value clears the bit only when it is set, leaving the other bits
        // alone.
        editing -= (editing & EDITING_DATE);
        update |= UPDATE_MAP;
        my_map.updateYears(year_selection.yearFilter());
      }
      update |= UPDATE_EXPLAIN;
      repaint();
    }
    else if ((editing & EDITING_FIND) != 0)
    {
      if (finder.keyPressed(key))
      {
        editing -= (editing & EDITING_FIND);
        // The finder handles the search itself, and the map and message strip are redrawn to show
        // its result.
        update |= UPDATE_MAP | UPDATE_MESSAGE;
      }
      update |= UPDATE_EXPLAIN;
      repaint();
    }
    // Every key is reported as handled, even when nothing is being edited.
    return true;
  }
	public int mapheight()
	{
	  return mapheight;
	}
	public int mapwidth()
	{
	  return mapwidth;
	}
  /**
  *  Handle mouse-down events.  Just store this point for later use, and
  *  end editing of years and find fields if they are active.
  */
  public boolean mouseDown(Event event, int curx, int cury)
  {
    // Clears the drag kind and records the press point and map centre that later drag and release
    // events use.
    overItem = null;
    dragging  = 0;
    this.firstX    = curx;
    this.firstY    = cury;
    firstCenter    = my_map.getCenter();
    // Any press ends year editing and applies the filter. Find editing ends only when the press
    // falls outside the find box.
    if ((editing & EDITING_DATE) != 0)
    {
      year_selection.end_edit(true);
      editing -= EDITING_DATE;
      update |= (UPDATE_EXPLAIN | UPDATE_MAP);
      my_map.updateYears(year_selection.yearFilter());
      repaint();
    }
    else if ((editing & EDITING_FIND) != 0)
    {
      if (curx < find_dims[0] || curx > find_dims[2] ||
          cury < find_dims[1] || cury > find_dims[3])
      {
        finder.end_edit(false);
        editing -= EDITING_FIND;
        update |= UPDATE_EXPLAIN;
        repaint();
      }
    }
    return true;
  }
  /**
  *  Handle mouse-drag events.  Mostly this means moving the map or
  *  manipulating the map scale.
  */
  public boolean mouseDrag(Event event, int curx, int cury)
  {
    overItem = null;
    // The drag kind is chosen once, from the press point rather than the current point, and it
    // holds until mouseUp. The map counts from x 200 to 200+mapwidth above mapheight, the zoom
    // column lies to the right of the map between y line_height-5 and line_height+155, and
    // anything else is a control drag.
    if (dragging == 0)
    {
      if (firstX > 200 && firstX < 200 + mapwidth && firstY < mapheight)
        dragging   = DRAGGING_MAP;
      else if (firstX > 200 + mapwidth && firstY > line_height - 5 && firstY < line_height + 155)
        dragging   = DRAGGING_SCALE;
      else
        dragging   = DRAGGING_CONTROL;
    }
    if (dragging == DRAGGING_MAP)
    {
      // The offset is measured from the press. update() shows the old map image shifted by this
      // offset, without re-rendering the map.
      this.deltax = curx - firstX;
      this.deltay = cury - firstY;
      update |= UPDATE_MAP;
      repaint();
    }
    else if (dragging == DRAGGING_SCALE)
    {
      // The slider track is 146 pixels tall and starts at 3*line_height/2, which is 27 for a line
      // height of 18. A position 15 pixels down gives scale(15), which is 2 × 0.7 × initial_scale.
      if (cury > 3 * line_height / 2 && cury < 3 * line_height / 2 + 146)
      {
        my_map.setZoomFactor(scale(cury - 3 * line_height / 2));
        update |= UPDATE_SCALE | UPDATE_MAP;
        repaint();
      }
    }
    return true;
  }
  /**
  *  Handle all mouse moves centrally here.  Passes the position, relative
  *  to the map area, on to the maptimer object.
  */
  public boolean mouseMove(Event event, int curx, int cury)
  {
    // Subtracting 200 converts to map coordinates, so x is negative while the pointer is over the
    // left panel.
    hover_timer.interrupt(curx - 200, cury);
    return true ;
  }
  /**
  *  Handle Mouse-up events.  This means collecting special commands
  *  from click interaction, and launching the appropriate events.
  */
  public boolean mouseUp(Event event, int curx, int cury)
  {
  	overItem = null;
    // A control drag that ends within 4 pixels of the press is treated as a click at the press
    // point.
    if (dragging == DRAGGING_CONTROL &&
        this.firstX < curx + 5 && this.firstX > curx - 5 &&
        this.firstY < cury + 5 && this.firstY > cury - 5)
    {
      curx = firstX;
      cury = firstY;
      dragging   = 0;
    }
    // Click areas are tried in this order: the size buttons under the panel, then the panel, the
    // map, the zoom track and the Fit to Window button.
    if (dragging == 0)
    {
      // sizes_dim is filled by update() while it draws the panel. [0] and [2] are the x centres of
      // the text and symbol buttons, and [1] and [3] are the y centres of the plus and minus
      // boxes. A click must land within 3 pixels of a centre.
      if (curx < 200 && cury > mapheight)
      {
        if (curx > sizes_dim[2] - 4 && curx < sizes_dim[2] + 4)
        {
          if (cury > sizes_dim[1] - 4 && cury < sizes_dim[1] + 4)
          {
            // The icon size changes by 2 per click and has a floor of 1.
            icon_size += 2;
            my_map.updateIconSize(icon_size);
          }
          else if (cury > sizes_dim[3] - 4 && cury < sizes_dim[3] + 4)
          {
            icon_size -= 2;
            if (icon_size < 1)
              icon_size = 1;
            my_map.updateIconSize(icon_size);
          }
          update |= UPDATE_EXPLAIN | UPDATE_MAP;
          repaint();
        }
        if (curx > sizes_dim[0] - 4 && curx < sizes_dim[0] + 4)
        {
          // The font size changes by 1 per click. The new font takes its name from gbuf, is always
          // plain, and is set on mapg only.
          int new_size = -1,
              old_size = mapg.getFont().getSize();
          if (cury > sizes_dim[1] - 4 && cury < sizes_dim[1] + 4)
            new_size = old_size + 1;
          else  if (cury > sizes_dim[3] - 4 && cury < sizes_dim[3] + 4)
            new_size = old_size - 1;
          // Font size steps by 1. A result of 0 or less, or a click between the two boxes
          // (new_size stays -1), leaves the font unchanged.
          if (new_size > 0)
            mapg.setFont(new Font(gbuf.getFont().getName(), Font.PLAIN, new_size));
          update |= UPDATE_EXPLAIN | UPDATE_MAP;
          repaint();
        }
      }
      else if (curx <= 200 && cury < mapheight)
      {
        // Only clicks in the checkbox column, x 186..197, toggle categories or layers.
        if (curx > 185 && curx < 198)
        {
          int            index  = 0,
                         offset = 0;
          if (cury > datatypes_offset && cury < mapfeatures_offset)
          {
            // With line_height 18 and 144 as datatypes_offset, a click at y=160 gives 6/18+1 =
            // index 1 with offset 6, which lies in 0..8, so category 1 toggles. A click at y=150
            // gives offset -4 and is ignored.
            index  = (cury - datatypes_offset - 10) / line_height + 1;
            offset= (cury - datatypes_offset - 10) - (index - 1) * line_height;
            if (offset >= 0 && offset < 9 && index > 0 &&
                           index <= categories.number_of_categories())
            {
              // XOR flips only the clicked category's bit.
              active_categories ^= categories.categ_int(index);
              my_map.updateCategories(active_categories);
              update |= UPDATE_EXPLAIN | UPDATE_MAP;
              repaint();
            }
          }
          else if (cury > mapfeatures_offset)
          {
            // Same row arithmetic as above, measured from the Features heading, but for layers.
            index = (cury - mapfeatures_offset - 10) / line_height + 1;
            offset = (cury - mapfeatures_offset - 10) - (index - 1 ) * line_height;
            if (offset >= 0 && offset < 9)
            {
              active_layers ^= layers.layer_int(index);
              my_map.updateLayers(active_layers);
              update |= UPDATE_EXPLAIN | UPDATE_MAP;
              repaint();
            }
          }
        }
        else if (curx > year_dims[0] && curx < year_dims[2] && cury > year_dims[1] && cury < year_dims[3])
        {
          // A click on the year line starts editing. Clicks below it, inside the selector's
          // height, are passed to the selector.
          year_selection.start_edit();
          editing |= EDITING_DATE;
          update |= UPDATE_EXPLAIN;
          repaint();
        }
        else if (curx > year_dims[0] && curx < year_dims[2] && cury > year_dims[3] && cury < year_dims[3] + year_selection.height())
        {
          if (year_selection.mouseClicked(curx, cury))
          {
            update |= UPDATE_MAP | UPDATE_EXPLAIN;
            my_map.updateYears(year_selection.yearFilter());
            repaint();
          }
        }
        else if (curx > find_dims[0] && curx < find_dims[2] &&
                 cury > find_dims[1] && cury < find_dims[3])
        {
          int             click;
          // The finder returns 1 to begin editing and 2 to ask for a redraw of the map, message
          // and panel. Any other value is ignored.
          if ((click = finder.mouseClicked(curx, cury)) == 1)
          {
            editing |= EDITING_FIND;
            update |= UPDATE_EXPLAIN;
            repaint();
          }
          else if (click == 2)
          {
            update |= UPDATE_MAP | UPDATE_MESSAGE | UPDATE_EXPLAIN;
            repaint();
          }
        }
      }
      else if (curx < 200 + mapwidth && cury < mapheight)
      {
        // The station under the click is looked up in map coordinates. Its page is named from
        // short_number, resolved against the document base and shown through the applet context,
        // and any failure is logged.
        overStation = my_map.stationUnder(curx - 200, cury);
        URL url;
        String page;
        if (overStation != null)
        {
          page = "../data/joinmanu/indices0/" + overStation.short_number() + ".htm";
          try
          {
            url = new URL(getDocumentBase(), page);
            getAppletContext().showDocument(url);
          }
          catch (Exception e)
          {
            System.out.println("Error during showDocument(): " + e.getMessage());
          }
        }
      }
      else if (cury > 3 * line_height / 2 && cury < 3 * line_height / 2 + 146)
      {
        my_map.setZoomFactor(scale(cury - 3 * line_height / 2));
        update |= UPDATE_SCALE | UPDATE_EXPLAIN | UPDATE_MAP;
        repaint();
      }
      else if (cury > 3 * line_height / 2 + 150 && cury < 3 * line_height / 2 + 150 + fit_height)
      {
        my_map.panTo((station.max_x() + station.min_x()) / 2.0f,
                     (station.max_y() + station.min_y()) / 2.0f);
        my_map.setZoomFactor(initial_scale);
        update |= UPDATE_SCALE | UPDATE_MAP;
        repaint();
      }
    }
    else if (dragging == DRAGGING_MAP)
    {
      // The centre moves opposite to the drag by pixels divided by zoom. A 100-pixel drag to the
      // right at zoom 2 moves the centre x by -50.
      my_map.panTo((int)(firstCenter.x + (firstX - curx) / my_map.zoomFactor()), (int)(firstCenter.y + (firstY - cury) / my_map.zoomFactor()));
      update |= UPDATE_MAP;
      repaint();
    }
    else if (dragging == DRAGGING_SCALE)
    {
      // The zoom was already set during the drag; this call only refreshes the map.
      update |= UPDATE_MAP;
      repaint();
    }
    // Reset so the next press chooses a new drag kind.
    dragging   = 0;
    return true;
  }
  /**
  *  Engage the power of double-buffering.
  */
  public void paint(Graphics g)
  {
    // All drawing happens in update(); this only copies the buffer to the screen.
    g.drawImage(imgbuf, 0, 0, this);
  }
  /**
   * Loops until stop(). Each pass reads at most one unread file of an active layer, showing its
   * name while it loads, then sleeps about a second.
   */
  public void run()
  {
    System.out.println("mapapplet.run()");
    String nextFile;
    while (true)
    {
      if ((nextFile = layers.getNextFile(active_layers)) != null)
      {
        System.out.println("Reading " + nextFile);
        readingFile = nextFile;
        update |= UPDATE_MESSAGE;
        repaint();
        // The file is marked with status 1 before it is read.
        layers.setFileStatus(nextFile, 1);
        my_map.read_file(getDocumentBase(), nextFile);
        readingFile = null;
        update |= UPDATE_MAP | UPDATE_MESSAGE;
        repaint();
      }
      try
      {
        Thread.sleep(1000);
      }
      catch (Exception e){}
    }
  }
  /**
   * Each 15 pixels down the track doubles the zoom. Position 0 gives 0.7 × initial_scale, and
   * position 145 gives about 2^9.67, roughly 810 times that value.
   */
  private float scale(int scale_deltay)
  {
    return (float)(Math.pow(2.0, scale_deltay / 15.0) * (initial_scale * 0.7));
  }
  /**
   * Inverse of scale(), truncated to an int: a zoom of 1.4 × initial_scale gives log2(2) × 15 =
   * 15.
   */
  private int scale_y(float scale)
  {
    return (int)(Math.log(scale / (initial_scale * 0.7)) / Math.log(2.0) * 15.0) ;
  }
  /**
  *   Transmit an event for the resizing of the client frame.  The most important thing here is
  *   that all of the dimension variables be updated before anything is painted, etc.  Thus,
  *   super.setSize() is first called, followed by set_sizes() and set_sizes_post(), and then a
  *   repaint() request.
  */
  public void setSize(int width, int height)
  {
    super.setSize(width, height);
    validate();
    set_sizes();
    set_sizes_post();
    // The buffers were just recreated blank, so every region is marked for redraw.
    update = -1;
    repaint();
  }
  
  /**
  *  Calculate sizes of the buffer and graphics areas to simply accomodate
  *  the size of the client rectangle.
  */
  private void set_sizes()
  {
    // Leaves 200 pixels for the panel, 50 for the zoom column and 50 for the strip; an 800x600
    // window gives a 550x550 map.
    mapwidth  = size().width  - 200 - 50;
    mapheight = size().height - 50;
    imgbuf    = this.createImage(mapwidth + 200 + 50, mapheight + 50);
    gbuf      = imgbuf.getGraphics();
    maparea   = imgbuf.getGraphics();
    // Clipping keeps the shifted map image drawn during a drag out of the panel and zoom column.
    maparea.clipRect(200, 0, mapwidth, mapheight);
    mapimage  = this.createImage(mapwidth, mapheight);
    mapg      = mapimage.getGraphics();
    // A zoom whose slider position would fall outside 1..144 is reset to initial_scale, so the
    // thumb stays on the track.
    if (scale_y(my_map.zoomFactor()) <= 0 || scale_y(my_map.zoomFactor()) >= 145)
      my_map.setZoomFactor(initial_scale) ;
  }
  /**
  *  Calculate all of the dimensions for the appearance of the map canvas. Requires
  *  previous calculation of set_sizes() mapping variables.
  */
  private void set_sizes_post()
  {
    explanation_offset = 6 ;
    // With line_height 18, datatypes_offset is 144, and with 4 categories mapfeatures_offset is 18
    // × 13 + 9 = 243.
    datatypes_offset  = line_height * (explanation_offset + 2);
    mapfeatures_offset= line_height * (explanation_offset + 3 + categories.number_of_categories()) + line_height / 2;
    
    // Compares the shape of the station bounds with the map shape and fits the limiting side with
    // a 10% margin. Bounds 100 wide and 200 tall in a 550x550 map fit the height, giving 550 × 0.9
    // / 200 = 2.475.
    if ((station.max_y() - station.min_y()) / (station.max_x() - station.min_x()) > (float) mapheight / mapwidth)
      initial_scale = mapheight * 0.9f / (station.max_y() - station.min_y()) ;
    else
      initial_scale = mapwidth  * 0.9f / (station.max_x() - station.min_x());
    // The hover timer learns the real map size only here.
    hover_timer.setsize(mapwidth, mapheight);
  }
  /**
  *   Accept announcement of an Applet access starting.  Create a Thread to serve the object.
  */
  public void start()
  {
    // Each call starts a new reader thread; an IllegalStateException is caught and ignored.
    System.out.println("mapapplet.start()");
    try
    {
      this.file_reader = new Thread(this);
      file_reader.start();
    }
    catch (IllegalStateException e) {}
  }
  /**
  *  Accept announcement of the ending of all Applet accesses.  Stop the Thread associated
  *  with this component.
  */
  public void stop()
  {
    System.out.println("mapapplet.stop()");
    // Stops the reader thread if one was created.
    if (file_reader != null)
      file_reader.stop();
  }
  public void timer_ticked()
  {
    // During a zoom drag, each tick marks the map for a redraw.
    if (dragging == DRAGGING_SCALE)
    {
      update |= UPDATE_MAP ;
      repaint() ;
    }
  }
  /**
  *  Redraw the parts of the off-screen buffer flagged in update, then paint
  *  the buffer to the screen.
  */
  public void update(Graphics g)
  {
    int            tmp;
    // These metrics from gbuf's font position all panel and zoom-column text.
    FontMetrics fm = gbuf.getFontMetrics();
    if ((update & UPDATE_MAP) != 0)
    {
      update -= UPDATE_MAP;
      // While the map is being dragged it is not re-rendered. The last image is shown shifted,
      // with a crosshair at the centre marking the point that becomes the new centre.
      if (dragging != DRAGGING_MAP)
      {
        mapg.setColor(Color.white);
        mapg.fillRect(0, 0, mapwidth, mapheight);
        my_map.paint(mapg, mapwidth, mapheight);
        maparea.drawImage(mapimage, 200, 0, this);
      }
      else
      {
        maparea.setColor(Color.white);
        maparea.fillRect(200, 0, mapwidth, mapheight);
        maparea.drawImage(mapimage, 200 + deltax, deltay, this);
        maparea.setColor(Color.black);
        maparea.drawOval  (200 + mapwidth / 2 - 20, mapheight / 2 - 20, 40, 40);
        maparea.drawLine  (200 + mapwidth / 2 - 30, mapheight / 2, 200 + mapwidth / 2 - 5, mapheight / 2);
        maparea.drawLine  (200 + mapwidth / 2 +  5, mapheight / 2, 200 + mapwidth / 2 +30, mapheight / 2);
        maparea.drawLine  (200 + mapwidth / 2     , mapheight / 2 - 30, 200 + mapwidth / 2, mapheight / 2 - 5);
        maparea.drawLine  (200 + mapwidth / 2     , mapheight / 2 + 5 , 200 + mapwidth / 2, mapheight / 2 + 30);
      }
      // The sunken frame is redrawn on every map update, because the map drawing covers it.
      drawSunkenBox(gbuf, 200 + 2, 2, mapwidth - 4, mapheight - 4, false);
    }
    if ((update & UPDATE_SCALE) != 0)
    {
      update -= UPDATE_SCALE;
      gbuf.setColor(Color.white);
      // Redraws the whole zoom column: arrow glyph, "Zoom" label, tick marks, track, thumb and fit
      // button.
      gbuf.fillRect(200 + mapwidth, 0, 50, mapheight);
      gbuf.setColor(Color.black);
      gbuf.drawLine(200 + mapwidth + 25             , mapheight - 40 - 45 , 200 + mapwidth + 25 - 10, mapheight - 40 - 25);
      gbuf.drawLine(200 + mapwidth + 25             , mapheight - 40 - 45 , 200 + mapwidth + 25 + 10, mapheight - 40 - 25);
      gbuf.drawLine(200 + mapwidth + 25             , mapheight - 40 - 45 , 200 + mapwidth + 25, mapheight - 40 + 30 + 5);
      gbuf.drawLine(200 + mapwidth + 25 - 10        , mapheight - 40 - 25 , 200 + mapwidth + 25 + 10, mapheight - 40 - 25);
      gbuf.drawLine(200 + mapwidth + 25 - 10        , 10 + mapheight - 40 , 200 + mapwidth + 25 - 10, 10 + mapheight - 40 - 20);
      gbuf.drawLine(200 + mapwidth + 25 + 10        , 10 + mapheight - 40 , 200 + mapwidth + 25 + 10, 10 + mapheight - 40 - 20);
      gbuf.drawLine(200 + mapwidth + 25 + 10        , 10 + mapheight - 40 , 200 + mapwidth + 25 - 10, 10 + mapheight - 40 - 20);
      gbuf.drawString("Zoom", 200 + 25 + mapwidth - fm.stringWidth("Zoom") / 2, line_height);
      for (int syt=0; syt < 9; syt++)
        gbuf.drawLine(200 + mapwidth + 27, 145*syt/8+3* line_height /2, 200 + mapwidth + 30 + 2*syt, 145*syt/8+3* line_height /2);
      drawSunkenBox(gbuf, 200 + mapwidth + 12, 3 * line_height / 2, 5, 145, true);
      // The thumb uses scale_y, so its position agrees with scale(), which clicks and drags use.
      drawRaisedBox(gbuf, 200 + mapwidth +  5, scale_y(my_map.zoomFactor()) - 2 + 3 * line_height / 2, 20, 2, true);
      tmp = 3;
      // Two text lines plus three 3-pixel gaps. mouseUp needs this value to hit-test the fit
      // button.
      fit_height = 3 * tmp + 2 * fm.getAscent();
      drawRaisedBox(gbuf, 200 + mapwidth + 1, 150 + 3 * line_height / 2, 46, fit_height , true);
      gbuf.setColor(Color.black);
      gbuf.drawString("Fit to", 200 + mapwidth + (50 - fm.stringWidth("Fit to")) / 2, 150 + 3 * line_height / 2 + fm.getAscent() + tmp);
      gbuf.drawString("Window", 200 + mapwidth + (50 - fm.stringWidth("Window")) / 2, 150 + 3 * line_height / 2 + 2 * (fm.getAscent() + tmp));
    }
    if ((update & UPDATE_MESSAGE) != 0)
    {
      update -= UPDATE_MESSAGE;
      // The first available message wins, in this order: hovered station, hovered item, finder
      // result, loading file. The strip is cleared even when there is no message.
      String message = null;
      gbuf.setColor(Color.white);
      gbuf.fillRect(200, mapheight, mapwidth + 50, 50);
      gbuf.setColor(Color.black);
      if (hover_timer.currentStation() != null)
        message = hover_timer.currentStation().message();
      if (message == null && hover_timer.currentItem() != null)
        message = hover_timer.currentItem().message();
      if (message == null && finder.current_item() != null)
        message = finder.current_item().message();
      if (message == null && readingFile != null)
        message = "Loading file " + readingFile;
      if (message != null)
        gbuf.drawString(message, 200 + 5, mapheight + (50 + fm.getAscent()) / 2);
    }
    if ((update & UPDATE_EXPLAIN) != 0)
    {
      update -= UPDATE_EXPLAIN;
      String  text;
      gbuf.setColor(Color.white);
      // Clears the whole left column, including the size controls below the map height.
      gbuf.fillRect(0, 0, 200, mapheight + 50);
      gbuf.setColor(Color.black);
      gbuf.drawString("EXPLANATION", (200 - fm.stringWidth("EXPLANATION")) / 2, line_height * (1 + explanation_offset));
      text = "Data types";
      gbuf.drawString(text, (200 - fm.stringWidth(text)) / 2, datatypes_offset );
      gbuf.drawLine(  (200 - fm.stringWidth(text)) / 2, 2 + datatypes_offset, (200 + fm.stringWidth(text)) / 2, 2 + datatypes_offset);
      // Centres each icon of size line_height-3 on its text row.
      tmp = - (line_height - 3) / 2;
      for (int i=1; i <= categories.number_of_categories(); i++)
      {
        icon.drawIcon(gbuf, 12, tmp + datatypes_offset + line_height * i, line_height - 3, categories.categ_int(i));
        gbuf.setColor(Color.black);
        gbuf.drawString(categories.categ_name(categories.categ_int(i)), 12 + 24, datatypes_offset + line_height * i);
        drawCheckbox(gbuf, 200 - 10, datatypes_offset + checkbox_offset + line_height * i, (active_categories & categories.categ_int(i)) != 0);
      }
      // Layer swatches are drawn half an ascent above each baseline.
      tmp = -fm.getAscent() / 2;
      
      text = "Features";
      gbuf.drawString(text, (200 - fm.stringWidth(text)) / 2, mapfeatures_offset);
      gbuf.drawLine(  (200 - fm.stringWidth(text)) / 2, 2 + mapfeatures_offset, (200 + fm.stringWidth(text)) / 2, 2 + mapfeatures_offset);
      for (int i=1; i <= layers.number_of_layers(); i++)
      {
        String layer_name = layers.layer_name(layers.layer_int(i));
        gbuf.setColor(layers.getColor(layer_name));
        my_map.screenLine(gbuf, 6, mapfeatures_offset + (tmp + line_height * i), 18, mapfeatures_offset + (tmp + line_height * i), layers.thickness(layer_name));
        gbuf.setColor(Color.black);
        gbuf.drawString(layers.layer_name(layers.layer_int(i)), 12 + 24 , mapfeatures_offset + line_height * i);
        drawCheckbox(gbuf, 200 - 10, mapfeatures_offset + checkbox_offset + line_height * i, (active_layers & layers.layer_int(i)) !=0);
      }
      gbuf.setColor(Color.black);
      // The button centres are recorded while drawing, so mouseUp hit-tests exactly what was last
      // painted. Before the first panel draw they are all 0.
      int sizes_baseline = mapheight + 25 + fm.getAscent() / 2,
          thisx  = 7;
      gbuf.drawString("Size:", thisx, sizes_baseline);
      thisx += fm.stringWidth("Size:") + 9;
      gbuf.drawString("Text", thisx, sizes_baseline);
      thisx += fm.stringWidth("Text");
      // x centre of the text-size plus and minus boxes.
      sizes_dim[0] = thisx += 7;
      sizes_dim[1] = mapheight + 25 - 6;
      sizes_dim[3] = mapheight + 25 + 6;
      drawRaisedBox(gbuf, thisx - 5, mapheight + 25 - 11, 10    , 10    , true);
      drawRaisedBox(gbuf, thisx - 5, mapheight + 25 +  1, 10    , 10    , true);
      gbuf.drawLine(thisx - 3      , mapheight + 25 - 6 , thisx + 3, mapheight + 25 - 6);
      gbuf.drawLine(thisx          , mapheight + 25 -9  , thisx    , mapheight + 25 - 3);
      gbuf.drawLine(thisx - 3      , mapheight + 25 + 6 , thisx + 3, mapheight + 25 + 6);
      thisx += 7; // spacing
      gbuf.drawString("Symbols", thisx += 7, sizes_baseline);
      thisx += fm.stringWidth("Symbols");
      // x centre of the symbol-size plus and minus boxes.
      sizes_dim[2] = thisx += 7;
      drawRaisedBox(gbuf, thisx - 5, mapheight + 25 - 11, 10    , 10    , true);
      drawRaisedBox(gbuf, thisx - 5, mapheight + 25 +  1, 10    , 10    , true);
      gbuf.drawLine(thisx - 3      , mapheight + 25 - 6 , thisx + 3, mapheight + 25 - 6);
      gbuf.drawLine(thisx          , mapheight + 25 -9  , thisx    , mapheight + 25 - 3);
      gbuf.drawLine(thisx - 3      , mapheight + 25 + 6 , thisx + 3, mapheight + 25 + 6);

      // Drawn last so the year selector and finder sit on top of the panel.
      year_selection.draw(gbuf);
      finder.draw(gbuf);
    }
    paint(g);
  }
  /**
   * Public hooks that let other objects request a redraw of the map or the message strip.
   */
  public void updateMap()
  {
  	update |= UPDATE_MAP;
  	repaint();
  }
  public void updateMessage()
  {
  	update |= UPDATE_MESSAGE;
  	repaint();
  }
}
