package play;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.MainMIDlet from target/classes in MicroEmulator, presses its keys and taps its
 * screen as a player does, and reads what it holds through the MIDlet's own class loader.
 */
public final class Phone {
	/**
	 * Negative codes stand for the arrow, fire and soft keys. Digit keys go in as their
	 * characters, as in press('9').
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	public final MIDlet midlet;
	public final Object canvas;
	private final DisplayAccess display;

	private Phone(MIDlet midlet) throws Exception {
		this.midlet = midlet;
		// getField finds only public fields, so the MIDlet must expose canvas as public.
		canvas = midlet.getClass().getField("canvas").get(midlet);
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A new MIDlet on the emulator's in-memory record store, or on rms (memory or file). */
	public static Phone start(String rms) throws Exception {
		// The 640x360 screen matches the image that render draws into.
		Headless.main(new String[] { "--rms", rms, "--resizableDevice", "640", "360", "--appclasspath",
				"target/classes", "game.MainMIDlet" });
		return new Phone(MIDletBridge.getCurrentMIDlet());
	}

	/** Starts the game and answers the sound prompt with the given soft key, up to the menu. */
	public static Phone toMenu(int soundKey) throws Exception {
		Phone phone = start("memory");
		// State 2 is the sound prompt. The result is not checked here: if 2 never comes, the press
		// below fails and reports the state.
		phone.await(() -> phone.action() == 2, 20000);
		phone.press(soundKey, () -> phone.action() == 3);
		return phone;
	}

	/** Moves the main menu's cursor to the entry. */
	public void menuCursor(int entry) {
		Object title = get(canvas, "titleScene");
		// Moves one entry per press and waits for the cursor to change, so a press lost while the
		// menu is busy is repeated.
		while (getInt(title, "cursor") != entry) {
			int cursor = getInt(title, "cursor");
			press(cursor < entry ? DOWN : UP, () -> getInt(title, "cursor") != cursor);
		}
	}

	/** From the menu: the about screen's key sequence toggles cheat mode, then back to the menu. */
	public void toggleCheat() {
		Object title = get(canvas, "titleScene");
		menuCursor(5);
		press(FIRE, () -> action() == 5);
		// cheatMode is static on TitleScene. The toggle is detected by comparing it with the value
		// before.
		boolean cheat = (Boolean) get("game.TitleScene", "cheatMode");
		// Each key must advance cheatIndex by one. The LEFT after the sequence flips cheatMode.
		for (int key : new int[] { LEFT, RIGHT, UP, UP, UP, RIGHT }) {
			int index = getInt(title, "cheatIndex");
			press(key, () -> getInt(title, "cheatIndex") == index + 1);
		}
		press(LEFT, () -> (Boolean) get("game.TitleScene", "cheatMode") != cheat);
		press(SOFT_RIGHT, () -> action() == 3);
	}

	/** From the menu: Start, the story skipped with FIRE, the stage intro, up to the battle. */
	public Object toBattle() {
		menuCursor(0);
		press(FIRE, () -> action() != 3);
		// In 270, every FIRE must change the state or stageIndex, so each page of the story or
		// intro is confirmed.
		while (action() == 270) {
			int step = getInt(battle(), "stageIndex");
			press(FIRE, () -> action() != 270 || getInt(battle(), "stageIndex") != step);
		}
		// Loading the stage into 274, the battle state, may take up to 30 s.
		assertTrue(await(() -> action() == 274, 30000));
		return battle();
	}

	/**
	 * From the menu: cheat mode on, the first stage won with the cheat key 9, up to the second
	 * stage's battle with the given number of cards; the win unlocks the last of them.
	 */
	public Object toSecondStage(int cards) {
		toggleCheat();
		Object battle = toBattle();
		set("game.GameData", "heroCount", cards - 1);
		// heroCount, set to cards - 1 above, gains its last card from the win.
		skipTutorial();
		// Key 9 wins at once (276). FIRE goes on to the next stage (282), then its battle.
		press('9', () -> action() == 276);
		press(FIRE, () -> action() == 282);
		assertTrue(await(() -> action() == 274, 30000));
		skipTutorial();
		return battle;
	}

