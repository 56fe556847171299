package unnamed;

/**
 * Build settings of this game.
 */
public class gm2010 {
	/**
	 * Whether the game keeps running while the phone hides it; false, so hiding pauses it.
	 */
	public static boolean keepsRunningWhenHidden() {
		// A constant, so there is no setting to change at run time; true would keep the game
		// running while hidden.
		return false;
	}
}
