/*
 * Drives the shop from the title scene. Item 0 is bought with 15000 coins, which must leave it
 * unlocked, take 10000 and write the new state to the saved record. Pressing again on the bought
 * item gives message 80. Item 1 is refused with message 79 and changes nothing. A battle then
 * checks how much health a unit's hit takes from an enemy once the perk is owned.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

/** Job 8: buying unlocks the item, takes the price and saves; the messages; a perk in play. */
public class ShopTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * True only while the title scene shows a confirmation whose messageCode equals id, so each
	 * press can wait for one exact message.
	 */
	private boolean message(int id) {
		Object title = phone.get(phone.canvas, "titleScene");
		return (Boolean) phone.get(title, "confirming") && phone.getInt(title, "messageCode") == id;
	}

	@Test
	public void buyingDoubleDamageMakesShotsHurtTwice() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		Object title = phone.get(phone.canvas, "titleScene");
		phone.set("game.GameData", "coins", 15000);
		phone.menuCursor(3);
		phone.press(Phone.FIRE, () -> phone.action() == 25);
		phone.press(Phone.FIRE, () -> message(78));
		assertTrue(((boolean[]) phone.get("game.GameData", "unlocked"))[0]);
		assertEquals(5000, phone.getInt("game.GameData", "coins"));
		// The record starts with coins as an int, so the first readInt must already show the
		// lowered 5000.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(
				(byte[]) phone.call(phone.type("game.GameData"), "readRecord")));
		assertEquals(5000, saved.readInt());
		// Skips six more ints and two bytes, 26 bytes in all, to reach the flag that must be true
		// after the purchase.
		saved.skipBytes(6 * 4 + 2);
		assertTrue(saved.readBoolean());

		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(title, "confirming"));
		phone.press(Phone.FIRE, () -> message(80));
		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(title, "confirming"));
		phone.press(Phone.DOWN, () -> phone.getInt(title, "shopIndex") == 1);
		// With 5000 coins left, item 1 gets message 79 and stays locked, and the coin count does
		// not move.
		phone.press(Phone.FIRE, () -> message(79));
		assertFalse(((boolean[]) phone.get("game.GameData", "unlocked"))[1]);
		assertEquals(5000, phone.getInt("game.GameData", "coins"));
		phone.press(Phone.FIRE, () -> !(Boolean) phone.get(title, "confirming"));
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);

		Object battle = phone.toBattle();
		phone.skipTutorial();
		phone.call(battle, "placeUnit", 1, 0, (byte) 0);
		phone.call(battle, "spawnEnemy", (byte) 0, 1, 0);
		Object enemy = ((Object[][]) phone.get(battle, "units"))[1][0];
		// The first health value seen below 6 must be exactly 4, so a single step must lower it by
		// two.
		assertTrue(phone.await(() -> phone.getInt(enemy, "health") < 6, 5000));
		assertEquals(4, phone.getInt(enemy, "health"));
	}
}
