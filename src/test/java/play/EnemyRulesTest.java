/*
 * Checks how each kind of enemy behaves when it meets a hero. Every test opens a battle with the
 * tutorial skipped and keeps references to its tiles and units grids. Walls are placed with
 * placeUnit and enemies are spawned and moved by setting posX, then the test waits on their state.
 * The cases are the bomber's blast radius, the dodger's unhittable sequence, the summoner's single
 * summon, the ghost walking past a wall, and which enemies may cross the left edge.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the enemies' behaviour kinds when they meet a hero, and of the left edge. */
public class EnemyRulesTest {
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
	 * Places hero type 5, the wall in HeroKindsTest, and returns the unit its tile now targets.
	 */
	private Object wallAt(int row, int col) {
		phone.call(battle, "placeUnit", row, col, (byte) 5);
		return phone.get(tiles[row][col], "target");
	}

	/** An enemy of the type in the row, standing at x. */
	private Object enemy(int type, int row, int x) {
		phone.call(battle, "spawnEnemy", (byte) type, row, 0);
		// Takes the highest occupied slot, scanning down from 39, as the enemy that was just
		// spawned.
		for (int i = 39; i >= 0; i--) {
			if (units[row][i] != null) {
				phone.set(units[row][i], "posX", x);
				return units[row][i];
			}
		}
		// An empty row means the spawn placed nothing.
		throw new AssertionError();
	}

	private int sequence(Object enemy) {
		return phone.getInt(phone.get(enemy, "sprite"), "sequence");
	}

	@Test
	public void bomberExplodesOnTheHeroesAroundIt() throws Exception {
		// The first wall is in the bomber's row, the neighbour is one row up and one column right,
		// and the far wall is two rows down. Only the first two are expected to die.
		Object wall = wallAt(1, 2);
		Object neighbour = wallAt(0, 3);
		Object far = wallAt(3, 2);
		enemy(5, 1, 175);
		assertTrue(phone.await(() -> (Boolean) phone.get(wall, "dead"), 5000));
		assertTrue((Boolean) phone.get(neighbour, "dead"));
		assertFalse((Boolean) phone.get(far, "dead"));
	}

	@Test
	public void dodgerCannotBeHitWhileDodging() throws Exception {
		wallAt(2, 3);
		Object dodger = enemy(6, 2, 200);
		// Sprite sequence 1 is the dodge. canBeHit is false while the sprite plays it and true
		// again once the sprite leaves it.
		assertTrue(phone.await(() -> sequence(dodger) == 1, 3000));
		assertFalse((Boolean) phone.call(dodger, "canBeHit"));
		assertTrue(phone.await(() -> sequence(dodger) != 1, 3000));
		assertTrue((Boolean) phone.call(dodger, "canBeHit"));
	}

	@Test
	public void summonerCallsImpsAroundItOnce() throws Exception {
		wallAt(1, 3);
		enemy(8, 1, 220);
		assertTrue(phone.await(() -> phone.getInt(battle, "unitCount") == 5, 3000));
		// The extra 3 s wait shows that no more type-9 units appear after the first four, so the
		// summon happens once.
		Thread.sleep(3000);
		int imps = 0;
		for (Object[] row : units) {
			for (Object unit : row) {
				imps += unit != null && phone.getInt(unit, "type") == 9 ? 1 : 0;
			}
		}
		assertEquals(4, imps);
	}

	@Test
	public void ghostWalksPastHeroes() throws Exception {
		Object wall = wallAt(1, 3);
		Object ghost = enemy(7, 1, 200);
		// The ghost starts at 200 and must pass below 140 while the wall in its row keeps its full
		// 99 hp.
		assertTrue(phone.await(() -> phone.getInt(ghost, "posX") < 140, 8000));
		assertEquals(99, phone.getInt(wall, "hp"));
	}

	@Test
	public void onlyTheBossesSmallTroopsMayPassTheLeftEdge() throws Exception {
		// Type 13 at x -30 is removed from slot 0 and the battle stays at 274. A type-0 enemy at
		// -24 ends the stage with 277.
		enemy(13, 0, -30);
		assertTrue(phone.await(() -> units[0][0] == null, 5000));
		assertEquals(274, phone.action());
		enemy(0, 0, -24);
		assertTrue(phone.await(() -> phone.action() == 277, 5000));
	}
}
