package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Job 7: endless mode is locked until the campaign is won; its stages carry the heroes and the
 * energy over, and a loss records the best stage.
 */
public class EndlessTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void endlessOpensAfterTheCampaignAndKeepsTheLayout() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object title = phone.get(phone.canvas, "titleScene");
		phone.menuCursor(1);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(title, "waitingRelease"));
		assertEquals(3, phone.action());
		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(title, "waitingRelease"));

		// the campaign's last stage, won with the cheat key, then its closing story
		phone.toggleCheat();
		phone.set("game.GameData", "coins", 39);
		phone.menuCursor(0);
		phone.press(Phone.FIRE, () -> phone.action() == 22);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 10000));
		Object battle = phone.battle();
		phone.press('9', () -> phone.action() == 276);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "storyShown"));
		phone.press(Phone.FIRE, () -> phone.action() == 3);
		assertEquals(1, phone.getInt("game.GameData", "kills"));

		phone.menuCursor(1);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 10000));
		assertEquals(1000, phone.getInt(battle, "points"));
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		assertEquals(900, phone.getInt(battle, "points"));
		phone.press('9', () -> phone.action() == 276);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 10000));
		assertEquals(1, phone.getInt("game.GameData", "stage"));
		assertEquals(900, phone.getInt(battle, "points"));
		assertNotNull(phone.get(((Object[][]) phone.get(battle, "tiles"))[2][0], "target"));

		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		phone.set(((Object[][]) phone.get(battle, "units"))[1][0], "posX", -24);
		// the game-over screen's entry records the best stage, then sets the stage back to 0
		assertTrue(phone.await(() -> phone.action() == 277 && phone.getInt("game.GameData", "stage") == 0, 5000));
		assertEquals(1, phone.getInt("game.GameData", "gems"));
		assertTrue((Boolean) phone.get("game.BattleScreen", "newRecord"));
	}
}
