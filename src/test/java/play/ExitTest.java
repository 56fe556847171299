/*
 * Opens the exit prompt from menu entry 7 and backs out of it once with SOFT_RIGHT. It then
 * reopens the prompt and confirms with FIRE. After that, MicroEmulator's current MIDlet must no
 * longer be the test's, the canvas's running flag must be false, and the action stays 7.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: the exit prompt, and confirming it ends the MIDlet. */
public class ExitTest {
	private Phone phone;

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void exitPromptEndsTheMidletWhenConfirmed() throws Exception {
		phone = Phone.toMenu(Phone.SOFT_RIGHT);
		phone.menuCursor(7);
		phone.press(Phone.FIRE, () -> phone.action() == 7);
		phone.press(Phone.SOFT_RIGHT, () -> phone.action() == 3);
		phone.press(Phone.FIRE, () -> phone.action() == 7);
		phone.press(Phone.FIRE, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals(false, phone.get(phone.canvas, "running"));
		assertTrue(phone.action() == 7);
	}
}
