/*
 * Checks what Start does when progress is already saved. Both tests set stage 5 and 3 heroes,
 * press Start, and expect the choice to rest on entry 1. Choosing entry 0 opens a confirmation
 * (23) that SOFT_RIGHT cancels and FIRE accepts. Accepting goes through the story (270) to the
 * intro, with progress reset to stage 0 and one hero. Continuing goes straight to the intro and
 * the battle with stage 5 and all three heroes kept.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Rules of the main menu with saved progress: a new game resets it, continue keeps it. */
public class MenuRulesTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	private Object savedProgressAtTheNewOrContinueChoice() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		phone.set("game.GameData", "campaignStage", 5);
		phone.set("game.GameData", "heroCount", 3);
		phone.press(Phone.FIRE, () -> phone.action() == 22);
		Object title = phone.get(phone.canvas, "titleScene");
		assertEquals(1, phone.getInt(title, "choice"));
		return title;
	}

	@Test
	public void newGameAfterConfirmingStartsOverFromTheStory() throws Exception {
		Object title = savedProgressAtTheNewOrContinueChoice();
		phone.press(Phone.UP, () -> phone.getInt(title, "choice") == 0);
		phone.press(Phone.FIRE, () -> phone.action() == 23);
		// Cancelling must return to the choice at 22 before the second FIRE is tried.
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 22);
		phone.press(Phone.FIRE, () -> phone.action() == 23);
		phone.press(Phone.FIRE, () -> phone.action() == 270);
		assertTrue(phone.await(() -> phone.action() == 282, 30000));
		assertEquals(0, phone.getInt("game.GameData", "campaignStage"));
		assertEquals(1, phone.getInt("game.GameData", "heroCount"));
	}

	@Test
	public void continueGoesToTheSavedStage() throws Exception {
		savedProgressAtTheNewOrContinueChoice();
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		assertEquals(5, phone.getInt("game.GameData", "campaignStage"));
		// The battle takes its heroCount from the saved progress, 3.
		assertEquals(3, phone.getInt(phone.battle(), "heroCount"));
	}
}
