import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers of the game's screens.
 */
public final class GraphicsUtil {
	private GraphicsUtil() {}

	/**
	 * The colour stays set on g for any drawing that follows.
	 */
	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** The soft-key labels of a yes/no screen, as the pay form labels its own. */
	public static void drawFooter(Graphics g) {
		// Labels sit in the bottom corners of the 320x240 screen, 1 px in from each edge, "Co"
		// left and "Khong" right.
		drawText(g, "Co", 1, 239, Graphics.LEFT | Graphics.BOTTOM, 65280);
		drawText(g, "Khong", 319, 239, Graphics.RIGHT | Graphics.BOTTOM, 65280);
	}
}
