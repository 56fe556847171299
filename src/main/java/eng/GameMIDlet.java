/*
 * Ties the MIDlet lifecycle to the canvas: the first startApp has the subclass build it through
 * createCanvas and shows it, later starts resume it, and pauseApp pauses it.
 */
package eng;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet {
	public GameCanvas canvas;
	
	protected void startApp() {
		if (canvas == null) {
			createCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			canvas.resume();
		}
	}
	
	protected void pauseApp() {
		canvas.pause();
	}
	
	public abstract void createCanvas();
	
	protected void destroyApp(boolean unconditional) {
		
	}
}
