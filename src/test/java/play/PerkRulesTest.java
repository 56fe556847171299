package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** What the shop's extra life, wide shot, magnet and rapid fire change in a battle. */
public class PerkRulesTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void perksHalveDamageIntervalAndCostAndSkipTheRecharge() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		// Perks 1, 2, 4 and 5 are unlocked. Perks 0 and 3 stay locked.
		for (int perk : new int[] { 1, 2, 4, 5 }) {
			phone.call(phone.type("game.GameData"), "setUnlocked", perk);
		}
		Object battle = phone.toBattle();
		phone.skipTutorial();
		// The first card is placed here, so its cost and recharge can be checked below.
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		// Every state change may bring its own tutorial text, so it is skipped again each time.
		phone.skipTutorial();
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		phone.skipTutorial();
		Object[][] tiles = (Object[][]) phone.get(battle, "tiles");
		Object card = ((Object[]) phone.get(battle, "heroes"))[0];
		// magnet: half the cost; rapid fire: the card is ready at once
		assertEquals(650, phone.getInt(battle, "energy"));
		assertTrue(phone.await(() -> !(Boolean) phone.call(card, "isCharging"), 1000));
		// wide shot: the gunner's 700 ms between shots halved
		assertEquals(350, phone.getInt(phone.get(tiles[2][0], "target"), "actionInterval"));

		// extra life: an enemy's hit takes 1, not 2
		phone.call(battle, "placeUnit", 1, 3, (byte) 5);
		Object wall = phone.get(tiles[1][3], "target");
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		phone.set(((Object[][]) phone.get(battle, "units"))[1][0], "posX", 200);
		assertTrue(phone.await(() -> phone.getInt(wall, "hp") < 99, 5000));
		assertEquals(98, phone.getInt(wall, "hp"));
	}
}
