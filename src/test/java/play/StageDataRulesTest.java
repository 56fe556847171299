/*
 * Checks the wave schedules that StageData builds. Every campaign schedule for stages 0 to 39 must
 * be non-empty and sorted by time, use lanes 0 to 3, and name only enemy types from enemyTable.
 * Endless schedules must have 10 plus 5 per stage entries, all within a time bound. A group whose
 * count cannot split evenly must make the build throw.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of StageData's wave schedules, which every battle spawns from. */
public class StageDataRulesTest {
	private Phone phone;
	private Class<?> stageData;

	@Before
	public void start() throws Exception {
		phone = Phone.start("memory");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
		stageData = phone.type("game.StageData");
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void campaignSchedulesAreSortedAndSpawnKnownEnemiesInTheFourLanes() {
		short[][] enemies = (short[][]) phone.get("game.EnemyTypes", "enemyTable");
		// Column 0 is compared in order, column 2 must lie in 0..3, and column 1 must equal the
		// first value of some enemyTable row.
		for (int stage = 0; stage < 40; stage++) {
			short[][] waves = (short[][]) phone.call(stageData, "buildStageWaves", stage);
			assertTrue(waves.length > 0);
			for (int i = 0; i < waves.length; i++) {
				assertTrue(i == 0 || waves[i - 1][0] <= waves[i][0]);
				assertTrue(waves[i][2] >= 0 && waves[i][2] <= 3);
				boolean known = false;
				for (short[] enemy : enemies) {
					known |= enemy[0] == waves[i][1];
				}
				assertTrue("stage " + stage + " type " + waves[i][1], known);
			}
		}
	}

	@Test
	public void endlessSchedulesGrowByFiveAndStartWithTheFirstEnemy() {
		for (int stage = 0; stage < 12; stage++) {
			short[][] waves = (short[][]) phone.call(stageData, "buildEndlessWaves", stage);
			// Stage 3, for example, must give 25 entries. Times stay under 300 for stages 0 to 9
			// and under 600 for stages 10 and 11, and stage 0 uses only type 0.
			assertEquals(10 + 5 * stage, waves.length);
			for (int i = 0; i < waves.length; i++) {
				assertTrue(i == 0 || waves[i - 1][0] <= waves[i][0]);
				assertTrue(waves[i][0] < 300 * (stage / 10 + 1));
				assertTrue(stage > 0 || waves[i][1] == 0);
			}
		}
	}

	@Test
	public void groupThatDoesNotSplitEvenlyIsRefused() {
		short[] wave = ((short[][][]) phone.get("game.StageData", "stageWaves"))[2][1];
		// Writes 7 into slot 5 of stage 2's second group; the build must then refuse it with a
		// message starting "groupCount:30".
		wave[5] = 7;
		try {
			phone.call(stageData, "buildStageWaves", 2);
			fail();
		} catch (RuntimeException e) {
			// The message sits two causes below the exception that phone.call throws.
			assertTrue(e.getCause().getCause().getMessage().startsWith("groupCount:30"));
		}
	}
}
