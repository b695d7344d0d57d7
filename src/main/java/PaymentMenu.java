/*
 * Runs an in-game store for a fixed set of items as a small state machine. setMenu picks the item
 * list and entry mode, and update reads key presses each frame, returning false when the caller
 * should leave the store. paint draws the screen for the current state. Choosing an item opens the
 * external pay form, shows an already-owned notice, or, for owned weapon sets, offers to equip
 * them or puts them in the bag. A successful SMS send leads to applyItem, which grants the item,
 * records it in itemStates, saves and picks the next screen; cursor and menuItems are static and
 * shared.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.PayCanvas;

public final class PaymentMenu {
	/**
	 * Item IDs are indices into itemStates, itemNames, itemDescriptions, itemPrices and smsCodes,
	 * and ITEM_TOTALS sizes itemStates.
	 */
	public static final byte ITEM_UNLOCK_REALM = 0x0;
	public static final byte ITEM_DOUBLE_XP = 0x1;
	public static final byte ITEM_ADVANCED_USERS_PACK = 0x2;
	public static final byte ITEM_REVIVE = 0x3;
	public static final byte ITEM_LEVEL_UP_10 = 0x4;
	public static final byte ITEM_WEAPON_BATS_SICKLE = 0x5;
	public static final byte ITEM_MAGIC_CAT_STRENGTH = 0x6;
	public static final byte ITEM_MAGIC_CAT_ENERGY = 0x7;
	public static final byte ITEM_WEAPON_3 = 0x8;
	public static final byte ITEM_WEAPON_4 = 0x9;
	public static final byte ITEM_TOTALS = 0xa;
	/**
	 * State codes are stored by setState and switched on by update and paint.
	 */
	public static final byte PAYMENT_STATE_MENU = 0x0;
	public static final byte PAYMENT_STATE_PAYFORM = 0x1;
	public static final byte PAYMENT_STATE_NOTICE = 0x2;
	public static final byte PAYMENT_STATE_PURCHASE_SUCCEEDED = 0x3;
	public static final byte PAYMENT_STATE_SENDING_FAILED = 0x4;
	public static final byte PAYMENT_STATE_SENDING = 0x5;
	public static final byte PAYMENT_STATE_EQUIP_PROMPT = 0x7;
	public static final byte PAYMENT_STATE_MESSAGE = 0x8;
	/**
	 * Mode 0 means the player browses the list; any other mode jumps straight to confirmSelection
	 * on the first item and leaves the store when the flow ends.
	 */
	private static final byte MODE_STORE_MENU = 0x0;
	/**
	 * Held true while the pay form is shown or while an SMS is being sent.
	 */
	public static boolean paying = false;
	/**
	 * Purchase state of each item: a negative value marks an item that is
	 * already owned.
	 */
	public static byte[] itemStates = new byte[ITEM_TOTALS];
	/**
	 * IDs of items which appears in the menu.
	 */
	private static byte[] menuItems;
	public static final byte[] itemOrder = {ITEM_DOUBLE_XP, ITEM_MAGIC_CAT_STRENGTH, ITEM_MAGIC_CAT_ENERGY, ITEM_ADVANCED_USERS_PACK};
	public static final byte[] unusedSlot = { ITEM_ADVANCED_USERS_PACK };
	public static final byte[] defaultSlot = { ITEM_REVIVE };
	// Item names & Descriptions
	private static final String[] itemNames = {
		"Mo khoa man choi", "Kinh nghiem x2", "Goi Qua Tien", "Hoi sinh", "Len lien 10 cap", 
		"Bo Sat Hon",
		"Suc Manh Viem Nguyet",
		"Sieu Nang Luong",
		"Vu khi 3", "Vu khi 4", 
	};
	private static final String[] itemDescriptions = {
		"Chang trai binh thuong va cong chua yeu toc sa co, giua ho co moi tinh oan trai nao? Vuot duong ham thoi gian, mo toan bo cot truyen Truyen Thuyet Ngay Tan The, tang kem 20000 xu.", 
		"Nhan kinh nghiem gap doi, len cap de va nhanh hon.", 
		"Nhan ngay 30000 xu, tang kem 10000 xu.",
		"Hoi sinh tai cho day mau, dong thoi len lien 3 cap.",
		"Len lien 10 cap, khoi can cay quai.", 
		"Trang bi Bo Sat Hon, cam giac ha guc ke dich!",
		"Nhan Suc Manh Viem Nguyet! (Tang suc manh, mau toi da, phong thu)",
		"Nhan ngay sieu nang luong, hoi day nang luong. (Tang nang luong toi da)",
		"", 
		"", 
	};
	public static int backgroundColor = 16777215;
	/**
	 * Indexed by item ID and passed to the pay form as the price.
	 */
	private static byte[] itemPrices = { 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	public static String gameName, gameId, serviceCode;
	private static final String[] notices = { "Dich vu nay da mo", "Khong can mua lai" };
	private static String smsCommand, smsArgs;
	/**
	 * Indexed by item ID and passed to the pay form as its keyword; IDs 8 and 9 map to empty
	 * codes.
	 */
	private static String[] smsCodes = { "02", "05", "06", "07", "08", "09", "10", "11", "", "", "12", "" };

	private PaymentMenu() {}
	private static PaymentMenu instance;
	public static PaymentMenu getInstance() {
		if(instance == null) {
			instance = new PaymentMenu();
		}
		return instance;
	}
	public static boolean canSendSms() {
		try {
			((MessageConnection)null).send(null);
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
	}
	private boolean smsSent = false;
	/**
	 * Returns 1 after the message is sent and 0 on any exception, with smsSent set to match. The
	 * connection is closed in finally even when sending fails, and errors from close are ignored.
	 */
	private synchronized int sendSms(String numero, String content)
	{
		smsSent = false;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection)Connector.open("sms://" + numero);
			TextMessage message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress("sms://" + numero);
			message.setPayloadText(content);
			conn.send(message);
			smsSent = true;
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				if(conn != null) conn.close();
			} catch (IOException e) {}
		}
	}
	private static boolean hasExtraSms = false;
	public static void loadConfig() {
        // The resource must hold its fields in exactly this order: name, one skipped string, id,
        // service code, int colour, option flag, one skipped byte, extra-SMS flag, then three
        // strings if that flag is set. Any IOException stops reading silently and leaves the
        // remaining fields at their old values.
        DataInputStream dis = new DataInputStream(PaymentMenu.getInstance().getClass().getResourceAsStream("/config.hy"));
        try {
            gameName = dis.readUTF();
            dis.readUTF();
            gameId = dis.readUTF();
            serviceCode = dis.readUTF();
            backgroundColor = dis.readInt();
            // A true flag selects option 0 and a false flag selects option 1.
            if(dis.readBoolean()) {
                Option.setOption(0);
            } else {
                Option.setOption(1);
            }
            dis.readByte();
            // The assignment stores the flag and tests it in one step; smsCommand and smsArgs,
            // later used as SMS number and text by update, are only set here.
            if(hasExtraSms = dis.readBoolean()) {
                smsCommand = dis.readUTF();
                smsArgs = dis.readUTF();
                // The third string is read only to move the stream past it.
                dis.readUTF().toCharArray();
            }
            dis.close();
        } catch (IOException ex) {}
	}
	/**
	 * Routes the item under the cursor: unowned items open the pay form and owned non-weapon items
	 * show the notice.
	 */
	private void confirmSelection() {
		switch(menuItems[cursor]) {
		case ITEM_WEAPON_BATS_SICKLE:
		case ITEM_WEAPON_3:
		case ITEM_WEAPON_4:
			if(itemStates[menuItems[cursor]] >= 0) {
				setState(PAYMENT_STATE_PAYFORM);
				return;
			}
			// Already owned: offer to equip if the level allows it, otherwise store the set in the bag.
			byte whichSet = (byte)(menuItems[cursor] - ITEM_WEAPON_BATS_SICKLE);
			// Groups are built lazily here, and EQUIP_PROMPT is entered from this method, so the
			// equip branch of update can rely on them.
			if(ItemTable.groupIndices == null) ItemTable.initGroups();
			boolean canEquip = true;
			// Each group entry is an index pair into slotCounts; if any piece's value at index 1
			// is above playerLevel, equipping is refused.
			for(byte i = 0; i < ItemTable.groupIndices[whichSet].length; ++i) {
				if(ItemTable.slotCounts[ItemTable.groupIndices[whichSet][i][0]][ItemTable.groupIndices[whichSet][i][1]][1] > GameState.playerLevel) {
					canEquip = false;
					break;
				}
			}
			if(canEquip) {
				setState(PAYMENT_STATE_EQUIP_PROMPT);
				return;
			}
			// When the level is too low, each piece of the set goes into the bag and a message
			// explains it.
			for(byte i = 0; i < ItemTable.groupIndices[whichSet].length; ++i) {
				GameState.getPlayer().addItem(ItemTable.findItem(ItemTable.groupIndices[whichSet][i][0], 
					ItemTable.groupIndices[whichSet][i][1], 1));
			}
			MessageBox.getInstance().show("Khong du cap de trang bi".toCharArray(), "Vat pham da luu vao tui do".toCharArray());
			setState(PAYMENT_STATE_MESSAGE);
			
			return;
		}
		if(itemStates[menuItems[cursor]] >= 0) {
			setState(PAYMENT_STATE_PAYFORM);
			return;
		}
		setState(PAYMENT_STATE_NOTICE);
		return;
	}
	public boolean pendingReturn = false;
	/**
	 * Resets the cursor to 0 and takes listSize from the array length, so every call starts on the
	 * first item.
	 */
	public void setMenu(byte[] itemIds, int state)
	{
		mode = (byte)state;
		cursor = 0;
		menuItems = itemIds;
		listSize = (byte)menuItems.length;
		needsRedraw = true;
		switch(state) {
		case MODE_STORE_MENU:
			setState(PAYMENT_STATE_MENU);
			break;
		default:
			// Outside store mode, the first item of itemIds is confirmed at once without showing
			// the list.
			confirmSelection();
			break;
		}
	}
	private boolean needsRedraw = true;
	public static int getCurrentItem() {
		return menuItems[cursor];
	}
	private byte state;
	private static byte cursor;
	private byte listSize;
	public byte mode;
	/**
	 * Returns true to keep looping and false to leave the store.
	 */
	public boolean update()
	{
		needsRedraw = true;
		// pendingReturn is set by applyItem; it is consumed once, forces a renderer redraw and
		// ends the store on this frame.
		if(pendingReturn) {
			pendingReturn = false;
			Renderer.forceRedraw = true;
			return false;
		}
		switch(state) {
		case PAYMENT_STATE_MENU:
			if(!Screen.pausing) {
				if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT)) {
					// Left and right wrap around: with four items, left from 0 gives -1 and
					// becomes 3, and right from 3 gives 4 and becomes 0.
					cursor = --cursor < 0 ? (byte)(listSize - 1) : cursor;
				} else if(GameCanvas.keyPressed(PayCanvas.KEY_RIGHT)) {
					cursor = ++cursor >= listSize ? (byte)0 : cursor;
				} else if(GameCanvas.keyPressed(PayCanvas.KEY_UP)) {
					// Up and down both switch rows of a two-column grid, so 0 and 2 swap, and 1
					// and 3 swap; for example cursor 3 goes to 1.
					if(cursor < 2) cursor += 2;
					else cursor -= 2;
				} else if(GameCanvas.keyPressed(PayCanvas.KEY_DOWN)) {
					if(cursor < 2) cursor += 2;
					else cursor -= 2;
				} else if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_FIRE)) {
					confirmSelection();
				} else if(GameCanvas.keyPressed(PayCanvas.KEY_RIGHT_SOFT)) {
					return false;
				}
				break;
			} 
			// While the screen is pausing, list input is ignored and any of these keys clears the
			// pause.
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_RIGHT_SOFT | PayCanvas.KEY_FIRE)) {
				Screen.pausing = false;
			}
			break;
		case PAYMENT_STATE_NOTICE:
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_RIGHT_SOFT | PayCanvas.KEY_FIRE)) {
				if(mode == MODE_STORE_MENU) {
					setState(PAYMENT_STATE_MENU);
					break;
				}
				/* Stop looping */
				return false;
			}
			break;
		case PAYMENT_STATE_PURCHASE_SUCCEEDED:
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_RIGHT_SOFT | PayCanvas.KEY_FIRE)) {
				if(mode == MODE_STORE_MENU) {
					setState(PAYMENT_STATE_MENU);
					break;
				}
				/* Stop looping */
				return false;
			}
			break;
		case PAYMENT_STATE_SENDING_FAILED:
			// Left soft retries by going back to the sending state, and right soft gives up.
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT)) {
				setState(PAYMENT_STATE_SENDING);
			} else if(GameCanvas.keyPressed(PayCanvas.KEY_RIGHT_SOFT)) {
				if(mode == MODE_STORE_MENU) {
					setState(PAYMENT_STATE_MENU);
					break;
				}
				/* Stop looping */
				return false;
			}
			break;
		case PAYMENT_STATE_SENDING:
			// Sending happens inside this update call, so the frame blocks until it finishes; on
			// success applyItem picks the next state, otherwise the failure screen follows.
			paying = true;
			if(sendSms(smsCommand, smsArgs) == 1 && smsSent) {
				applyItem();
			} else {
				setState(PAYMENT_STATE_SENDING_FAILED);
			}
			paying = false;
			Sync.sync(Sync.pending);
			break;
		case PAYMENT_STATE_EQUIP_PROMPT:
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_FIRE)) {
				// Removes each piece of the set from the player through removeItem, then confirms
				// with a message.
				byte whichSet = (byte)(menuItems[cursor] - ITEM_WEAPON_BATS_SICKLE);
				for(byte i = 0; i < ItemTable.groupIndices[whichSet].length; ++i) {
					GameState.getPlayer().removeItem(ItemTable.findItem(ItemTable.groupIndices[whichSet][i][0], 
						ItemTable.groupIndices[whichSet][i][1], 1));
				}
				MessageBox.getInstance().show("Trang bi thanh cong".toCharArray(), "Hay luu game kip thoi".toCharArray());
				setState(PAYMENT_STATE_MESSAGE);
			} else if(GameCanvas.keyPressed(PayCanvas.KEY_RIGHT_SOFT)) {
				// Save for later.
				int whichSet = menuItems[cursor] - ITEM_WEAPON_BATS_SICKLE;
				if(ItemTable.groupIndices == null) ItemTable.initGroups();
				for(byte i = 0; i < ItemTable.groupIndices[whichSet].length; ++i) {
					GameState.getPlayer().addItem(ItemTable.findItem(ItemTable.groupIndices[whichSet][i][0], 
						ItemTable.groupIndices[whichSet][i][1], 1));
				}
				setState(PAYMENT_STATE_EQUIP_PROMPT);
				MessageBox.getInstance().show("Vat pham da luu vao tui do".toCharArray(), "Hay luu game kip thoi".toCharArray());
				setState(PAYMENT_STATE_MESSAGE);
			}
			break;
		case PAYMENT_STATE_MESSAGE:
			// Closing the message also clears pausing before going back to the list or leaving.
			if(GameCanvas.keyPressed(PayCanvas.KEY_LEFT_SOFT | PayCanvas.KEY_RIGHT_SOFT | PayCanvas.KEY_FIRE)) {
				Screen.pausing = false;
				if(mode == MODE_STORE_MENU) {
					setState(PAYMENT_STATE_MENU);
					break;
				}
				/* Stop looping */
				return false;
			}
			break;
		}
		return true;
	}
	/**
	 * State -1 is handled like the pay form. The form is built from the item tables at the
	 * cursor's item ID and shown on the display, and the raw value is stored last in every case.
	 */
	public void setState(int state)
	{
		switch(state) {
		case -1:
		case PAYMENT_STATE_PAYFORM:
			byte itemId = menuItems[cursor];
			String title = itemNames[menuItems[cursor]];
			String description = itemDescriptions[menuItems[cursor]];
			byte price = itemPrices[menuItems[cursor]];
			String keyword = smsCodes[menuItems[cursor]];
			paying = true;
			GameCanvas.getInstance().payForm.paySms(
				false, itemId, title, description, 
				price, 16439945, 5127726, '\n', 
				keyword, "27", false, "10086"
			);
			Display.getDisplay(Midlet.midlet).setCurrent(GameCanvas.getInstance().payForm);
			break;
		case PAYMENT_STATE_MENU:
			Screen.refresh();
			break;
		case PAYMENT_STATE_MESSAGE:
			Screen.refresh();
			break;
		}
		this.state = (byte)state;
	}

	/**
	 * In store mode a message falls through to the list draw. The list is drawn only when
	 * needsRedraw is set, and update sets it each call, so it draws at most once per update. The
	 * pay form state draws nothing because the form owns the display.
	 */
	public void paint(Graphics g)
	{
		switch(state) {
		case PAYMENT_STATE_PAYFORM:
			break;
		case PAYMENT_STATE_MESSAGE:
			if(mode != MODE_STORE_MENU) break;
		case PAYMENT_STATE_MENU:
			if(!needsRedraw) return;
			needsRedraw = false;
			Renderer.getInstance().drawItem(g, cursor);
			break;
		case PAYMENT_STATE_NOTICE:
			GraphicsUtil.fillRect(g, 0, 0, 0, 320, 240);
			for(byte i = 0; i < notices.length; ++i) {
				GraphicsUtil.drawText(g, notices[i],
					160, 120 - Layout.offsetY + i * 25,
					Graphics.HCENTER | Graphics.BASELINE, 16439945
				);
			}
			GraphicsUtil.drawText(g, "Quay lai", 
				2, 234 - Layout.marginY, Graphics.LEFT | Graphics.TOP, 65280
			);
			break;
		case PAYMENT_STATE_EQUIP_PROMPT:
			GraphicsUtil.fillRect(g, 0, 0, 0, 320, 240);
			GraphicsUtil.drawText(g, "Mua thanh cong",
				160, 112 - Layout.offsetY - Layout.marginY,
				Graphics.HCENTER | Graphics.TOP, 16439945
			);
			GraphicsUtil.drawText(g, "Trang bi ngay?",
				160, 112 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16439945
			);
			GraphicsUtil.drawFooter(g);
			break;
		case PAYMENT_STATE_PURCHASE_SUCCEEDED:
			GraphicsUtil.fillRect(g, 0, 0, 0, 320, 240);
			GraphicsUtil.drawText(g, "Mua thanh cong!", 
				160, 112 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16439945
			);
			GraphicsUtil.drawText(g, "Nho luu game", 
				160, 137 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16711680
			);
			GraphicsUtil.drawText(g, "Quay lai", 
				2, 234 - Layout.marginY, Graphics.LEFT | Graphics.TOP, 65280
			);
			break;
		case PAYMENT_STATE_SENDING:
			GraphicsUtil.fillRect(g, 0, 0, 0, 320, 240);
			GraphicsUtil.drawText(g, "Dang gui", 
				160, 112 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16439945
			);
			break;
		case PAYMENT_STATE_SENDING_FAILED:
			GraphicsUtil.fillRect(g, 0, 0, 0, 320, 240);
			GraphicsUtil.drawText(g, "Gui that bai", 
				160, 112 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16439945
			);
			GraphicsUtil.drawText(g, "Gui lai?", 
				160, 137 - Layout.offsetY,
				Graphics.HCENTER | Graphics.TOP, 16711680
			);
			GraphicsUtil.drawFooter(g);
			break;
		}
	}
	/**
	 * An item counts as unlocked when its state is negative, the mark applyItem leaves after a
	 * one-time purchase.
	 */
	public static boolean isFirstItemUnlocked() {
		if(itemStates[ITEM_UNLOCK_REALM] < 0) return true;
		return false;
	}
	/**
	 * Grants the selected item after a successful purchase.
	 */
	public void applyItem() {
		switch(menuItems[cursor]) {
		case ITEM_UNLOCK_REALM:
			GameState.getPlayer();
			GameState.addCoins(20000);
			itemStates[menuItems[cursor]] = -100;
			break;
		case ITEM_DOUBLE_XP:
			itemStates[menuItems[cursor]] = -100;
			break;
		case ITEM_ADVANCED_USERS_PACK:
			itemStates[menuItems[cursor]] = 0;
			GameState.getPlayer();
			GameState.addCoins(40000);
			break;
		case ITEM_REVIVE:
			itemStates[menuItems[cursor]] = 0;
			GameState.setStage(3);
			GameState.world.reset();
			GameState.world.setAmount(99999);
			GameState.setCoins(GameState.coins);
			GameState.world.place(0, 0, 75);
			GameState.getPlayer().needsSave = false;
			break;
		case ITEM_MAGIC_CAT_STRENGTH:
			GameState.world.stats[0][4] += 750;
			GameState.world.stats[0][7] += 1380;
			GameState.world.stats[0][3] += 4920;
			GameState.world.setAmount(99999);
			itemStates[menuItems[cursor]] = -100;
			break;
		case ITEM_MAGIC_CAT_ENERGY:
			// The compound assignment updates the field first and then passes the new total to
			// setCoins.
			GameState.setCoins(GameState.coins += 2200);
			itemStates[menuItems[cursor]] = -100;
			break;
		}
		// Save now!
		Storage.getStorage().saveSlot(
			Storage.saveSlotIndex == 0 ? "2012_1" : "2012_2"
		);
		// Back to the previous menu.
		if(mode == MODE_STORE_MENU && menuItems[cursor] != ITEM_UNLOCK_REALM) setState(PAYMENT_STATE_MENU);
		else pendingReturn = true;
		
		// Storage is flushed after the save and state change, whichever branch ran.
		Storage.getStorage();
		Storage.flush();
	}
}
