/*
 * A placed unit whose stats come from the heroTable row whose column 0 equals its type: name text
 * 1, info text 2, role 3, hp 4, cost 5, action interval 7, bullet type 8 and kind 9. The
 * constructor reads these once, update acts on them every tick, and takeDamage lowers hp and sets
 * dead, after which the next update detaches the hero from the scene. Every lookup scans the rows
 * in order and returns the first match.
 */
package game;

import eng.AnimatedSprite;
import eng.Entity;

public class Hero extends Entity implements EnemyTypes {

    BattleScreen scene;

    AnimatedSprite sprite;
    int actionInterval;

    int actionTimer;

    int cooldown;

    int hp;
    private int maxHp;

    byte heroType;

    byte kind;

    byte bulletType;

    Enemy target;

    boolean dead;

    private byte role;

    /**
     * Built only by the first Hero constructed, from that hero's type; later heroes reuse it
     * whatever their type.
     */
    private static AnimatedSprite sharedSprite;

    private static final int PRODUCED_ENERGY = 50;

    private static final int MINE_DAMAGE = 50;

    /****************************************************************************/

    public Hero(BattleScreen scene, Chaser owner, byte heroType, int lane, int depth, int x, int y) {
// A new object never has a sprite yet, so every hero loads its own copy.
if (this.sprite==null)
this.sprite = new AnimatedSprite(resourcePaths[heroType] + ".bin");
if (sharedSprite==null)
{
    sharedSprite = new AnimatedSprite(resourcePaths[heroType] + ".bin");
    sharedSprite.visible = true;
    sharedSprite.setSequence(84);
}
	this.sprite.visible = true;
	this.heroType = heroType;
	this.scene = scene;
	this.lane = lane;
	this.depth = depth;

	// Starting hp comes from column 4, and maxHp is set to the starting value.
	this.maxHp = hp = getHp(this.heroType);

	posX = x;
	posY = y;

	kind = getKind(heroType);
	bulletType = getBulletType(heroType);
	role = getRole(heroType);

	actionInterval = getActionInterval(this.heroType);
	if (GameData.isWideShot()) {
	    // With wide shot unlocked, the action interval is halved; for example, a table value of 3
	    // gives 210, then 105.
	    actionInterval >>= 1;
	}

	getCost(this.heroType);

	cooldown = 17000;

	// Starts looping sequence 0 and zeroes actionTimer.
	setAnimation(0, true);
    }

    /****************************************************************************/

    public final boolean isSpecial() {
	// Only role 3 counts as special.
	return (role == 3);
    }

    /****************************************************************************/

    public final void setAnimation(int sequence, boolean looping) {
	sprite.setSequence(sequence);
	sprite.looping = looping;
	actionTimer = 0;
    }

    /****************************************************************************/

    /**
     * A dead hero leaves its tiles. The mine explodes once an enemy stands on its cell; every
     * other kind acts every actionInterval ms: the producer adds energy and a hero with a bullet
     * type fires at the front enemy ahead in its lane. The wall only blocks.
     */
    public final void update(long delta) {
	sprite.update(delta);
	if (dead) {
	    scene.detachHero(this);
	    return;
	}
	if (kind == 5) {
	    // The search starts 25 left of the mine, and the mine fires when the unit found is left of
	    // posX + 25. A mine always returns here, so it never produces energy or shoots.
	    target = scene.findFrontUnit(lane, posX - 25);
	    if (target != null && target.posX < posX + 25) {
		// It deals 50 damage of type 0 to units at the mine's lane and depth, then marks itself
		// dead.
		scene.hitUnitsAt(lane, depth, MINE_DAMAGE, (byte) 0);
		EffectPool.spawn(5, posX, posY);
		scene.startShake();
		dead = true;
	    }
	    return;
	}
	actionTimer += delta;
	// An interval of 0 or less, from a zero in column 7, means the hero never acts.
	if (actionInterval <= 0 || actionTimer < actionInterval) {
	    return;
	}
	// Subtracting keeps the leftover time: with interval 210, a timer of 250 leaves 40 toward the
	// next action.
	actionTimer -= actionInterval;
	// A producer still fires if its bullet type is not -1.
	if (kind == 9) {
	    scene.addEnergy(PRODUCED_ENERGY);
	}
	if (bulletType != -1) {
	    target = scene.findFrontUnit(lane, posX);
	    if (target != null) {
		scene.spawnProjectile(this, lane, target, bulletType, posX, posY);
	    }
	}
    }

    /****************************************************************************/

    public final void takeDamage(int amount) {
	// hp is not clamped and can go below zero.
	hp -= amount;

	// When hp runs out, kinds 1, 4, 5 and 9 switch to looping sequence 0, which also resets
	// actionTimer; other kinds keep their animation.
	switch (kind) {
	case 1:
	case 4:
	    if (hp <= 0) {
		setAnimation(0, true);
	    }
	    break;
	case 5:
	    if (hp <= 0) {
		setAnimation(0, true);
	    }
	    break;
	case 9:
	    if (hp <= 0) {
		setAnimation(0, true);
	    }
	    break;
	}

	// Setting dead does not detach the hero at once; the next update does that.
	if (hp <= 0) {
	    if (!dead) {
		dead = true;
	    }
	}
    }

    /****************************************************************************/

    private static byte getKind(int heroType) {
	// Each heroTable row is keyed by hero type in column 0; every lookup throws when the type is
	// absent.
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==heroType)
		     return (byte)heroTable[i][9];

	throw new RuntimeException("Unsupported hero type : " + heroType);
    }

    public static byte getRole(int heroType) {
   // -1 passes straight through as -1 without a table lookup; the other lookups have no such case.
   if (heroType==(-1)) return (-1);
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==heroType)
		    return (byte)heroTable[i][3];
	throw new RuntimeException("Unsupported hero type : " + heroType);
    }

    private static byte getBulletType(int heroType) {
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==heroType)
		    return (byte)heroTable[i][8];

	throw new RuntimeException("Unsupported hero type : " + heroType);
    }

    private static int getActionInterval(int type) {
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==type)
		    return heroTable[i][7]*70;

	throw new RuntimeException("Unsupported hero type : " + type);
    }

    public static int getCost(int type) {
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==type)
		  	  return heroTable[i][5];
	throw new RuntimeException("Unsupported hero type : " + type);
    }

    private static int getHp(int type) {
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==type)
		  	  return heroTable[i][4];
	throw new RuntimeException("Unsupported hero type : " + type);
   }

    public static int getNameText(byte type) {
	// Returns a text index from column 1, not the text itself.
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==type)
		  	  return heroTable[i][1];
	throw new RuntimeException("Unsupported hero type : " + type);

    }

    public static int getInfoText(byte type) {
	for (int i=0;i<heroTable.length ;i++ )
		if (heroTable[i][0]==type)
		  	  return heroTable[i][2];
	throw new RuntimeException("Unsupported hero type : " + type);
	    }
}
