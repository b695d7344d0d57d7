import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: loads config.hy, shows the game's canvas with the store open and runs the loop.
 */
public class Midlet extends MIDlet {
	public static Midlet midlet;

	protected void startApp() {
		// startApp can run again after a pause. This check keeps config loading and the loop
		// thread to a single start.
		if(midlet == this) return;
		midlet = this;
		PaymentMenu.loadConfig();
		Display.getDisplay(this).setCurrent(Renderer.getInstance());
		PaymentMenu.getInstance().setMenu(PaymentMenu.itemOrder, 0);
		// The loop runs on its own thread so that startApp returns to the platform.
		new Thread(GameCanvas.getInstance()).start();
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}
}
