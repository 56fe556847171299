/*
 * Checks that GameData's save and load carry every field through its record store. The first test
 * writes distinct values into the static fields, saves, wipes them and loads, expecting each value
 * back. The second test swaps in an eight-byte record and checks that load fills only the fields
 * those bytes cover. Before each test a fresh phone starts on a memory store and waits for action
 * 2 before the game's static state is touched.
 */
package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of GameData's record: every field comes back, and a short record keeps the defaults. */
public class SaveRulesTest {
	private Phone phone;
	private Class<?> data;

	@Before
	public void start() throws Exception {
		phone = Phone.start("memory");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
		data = phone.type("game.GameData");
	}

	@After
	public void stop() {
		phone.stop();
	}

	/**
	 * Field i gets the value 100 + i, so a field loaded into the wrong slot shows up as a wrong
	 * number; heroCount, for example, must come back as 102.
	 */
	private static final String[] FIELDS = { "coins", "campaignStage", "heroCount", "campaignClears", "endlessStage", "bestEndlessStage", "savedEnergy" };

	@Test
	public void everyFieldAndTheEndlessLayoutComeBack() {
		for (int i = 0; i < FIELDS.length; i++) {
			phone.set("game.GameData", FIELDS[i], 100 + i);
		}
		// Only index 4 is unlocked before the save, so after the array is reset to six falses, the
		// load must bring back exactly that one true.
		phone.call(data, "setUnlocked", 4);
		byte[][] layout = { { 0, 2, 3, 5, 0 }, { 5, 1, 7, 99, 0 } };
		phone.set("game.GameData", "savedHeroes", layout);
		phone.call(data, "save");
		for (String field : FIELDS) {
			phone.set("game.GameData", field, 0);
		}
		// Zeroing the fields and nulling the layout means every value checked after load can only
		// have come from the record.
		phone.set("game.GameData", "unlocked", new boolean[6]);
		phone.set("game.GameData", "savedHeroes", null);
		phone.call(data, "load");
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(100 + i, phone.getInt("game.GameData", FIELDS[i]));
		}
		assertArrayEquals(new boolean[] { false, false, false, false, true, false },
				(boolean[]) phone.get("game.GameData", "unlocked"));
		assertArrayEquals(layout, (byte[][]) phone.get("game.GameData", "savedHeroes"));
	}

	@Test
	public void shortRecordLoadsWhatItHoldsAndKeepsTheRest() throws Exception {
		phone.call(data, "save");
		// Opened with createIfNecessary false, so this succeeds only because the save above left
		// the store in place.
		RecordStore store = RecordStore.openRecordStore("/df_opyer", false);
		// Record 1 becomes two big-endian ints, 0,0,0,7 and 0,0,0,3, which load must read as coins
		// 7 and campaignStage 3.
		store.setRecord(1, new byte[] { 0, 0, 0, 7, 0, 0, 0, 3 }, 0, 8);
		store.closeRecordStore();
		// Set after the save and before the load; staying 5 shows that load leaves fields past the
		// record's end alone.
		phone.set("game.GameData", "heroCount", 5);
		phone.call(data, "load");
		assertEquals(7, phone.getInt("game.GameData", "coins"));
		assertEquals(3, phone.getInt("game.GameData", "campaignStage"));
		assertEquals(5, phone.getInt("game.GameData", "heroCount"));
	}
}
