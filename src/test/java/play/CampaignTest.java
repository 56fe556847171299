package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;

/**
 * Job 2: a new game's story, the stage intro, a battle that a placed shooter wins, the new hero
 * granted and saved, the next stage, and then Start asking new game or continue.
 */
public class CampaignTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void newGameWinsTheFirstStageAndGoesOn() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		// Start goes straight to the story, screen 270, because nothing is saved yet.
		phone.press(Phone.FIRE, () -> phone.action() == 270);
		phone.toBattle();
		Object battle = phone.battle();
		phone.skipTutorial();
		// the first card, a shooter, on the cursor's cell: lane 2, where this stage's enemies walk
		phone.press(Phone.FIRE, () -> phone.action() == 275);
		phone.skipTutorial();
		phone.press(Phone.FIRE, () -> phone.action() == 274);
		phone.skipTutorial();
		Object tile = ((Object[][]) phone.get(battle, "tiles"))[2][0];
		assertEquals(0, phone.getInt(phone.get(tile, "target"), "heroType"));

		// A one-element array lets the lambda count; it only has to see a dead enemy once.
		int[] kills = new int[1];
		assertTrue(phone.await(() -> {
			for (Object enemy : ((Object[][]) phone.get(battle, "units"))[2]) {
				if (enemy != null && (Boolean) phone.get(enemy, "dead")) {
					kills[0]++;
				}
			}
			return phone.action() == 276;
		}, 60000));
		assertTrue(kills[0] > 0);
		// the screen id changes just before the won screen's entry grants the hero and saves
		Class<?> data = phone.type("game.GameData");
		assertTrue(phone.await(() -> phone.call(data, "readRecord") != null, 2000));
		assertEquals(2, phone.getInt("game.GameData", "heroCount"));
		assertEquals(1, phone.getInt("game.GameData", "campaignStage"));
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(
				(byte[]) phone.call(data, "readRecord")));
		// The record's first int is not checked; then come campaignStage 1 and heroCount 2, in
		// that order.
		saved.readInt();
		assertEquals(1, saved.readInt());
		assertEquals(2, saved.readInt());

		phone.press(Phone.FIRE, () -> phone.action() == 282);
		// the intro scrolls right to the waiting enemies, then back before the battle starts
		assertTrue(phone.await(() -> phone.getInt(battle, "scrollX") == 240, 20000));
		// Draws one frame while the view is scrolled to 240.
		phone.render();
		assertTrue(phone.await(() -> phone.action() == 274, 30000));
		// The next battle starts with both heroes the save holds.
		assertEquals(2, phone.getInt(battle, "heroCount"));

		// back to the main menu through the in-game menu: Start now asks new game or continue
		phone.skipTutorial();
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 265);
		phone.press(Phone.UP, () -> phone.getInt(battle, "menuIndex") == 5);
		phone.press(Phone.FIRE, () -> phone.action() == 524);
		phone.press(Phone.FIRE, () -> phone.action() == 3);
		phone.press(Phone.FIRE, () -> phone.action() == 22);
	}
}
