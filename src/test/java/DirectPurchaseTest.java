/*
 * Buys the revive item straight from the pay form with SMS delivering, then checks what a paid
 * revive resets and what it keeps. The purchase ends the MIDlet, so the test starts the phone
 * itself and checks state only after the game has gone.
 */
import java.io.DataInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DirectPurchaseTest {
	@After
	public void smsDeliversNothing() {
		Phone.smsDeliversNothing();
	}

	@Test
	public void paidReviveRestoresThePlayerKeepsBoughtStatsAndEndsThePurchase() throws Exception {
		Phone.start();
		Phone.smsGoesThrough();
		GameState.getPlayer().needsSave = true;
		GameState.world.stats[0][3] = 4920;
		GameState.world.place(5, 6, 7);
		GameState.coins = 1234;

		// setMenu with defaultSlot and 1 skips the grid and shows the pay form at once.
		PaymentMenu.getInstance().setMenu(PaymentMenu.defaultSlot, 1);
		Phone.waitFor(() -> Phone.display().getCurrent() == GameCanvas.getInstance().payForm);
		Phone.waitFor(() -> Phone.screen().contains("Hoi sinh"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.screen().contains("Nhan Tiep tuc lan nua"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Midlet.midlet);

		assertEquals(2, Phone.sent.size());
		assertEquals(3, GameState.stage);
		assertEquals(99999, GameState.world.amount);
		assertArrayEquals(new int[] { 0, 0, 75 }, GameState.world.placement);
		assertEquals(4920, GameState.world.stats[0][3]);
		assertEquals(1234, GameState.coins);
		assertFalse(GameState.getPlayer().needsSave);
		// The revive's state stays 0 after payment, unlike the store items, which turn -100 when
		// bought.
		assertEquals(0, PaymentMenu.itemStates[PaymentMenu.ITEM_REVIVE]);
		DataInputStream save = Phone.record("2012_1", 1);
		save.skipBytes(PaymentMenu.ITEM_TOTALS);
		assertEquals(1234, save.readInt());
	}
}
