package game;

import eng.ImageLoader;
import eng.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Card slot for one hero type; type -1 is an empty slot with no sprite or icons.
 */
public class HeroCard extends eng.Entity implements EnemyTypes {
    private static Image[] backgrounds; // Arreglo de las imágenes de los fondos para la carta
    private byte state; // Estado actual de la carta del héroe
    private eng.AnimatedSprite animation; // Animación de la carta
    private Image iconOn; // Icono del héroe en ON
    private Image iconOff; // Icono del héroe en OFF 
    private byte heroType; // Tipo de héroe 
    private byte role; // Habilidad del héroe 
    private int cost; // Energía del héroe 
    private int timer; // Tiempo de carga del héroe 
    private int maxTimer; // Tiempo máximo de carga del héroe

    //============================== Constructor general de HeroCard ==============================
    // Constructor general para los héroes
    protected HeroCard() {
    }

    //============================== Constructor para HeroCard ==============================
    // Constructor para los héroes
    public HeroCard(byte heroType) {
        // The two background crops are shared by all cards and built once.
        if (backgrounds == null) {
            // Fondos de la carta recortados de la hoja de imágenes
            backgrounds = new Image[2];
            backgrounds[0] = ImageLoader.createSolidImage(40, 20, 0, 40);
            backgrounds[1] = ImageLoader.createSolidImage(40, 20, 0, 70);
        }
        if (animation == null && heroType > -1) {
            this.animation = new eng.AnimatedSprite(resourcePaths[heroType] + ".bin");  // Animación del héroe
            this.iconOn = ImageLoader.loadImage(resourcePaths[heroType] + "_i.png"); // Imagen en ON
            this.iconOff = ImageLoader.loadImage(resourcePaths[heroType] + "_ia.png"); // Imagen en OFF
        }

        this.heroType = heroType;
        // Role is looked up even for the empty type -1.
        this.role = Hero.getRole(this.heroType);
        if (this.heroType == -1) {
            this.state = 1; // Espacio actual donde no ha elegido algún héroe
        } else {
            this.state = 4; // Estado activo del héroe
            this.animation.visible = true; // Animación visible para el héroe
            this.maxTimer = chargeTimeOf(this.heroType); // Tiempo máximo del héroe
            this.cost = Hero.getCost(this.heroType); // Energía inicial del héroe
        }
    }

    /**
     * Retorna el tipo de héroe
     * @return heroType
     */
    //============================== Obtener tipo de héroe ==============================
    public final byte getType() {
        return heroType;
    }

    /**
     * Dibuja la tarjeta del héroe
     * 
     * @param g el objeto Graphics para realizar el trazo gráfico
     * @param x la posición en X donde se dibujará el héroe
     * @param y la posición en Y donde se dibujará el héroe
     */
    //============================== Dibujar la tarjeta del héroe ==============================
    public final void draw(Graphics g, int x, int y) {
        byte state = this.state;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (state != 6) {
            // Drawing is limited to the 40 by 20 card; the previous clip is saved above and
            // restored at the end.
            g.clipRect(x, y, 40, 20);
        }
        if (heroType != -1) {
            // Dibujar el icono del héroe
            if (state == 3) {
                Painter.drawImage(g, iconOn, x, y, 0);
            } else {
                Painter.drawImage(g, iconOff, x, y, 0);
            }
            // Dibujar la barra de carga
            if (state == 3) {
                // Charge bar height shrinks with the remaining timer, e.g. timer 1000 of maxTimer
                // 2000 draws 10 of 20 pixels.
                Painter.tileImage(g, x, y, 40, 20 * timer / maxTimer, backgrounds[1], true);
            } else if (state == 6) {
                Painter.tileImage(g, x, y, 40, 20, backgrounds[1], true);
            } else if (state == 2) {
                Painter.drawImage(g, backgrounds[0], x, y, 0);
            }
            //  Dibujar el estado de la energía del héroe
            if (state != 6) {
                HudPainter.drawNumber(g, getCost(), x + 40, y + 20, 40, (byte) 1);
            }
        }
        if (state != 6) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Dibujar la animación del héroe
     * 
     * @param g el objeto Graphics para realizar el trazo gráfico
     * @param x no se utiliza; la animación se dibuja en una X fija
     * @param y la posición en Y donde se dibujará el héroe
     */
    //============================== Dibujar la animación del héroe ==============================
    public final void drawAnimation(Graphics g, int x, int y) {
        if (heroType != -1) {
            // Drawn at a fixed x of 320; only y follows the card position.
            animation.render(g, 320, y + 17);
        }
    }

    //============================== Validar la categoría del héroe ==============================
    public final boolean isRare() {
        if (role == 3) {
            return true;
        }
        return false;
    }

    //============================== Desactivar héroe ==============================
    public final void deactivate(boolean instant) {
        this.state = 4;
    }

    public final boolean isCharging() {
        if (state == 3) {
            return true;
        }
        return false;
    }

    //============================== Activar el héroe ==============================
    public final void activate(boolean pAnytime) {
        // The argument picks charging (3) or idle (4); the timer is refilled either way.
        state = pAnytime ? (byte) 3 : (byte) 4;
        timer = maxTimer;
    }

    //============================== Actualizar el estado del héroe ==============================
    public final void update(long delta) {
        if (animation != null) {
            animation.update(delta);
        }
        if (isCharging()) {
            // delta is subtracted straight from the int timer; when it reaches zero the card
            // returns to state 4.
            timer -= delta;
            if (timer <= 0) {
                activate(false);
            }
        }
    }


    /**
     * Charge time is column 6 of the matching heroTable row times 500, e.g. 4 gives 2000; rapid
     * fire forces 1.
     */
    private static int chargeTimeOf(byte type) {
        if (GameData.isRapidFire()) {
            return 1;
        }
        for (int i = 0; i < heroTable.length; i++) {
            if (heroTable[i][0] == type) {
                return heroTable[i][6] * 500;
            }
        }
        throw new RuntimeException("Unsupported hero type : " + type);
    }

    //============================== La información de los héroes actualizada ==============================
     public final int getCost() {
        // The magnet mode halves the shown value with a shift, e.g. 75 becomes 37.
        if (GameData.isMagnet()) {
            return (cost >> 1);
        }
        return cost;
    }
    public final int getNameText() {
        return Hero.getNameText(heroType);
    }
    public final int getInfoText() {
        return Hero.getInfoText(heroType);
    }

}
