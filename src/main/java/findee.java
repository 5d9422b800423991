/**
 * objects implementing this interface are findees
 * i.e. they can be found
 **/

public interface findee {

	/**
	 * find the findee
	 * @param f the finder.  when the findee finds something, finder.foundItem
	 *        should be called
	 * @param name the name being searched for
	 **/
	
	public void find(finder f, String name);
}
