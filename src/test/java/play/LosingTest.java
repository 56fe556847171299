/*
 * Loses a stage by spawning an enemy and setting its posX to -24, beyond the left edge. This
 * brings the loss action 277, and FIRE there leads to action 30. From 30, FIRE retries the same
 * campaign stage and SOFT_RIGHT returns to the main menu.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 5: an enemy past the left edge ends the stage; retry plays it again, back goes to the menu. */
public class LosingTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	private void loseTheStage(Object battle) {
		phone.skipTutorial();
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		phone.set(((Object[][]) phone.get(battle, "units"))[1][0], "posX", -24);
		// The loss must come within 5 s of moving the enemy.
		assertTrue(phone.await(() -> phone.action() == 277, 5000));
		phone.press(Phone.FIRE, () -> phone.action() == 30);
	}

	@Test
	public void lostStageOffersRetryAndBack() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toBattle();
		loseTheStage(battle);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		assertEquals(0, phone.getInt("game.GameData", "campaignStage"));
		// The retried battle is still stage 0 and begins with 700 energy.
		assertEquals(700, phone.getInt(battle, "energy"));
		loseTheStage(battle);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);
	}
}
