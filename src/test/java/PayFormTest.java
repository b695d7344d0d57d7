/*
 * Opens the game's pay form directly through paySms and checks its rules: the SMS number and text
 * it builds, its warning, one-off and resumable purchases, scrolling and touch. Each test uses its
 * own record id, since the form keeps a sent count in the "2012_sms" store at the next record, for
 * instance 25 for id 24. The @After hook also clears the SMS centre property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.PayCanvas;

/** The rules of the SMS pay form, as the game builds it. */
public class PayFormTest {
	private static final String SMSC = "wireless.messaging.sms.smsc";

	@BeforeClass
	public static void startGame() {
		Phone.start();
	}

	@After
	public void reset() {
		Phone.smsDeliversNothing();
		System.clearProperty(SMSC);
	}

	private static PayCanvas payForm() {
		return GameCanvas.getInstance().payForm;
	}

	/** Opens the pay form as the store does, with the arguments that the store never varies. */
	private static void open(boolean onceOff, int recordId, String description, int price, String code,
			boolean test, String smsc) {
		payForm().paySms(onceOff, recordId, "Vat pham", description, price, 16439945, 5127726, '\n',
			code, "27", test, smsc);
		Display.getDisplay(Midlet.midlet).setCurrent(payForm());
		Phone.waitFor(() -> Phone.display().getCurrent() == payForm());
	}

	private static void close() {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
	}

	@Test
	public void numberAndTextFollowTheSmsCentreThePriceAndTestMode() {
		open(false, 20, "", 4, "C1", false, "10086");
		assertEquals("1065800810115775", PayCanvas.newSmsNo);
		assertEquals("040#S01 S01 G0001 C1 27", PayCanvas.newSmsText);
		close();
		// A price of 3 leaves newSmsText as the previous open set it, with code C1 still in it.
		open(false, 20, "", 3, "C2", false, "10086");
		assertEquals("040#S01 S01 G0001 C1 27", PayCanvas.newSmsText);
		close();

		// Each SMS centre property value picks a different number and a different text, and the
		// second text carries no charge code.
		System.setProperty(SMSC, "+8613010200500");
		open(false, 20, "", 2, "C1", false, "10086");
		assertEquals("1066331522", PayCanvas.newSmsNo);
		assertEquals("161#S01 S01 G0001 C1 27", PayCanvas.newSmsText);
		close();
		System.setProperty(SMSC, "+8613800210500");
		open(false, 20, "", 2, "C1", false, "10086");
		assertEquals("106677661", PayCanvas.newSmsNo);
		assertEquals("M08 S01 S01 G0001", PayCanvas.newSmsText);
		close();

		// In test mode the number is 10086 in both cases, and the text follows the smsc argument
		// as the property did above.
		open(false, 20, "", 2, "C1", true, "+8613010200500");
		assertEquals("10086", PayCanvas.newSmsNo);
		assertEquals("161#S01 S01 G0001 C1 27", PayCanvas.newSmsText);
		close();
		open(false, 20, "", 8, "C1", true, "");
		assertEquals("10086", PayCanvas.newSmsNo);
		assertEquals("M08 S01 S01 G0001", PayCanvas.newSmsText);
		close();
	}

	@Test
	public void emptyChargeCodeShowsOnlyTheWarningThatNoSoftKeyLeaves() {
		// A charge code of "" shows only a warning, and neither soft key leaves it.
		open(false, 21, "", 2, "", false, "10086");
		Phone.waitFor(() -> Phone.screen().contains("Canh bao: ID vat pham hoac ID may bi trong"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.screen().contains("Canh bao"));
		assertEquals(payForm(), Phone.display().getCurrent());
		open(false, 21, "", 2, "C1", false, "10086");
		close();
	}

	@Test
	public void oneOffPurchaseAlreadySentShowsTheBoughtTip() {
		open(true, 22, "", 2, "C1", false, "10086");
		assertTrue(Phone.text().contains("Kinh gui nguoi dung"));
		close();
		// Marks purchase 22 as already sent: a one-off open then shows the bought tip, while a
		// repeatable one takes the count as one message sent and asks for the second.
		payForm().setRecord(23, 1);
		open(true, 22, "", 2, "C1", false, "10086");
		Phone.waitFor(() -> Phone.screen().contains("Da mua\nQuay lai\n"));
		close();
		open(false, 22, "", 2, "C1", false, "10086");
		Phone.waitFor(() -> Phone.text().contains("Nhan Tiep tuc lan nua"));
		close();
	}

	@Test
	public void sentCountOutlastsThePayFormAndIsClearedAfterARepeatablePurchase() throws Exception {
		Phone.smsGoesThrough();
		open(false, 24, "", 2, "C1", false, "10086");
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.text().contains("Nhan Tiep tuc lan nua"));
		close();
		// Closing after one message keeps the count at 1 in the record, so the next open resumes
		// at the second press.
		assertEquals(1, Phone.record("2012_sms", 25).readByte());

		open(false, 24, "", 2, "C1", false, "10086");
		assertTrue(Phone.text().contains("Nhan Tiep tuc lan nua"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.text().contains("Cam on ban da su dung"));
		assertEquals(2, Phone.sent.size());
		// The second message completes the purchase and puts the count back to 0, so a third open
		// starts fresh.
		assertEquals(0, Phone.record("2012_sms", 25).readByte());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
		open(false, 24, "", 2, "C1", false, "10086");
		assertTrue(Phone.text().contains("Kinh gui nguoi dung"));
		close();
	}

	@Test
	public void longTextWrapsWithAScrollBarThatTheUpAndDownKeysMove() {
		StringBuffer description = new StringBuffer();
		for(int i = 0; i < 60; ++i) description.append("dong ").append(i).append(", ");
		// Sixty pieces run past one screen, so the form wraps them and draws a scroll bar,
		// recorded as the first line.
		open(false, 26, description.toString(), 2, "C1", false, "10086");
		Phone.screen();
		String[] top = Phone.screen().split("\n");
		assertEquals("[scroll bar]", top[0]);
		Phone.press(Phone.DOWN);
		Phone.screen();
		String[] down = Phone.screen().split("\n");
		assertEquals(top[4], down[3]);
		assertEquals(top.length, down.length);
		Phone.press(Phone.UP);
		Phone.screen();
		assertEquals(String.join("\n", top) + "\n", Phone.screen());
		close();
	}

	@Test
	public void softKeysAnswerTapsInTheBottomCornersOnly() {
		open(false, 27, "", 2, "C1", false, "10086");
		Phone.tap(160, 230);
		Phone.tap(300, 100);
		assertEquals(payForm(), Phone.display().getCurrent());
		// The bottom-left corner acts as the left soft key, whose send fails, and the bottom-right
		// corner closes the form.
		Phone.tap(10, 230);
		Phone.waitFor(() -> Phone.screen().contains("Thao tac that bai"));
		Phone.tap(300, 230);
		Phone.waitFor(() -> Phone.display().getCurrent() == Renderer.getInstance());
		assertFalse(PaymentMenu.paying);
	}
}
