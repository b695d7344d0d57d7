import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Runs the game's Midlet in MicroEmulator headless, inside the test's JVM, and plays it as a person
 * does: keys and taps through the emulator's display, and what the current screen draws.
 */
final class Phone {
	/**
	 * Raw key codes given to the emulator. The soft keys -6 and -7 are the ones Renderer checks.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private Phone() {}

	static void start() {
		// The system class loader lets the test see the same static fields as the game. 320x240
		// matches the sizes the screens draw at.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240", "Midlet" });
		waitFor(() -> Midlet.midlet != null && display().getCurrent() == Renderer.getInstance());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A key pressed and let go, then the few frames that the game takes to act on it. */
	static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		// 200 ms spans several 50 ms frames, so the loop has read the key before the test goes on.
		pause(200);
	}

	/** The current screen's text with its wrapped lines joined again. */
	static String text() {
		return screen().replace("\n", "");
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		pause(200);
	}

	/** The text that the current screen draws, one string a line. */
	static String screen() {
		final StringBuffer texts = new StringBuffer();
		// Records only text: each drawString adds a line, and all other drawing is dropped.
		display().paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) { texts.append(s).append('\n'); }
			public void setColor(int rgb) {}
			public void setFont(Font f) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			// The pay form draws its scroll bar's arrows as triangles. Each one adds "[scroll
			// bar]".
			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { texts.append("[scroll bar]\n"); }
			public void translate(int x, int y) {}
		});
		return texts.toString();
	}

	/** A record as the game left it in a RecordStore. */
	static DataInputStream record(String storeName, int recordId) throws Exception {
		RecordStore store = RecordStore.openRecordStore(storeName, false);
		try {
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
		} finally {
			// getRecord has already returned the bytes, so closing the store leaves the stream
			// readable.
			store.closeRecordStore();
		}
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition condition) {
		// Gives up after 10 s, checking every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.holds()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Texts sent through the test's own SMS connection: "address|text". */
	static final Vector sent = new Vector();
	private static Object sms;

	/** Makes "sms://" go through, for this test only. */
	static void smsGoesThrough() {
		final String[] message = new String[2];
		// One proxy stands for the connector, the connection and the message. open and newMessage
		// return the proxy itself.
		sms = Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class[] { ConnectorDelegate.class,
			javax.wireless.messaging.MessageConnection.class, javax.wireless.messaging.TextMessage.class },
			(proxy, method, args) -> {
				String name = method.getName();
				if(name.equals("open") || name.equals("newMessage")) return proxy;
				if(name.equals("setAddress")) message[0] = (String)args[0];
				if(name.equals("setPayloadText")) message[1] = (String)args[0];
				// send only records "address|text": nothing leaves the test.
				if(name.equals("send")) sent.addElement(message[0] + "|" + message[1]);
				// hashCode and equals are answered so that the factory can find this object again
				// to unregister it.
				if(name.equals("hashCode")) return System.identityHashCode(proxy);
				if(name.equals("equals")) return proxy == args[0];
				return null;
			});
		ImplFactory.registerGCF("sms", sms);
	}

	static void smsDeliversNothing() {
		if(sms != null) ImplFactory.unregistedGCF("sms", sms);
		sms = null;
		sent.removeAllElements();
	}
}
