/*
 * Follows startup through actions 1, 13, 2 and 3, and checks that each answer to the sound prompt
 * sets the volume: SOFT_LEFT gives index 2, a tap at one point gives 0.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 1: splash, loading, the sound prompt, then the main menu. */
public class StartTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void startShowsSplashLoadingSoundPromptThenMenuWithSound() throws Exception {
		phone = Phone.start("memory");
		// Read at once, with no wait, so action 1 must already be current when start returns.
		assertEquals(1, phone.action());
		assertTrue(phone.await(() -> phone.action() == 13, 10000));
		assertTrue(phone.await(() -> phone.action() == 2, 10000));
		phone.press(Phone.SOFT_LEFT, () -> phone.action() == 3);
		assertEquals(2, phone.getInt("game.SoundPlayer", "volumeIndex"));
	}

	@Test
	public void tappingNoOnTheSoundPromptSetsVolumeZero() throws Exception {
		phone = Phone.start("memory");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
		// The tap at (510, 215) must move the action to 3 just as SOFT_LEFT does, yet it leaves
		// volumeIndex at 0 instead of 2.
		phone.tap(510, 215, () -> phone.action() == 3);
		assertEquals(0, phone.getInt("game.SoundPlayer", "volumeIndex"));
	}
}
