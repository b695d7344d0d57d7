/**
 * The world the player stands in: the stats of its characters, the amount and the placement.
 */
public final class World {
	/** A row a character, row 0 the player's. */
	public int[][] stats = new int[1][8];
	int amount = 0;
	int[] placement = new int[3];

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void place(int x, int y, int z) {
		// Builds a new array on each call, so an array read earlier keeps the old placement.
		placement = new int[] { x, y, z };
	}

	/** Puts the amount and the placement back to their start; bought stats stay. */
	public void reset() {
		// stats is left as it is.
		amount = 0;
		placement = new int[3];
	}
}
