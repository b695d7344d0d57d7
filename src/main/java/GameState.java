/**
 * The player's progress that the store reads and changes.
 */
public final class GameState {
	/**
	 * The tests set it to 12 to equip the first weapon set and to 11 to send that set to the bag
	 * instead.
	 */
	public static int playerLevel = 1;
	public static int coins = 0;
	public static World world = new World();
	private static Player player = new Player();
	static int stage = 0;

	private GameState() {}

	public static Player getPlayer() {
		return player;
	}

	/**
	 * Plain int addition: a total past Integer.MAX_VALUE wraps to a negative count.
	 */
	public static void addCoins(int amount) {
		coins += amount;
	}

	public static void setCoins(int amount) {
		coins = amount;
	}

	public static void setStage(int stage) {
		GameState.stage = stage;
	}
}
