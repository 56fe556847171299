package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
		// While the campaign is not won, FIRE on endless only waits for release and stays on the
		// menu, screen 3.
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(title, "waitingRelease"));
		assertEquals(3, phone.action());
		// Releasing FIRE clears the wait, so later presses are read again.
		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(title, "waitingRelease"));

		// the campaign's last stage, won with the cheat key, then its closing story
		phone.toggleCheat();
		phone.set("game.GameData", "campaignStage", 39);
		phone.menuCursor(0);
		phone.press(Phone.FIRE, () -> phone.action() == 22);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		Object battle = phone.battle();
		phone.press('9', () -> phone.action() == 276);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "storyShown"));
		phone.press(Phone.FIRE, () -> phone.action() == 3);
		assertEquals(1, phone.getInt("game.GameData", "campaignClears"));

		phone.set("game.GameData", "heroCount", 9);
		phone.menuCursor(1);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		// Endless starts with 1000 energy, and the first card costs 100, leaving 900.
		assertEquals(1000, phone.getInt(battle, "energy"));
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		assertEquals(900, phone.getInt(battle, "energy"));
		// a rare hero, the eighth card, on cells 1 and 2
		phone.tap(26, 16 + 7 * 21, () -> phone.action() == 275);
		// With the cursor on column 1, the rare hero covers columns 1 and 2.
		phone.press(Phone.RIGHT, () -> phone.getInt(battle, "selectedCol") == 1);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		phone.press('9', () -> phone.action() == 276);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		assertEquals(1, phone.getInt("game.GameData", "endlessStage"));
		// The next stage keeps the energy left over: 900 less what the rare hero cost.
		assertEquals(600, phone.getInt(battle, "energy"));
		Object[] row = ((Object[][]) phone.get(battle, "tiles"))[2];
		assertNotNull(phone.get(row[0], "target"));
		Object rare = phone.get(row[1], "target");
		assertEquals(4, phone.getInt(rare, "heroType"));
		// Both cells point to the one hero object, and the second cell is marked dirty.
		assertSame(rare, phone.get(row[2], "target"));
		assertTrue((Boolean) phone.get(row[2], "dirty"));

		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		// At posX -24 the enemy is past the left edge, which loses the stage.
		phone.set(((Object[][]) phone.get(battle, "units"))[1][0], "posX", -24);
		// the game-over screen's entry records the best stage, then sets the stage back to 0
		assertTrue(phone.await(() -> phone.action() == 277 && phone.getInt("game.GameData", "endlessStage") == 0, 5000));
		assertEquals(1, phone.getInt("game.GameData", "bestEndlessStage"));
		assertTrue((Boolean) phone.get("game.BattleScreen", "newRecord"));
	}
}
