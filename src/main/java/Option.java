/**
 * The game's option chosen by config.hy.
 */
public final class Option {
	static int option = 0;

	private Option() {}

	/**
	 * Set from config.hy. A fresh start leaves it at 0.
	 */
	public static void setOption(int option) {
		Option.option = option;
	}
}
