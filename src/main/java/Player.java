import java.util.Vector;

/**
 * The player, with the bag that the store fills.
 */
public final class Player {
	final Vector bag = new Vector();
	public boolean needsSave = false;

	public void addItem(Object item) {
		bag.addElement(item);
	}

	/**
	 * removeElement drops only the first element equal to item, so an item added twice stays in
	 * the bag once.
	 */
	public void removeItem(Object item) {
		bag.removeElement(item);
	}
}
