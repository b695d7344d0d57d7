import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.PayCanvas;
import com.SmsPay;

/**
 * The game's canvas: gathers the keys for the loop, draws the store and takes the pay form's result.
 */
public final class Renderer extends Canvas implements SmsPay {
	/** Set as the store closes: the next paint clears the whole screen first. */
	public static boolean forceRedraw = false;
	private static Renderer instance;
	public static Renderer getInstance() {
		if(instance == null) {
			instance = new Renderer();
		}
		return instance;
	}

	private Renderer() {
		setFullScreenMode(true);
	}

	protected void keyPressed(int keyCode) {
		// Soft keys arrive as raw codes (left -6 or -21, right -7 or -22) with no game action, so
		// they are handled before getGameAction.
		if(keyCode == -6 || keyCode == -21) {
			GameCanvas.press(PayCanvas.KEY_LEFT_SOFT);
			return;
		}
		if(keyCode == -7 || keyCode == -22) {
			GameCanvas.press(PayCanvas.KEY_RIGHT_SOFT);
			return;
		}
		// Keys with no game action, or with one not listed here, are dropped.
		switch(getGameAction(keyCode)) {
		case RIGHT: GameCanvas.press(PayCanvas.KEY_RIGHT); break;
		case LEFT: GameCanvas.press(PayCanvas.KEY_LEFT); break;
		case DOWN: GameCanvas.press(PayCanvas.KEY_DOWN); break;
		case UP: GameCanvas.press(PayCanvas.KEY_UP); break;
		case FIRE: GameCanvas.press(PayCanvas.KEY_FIRE); break;
		}
	}

	protected void paint(Graphics g) {
		// Cleared at once, so only the first paint after the store closes clears the whole screen.
		if(forceRedraw) {
			forceRedraw = false;
			GraphicsUtil.fillRect(g, 0, 0, 0, getWidth(), getHeight());
		}
		PaymentMenu.getInstance().paint(g);
		if(Screen.pausing) MessageBox.getInstance().paint(g);
	}

	/** The store: the items in a 2x2 grid, the one at cursor framed. The game has no item art. */
	public void drawItem(Graphics g, int cursor) {
		GraphicsUtil.fillRect(g, PaymentMenu.backgroundColor, 0, 0, 320, 240);
		for(int i = 0; i < PaymentMenu.itemOrder.length; ++i) {
			// Two columns: i from 0 to 3 gives (40,20), (170,20), (40,120), (170,120).
			int x = 40 + (i % 2) * 130, y = 20 + (i / 2) * 100;
			GraphicsUtil.fillRect(g, 0xc0c0c0, x, y, 110, 80);
			if(i == cursor) {
				g.setColor(16711680);
				// The frame starts 3 px above and left of the 110x80 cell.
				g.drawRect(x - 3, y - 3, 115, 85);
			}
		}
	}

	public void updateSmsPay(int result) {
		// Result 2 means messages remain: the form stays up and paying stays set, so the loop
		// keeps waiting.
		if(result == 2) return;
		PaymentMenu menu = PaymentMenu.getInstance();
		if(result == 1) {
			menu.applyItem();
		} else if(menu.mode == 0) {
			menu.setState(PaymentMenu.PAYMENT_STATE_MENU);
		} else {
			menu.pendingReturn = true;
		}
		// Cleared before the notify, so the woken loop sees paying false and leaves its wait.
		PaymentMenu.paying = false;
		Sync.sync(Sync.pending);
	}

	/** The game draws nothing over the pay form. */
	public void drawOther(Graphics g) {}
}
