package game;

import eng.GameConstants;
import eng.GameMIDlet;

public class MainMIDlet extends GameMIDlet implements EnemyTypes {
	public final void startGame() {
		GameCanvas canvas = new GameCanvas(this);
		((GameConstants) canvas).setState((short) 1);
		super.canvas = canvas;
	}
}
