package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Job 3: card choice, cursor, the energy cost, the card recharging, the banners for too little
 * energy and a card still charging, and the replace prompt on an occupied cell.
 */
public class PlacingTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void placesHeroesWithCardsCursorAndEnergy() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object battle = phone.toSecondStage();
		assertEquals(700, phone.getInt(battle, "points"));

		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedHero") == 1);
		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedHero") == 0);
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.press(Phone.RIGHT, () -> phone.getInt(battle, "selectedCol") == 1);
		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedRow") == 3);
		phone.press(Phone.UP, () -> phone.getInt(battle, "selectedRow") == 2);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		Object[] row = ((Object[][]) phone.get(battle, "tiles"))[2];
		Object placed = phone.get(row[1], "target");
		assertEquals(0, phone.getInt(placed, "heroType"));
		assertEquals(600, phone.getInt(battle, "points"));
		Object card = ((Object[]) phone.get(battle, "heroes"))[0];
		assertTrue((Boolean) phone.call(card, "isCharging"));

		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "showBanner"));
		assertEquals(95, phone.getInt(battle, "bannerId"));
		assertEquals(274, phone.action());

		assertTrue(phone.await(() -> !(Boolean) phone.call(card, "isCharging"), 10000));
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "menuOpen"));
		assertEquals(600, phone.getInt(battle, "points"));
		phone.press(Phone.SOFT_LEFT, () -> phone.action() == 274);
		assertFalse((Boolean) phone.get(battle, "menuOpen"));
		assertNotSame(placed, phone.get(row[1], "target"));
		assertEquals(500, phone.getInt(battle, "points"));

		phone.set(battle, "points", 20);
		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedHero") == 1);
		phone.press(Phone.FIRE, () -> phone.getInt(battle, "bannerId") == 94);
		assertEquals(274, phone.action());
	}
}
