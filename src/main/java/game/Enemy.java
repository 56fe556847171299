/*
 * A lane enemy whose stats come from the enemyTable row matching its type and whose look comes
 * from an AnimatedSprite loaded from binPaths[type]. Each update first applies stun slowdown and
 * any move started by attackTo or retreat; otherwise it runs the behaviour of its state kind,
 * where the sprite's sequence number is the phase. The owning BattleScreen finds the unit in
 * front, takes damage effects and removes the enemy once its death sequence ends. takeHit lowers
 * health and picks each kind's death sequence.
 */
package game;

import javax.microedition.lcdui.Graphics;

import eng.AnimatedSprite;
import eng.Entity;

public class Enemy extends Entity implements EnemyTypes {
	protected BattleScreen owner;
	protected int timer;
	byte type;
	private byte state;
	private int stepInterval = 500;
	protected AnimatedSprite sprite;
	private boolean moving = false;
	private boolean arrived = false;
	private boolean pendingAttack = false;
	private int dx;
	private int dy;

	private int startX;
	private int startY;
	private int moveTime;
	private int moveDuration = 1000;
	private short damage;
	protected short health;
	short step;
	private Chaser target;
	private boolean stunned;
	private int stunTimer;
	private int stunDuration = 10000;
	boolean dead;
	private boolean burstFired;

	/**
	 * Reused by getHitBox and getAttackBox, so each call overwrites the array the previous call
	 * returned.
	 */
	private int[] hitBoxValues = new int[4];
	private int[] attackBoxValues = new int[4];

