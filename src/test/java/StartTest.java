/*
 * Starts the game and checks the settings loaded from config.hy, that the arrows move the cursor
 * round the store's 2x2 grid, and that the right soft key in the store ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void storeOpensWithTheConfigAndTheArrowsMoveAndTheRightSoftKeyEndsTheGame() {
		Phone.start();
		assertEquals("Game Demo", PaymentMenu.gameName);
		assertEquals("G0001", PaymentMenu.gameId);
		assertEquals("S01", PaymentMenu.serviceCode);
		assertEquals(0x103050, PaymentMenu.backgroundColor);
		assertEquals(0, Option.option);

		byte[] order = PaymentMenu.itemOrder;
		assertEquals(order[0], PaymentMenu.getCurrentItem());
		Phone.press(Phone.RIGHT);
		assertEquals(order[1], PaymentMenu.getCurrentItem());
		Phone.press(Phone.DOWN);
		assertEquals(order[3], PaymentMenu.getCurrentItem());
		Phone.press(Phone.LEFT);
		assertEquals(order[2], PaymentMenu.getCurrentItem());
		Phone.press(Phone.UP);
		assertEquals(order[0], PaymentMenu.getCurrentItem());
		// LEFT from index 0 wraps to the last item, index 3, not to index 1.
		Phone.press(Phone.LEFT);
		assertEquals(order[3], PaymentMenu.getCurrentItem());

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.midlet);
	}
}