	/** Presses FIRE until the battle's tutorial text is gone. */
	public void skipTutorial() {
		Object battle = battle();
		// The tutorial may appear a moment after the battle starts, so this waits up to 1 s. If it
		// never shows, the loop does nothing.
		await(() -> (Boolean) get(battle, "tutorialActive"), 1000);
		while ((Boolean) get(battle, "tutorialActive")) {
			int text = getInt(battle, "tutorialTimer");
			// Each FIRE must move tutorialTimer or end the tutorial, one press per text.
			press(FIRE, () -> !(Boolean) get(battle, "tutorialActive") || getInt(battle, "tutorialTimer") != text);
		}
	}

	public short action() {
		// getAction returns a Short. The cast fails if that type changes.
		return (Short) call(canvas, "getAction");
	}

	/** Polls the condition every 10 ms until it holds, for at most ms; false if it never did. */
	public boolean await(BooleanSupplier condition, long ms) {
		// The condition is always checked at least once, even when ms is 0.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	/**
	 * Presses the key until the condition holds, again after 400 ms without it, as a player
	 * presses again when a screen is still getting ready.
	 */
	public void press(int key, BooleanSupplier condition) {
		// Six tries 400 ms apart give about 2.4 s before the test fails with the current state.
		for (int i = 0; i < 6; i++) {
			press(key);
			if (await(condition, 400)) {
				return;
			}
		}
		assertTrue("no effect of key " + key + " in state " + action(), false);
	}

	/** Holds the key down until the condition holds, for at most 5 seconds. */
	public void hold(int key, BooleanSupplier condition) {
		display.keyPressed(key);
		boolean done = await(condition, 5000);
		// The key is released before the assert, so a failure never leaves it held down.
		display.keyReleased(key);
		assertTrue("no effect of holding key " + key + " in state " + action(), done);
	}

	public void press(int key) {
		display.keyPressed(key);
		display.keyReleased(key);
	}

	/**
	 * Screen pixels on the 640x360 display, retried like press: six taps, 400 ms apart.
	 */
	public void tap(int x, int y, BooleanSupplier condition) {
		for (int i = 0; i < 6; i++) {
			display.pointerPressed(x, y);
			display.pointerReleased(x, y);
			if (await(condition, 400)) {
				return;
			}
		}
		assertTrue("no effect of a tap at " + x + "," + y + " in state " + action(), false);
	}

	/** Draws the current screen as the canvas draws it; a throw fails the caller. */
	public void render() {
		call(canvas, "render", Image.createImage(640, 360).getGraphics());
	}

	public void hide() {
		// Calls the canvas's own handler directly, in place of the system's hide and show
		// notifications.
		call(canvas, "hideNotify");
	}

	public void show() {
		call(canvas, "showNotify");
	}

	/** Pauses this MIDlet so that its loop stops working for the next test. */
	public void stop() {
		// Pauses only while the bridge still holds a context for this MIDlet.
		if (MIDletBridge.getMIDletContext(midlet) != null) {
			MIDletBridge.getMIDletAccess(midlet).pauseApp();
		}
	}

	public Class<?> type(String name) {
		try {
			// Game classes must come from the MIDlet's loader. The test's own loader would give
			// separate classes with separate statics.
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A static field of a game class. */
	public Object get(String className, String field) {
		// A null target reads the static field.
		return get(type(className), null, field);
	}

	public Object get(Object target, String field) {
		return get(target.getClass(), target, field);
	}

	public int getInt(String className, String field) {
		return ((Number) get(className, field)).intValue();
	}

	public int getInt(Object target, String field) {
		return ((Number) get(target, field)).intValue();
	}

	public void set(String className, String field, Object value) {
		try {
			field(type(className), field).set(null, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void set(Object target, String field, Object value) {
		try {
			field(target.getClass(), field).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The battle screen, game.BattleScreen.instance. */
	public Object battle() {
		return get("game.BattleScreen", "instance");
	}

	public Object call(Object target, String name, Object... args) {
		// A Class target means a static method of that class. Otherwise the search runs up from
		// the target's class through its superclasses.
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c
				.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Methods match by name and argument count only, and invoke unboxes arguments, so
				// an Integer fits an int and a Byte fits a byte.
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target instanceof Class ? null : target, args);
					} catch (Exception e) {
						// A game exception arrives as RuntimeException around
						// InvocationTargetException around the thrown cause.
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object get(Class<?> type, Object target, String name) {
		try {
			return field(type, name).get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		// Searches the superclasses too, so inherited private fields are found. The nearest
		// declaration wins when a name is shadowed.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
