/*
 * Starts the MIDlet only up to action 2 and calls engine code directly through the MIDlet's class
 * loader. It covers AnimatedSprite frame timing, TextRenderer.wrapRows, the canvas key-to-bit
 * table, and ImageLoader's overlap tests.
 */
package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the eng and tilemap parts: sprite timing, text rows, key bits and overlaps. */
public class EngineRulesTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.start("memory");
		assertTrue(phone.await(() -> phone.action() == 2, 20000));
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void spriteSequenceLoopsOrHoldsItsLastFrame() throws Exception {
		Object sprite = phone.type("eng.AnimatedSprite").getConstructor(String.class).newInstance("/gf.bin");
		// sequence 0 is two frames of 200 ms
		assertTrue((Boolean) phone.call(sprite, "update", 250L));
		// 250 ms into 200 ms frames puts the sprite on frame 1. Another 150 ms makes 400 ms, two
		// whole frames, so the sequence wraps back to frame 0.
		assertEquals(1, phone.getInt(sprite, "frameIndex"));
		phone.call(sprite, "update", 150L);
		assertEquals(0, phone.getInt(sprite, "frameIndex"));
		phone.call(sprite, "setSequence", 2);
		phone.set(sprite, "looping", false);
		// With looping off, four 300 ms steps run past the end of sequence 2. The sprite must stay
		// on its last frame, index 1, and set finished.
		for (int i = 0; i < 4; i++) {
			phone.call(sprite, "update", 300L);
		}
		assertEquals(1, phone.getInt(sprite, "frameIndex"));
		assertTrue((Boolean) phone.get(sprite, "finished"));
	}

	@Test
	public void textRowsBreakAtCodeZeroAndAtTheWidth() {
		short[] rows = (short[]) phone.call(phone.type("tilemap.TextRenderer"), "wrapRows",
				new short[] { 2, 2, 0, 2, 2, 2 }, 24);
		// Only the first seven values of the result are compared.
		assertArrayEquals(new short[] { 3, 0, 2, 3, 5, 5, 6 }, java.util.Arrays.copyOf(rows, 7));
	}

	@Test
	public void phoneKeysGiveTheBitsTheGameReads() {
		// Each pair is a raw key code and the bit keyToMask must return for it. The negative codes
		// are the ones Phone presses, and '5' and 'g' give the same bit.
		int[][] keys = { { -6, 524288 }, { -7, 1048576 }, { -5, 131072 }, { -1, 8192 }, { -2, 16384 },
				{ -3, 32768 }, { -4, 65536 }, { '9', 1024 }, { '1', 4 }, { '5', 64 }, { 'g', 64 } };
		for (int[] key : keys) {
			assertEquals(key[1], phone.call(phone.canvas, "keyToMask", key[0]));
		}
	}

	@Test
	public void rectanglesThatOnlyShareAnEdgeDoNotOverlap() {
		Class<?> loader = phone.type("eng.ImageLoader");
		// Boxes that only meet at coordinate 10 do not overlap, while a box starting at 9, 9
		// overlaps by one unit.
		assertFalse((Boolean) phone.call(loader, "rectsOverlap", new int[] { 0, 0, 10, 10 },
				new int[] { 10, 0, 10, 10 }));
		assertTrue((Boolean) phone.call(loader, "rectsOverlap", new int[] { 0, 0, 10, 10 },
				new int[] { 9, 9, 10, 10 }));
		// boxesOverlap, which takes plain numbers, also treats a shared edge at y 10 as no
		// overlap.
		assertFalse((Boolean) phone.call(loader, "boxesOverlap", 0, 0, 10, 10, 0, 10, 10, 10));
	}
}
