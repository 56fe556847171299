/*
 * Checks that each entry of the in-game menu leads to its own screen and that the battle can be
 * resumed afterwards. It starts from a battle with the tutorial skipped. Each of the first five
 * entries is opened with FIRE and checked against its action. Every screen except the first is
 * left with SOFT_RIGHT, and the cursor is walked back to entry 0 so the battle resumes at 274.
 * Finally entry 5's prompt is cancelled once and then confirmed, which ends at the main menu's
 * action 3.
 */
package play;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 6: the in-game menu's resume, options, shop, encyclopedia, about, and quit to the menu. */
public class BattleMenuTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void inGameMenuReachesEveryEntryAndComesBack() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toBattle();
		phone.skipTutorial();
		int[] screens = { 274, 522, 543, 544, 523 };
		for (int item = 0; item < screens.length; item++) {
			phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
			// Copies item into an effectively final local so that the lambdas can read it.
			int index = item;
			while (phone.getInt(battle, "menuIndex") != index) {
				int at = phone.getInt(battle, "menuIndex");
				// The wait compares against the index before the press, so each press only has to
				// move the cursor one step.
				phone.press(Phone.DOWN, () -> phone.getInt(battle, "menuIndex") != at);
			}
			int screen = screens[item];
			phone.press(Phone.FIRE, () -> phone.action() == screen);
			// Entry 0 answers 274 and goes straight back to the battle, so there is nothing to
			// leave.
			if (screen != 274) {
				phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
				// Moves up one entry at a time and waits for each exact index. From index 3 it
				// waits for 2, then 1, then 0, and FIRE on entry 0 resumes the battle before the
				// next item.
				for (int at = index; at > 0; at--) {
					int above = at - 1;
					phone.press(Phone.UP, () -> phone.getInt(battle, "menuIndex") == above);
				}
				phone.press(Phone.FIRE, () -> phone.action() == 274);
			}
		}
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
		// One UP from the top entry is expected to land on entry 5.
		phone.press(Phone.UP, () -> phone.getInt(battle, "menuIndex") == 5);
		phone.press(Phone.FIRE, () -> phone.action() == 524);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
		phone.press(Phone.FIRE, () -> phone.action() == 524);
		phone.press(Phone.FIRE, () -> phone.action() == 3);
		assertEquals(3, phone.action());
	}
}
