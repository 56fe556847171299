/*
 * Opens the encyclopedia from menu entry 4. It walks the heroes list (9 entries) and then the
 * enemies list (13 entries) with DOWN. Each entry is rendered, so any drawing exception fails the
 * test.
 */
package play;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 9: the heroes and enemies lists move through and draw every entry. */
public class EncyclopediaTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Both lists are tracked by the title scene's enemyIndex. Each step asserts the index before
	 * rendering, and DOWN is skipped after the last entry.
	 */
	private void browse(Object title, int entries) {
		for (int index = 0; index < entries; index++) {
			assertEquals(index, phone.getInt(title, "enemyIndex"));
			phone.render();
			int next = index + 1;
			if (next < entries) {
				phone.press(Phone.DOWN, () -> phone.getInt(title, "enemyIndex") == next);
			}
		}
	}

	@Test
	public void heroesAndEnemiesListsShowEveryEntry() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object title = phone.get(phone.canvas, "titleScene");
		phone.menuCursor(4);
		phone.press(Phone.FIRE, () -> phone.action() == 24);
		phone.press(Phone.FIRE, () -> phone.action() == 28);
		browse(title, 9);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 24);
		phone.press(Phone.DOWN, () -> phone.getInt(title, "subChoice") == 1);
		phone.press(Phone.FIRE, () -> phone.action() == 29);
		browse(title, 13);
		// From the last enemy, index 12, one UP must bring the index to 11.
		phone.press(Phone.UP, () -> phone.getInt(title, "enemyIndex") == 11);
	}
}
