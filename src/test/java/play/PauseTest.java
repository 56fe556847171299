/*
 * Waits until the battle's progress starts, then calls hideNotify and showNotify on the canvas
 * directly. Hiding sets paused and showing sets pendingStart. Progress must not change during half
 * a second after a render. FIRE clears pendingStart, after which progress must rise again at
 * action 274.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 14: hiding pauses the game behind the pause screen until a key is pressed. */
public class PauseTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void hidingPausesUntilAKeyAfterShowing() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toBattle();
		phone.skipTutorial();
		assertTrue(phone.await(() -> phone.getInt(battle, "progress") > 0, 2000));
		phone.hide();
		assertTrue((Boolean) phone.get(phone.canvas, "paused"));
		int progress = phone.getInt(battle, "progress");
		phone.show();
		assertTrue((Boolean) phone.get(phone.canvas, "pendingStart"));
		phone.render();
		Thread.sleep(500);
		// Progress must be the value read while hidden, so the battle did not advance while
		// waiting for a key.
		assertEquals(progress, phone.getInt(battle, "progress"));
		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(phone.canvas, "pendingStart"));
		assertTrue(phone.await(() -> phone.getInt(battle, "progress") > progress, 2000));
		assertEquals(274, phone.action());
	}
}
