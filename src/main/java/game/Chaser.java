package game;

import javax.microedition.lcdui.Graphics;

/**
 * One tile of the battle grid; it holds the Hero placed on it and passes enemy hits to that hero.
 */
public class Chaser extends eng.Entity implements EnemyTypes {
    Hero target; // Objetivo para el seguidor
    int[] stats = new int[4];
    boolean dirty;
    private BattleScreen owner; // Horda que posee el chaser

    //============================== Constructor de la clase Chaser ==============================
    public Chaser(BattleScreen owner, int laneIndex, int depth) {
        this.owner = owner;
        this.lane = laneIndex;
        this.depth = depth;
        width = 50;
        height = 60;
    }

    /**
     * Asigna un objetivo para el chaser
     * 
     * @param target objetivo a cual este chaser debe seguir
     */
    //============================== Configuración del target al chaser ==============================
    public final void setTarget(Hero target) {
        this.target = target;
        // Assigning a target always clears the dirty flag.
        dirty = false;
    }

    /**
     * Aplica un golpe al objetivo
     * 
     * @param damage el daño que realiza el golpe
     */
    // Aplicar el golpe al objetivo
    public final void hit(short damage) {
        if (target != null) {
            target.takeDamage(damage);
        }
    }

    public final boolean canAttack() {
        if (target != null) {
            // Hero kinds 3 and 5 block attacks, while only kind 5 blocks movement (see canMove).
            if (target.kind != 3 && target.kind != 5 && !target.dead) {
                return true;
            }
        }

        return false;
    }

    public final boolean canMove() {
        if (target != null) {
            if (target.kind != 5 && !target.dead) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shadow and sprite of the hero are drawn only from the tile it was placed on, not from the
     * dirty second tile of a two-cell hero.
     */
    public final void drawShadow(Graphics g, int x, int y) {
        if (target != null && !dirty) {
            EffectPool.drawShadow(g, target.posX + x, target.posY + y, (byte) (target.isSpecial() ? 1 : 0));
        }
    }

    public final void drawPlayer(Graphics g, int x, int y) {
        if (target != null && !dirty) {
            target.sprite.render(g, target.posX + x, target.posY + y);
        }
    }

    public final boolean hasTarget() {
        if (target != null) {
            return true;
        }
        return false;
    }
}
