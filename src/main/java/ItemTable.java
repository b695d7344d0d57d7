/**
 * The pieces that the store's weapon sets put into the bag.
 */
public final class ItemTable {
	/** slotCounts[category][index]: { count, level needed to equip }. */
	public static final short[][][] slotCounts = {
		{ { 1, 10 }, { 1, 20 }, { 1, 30 } },
		{ { 1, 12 }, { 1, 22 }, { 1, 32 } },
	};
	/** groupIndices[set]: the { category, index } pairs of a weapon set (item id less ITEM_WEAPON_BATS_SICKLE). */
	public static byte[][][] groupIndices;

	private ItemTable() {}

	/**
	 * The only place that fills groupIndices. Sets 1 and 2 are empty, so they put nothing in the
	 * bag.
	 */
	public static void initGroups() {
		groupIndices = new byte[][][] {
			{ { 0, 0 }, { 1, 0 } },
			{},
			{},
			{ { 0, 1 }, { 1, 1 } },
			{ { 0, 2 }, { 1, 2 } },
		};
	}

	/** The table's own entry for the piece, so that the bag finds it again. */
	public static short[] findItem(int category, int index, int count) {
		// Returns the table's own array and ignores count. Arrays are equal only to themselves, so
		// the bag's contains and removeElement find exactly this entry.
		return slotCounts[category][index];
	}
}
