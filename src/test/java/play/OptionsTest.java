package play;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 10: the volume steps up and down, and the music stops at 0. */
public class OptionsTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void volumeStepsAndMusicStopsAtZero() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		phone.menuCursor(2);
		phone.press(Phone.FIRE, () -> phone.action() == 4);
		// RIGHT raises volumeIndex one step at a time, from 1 to 4.
		for (int step = 1; step <= 4; step++) {
			int volume = step;
			phone.press(Phone.RIGHT, () -> phone.getInt("game.SoundPlayer", "volumeIndex") == volume);
		}
		// This fifth RIGHT has no condition. LEFT then landing on 3 shows the volume stayed at 4.
		phone.press(Phone.RIGHT);
		phone.press(Phone.LEFT, () -> phone.getInt("game.SoundPlayer", "volumeIndex") == 3);
		// there is no audio line here, so the looping music is marked as playing by hand
		Object music = phone.get("game.SoundPlayer", "music");
		phone.set(music, "currentIndex", 0);
		for (int step = 2; step >= 0; step--) {
			int volume = step;
			phone.press(Phone.LEFT, () -> phone.getInt("game.SoundPlayer", "volumeIndex") == volume);
		}
		// Reaching volume 0 sets the music's currentIndex to -1.
		assertEquals(-1, phone.getInt(music, "currentIndex"));
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);
	}
}
