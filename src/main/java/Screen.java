/**
 * The game's screen state.
 */
public final class Screen {
	/** A message box is up: the store holds its keys until fire or a soft key clears it. */
	public static boolean pausing = false;

	private Screen() {}

	/**
	 * repaint only queues a paint. Renderer.paint runs later on the display thread.
	 */
	public static void refresh() {
		Renderer.getInstance().repaint();
	}
}