	public Enemy(BattleScreen owner, byte type, int laneIdx, int yPos) {
		sprite = new AnimatedSprite(binPaths[type]);
		this.owner = owner;
		lane = laneIdx;
		depth = yPos;
		if (type == 11) {
			width = 40;
			height = 40;
		} else if (type == 12) {
			width = 30;
			height = 30;
		} else if (type == 13) {
			width = 20;
			height = 40;
		} else {
			width = 20;
			height = 35;
		}
		this.type = type;
		// Type 13 has no enemyTable row: health 50, damage 99, interval 10000/100 = 100 and two
		// pixels per advance.
		if (type == 13) {
			posX -= 20;
			posY -= 5;
			health = 50;
			damage = 99;
			state = 0;
			step = 100;
			if (step != 0) {
				stepInterval = 10000 / step;
			}
			step = 2;
			sprite.visible = true;
			sprite.setSequence(0);
			return;
		}
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == type) {
				health = (short) (enemyTable[i][4] >> 1);
				damage = getAttackDamage(this.type);
				getRewardScore(this.type);
				state = getStateKind(this.type);
				step = getSpeed(this.type);
				// With column 5 at 47 the speed is 188, so 10000/188 = 53, then 53*29/50 = 30
				// units between one-pixel advances.
				if (step != 0) {
					stepInterval = 10000 / step;
				}
				// Once the interval is computed from the speed, step is set to the pixels moved per
				// advance.
				step = 1;
				stepInterval = stepInterval * 29 / 50;
				sprite.visible = true;
				sprite.setSequence(0);
				return;
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + type);
	}

	private short getDamage() {
		// Damage doubles unless GameData.isExtraLife() holds; a table damage of 1 deals 2.
		if (GameData.isExtraLife()) {
			return damage;
		}
		return (short) (damage << 1);
	}

	public int[] getHitBox() {
		// Left edge sits a full width left of posX, while getAttackBox centres on posX; both tops
		// are 33 pixels above posY.
		hitBoxValues[0] = posX - width;
		hitBoxValues[1] = posY - 33;
		hitBoxValues[2] = width;
		hitBoxValues[3] = height;
		return hitBoxValues;
	}

	public int[] getAttackBox() {
		attackBoxValues[0] = posX - (width >> 1);
		attackBoxValues[1] = posY - 33;
		attackBoxValues[2] = width;
		attackBoxValues[3] = height;
		return attackBoxValues;
	}

	public void render(Graphics g, int offsetX, int offsetY) {
		sprite.render(g, posX + offsetX, posY + offsetY);
	}

	public final void drawShadow(Graphics g, int offsetX, int offsetY) {
		EffectPool.drawShadow(g, posX + offsetX, posY + offsetY, (byte) 2);
	}

	private void advance() {
		// Stunned enemies wait twice the interval on top of update halving their delta; resetting
		// timer to 0 drops the overshoot.
		if (stunned) {
			if (timer > stepInterval << 1) {
				posX -= step;
				timer = 0;
			}
		} else if (timer > stepInterval) {
			posX -= step;
			timer = 0;
		}
	}

	protected void onMoveComplete() {
		return;
	}

	public void update(long delta) {
		if (stunned) {
			stunTimer = (int) (stunTimer + delta);
			if (stunTimer > stunDuration) {
				stunTimer = 0;
				stunned = false;
			}
			// Halved time slows the sprite, move and advance timers while stunned; the stun clock
			// itself counts full time.
			delta >>= 1;
		}
		timer = (int) (timer + delta);
		int seq = sprite.sequence;
		sprite.update(delta);
		if (moving) {
			moveTime = (int) (moveTime + delta);
			if (moveTime > moveDuration) {
				moveTime = moveDuration;
			}
			// Linear interpolation from the snapshot taken in startMove: dx -100 at moveTime 250
			// of 1000 gives startX - 25.
			posX = startX + (dx * moveTime) / moveDuration;
			posY = startY + (dy * moveTime) / moveDuration;
			if (moveTime >= moveDuration) {
				if (arrived) {
					owner.removeUnit(this);
					arrived = false;
				}
				// An attack move ends with a screen shake and the onMoveComplete hook, a no-op
				// here.
				if (pendingAttack) {
					owner.startShake();
					onMoveComplete();
					pendingAttack = false;
				}
				moving = false;
				return;
			}
			return;
		}

		if (type == 13) {
			if (seq == 1) {
				if (sprite.finished) {
					owner.removeUnit(this);
				}
			} else {
				if (timer > stepInterval) {
					advance();
				}
				target = owner.findFrontUnit(this, lane);
				// Hits the unit in front on every update that finds one, not once per animation.
				if (target != null) {
					target.hit(getDamage());
				}
			}
			return;
		}
		target = owner.findFrontUnit(this, lane);
		switch (state) {
			case 0:
			case 1:
				// Kinds 0 and 1 walk in sequence 0, attack in 1 and deal damage only when that
				// animation ends and the target can still be attacked; 2 is death.
				if (seq == 0) {
					if (target != null && target.canAttack()) {
						setState(1, false);
					} else {
						advance();
					}
				} else if (seq == 1) {
					if (sprite.finished) {
						if (target != null && target.canAttack()) {
							target.hit(getDamage());
						}
						setState(0, true);
					}
				} else if (seq == 2 && sprite.finished) {
					owner.removeUnit(this);
				}
				break;
			case 2:
				// Kind 2 walks in sequences 0 and 2, linked by transition 1 during which canBeHit
				// is false; 3 attacks and 4 is death.
				if (seq == 0) {
					if (target != null && target.canAttack()) {
						setState(1, false);
					} else {
						advance();
					}
				} else if (seq == 1) {
					if (sprite.finished) {
						setState(2, true);
					}
				} else if (seq == 2) {
					if (target != null && target.canAttack()) {
						setState(3, false);
					} else {
						advance();
					}
				} else if (seq == 3) {
					if (sprite.finished) {
						if (target != null && target.canAttack()) {
							target.hit(getDamage());
						}
						setState(2, true);
					}
				} else if (seq == 4 && sprite.finished) {
					owner.removeUnit(this);
				}
				break;
			case 3:
				if (seq == 0) {
					if (target != null && target.canAttack()) {
						setState(1, false);
					} else {
						advance();
					}
				} else if (seq == 1) {
					// After the blast the enemy enters sequence 2, its death sequence, so this
					// kind is removed once that animation ends.
					if (sprite.finished) {
						if (target != null && target.canAttack()) {
							owner.applyToNeighbors(lane, BattleScreen.pixelToColumn(this.posX), getDamage());
						}
						EffectPool.spawn(5, posX, posY);
						owner.startShake();
						setState(2, false);
					}
				} else if (seq == 2 && sprite.finished) {
					owner.removeUnit(this);
				}
				break;
			case 4:
				if (seq == 0) {
					advance();
				} else if (seq == 1) {
				} else if (seq == 2 && sprite.finished) {
					owner.removeUnit(this);
				}
				break;
			case 5:
				if (seq == 0) {
					// The side-wave burst fires only once per enemy, guarded by burstFired.
					if (target != null && target.canMove() && !burstFired) {
						burstFired = true;
						owner.spawnSideWaves(lane, posX);
						EffectPool.spawn(6, posX, posY);
						EffectPool.spawn(6, posX, posY);
						EffectPool.spawn(6, posX, posY);
						EffectPool.spawn(6, posX, posY);
						setState(1, false);
					} else if (target != null && target.canAttack()) {
						// Without a burst it attacks in sequence 2 like kinds 0 and 1; sequence 3
						// is death.
						setState(2, false);
					} else {
						advance();
					}
				} else if (seq == 1) {
					if (sprite.finished) {
						setState(0, true);
					}
				} else if (seq == 2) {
					if (sprite.finished) {
						if (target != null && target.canAttack()) {
							target.hit(getDamage());
						}
						setState(0, true);
					}
				} else if (seq == 3) {
					if (sprite.finished) {
						owner.removeUnit(this);
					}
				}
				break;
			case 6:
				// Kind 6 plays sequence 0 once, then walks in 1, attacks in 2 and dies in 3.
				if (seq == 0) {
					if (sprite.finished) {
						setState(1, true);
					}
				} else if (seq == 1) {
					if (target != null && target.canAttack()) {
						setState(2, false);
					} else {
						advance();
					}
				} else if (seq == 2) {
					if (sprite.finished) {
						if (target != null && target.canAttack()) {
							target.hit(getDamage());
						}
						setState(1, true);
					}
				} else if (seq == 3) {
					if (sprite.finished) {
						owner.removeUnit(this);
					}
				}
				break;
			case 7:
				if (seq == 0) {
					// Kind 7 tests canMove rather than canAttack and shakes the screen on each
					// landed hit.
					if (target != null && target.canMove()) {
						setState(1, false);
					} else {
						advance();
					}
				} else if (seq == 1) {
					if (sprite.finished) {
						if (target != null && target.canMove()) {
							target.hit(getDamage());
							owner.startShake();
						}
						setState(0, true);
					}
				} else if (seq == 2 && sprite.finished) {
					owner.removeUnit(this);
				}
				break;
		}
	}

	public final void setState(int seq, boolean loop) {
		sprite.setSequence(seq);
		sprite.looping = loop;
		// Resetting timer makes the next advance wait a full interval after any sequence change.
		timer = 0;
	}

	public void takeHit(int damage, int knockbackType) {
		// Type 12 keeps its advance timer, so hits do not pause its walk.
		if (type != 12) {
			timer = 0;
		}
		health -= damage;
		Popup.spawnNumber(damage, posX, posY);
		if (health <= 0) {
			owner.addCoins(posX, posY);
			// A lethal hit of type 2 ends the stun, so the death animation runs at full speed.
			if (knockbackType == 2) {
				stunned = false;
			}
			// Each death sequence number matches the one update waits on before removing the
			// enemy.
			switch (state) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 7:
					setState(2, false);
					break;
				case 2:
					setState(4, false);
					break;
				case 5:
				case 6:
					setState(3, false);
					break;
			}
			if (type == 13) {
				setState(1, false);
			}
			if (!dead) {
				dead = true;
			}
		} else if (knockbackType == 1) {
			// A surviving hit of type 1 stuns for stunDuration and restarts the stun clock on
			// repeat hits; type 13 never becomes stunned.
			if (type != 13 && !stunned) {
				stunned = true;
			}
			stunTimer = 0;
		}
	}

	public final void retreat(int x, int y) {
		// Moves toward x 550 at the given y over moveDuration.
		startMove(550, y, false);
	}

	public final void attackTo(int x, int y) {
		pendingAttack = true;
		startMove(x, y, false);
	}

	private void startMove(int targetX, int targetY, boolean isAttack) {
		moving = true;
		dx = targetX - posX;
		dy = targetY - posY;
		startX = posX;
		startY = posY;
		moveTime = 0;
		arrived = false;
	}

	private static short getAttackDamage(int index) {
		// Each lookup scans for the row whose column 0 equals the type and throws for unknown
		// types.
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == index) {
				return enemyTable[i][6];
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + index);
	}

	private static short getRewardScore(int index) {
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == index) {
				return (short) (enemyTable[i][7] * 100);
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + index);
	}

	private static short getSpeed(int type) {
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == type) {
				return (short) (enemyTable[i][5] << 2);
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + type);
	}

	private static byte getStateKind(int type) {
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == type) {
				return (byte) enemyTable[i][3];
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + type);
	}

	public final boolean canBeHit() {
		if (dead) {
			return false;
		}
		if (state == 2 && sprite.sequence == 1) {
			return false;
		}
		return true;
	}

	public final byte getSpriteIndex() {
		for (int i = 0; i < enemyTable.length; i++) {
			if (enemyTable[i][0] == type) {
				return (byte) enemyTable[i][2];
			}
		}
		throw new RuntimeException("Unsupported enemy type : " + type);
	}
}
