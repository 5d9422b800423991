/*
 * Collects, in order, the items a findee reports through foundItem during findItems; results build
 * up until clearItems is called.
 */
import java.util.Vector;

public class finder {

	private Vector found_items = new Vector();
	
	public void clearItems() { found_items.removeAllElements(); }
	public void findItems(String name, findee searchee) {
		searchee.find(this, name);
	}
	public void foundItem(Object item) { found_items.addElement(item); }
	public Object getItem(int index) { return found_items.elementAt(index); }
	public int numItems() { return found_items.size(); }
}
