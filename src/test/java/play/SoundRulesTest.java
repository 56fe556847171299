package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Rules of SoundPlayer's requests: taken once even when they fail, none at volume 0. */
public class SoundRulesTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/** Whether every playback thread waits for a request. */
	private boolean playersWait() {
		// Any thread with a SoundPlayer.run frame must be WAITING. With no such thread, the result
		// is also true.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals("game.SoundPlayer") && frame.getMethodName().equals("run")
						&& thread.getKey().getState() != Thread.State.WAITING) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void requestThatCannotPlayIsTakenOnce() throws Exception {
		// sound on requests the music; with no audio line here it fails, and the thread then
		// waits for the next request instead of retrying this one
		phone = Phone.toMenu(Phone.SOFT_LEFT);
		Object music = phone.get("game.SoundPlayer", "music");
		// requestedIndex -1 shows the failed request was taken.
		assertTrue(phone.await(() -> phone.getInt(music, "requestedIndex") == -1 && playersWait(), 5000));
		// A second look after 300 ms shows the thread did not wake up to retry.
		Thread.sleep(300);
		assertTrue(playersWait());
	}

	@Test
	public void volumeZeroQueuesNothing() throws Exception {
		// Answering the prompt with SOFT_RIGHT leaves the volume at 0.
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object music = phone.get("game.SoundPlayer", "music");
		// Holding the lock keeps the player thread from taking a request before it is read, so -1
		// means nothing was queued. Java locks are reentrant, so play may take the same lock
		// inside.
		synchronized (phone.get(music, "lock")) {
			phone.call(music, "play", 0, -1);
			assertEquals(-1, phone.getInt(music, "requestedIndex"));
		}
	}
}
