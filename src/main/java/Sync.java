/**
 * Hand-over between the game loop and the pay form.
 */
public final class Sync {
	/** The game loop waits on it while the pay form is up. */
	public static final Object pending = new Object();

	private Sync() {}

	public static void sync(Object lock) {
		// notifyAll needs the lock's monitor. Taking it also orders the notify after the waiter's
		// check of paying.
		synchronized(lock) {
			lock.notifyAll();
		}
	}
}
