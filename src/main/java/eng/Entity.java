/*
 * Base for game objects: pixel position, size, lane and depth fields.
 */
package eng;

public abstract class Entity {
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int lane;
	public int depth;

	public final void setPosition(int ix, int iy) {
		this.posX = ix;
		this.posY = iy;
	}
}
