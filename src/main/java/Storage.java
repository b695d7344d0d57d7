import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's saves: one RecordStore a save slot.
 */
public final class Storage {
	/** The save slot in use, 0 or 1. */
	public static int saveSlotIndex = 0;
	private static Storage instance;
	private static RecordStore store;

	private Storage() {}

	public static Storage getStorage() {
		if(instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	/** Writes what purchases change, the items' states and the coins, as the store's first record. */
	public void saveSlot(String name) {
		// Any failure, in opening the store or in writing, is printed and the save is skipped. The
		// game goes on.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// Record layout: ITEM_TOTALS state bytes, then the coins as a 4-byte big-endian int.
			// The tests read it back in that order.
			dos.write(PaymentMenu.itemStates);
			dos.writeInt(GameState.coins);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(name, true);
			// The first save adds record 1, and later saves overwrite record 1, so the store holds
			// a single record.
			if(store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void flush() {
		try {
			if(store != null) store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Set to null even when closing failed, so a later flush does not try to close it again.
		store = null;
	}
}
