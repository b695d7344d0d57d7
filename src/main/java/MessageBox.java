import javax.microedition.lcdui.Graphics;

/**
 * A box with a title and a line of text over the game, up while Screen.pausing is set.
 */
public final class MessageBox {
	private static MessageBox instance;
	public static MessageBox getInstance() {
		if(instance == null) {
			instance = new MessageBox();
		}
		return instance;
	}
	char[] title, text;

	private MessageBox() {}

	public void show(char[] title, char[] text) {
		this.title = title;
		this.text = text;
		// Setting pausing makes Renderer.paint draw the box and, per Screen, holds the store's
		// keys until the box is cleared.
		Screen.pausing = true;
	}

	public void paint(Graphics g) {
		// The box is 280 wide from x 20 and four lines tall, centred on the middle row 120. With
		// marginY 15 it spans y 90 to 150.
		GraphicsUtil.fillRect(g, 0, 20, 120 - Layout.marginY * 2, 280, Layout.marginY * 4);
		g.setColor(16439945);
		// drawRect covers w+1 by h+1 pixels, so 279 and height - 1 keep the frame on the filled
		// area's edge.
		g.drawRect(20, 120 - Layout.marginY * 2, 279, Layout.marginY * 4 - 1);
		// The title starts a line and a half above centre, and the text starts half a line below
		// it.
		GraphicsUtil.drawText(g, new String(title), 160, 120 - Layout.marginY - Layout.offsetY, Graphics.HCENTER | Graphics.TOP, 16439945);
		GraphicsUtil.drawText(g, new String(text), 160, 120 + Layout.offsetY, Graphics.HCENTER | Graphics.TOP, 16711680);
	}
}
