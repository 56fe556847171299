/*
 * Runs a fixed-rate game loop on its own thread and turns key and pointer events into per-tick
 * input for subclasses. The UI thread records events into buffered fields under the object lock.
 * Each loop pass swaps them into the tick's fields, calls tick, commits any returned action
 * through onAction, then repaints and sleeps to keep about 66 ms per pass. Pausing stops ticking,
 * and resuming holds the game until the next key press or screen tap. Returning 200 from tick ends
 * the loop and destroys the MIDlet.
 */
package eng;

import game.EnemyTypes;
import game.SoundPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.gm2010;

public abstract class GameCanvas extends Canvas implements EnemyTypes,
		Runnable {

	private MIDlet midlet;
	
	// -1 means no action; the high byte of an action is its group
	private short currentAction = -1;
	private short pendingAction = -1;
	/**
	 * Group (high byte) of the last committed action that moved to a new group other than 25600;
	 * getScreenId returns it.
	 */
	private short baseAction = 25600;
	private short commitedAction = 25600;
	private Thread loopThread;
	private boolean running;
	public boolean pendingStart;
	public boolean paused;
	/**
	 * Updated at once by the UI thread, so isHeld reflects keys down right now; pressedKeys and
	 * releasedKeys hold only the edges swapped in for the current tick.
	 */
	private long heldKeys;
	private long pressedKeys;
	private long releasedKeys;
	private long pointerX = -1;
	private long pointerY = -1;
	// Input from the UI thread gathers here until the loop takes it for its next tick.
	private long newPressed, newReleased, newPointerX = -1, newPointerY = -1;
	private boolean softKeyMapped;

	public abstract void render(Graphics g);

	public abstract void onAction(short action);

	public abstract short tick(long elapsedMs);

	public GameCanvas(MIDlet midlet) {
		super();
		this.midlet = midlet;
		this.setFullScreenMode(true);
		try {
			// If key code -6 reports the DOWN game action, keyToMask gives it the DOWN bit instead
			// of its own.
			if (this.getGameAction(-6) == DOWN) {
				softKeyMapped = true;
			}
		} catch (Exception ex) {
		}

	}

	public void run() {
		long lastTickTime = System.currentTimeMillis();
		
		while (running) {
			long fStartTime;
			if (paused) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
				}

				continue;
			}
			// Taking the buffered input under the same lock as the key and pointer handlers means
			// no event is lost or counted twice between ticks.
			synchronized (this) {
				pressedKeys = newPressed;
				releasedKeys = newReleased;
				pointerX = newPointerX;
				pointerY = newPointerY;
				newPressed = newReleased = 0L;
				newPointerX = newPointerY = -1L;
			}

			// A mask of -1 has every bit set, so any key press counts, as does a tap anywhere
			// within 640 by 360.
			if (pendingStart && (wasPressed(-1) || inRect(0, 0, 640, 360))) {
				if (pendingAction != -1) {
					commitAction();
				}

				SoundPlayer.music.resume();
				pendingStart = false;
				clearInput();
			}

			fStartTime = lastTickTime;
			lastTickTime = System.currentTimeMillis();
			long elapsed = lastTickTime - fStartTime;
			// Clamping means a long stall, for example 500 ms, advances the game by only 66 ms,
			// one normal frame.
			if (elapsed > 66L) {
				elapsed = 66L;
			}

			// The game does not tick while it waits behind the pause screen.
			if (!pendingStart) try {
				pendingAction = tick(elapsed);
				if (pendingAction != -1) {
					// 200 ends the game loop
					if (pendingAction == 200) {
						running = false;
					} else {
						commitAction();
					}
				}
			} catch (Throwable error) {
				// The error is dropped, so one failing tick does not stop the loop.
				error.toString();
			}

			if (running) {
				// Edge input is cleared before painting so each press is seen by one tick only.
				pressedKeys = 0L;
				releasedKeys = 0L;
				pointerX = -1L;
				pointerY = -1L;
				this.repaint();
				// serviceRepaints blocks until paint has run, so rendering is finished before the
				// frame time is measured.
				this.serviceRepaints();
				long elapsedMs;
				// Sleeps the rest of the 66 ms budget, so a pass taking 20 ms sleeps 46 ms; if the
				// frame overran, a 10 ms sleep still gives other threads time.
				if ((elapsedMs = System.currentTimeMillis() - lastTickTime) < 66L) {
					try {
						Thread.sleep(66L - elapsedMs);
					} catch (InterruptedException ex) {
					}
				} else {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException ex) {
					}
				}
			}
		}
		midlet.notifyDestroyed();
	}

	public final short getAction() {
		return currentAction;
	}

	public final short getScreenId() {
		return baseAction;
	}

	public final void startLoop(short startAction) {
		currentAction = 1;
		// Action 1 falls in group 0, since 1 & 0xff00 is 0.
		baseAction = (short) (currentAction & '\uff00');
		loopThread = new Thread(this);
		running = true;
		loopThread.start();
	}

	public final void resume() {
		if (paused) {
			paused = false;
			// pendingStart holds ticking until the player presses a key or taps; input is cleared
			// so keys held before the pause do not fire.
			pendingStart = true;
			clearInput();
		}

	}

	public final void pause() {
		paused = true;
		SoundPlayer.music.pause();
	}

	protected void hideNotify() {
		if (gm2010.keepsRunningWhenHidden()) {
			return;
		} else {
			pause();
		}
		
	}

	protected void showNotify() {
		resume();
	}

	protected synchronized void keyPressed(int keyCode) {
		int mask;
		// Unknown keys map to 0 and change nothing.
		heldKeys |= mask = keyToMask(keyCode);
		newPressed |= mask;
		return;
	}

	protected synchronized void keyReleased(int keyCode) {
		int mask = keyToMask(keyCode);
		heldKeys &= ~mask;
		newReleased |= mask;
		return;
	}

	protected void paint(Graphics g) {
		try {
			if (running) {
				render(g);
			}
		} catch (Throwable ex) {
		}

	}

	protected synchronized void pointerPressed(int x, int y) {
		// Only the last press before a tick is kept; releases are not tracked.
		newPointerX = x;
		newPointerY = y;
		return;
	}

	protected void pointerReleased(int x, int y) {
		return;
	}

	public final boolean inRect(int x, int y, int w, int h) {
		// -1 means no tap this tick. Ranges are half-open: with x 0 and w 640, a tap at 639 counts
		// and one at 640 does not.
		if (pointerX != -1L && pointerY != -1L) {
			return pointerX >= x && pointerX < x + w && pointerY >= y
					&& pointerY < y + h;
		} else {
			return false;
		}
	}

	private int keyToMask(int keyCode) {
		// Several key codes share one bit, for example 49 and 114 both give 4, so either key
		// triggers the same input; codes not listed fall back to the platform's game action, and
		// anything else gives 0.
		switch (keyCode) {
		case -22:
		case -7:
		case 22:
			return 1048576;
		case 21:
		case -21:
			return 524288;
		case -11:
		case -8:
			return 262144;
		case 56:
		case 98:
			return 512;
		case 114:
		case 49:
			return 4;
		case 116:
		case 50:
			return 8;
		case 121:
		case 51:
			return 16;
		case 117:
		case 42:
			return 2048;
		case -6:
			if (softKeyMapped) {
				return 16384;
			}

			// Otherwise -6 shares the bit of 21 and -21.
			return 524288;
		case 35:
		case 106:
			return 4096;
		case 54:
		case 104:
			return 128;
		case 48:
		case 109:
			return 2;
		case 57:
		case 110:
			return 1024;
		case 55:
		case 118:
			return 256;
		case 102:
		case 52:
			return 32;
		case 103:
		case 53:
			return 64;
		default:
			switch (super.getGameAction(keyCode)) {
			case UP:
				return 8192;
			case LEFT:
				return 32768;
			case RIGHT:
				return 65536;
			case DOWN:
				return 16384;
			case FIRE:
				return 131072;
		}
		}

		return 0;
	}

	public final boolean isHeld(int mask) {
		return (heldKeys & mask) != 0L;
	}

	public final boolean wasPressed(int mask) {
		// True only during the tick right after a press, since the loop clears pressedKeys after
		// each tick; any bit of the mask counts.
		return (pressedKeys & mask) != 0L;
	}

	/**
	 * Resets both the tick's input and the buffered input, under the lock so the UI thread cannot
	 * write buffered input mid-reset.
	 */
	private synchronized void clearInput() {
		heldKeys = 0L;
		pressedKeys = 0L;
		releasedKeys = 0L;
		pointerX = -1L;
		pointerY = -1L;
		newPressed = newReleased = 0L;
		newPointerX = newPointerY = -1L;
	}

	private void commitAction() {
		// Example: pending 0x0203 has group 0x0200; if the base was 0, the base becomes 0x0200.
		// Group 25600 (0x6400) never changes the base.
		commitedAction = (short) (pendingAction & '\uff00');
		if (commitedAction == 25600 || commitedAction == baseAction) {
			;
		} else {
			baseAction = commitedAction;
		}

		currentAction = pendingAction;
		onAction(currentAction);
		pendingAction = -1;
		commitedAction = 25600;
	}
}
