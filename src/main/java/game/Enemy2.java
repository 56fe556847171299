/*
 * Runs a unit on a state machine driven by the inherited timer, which setState resets on every
 * change. From FENCE, after 8 s it either attacks a random row from the front or moves to row 2
 * from a point at y -80 (BACK). After 10 s it retreats, and BACK passes through a 1 s SWITCH pause
 * before returning to FENCE. Finishing a move calls onMoveComplete, which spawns reinforcements.
 * Damage is accepted only in FRONT and BACK.
 */
package game;

import javax.microedition.lcdui.Graphics;

import eng.ImageLoader;

public class Enemy2 extends Enemy implements EnemyTypes {

    private static final byte STATE2_FENCE = 0;
    private static final byte STATE2_FRONT = 1;
    private static final byte STATE2_BACK = 2;
    private static final byte STATE2_SWITCH = 3;
    private static final byte STATE2_DEAD = 5;

    private byte state2 = STATE2_FENCE;

    private int[] defaultBounds = new int[4];
    private int[] bounds = new int[4];
    /**
     * One of these types is drawn for each BACK wave.
     */
    private static byte spawnTypes[] ={0,1,2,3,4,5,7,8};

    public Enemy2(BattleScreen owner, byte type, int damage, int health) {
	super(owner, type, damage, 11);

	sprite.setSequence(0);
    }

    private int attackRow = 0;

    /**
     * Resetting the timer makes each timeout below count from the moment its state was entered.
     */
    private void setState(byte value) {
	state2 = value;
	timer = 0;
    }

    public final void render(Graphics g, int x, int y) {
	sprite.render(g, posX + x, posY + y);
    }

    /**
     * Hits in FENCE, SWITCH or DEAD are dropped. The two-argument setState call resolves to an
     * inherited overload, not the one-argument method here, so state2 stays DEAD.
     */
    public final void takeHit(int value, int bulletType) {
	if (state2 == STATE2_BACK || state2 == STATE2_FRONT) {
	    super.takeHit(value, bulletType);

	    if (health <= 0) {
		setState(STATE2_DEAD);
		setState(STATE2_SWITCH,false);
	    }
	}
    }

    /**
     * Every state returns a 1x1 box at (-1,-1) instead of an area around the sprite.
     */
    public final int[] getHitBox() {
	defaultBounds[0] = -1;
	defaultBounds[1] = -1;
	defaultBounds[2] = 1;
	defaultBounds[3] = 1;
	return defaultBounds;
    }

    public final int[] getAttackBox() {
	switch (state2) {
	case STATE2_BACK:
	case STATE2_FRONT:
	    bounds[0] = posX - (width >> 1);
	    // The box top sits 33 above posY, not half the height above it.
	    bounds[1] = posY - 33;
	    bounds[2] = width;
	    bounds[3] = height;
	    break;
	default:
	    bounds[0] = -1;
	    bounds[1] = -1;
	    bounds[2] = 1;
	    bounds[3] = 1;
	    break;
	}
	return bounds;
    }

    protected final void onMoveComplete() {
	if (state2 == STATE2_BACK) {
	    // A single type is drawn per wave, so all four rows get the same enemy, each spawned at
	    // column 10.
	    byte spawnType = spawnTypes[ImageLoader.nextRandom(spawnTypes.length)];
	    // one random enemy type in each of the four rows
	    for (int i=0 ;i<4 ;i++)
		owner.spawnEnemy(spawnType,i,10);
	} else if (state2 == STATE2_FRONT) {
	    // The FRONT attack spawns type 13 only in the row it attacked.
	    owner.spawnEnemy((byte) 13, attackRow, 10);
	}
    }

    public final void update(long elapsed) {
	super.update(elapsed);

	switch (state2) {
	case STATE2_FENCE:
	    // After 8 s, nextRandom(2) chooses between a front attack on a random row and a BACK entry
	    // that always uses row 2.
	    if (timer > 8000) {
		if (ImageLoader.nextRandom(2) < 1) {
		    attackRow = ImageLoader.nextRandom(4);
		    owner.moveUnitToRow(this, attackRow);
		    attackTo(BattleScreen.columnCenter(11), BattleScreen.rowCenter(attackRow));
		    setState(STATE2_FRONT);
		} else {
		    posX = 590;
		    // The starting y is -(240 / 3) = -80.
		    posY = -(30 * 8/3);

		    int side = 2;
		    owner.moveUnitToRow(this, side);
		    attackTo(BattleScreen.columnCenter(11), BattleScreen.rowCenter(side));
		    setState(STATE2_BACK);
		}
	    }
	    break;
	case STATE2_FRONT:
	    if (timer > 10000) {
		// After 10 s it pulls back to x 550 at its current y and rejoins its attack row.
		retreat(550, posY);
		setState(STATE2_FENCE);

		    owner.moveUnitToRow(this, attackRow);
	    }
	    break;
	case STATE2_BACK:
	    if (timer > 10000) {
		// BACK retreats into SWITCH and moves to a random row; SWITCH then waits 1 s before FENCE.
		retreat(550, posY);
		setState(STATE2_SWITCH);

		    owner.moveUnitToRow(this, ImageLoader.nextRandom(4));
	    }
	    break;
	case STATE2_SWITCH:
	    if (timer > 1000) {
		setState(STATE2_FENCE);
	    }
	    break;
	case STATE2_DEAD:
	    // Removal needs both a finished death animation and at least 6 s in DEAD.
	    if (sprite.finished && timer > 6000) {
		owner.removeUnit(this);
	    }
	    break;
    }
    }
}
