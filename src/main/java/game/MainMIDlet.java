/*
 * Creates the game canvas, starts its loop, then hands it to GameMIDlet.
 */
package game;

import eng.GameMIDlet;

public class MainMIDlet extends GameMIDlet implements EnemyTypes {
	public final void createCanvas() {
		GameCanvas canvas = new GameCanvas(this);
		canvas.startLoop((short) 1);
		super.canvas = canvas;
	}
}
