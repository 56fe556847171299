/*
 * Checks rules of Hero.update using placeUnit, spawnEnemy and posX set by reflection, each in a
 * battle with the tutorial skipped. A shooter fires only at an enemy ahead of it in its own row. A
 * mine waits until an enemy reaches its cell. A hero that fills two cells frees both tiles when it
 * dies.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of Hero.update: when a shooter fires, when a mine goes off, and a dead hero's tiles. */
public class HeroRulesTest {
	private Phone phone;
	private Object battle;
	private Object[][] tiles;
	private Object[][] units;

	@Before
	public void startBattle() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		battle = phone.toBattle();
		phone.skipTutorial();
		tiles = (Object[][]) phone.get(battle, "tiles");
		units = (Object[][]) phone.get(battle, "units");
	}

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Counts the non-null projectiles in one row's slots.
	 */
	private int bullets(int row) {
		int count = 0;
		for (Object bullet : ((Object[][]) phone.get(battle, "projectiles"))[row]) {
			count += bullet != null ? 1 : 0;
		}
		return count;
	}

	@Test
	public void shooterFiresOnlyAtAnEnemyAheadInItsLane() throws Exception {
		phone.call(battle, "placeUnit", 0, 5, (byte) 0);
		phone.call(battle, "spawnEnemy", (byte) 0, 0, 0);
		phone.set(units[0][0], "posX", 200);
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		// The row-0 enemy at x 200 is not ahead of the shooter at column 5, and the other enemy is
		// in row 1. So no bullet may appear in row 0 during 1.5 s.
		Thread.sleep(1500);
		assertEquals(0, bullets(0));
		// Moving the enemy to x 400 puts it ahead of the shooter, so a bullet must appear within 2
		// s.
		phone.set(units[0][0], "posX", 400);
		assertTrue(phone.await(() -> bullets(0) > 0, 2000));
	}

	@Test
	public void mineWaitsUntilAnEnemyStandsOnItsCell() throws Exception {
		phone.call(battle, "placeUnit", 3, 5, (byte) 3);
		Object mine = phone.get(tiles[3][5], "target");
		phone.call(battle, "spawnEnemy", (byte) 2, 3, 0);
		Object enemy = units[3][0];
		phone.set(enemy, "posX", 330);
		// By x 305 the enemy has walked from 330 but is not yet on the mine's cell. The mine must
		// still be alive then, and must go off within 2 more seconds.
		assertTrue(phone.await(() -> phone.getInt(enemy, "posX") <= 305, 5000));
		assertFalse((Boolean) phone.get(mine, "dead"));
		assertTrue(phone.await(() -> (Boolean) phone.get(mine, "dead"), 2000));
		// A health of -17 is what a single 50-point blast leaves on 33, with no other damage
		// taken.
		assertEquals(33 - 50, phone.getInt(enemy, "health"));
	}

	@Test
	public void deadTwoCellHeroLeavesBothTiles() throws Exception {
		// Hero type 4 takes columns 3 and 4 of row 2, and both tiles point to the same hero.
		phone.call(battle, "placeUnit", 2, 3, (byte) 4);
		Object hero = phone.get(tiles[2][3], "target");
		assertEquals(hero, phone.get(tiles[2][4], "target"));
		// 1000 damage kills the hero, and both of its tiles must be empty within a second.
		phone.call(hero, "takeDamage", 1000);
		assertTrue(phone.await(() -> phone.get(tiles[2][3], "target") == null, 1000));
		assertNull(phone.get(tiles[2][4], "target"));
	}
}
