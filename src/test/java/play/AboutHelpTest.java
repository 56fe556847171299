package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 11: the about and help texts scroll; the key sequence on the about screen toggles cheats. */
public class AboutHelpTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/** Holds DOWN until the text has scrolled, then UP until it is back at the top. */
	private void scroll(Object title) {
		// Waits until the text has scrolled at least 20, so the UP hold after it has something to
		// undo.
		phone.hold(Phone.DOWN, () -> phone.getInt(title, "scrollY") >= 20);
		phone.hold(Phone.UP, () -> phone.getInt(title, "scrollY") == 0);
	}

	@Test
	public void aboutAndHelpScrollAndTheCheatToggles() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object title = phone.get(phone.canvas, "titleScene");
		phone.menuCursor(5);
		phone.press(Phone.FIRE, () -> phone.action() == 5);
		scroll(title);
		// Soft right leaves the text for the menu, screen 3, where the next cursor move starts.
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);
		phone.menuCursor(6);
		phone.press(Phone.FIRE, () -> phone.action() == 6);
		scroll(title);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);

		// Each call flips the flag, so a second call must return it to off.
		phone.toggleCheat();
		assertTrue((Boolean) phone.get("game.TitleScene", "cheatMode"));
		phone.toggleCheat();
		assertEquals(false, phone.get("game.TitleScene", "cheatMode"));
	}
}
