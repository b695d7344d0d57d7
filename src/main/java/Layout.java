import javax.microedition.lcdui.Font;

/**
 * Text metrics of the game's screens.
 */
public final class Layout {
	/** One text line's height in the default font. */
	public static int marginY = Font.getDefaultFont().getHeight();
	/**
	 * Half a line, rounded down: a 15 px font gives 7.
	 */
	public static int offsetY = marginY / 2;

	private Layout() {}
}
