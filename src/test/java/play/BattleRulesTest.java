/*
 * Checks two BattleScreen rules by driving its fields through reflection. A stage with no waves
 * left and full progress is still not won while one enemy lives. A cheat-mode run of the third
 * stage caps energy at 9999, and winning it pays coins without adding a hero.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Rules of BattleScreen: when a stage is won, what it rewards, and the energy cap. */
public class BattleRulesTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void stageIsWonOnlyOnceNoEnemyIsLeft() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toBattle();
		phone.skipTutorial();
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		// Puts nextWaveIndex past the last wave and progress at its maximum, so the row-1 enemy is
		// the only thing left that keeps the battle at 274.
		phone.set(battle, "nextWaveIndex", ((Object[]) phone.get(battle, "waveData")).length);
		phone.set(battle, "progress", phone.getInt(battle, "maxProgress"));
		Thread.sleep(500);
		assertEquals(274, phone.action());
		// A 100-point hit is expected to kill that enemy, and the won action 276 must then follow
		// within 3 s.
		phone.call(((Object[][]) phone.get(battle, "units"))[1][0], "takeHit", 100, 0);
		assertTrue(phone.await(() -> phone.action() == 276, 3000));
	}

	@Test
	public void stageWithoutANewHeroPaysCoinsAndEnergyStopsAt9999() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		phone.toggleCheat();
		// the third stage brings no hero
		phone.set("game.GameData", "campaignStage", 2);
		phone.menuCursor(0);
		phone.press(Phone.FIRE, () -> phone.action() == 22);
		phone.press(Phone.FIRE, () -> phone.action() == 282);
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		Object battle = phone.battle();
		phone.skipTutorial();
		phone.set(battle, "energy", 9500);
		// Starting from 9500, the press must leave energy at exactly 9999, so the increase is cut
		// at the cap.
		phone.press('1', () -> phone.getInt(battle, "energy") == 9999);
		// the won screen's entry pays, then counts the stage
		phone.press('9', () -> phone.getInt("game.GameData", "campaignStage") == 3);
		assertEquals(276, phone.action());
		// After the win, coins must be 40 and heroCount must stay 1, because this stage grants no
		// hero.
		assertEquals(40, phone.getInt("game.GameData", "coins"));
		assertEquals(1, phone.getInt("game.GameData", "heroCount"));
	}
}
