package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
		// all nine cards, the last two rare heroes that take two cells
		Object battle = phone.toSecondStage(9);
		// The second stage starts with 700 energy.
		assertEquals(700, phone.getInt(battle, "energy"));

		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedHero") == 1);
		phone.press(Phone.UP, () -> phone.getInt(battle, "selectedHero") == 0);
		// The cursor (275) starts at column 0, row 2, as the RIGHT to column 1 and the DOWN to row
		// 3 show.
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.press(Phone.RIGHT, () -> phone.getInt(battle, "selectedCol") == 1);
		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedRow") == 3);
		phone.press(Phone.UP, () -> phone.getInt(battle, "selectedRow") == 2);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		Object[] row = ((Object[][]) phone.get(battle, "tiles"))[2];
		Object placed = phone.get(row[1], "target");
		assertEquals(0, phone.getInt(placed, "heroType"));
		// Hero 0 costs 100: 700 - 100 = 600.
		assertEquals(600, phone.getInt(battle, "energy"));
		Object card = ((Object[]) phone.get(battle, "heroes"))[0];
		assertTrue((Boolean) phone.call(card, "isCharging"));

		// FIRE on a card still charging shows banner 95 and stays in the battle instead of opening
		// the cursor.
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "showBanner"));
		assertEquals(95, phone.getInt(battle, "bannerId"));
		assertEquals(274, phone.action());

		assertTrue(phone.await(() -> !(Boolean) phone.call(card, "isCharging"), 10000));
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		// FIRE on a taken cell opens the replace prompt. Energy is only taken once SOFT_LEFT
		// confirms it.
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "menuOpen"));
		assertEquals(600, phone.getInt(battle, "energy"));
		phone.press(Phone.SOFT_LEFT, () -> phone.action() == 274);
		assertFalse((Boolean) phone.get(battle, "menuOpen"));
		// Replacing creates a new hero object.
		assertNotSame(placed, phone.get(row[1], "target"));
		assertEquals(500, phone.getInt(battle, "energy"));

		// 20 energy is too little for card 1. Banner 94 shows, and the cursor stays closed.
		phone.set(battle, "energy", 20);
		phone.press(Phone.DOWN, () -> phone.getInt(battle, "selectedHero") == 1);
		phone.press(Phone.FIRE, () -> phone.getInt(battle, "bannerId") == 94);
		assertEquals(274, phone.action());

		// a rare hero left of a taken cell: the prompt, and the hero there makes way
		phone.set(battle, "energy", 5000);
		// Card rows are 21 px apart from y 16, so y = 16 + 7 * 21 = 163 taps card index 7.
		phone.tap(26, 16 + 7 * 21, () -> phone.action() == 275);
		// The cursor is still at column 1, so LEFT puts the rare hero on columns 0 and 1,
		// replacing the hero at column 1.
		phone.press(Phone.LEFT, () -> phone.getInt(battle, "selectedCol") == 0);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "menuOpen"));
		phone.press(Phone.SOFT_LEFT, () -> phone.action() == 274);
		Object rare = phone.get(row[0], "target");
		assertEquals(4, phone.getInt(rare, "heroType"));
		assertSame(rare, phone.get(row[1], "target"));

		// replacing another hero in its lane leaves the rare hero's second cell skipped
		phone.tap(26, 16 + 21, () -> phone.action() == 275);
		phone.press(Phone.RIGHT, () -> phone.getInt(battle, "selectedCol") == 3);
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		phone.tap(26, 16 + 2 * 21, () -> phone.action() == 275);
		phone.press(Phone.FIRE, () -> (Boolean) phone.get(battle, "menuOpen"));
		phone.press(Phone.SOFT_LEFT, () -> phone.action() == 274);
		assertEquals(2, phone.getInt(phone.get(row[3], "target"), "heroType"));
		// The rare hero's second cell must be left marked dirty by a replacement two columns
		// further on.
		assertTrue((Boolean) phone.get(row[1], "dirty"));
	}
}
