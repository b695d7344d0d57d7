/*
 * Plays the store through the emulated phone with keys and reads back what each purchase shows,
 * grants and saves. Before each test the store is reopened with setMenu(itemOrder, 0), as
 * Midlet.startApp does. SMS delivers nothing unless a test registers the recording connection, and
 * the @After hook unregisters it and empties Phone.sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Buying in the store as a player does. MicroEmulator's SMS delivers nothing unless a test says so. */
public class BuyTest {
	@BeforeClass
	public static void startGame() {
		Phone.start();
	}

	@Before
	public void openStore() {
		// An earlier test's message box would leave this set, and the store holds its keys while
		// it is.
		Screen.pausing = false;
		PaymentMenu.getInstance().setMenu(PaymentMenu.itemOrder, 0);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
	}

	@After
	public void smsDeliversNothing() {
		Phone.smsDeliversNothing();
	}

	private static boolean payFormShown() {
		return Phone.display().getCurrent() == GameCanvas.getInstance().payForm;
	}

	@Test
	public void unpaidPurchaseFailsAndGrantsNothing() {
		// Coins and item states are static and outlast each test, so tests compare with the value
		// they found.
		int coins = GameState.coins;
		Phone.press(Phone.FIRE);
		Phone.waitFor(BuyTest::payFormShown);
		assertTrue(Phone.text().contains("Kinh nghiem x2"));
		assertTrue(Phone.text().contains("Nhan kinh nghiem gap doi, len cap de va nhanh hon."));
		// With no SMS delivered the send fails, and the right soft key then closes the form with
		// nothing granted.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.screen().contains("Thao tac that bai"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
		assertEquals(0, PaymentMenu.itemStates[PaymentMenu.ITEM_DOUBLE_XP]);
		assertEquals(coins, GameState.coins);
		assertFalse(PaymentMenu.paying);
	}

	@Test
	public void paidPackSendsBothConfirmationsGrantsCoinsAndSaves() throws Exception {
		Phone.smsGoesThrough();
		int coins = GameState.coins;
		// On the 2x2 grid DOWN goes from index 0 to 2, and RIGHT goes from 2 to 3.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals(PaymentMenu.ITEM_ADVANCED_USERS_PACK, PaymentMenu.getCurrentItem());
		Phone.press(Phone.FIRE);
		Phone.waitFor(BuyTest::payFormShown);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.text().contains("Nhan Tiep tuc lan nua"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.text().contains("Cam on ban da su dung"));
		assertEquals("sms://1065800810115775|020#S01 S01 G0001 06 27", Phone.sent.elementAt(0));
		assertEquals("sms://1065800810125775|020#S01 S01 G0001 06 27", Phone.sent.elementAt(1));
		assertEquals(2, Phone.sent.size());
		assertEquals(coins + 40000, GameState.coins);
		// The save holds one byte for each item state and then the coins as an int, so skipping
		// ITEM_TOTALS bytes reaches the coins.
		DataInputStream save = Phone.record("2012_1", 1);
		save.skipBytes(PaymentMenu.ITEM_TOTALS);
		assertEquals(coins + 40000, save.readInt());

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
		Phone.press(Phone.LEFT);
		assertEquals(PaymentMenu.ITEM_MAGIC_CAT_ENERGY, PaymentMenu.getCurrentItem());
	}

	@Test
	public void ownedItemShowsTheNoticeAndAKeyReturnsToTheStore() {
		// -100 is the state that a finished purchase leaves, as the last test shows, so the item
		// counts as owned.
		PaymentMenu.itemStates[PaymentMenu.ITEM_MAGIC_CAT_STRENGTH] = -100;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.screen().contains("Dich vu nay da mo\nKhong can mua lai\nQuay lai\n"));
		assertFalse(payFormShown());
		// FIRE clears the notice, and LEFT then moving from index 1 to 0 shows that the store has
		// its keys back.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		assertEquals(PaymentMenu.ITEM_DOUBLE_XP, PaymentMenu.getCurrentItem());
	}

	@Test
	public void ownedWeaponSetIsEquippedOrStoredInTheBagByLevel() {
		byte[] set = { PaymentMenu.ITEM_WEAPON_BATS_SICKLE };
		PaymentMenu.itemStates[PaymentMenu.ITEM_WEAPON_BATS_SICKLE] = -100;
		// Vector.contains compares arrays by reference, and findItem returns the table's own
		// arrays, so these are the exact pieces the bag gets.
		Object blade = ItemTable.findItem(0, 0, 1), guard = ItemTable.findItem(1, 0, 1);
		// Level 12 meets both pieces' levels in ItemTable.slotCounts, 10 and 12; level 11 falls
		// short of the second.
		GameState.playerLevel = 12;
		PaymentMenu.getInstance().setMenu(set, 1);
		Phone.waitFor(() -> Phone.screen().contains("Mua thanh cong\nTrang bi ngay?\nCo\nKhong\n"));
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.screen().contains("Vat pham da luu vao tui do\nHay luu game kip thoi\n"));
		assertTrue(GameState.getPlayer().bag.contains(blade) && GameState.getPlayer().bag.contains(guard));

		// The previous message box is still up and would take the keys.
		Screen.pausing = false;
		PaymentMenu.getInstance().setMenu(set, 1);
		Phone.waitFor(() -> Phone.screen().contains("Trang bi ngay?"));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.screen().contains("Trang bi thanh cong\nHay luu game kip thoi\n"));
		assertFalse(GameState.getPlayer().bag.contains(blade) || GameState.getPlayer().bag.contains(guard));

		Screen.pausing = false;
		GameState.playerLevel = 11;
		PaymentMenu.getInstance().setMenu(set, 1);
		Phone.waitFor(() -> Phone.screen().contains("Khong du cap de trang bi\nVat pham da luu vao tui do\n"));
		assertTrue(GameState.getPlayer().bag.contains(blade) && GameState.getPlayer().bag.contains(guard));
	}

	@Test
	public void storesOwnSmsFailsRetriesGoesBackAndGrantsWhenSent() throws Exception {
		int coins = GameState.coins;
		Phone.press(Phone.DOWN);
		assertEquals(PaymentMenu.ITEM_MAGIC_CAT_ENERGY, PaymentMenu.getCurrentItem());
		// Jumps to the store's own sending step while SMS delivers nothing, so the send fails and
		// a retry question shows.
		PaymentMenu.getInstance().setState(PaymentMenu.PAYMENT_STATE_SENDING);
		Phone.waitFor(() -> Phone.screen().contains("Gui that bai\nGui lai?\nCo\nKhong\n"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT);
		assertEquals(PaymentMenu.ITEM_ADVANCED_USERS_PACK, PaymentMenu.getCurrentItem());
		Phone.press(Phone.LEFT);

		PaymentMenu.getInstance().setState(PaymentMenu.PAYMENT_STATE_SENDING);
		Phone.waitFor(() -> Phone.screen().contains("Gui that bai"));
		// Delivery is switched on before answering yes, so the retry sends one message and grants
		// 2200 coins.
		Phone.smsGoesThrough();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> PaymentMenu.itemStates[PaymentMenu.ITEM_MAGIC_CAT_ENERGY] == -100);
		assertEquals("sms://9029|MUA G0001", Phone.sent.elementAt(0));
		assertEquals(coins + 2200, GameState.coins);
		DataInputStream save = Phone.record("2012_1", 1);
		byte[] states = new byte[PaymentMenu.ITEM_TOTALS];
		save.readFully(states);
		assertEquals(-100, states[PaymentMenu.ITEM_MAGIC_CAT_ENERGY]);
		assertEquals(coins + 2200, save.readInt());
	}
}
