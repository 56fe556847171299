/*
 * Places one hero of each kind in a fresh battle and spawns a type-0 enemy in rows 0, 1 and 3. Two
 * of those enemies are moved up close to the heroes. The test then waits for each kind's effect:
 * damage, a blast, energy and blocking.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 4: a shooter hurts enemies, the producer adds energy, the mine blows up, the wall holds. */
public class HeroKindsTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void eachKindOfHeroDoesItsWork() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toBattle();
		phone.skipTutorial();
		Object[][] tiles = (Object[][]) phone.get(battle, "tiles");
		Object[][] units = (Object[][]) phone.get(battle, "units");
		phone.call(battle, "placeUnit", 0, 0, (byte) 0); // shooter
		phone.call(battle, "placeUnit", 1, 0, (byte) 1); // producer
		phone.call(battle, "placeUnit", 1, 4, (byte) 5); // wall
		phone.call(battle, "placeUnit", 3, 5, (byte) 3); // mine
		Object wall = phone.get(tiles[1][4], "target");
		Object mine = phone.get(tiles[3][5], "target");
		int energy = phone.getInt(battle, "energy");
		phone.call(battle, "spawnEnemy", (byte) 0, 0, 0);
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		phone.call(battle, "spawnEnemy", (byte) 0, 3, 0);
		Object shot = units[0][0], held = units[1][0], mined = units[3][0];
		// Moves the enemies in rows 1 and 3 ahead, close to the wall and the mine, so they do not
		// have to walk the whole lane.
		phone.set(held, "posX", 260);
		phone.set(mined, "posX", 310);

		// Health below 6 shows that the shooter's bullets have hit the row-0 enemy.
		assertTrue(phone.await(() -> phone.getInt(shot, "health") < 6, 5000));
		assertTrue(phone.await(() -> (Boolean) phone.get(mined, "dead"), 5000));
		assertTrue((Boolean) phone.get(mine, "dead"));
		// The dead mine must be cleared from its tile within a second.
		assertTrue(phone.await(() -> phone.get(tiles[3][5], "target") == null, 1000));
		// The producer must add exactly 50 energy within 8 s.
		assertTrue(phone.await(() -> phone.getInt(battle, "energy") == energy + 50, 8000));
		assertTrue(phone.getInt(wall, "hp") < 99);
		// The wall has lost hp, but the enemy it holds never got past x 225. The wall still fills
		// its own tile, and column 3 in front of it is empty.
		assertTrue(phone.getInt(held, "posX") > 225);
		assertEquals(wall, phone.get(tiles[1][4], "target"));
		assertNull(phone.get(tiles[1][3], "target"));
	}
}
