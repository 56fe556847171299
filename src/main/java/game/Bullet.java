/*
 * Keeps a fixed pool of 200 projectiles that the static block builds once. spawn claims the first
 * free slot and sets size, sprite sequence, damage and speed from the bullet type, and release
 * frees the slot again. Each update stores the old position before moving, so getBounds returns a
 * box covering the last step rather than only the current spot. Types 0, 2 and 6 fly straight,
 * while 4 and 8 arc with a vertical speed that rises by one per update. On a hit, hit spawns an
 * effect for the type and damages either the given enemy or the scene's neighbor columns.
 */
package game;

import javax.microedition.lcdui.Graphics;

import eng.AnimatedSprite;
import eng.Entity;

public class Bullet extends Entity implements EnemyTypes {
    private BattleScreen scene;

    private byte type;
    private short damage;

    private int age;

    private int speed;
    private int verticalSpeed;

    private AnimatedSprite sprite;

    private byte damageType;

    private int bounds[] = new int[4];

    private int prevX;
    private int prevY;

    /**
     * The pool has fixed capacity 200; when every slot is in use, spawn returns null, so callers
     * must cope with getting no bullet.
     */
    private static Bullet[] pool = new Bullet[200];
    private static boolean[] inUse = new boolean[pool.length];

    /**
     * -1 marks an object that holds no slot, which makes a second release call do nothing.
     */
    private int poolIndex = -1;

    /****************************************************************************/

    static {
	for (int i = 0; i < pool.length; i++) {
	    pool[i] = new Bullet();
	    inUse[i] = false;
	}
    }

    private Bullet() {
    }

    /****************************************************************************/

    public static void resetPool() {
	// Only the flags are cleared; the Bullet objects and their sprites are kept and handed out
	// again by later spawns.
	for (int i = 0; i < pool.length; i++) {
	    inUse[i] = false;
	}
    }

    /****************************************************************************/

    public static Bullet spawn(BattleScreen scene, Hero owner,byte type, int x, int y, int targetX) {
	Bullet b = null;

	// First-fit linear search, so the lowest free index is always reused first.
	for (int i = 0; i < pool.length; i++) {
	    if (!inUse[i]) {
		inUse[i] = true;
		b = pool[i];
		b.poolIndex = i;
		break;
	    }
	}

	if (b == null) {
	    return null;
	}
	b.scene = scene;
	b.type = type;
	b.posX = x;
	b.posY = y;
	// Previous and current positions match at spawn, so the first getBounds box is just the
	// bullet's own size.
	b.prevX = b.posX;
	b.prevY = b.posY;
	// The owner supplies only the lane; nothing else is read from the hero.
	b.lane = owner.lane;

	if (type == 6) {
	    b.width = b.height = 30;
	} else {
	    b.width = b.height = 10;
	}
	// Each pooled object loads its sprite once and reuses it on every later spawn.
	if (b.sprite == null) {
	    b.sprite = new AnimatedSprite("/bullet.bin");
	}
	b.sprite.visible = true;

	if (GameData.isDoubleDamage()) {
	    // With double damage the sequence is type + 1; the supported types are all even, so this
	    // never lands on another type's base sequence.
	    b.sprite.setSequence(b.type + 1);
	} else {
	    b.sprite.setSequence(b.type);
	}

	// Type 2 deals damage type 1 and every other type damage type 2; takeHit reads it as its
	// knockback type.
	b.damageType = (byte) ((type == 2) ? 1 : 2);
	// Any type other than 0, 2, 4, 6 or 8 throws here.
	switch (type) {
	case 0:
	    b.damage = 1;
	    break;
	case 2:
	    b.damage = 1;
	    break;
	case 4:
	    b.damage = 3;
	    break;
	case 6:
	    b.damage = 4;
	    break;
	case 8:
	    b.damage = 2;
	    break;
	default:
	    throw new RuntimeException("Unsupported bullet type : " + type);
	}
	switch (type) {
	case 0:
	case 2:
	case 6:
	    b.speed = 20;
	    break;
	case 4:
	case 8:
	    // Integer division spreads the distance over about 10 updates; for example, x 100 and
	    // targetX 300 give speed 20, and 105 gives 10. Vertical speed runs -10, -9, …, so the shot
	    // rises 55 over 10 updates and is back at its start height after 21.
	    b.speed = (targetX - b.posX)/10;
	    b.verticalSpeed = -10;
	    break;
	}

	return b;
    }

    /****************************************************************************/

    public final void release() {
	if (poolIndex != -1) {
	    inUse[poolIndex] = false;
	    poolIndex = -1;
	}
    }

    /****************************************************************************/

    public final void render(Graphics g, int x, int y) {
	sprite.render(g, posX + x, posY + y);
    }

    /****************************************************************************/

    public final int[] getBounds() {
	// The box runs from prevX toward posX, so its x side assumes rightward motion: prevX 100, posX
	// 120 and width 10 give x 95 and width 30, covering 95 to 125. The y origin is the smaller of
	// prevY and posY.
	if (posY > prevY) {
	    bounds[0] = prevX - (width >> 1);
	    bounds[1] = prevY - (height >> 1);
	    bounds[2] = posX - prevX + width;
	    bounds[3] = posY - prevY + height;
	} else {
	    bounds[0] = prevX - (width >> 1);
	    bounds[1] = posY - (height >> 1);
	    bounds[2] = posX - prevX + width;
	    bounds[3] = prevY - posY + height;
	}
	return bounds;
    }

    /****************************************************************************/

    public final void update(long elapsed) {
	// The position is saved before moving so getBounds spans exactly this step.
	prevX = posX;
	prevY = posY;

	age += elapsed;

	switch (type) {
	case 0:
	case 2:
	case 6:
	    posX += speed;
	    break;
	case 4:
	case 8:
	    // arcing shot: vertical speed grows each tick
	    posX += speed;
	    posY += verticalSpeed;
	    verticalSpeed++;
	    break;
	}
    }

    /****************************************************************************/

    private short getDamage() {
	// Doubling is checked at hit time, not at spawn; for example, a type 6 bullet deals 8 once
	// double damage is unlocked.
	return (short) ((GameData.isDoubleDamage()) ? (damage << 1) : (damage));
    }

    /****************************************************************************/

    public final void hit(Enemy enemy) {
	// Types 4 and 6 ignore the enemy argument and hit through the scene around lane and posX,
	// while the other types hit only the enemy passed in. The effect index is type / 2.
	switch (type) {
	 	case 0:
	     	EffectPool.spawn(0, posX, posY);
	     	enemy.takeHit(getDamage(), damageType);
	     	break;
	 	case 2:
	     	EffectPool.spawn(1, posX, posY);
	     	enemy.takeHit(getDamage(), damageType);	    
	     	break;
	 	case 4:
	     	EffectPool.spawn(2, posX, posY);
	    	scene.hitNeighborColumns(lane, posX, getDamage(), damageType);
	     	break;	 	
	 	case 6:
	     	EffectPool.spawn(3, posX, posY);
	     	scene.hitNeighborColumns(lane, posX, getDamage(), damageType);	    
	     	break;	 
	 	case 8:
	     	EffectPool.spawn(4, posX, posY);
	     	enemy.takeHit(getDamage(), damageType);
	     	break;
	 }
     }
}
