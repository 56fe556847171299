/*
 * Checks that progress survives a restart on a file record store kept in a fresh temporary home
 * directory. The first run clears a two-hero stage, returns to the menu, sets the coins and buys
 * the second shop item. The phone is then stopped and started again on the same directory. The new
 * run must load campaign stage 1, two heroes, the coins and the unlocked item.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Job 13: progress, coins and unlocked items survive a restart on the same record store. */
public class SavingTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void progressCoinsAndItemsSurviveARestart() throws Exception {
		// MicroEmulator keeps file record stores under user.home
		System.setProperty("user.home", Files.createTempDirectory("rms").toString());
		phone = Phone.start("file");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);
		Object battle = phone.toSecondStage(2);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
		phone.press(Phone.UP, () -> phone.getInt(battle, "menuIndex") == 5);
		phone.press(Phone.FIRE, () -> phone.action() == 524);
		phone.press(Phone.FIRE, () -> phone.action() == 3);
		// Set just before the purchase, because the purchase saves, as ShopTest checks; that save
		// is what writes 12345 to the file.
		phone.set("game.GameData", "coins", 12345);
		phone.menuCursor(3);
		phone.press(Phone.FIRE, () -> phone.action() == 25);
		phone.press(Phone.DOWN, () -> phone.getInt(phone.get(phone.canvas, "titleScene"), "shopIndex") == 1);
		// cheat mode takes no price
		phone.press(Phone.FIRE, () -> ((boolean[]) phone.get("game.GameData", "unlocked"))[1]);
		// Stopping here and starting a new phone with user.home unchanged makes the second run
		// read the same record store files.
		phone.stop();

		phone = Phone.start("file");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
		// Stage 1 and two heroes come from the toSecondStage(2) play in the first run.
		assertEquals(1, phone.getInt("game.GameData", "campaignStage"));
		assertEquals(2, phone.getInt("game.GameData", "heroCount"));
		assertEquals(12345, phone.getInt("game.GameData", "coins"));
		assertTrue(((boolean[]) phone.get("game.GameData", "unlocked"))[1]);
	}
}
