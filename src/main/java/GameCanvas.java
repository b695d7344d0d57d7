import com.PayCanvas;

/**
 * The game loop. It is no Canvas: its static keyPressed(int) reads the keys that the game's canvas
 * (Renderer) gathered, as PayCanvas's KEY_* bits.
 */
public final class GameCanvas implements Runnable {
	/**
	 * Shortest frame in milliseconds: 50 ms gives at most 20 frames a second.
	 */
	private static final long FRAME_RATE = 50;
	private static GameCanvas instance;
	public static GameCanvas getInstance() {
		if(instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}
	/** The SMS pay form. free stays false: it would grant every purchase with no SMS sent. */
	public final PayCanvas payForm = new PayCanvas(Midlet.midlet, Renderer.getInstance(),
		PaymentMenu.gameId, PaymentMenu.serviceCode, PaymentMenu.serviceCode, "2012_sms",
		320, 240, false, false);
	/** Keys pressed since the frame began, and those of the frame that runs. */
	private static int keysDown, keysPressed;

	private GameCanvas() {}

	/**
	 * Runs on the canvas's key thread. OR-ing keeps every key pressed between two frames, and a
	 * key pressed twice counts once.
	 */
	static synchronized void press(int keyBits) {
		keysDown |= keyBits;
	}

	/** True when a key in mask was pressed since the previous frame. */
	public static boolean keyPressed(int mask) {
		return (keysPressed & mask) != 0;
	}

	public void run() {
		try {
			while(true) {
				long start = System.currentTimeMillis();
				// Taking and clearing the keys under the lock that press holds means a key pressed
				// during the swap goes to the next frame and is never lost.
				synchronized(GameCanvas.class) {
					keysPressed = keysDown;
					keysDown = 0;
				}
				// A false from update ends the game: the MIDlet is destroyed and the loop thread
				// returns.
				if(!PaymentMenu.getInstance().update()) {
					Midlet.midlet.notifyDestroyed();
					return;
				}
				Screen.refresh();
				// While the pay form is up, the loop blocks here. updateSmsPay clears paying and
				// then notifies, and the while re-checks paying after every wake-up.
				synchronized(Sync.pending) {
					while(PaymentMenu.paying) Sync.pending.wait();
				}
				long spent = System.currentTimeMillis() - start;
				// Sleeps only for the rest of the frame, so a frame that took 50 ms or more starts
				// the next one at once.
				if(spent < FRAME_RATE) Thread.sleep(FRAME_RATE - spent);
			}
		} catch (InterruptedException e) {}
	}
}
