package game;

import eng.ImageLoader;
import eng.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed pool of 100 effect slots kept in parallel arrays indexed by slot; every array and the pool
 * share that size, so changing one means changing all.
 */
public class EffectPool implements EnemyTypes {
    private static boolean[] active = new boolean[100]; // Arreglo que para cada efecto indica si está activo o no
    private static int[] types = new int[100]; // El tipo de efecto que tiene cada efecto 
    private static int[] xs = new int[100]; // El eje X de cada efecto 
    private static int[] ys = new int[100]; // El eje Y de cada efecto
    private static int[] ages = new int[100]; // El tiempo en que cada efecto ha estado en ejecución
    private static EffectPool[] pool = new EffectPool[100]; // Instancias reutilizables de efectos
    private eng.AnimatedSprite effect; // Animación del efecto

    static {
        // Every slot gets its own sprite up front, so spawning never allocates during play.
        for (int i = 0; i < 100; i++) {
            pool[i] = new EffectPool();
        }
    }

    //============================== Constructor para EffectPool ==============================
    private EffectPool() {
        effect = new eng.AnimatedSprite("/effect.bin"); // Asigna animación para el efecto
        effect.visible = true; // Indica que el efecto es visible
        effect.looping = false; // Indica que la animación para el efecto no debe ser repetible
    }

    /**
     * Crea una instancia de un efecto
     * 
     * @param type el tipo de efecto a crear
     * @param x la posición en X donde aparecerá el efecto
     * @param y la posición en Y donde aparecerá el efecto
     */
    //============================== Creación de un efecto ==============================
    // Crear efecto
    public static void spawn(int type, int x, int y) {
        int randX = 0;
        int randY = 0;
        // Takes the first free slot; when all 100 are active the request is silently dropped.
        for (int i = 0; i < 100; i++) {
            if (!active[i]) {
                active[i] = true; // Activa el efecto
                // Only types 0 and 1 add random jitter to the position; an unknown type keeps the
                // sequence left from the slot's previous use.
                switch (type) {
                    case 0:
                        randX = -ImageLoader.nextRandom(5);
                        randY = -ImageLoader.nextRandom(5);
                        pool[i].effect.setSequence(0);
                        break;
                    case 1:
                        randX = ImageLoader.nextRandom(10);
                        pool[i].effect.setSequence(1);
                        break;
                    case 2:
                        pool[i].effect.setSequence(2);
                        break;
                    case 3:
                        pool[i].effect.setSequence(3);
                        break;
                    case 4:
                        pool[i].effect.setSequence(4);
                        break;
                    case 5:
                        SoundPlayer.sfx.play(0, 1);
                        pool[i].effect.setSequence(5);
                        break;
                    case 6:
                        pool[i].effect.setSequence(6);
                        break;
                }
                // Reinicia la animación al primer cuadro si el cuadro actual es válido
                eng.AnimatedSprite effect = pool[i].effect;
                // The slot is already marked active here, so the exception below leaves it active
                // with stale type and position.
                if (effect.frameIndex >= 0 && effect.frameIndex < effect.getFrameCount()) {
                    effect.frameIndex = 0;
                    effect.finished = false;

                    types[i] = type;
                    // Position is stored with jitter included, e.g. type 0 at (100, 50) can land
                    // anywhere from (96, 46) to (100, 50) if random(5) yields 0 to 4.
                    xs[i] = x + randX;
                    ys[i] = y + randY;
                    ages[i] = 0;
                    return;
                }
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Actualiza el estado de todos los efectos en el juego
     */
    //============================== Actualización de efectos colgados en el juego ==============================
    // Actualizar efectos
    public static void update(long delta) {
        for (int i = 0; i < 100; i++) {
            if (active[i]) {
                // Age is counted in calls to update, not in elapsed time.
                ages[i]++;
                switch (types[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Sprite-driven types end when their non-looping animation finishes; other
                        // types expire after six ticks.
                        if (pool[i].effect.finished) {
                            active[i] = false;
                        } else {
                            pool[i].effect.update(delta);
                        }
                        break;
                    default:
                        if (ages[i] > 5) {
                            active[i] = false;
                        }
                }
            }
        }
    }

    public static void draw(Graphics g, int offsetX, int offsetY) {
        for (int i = 0; i < 100; i++) {
            if (active[i]) {
                // Types outside 0 to 6 are never drawn, though update still ages them.
                switch (types[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        pool[i].effect.render(g, xs[i] + offsetX, ys[i] + offsetY);
                        break;
                    case 5:
                        pool[i].effect.render(g, xs[i] + offsetX, ys[i] + offsetY);
                        break;
                }
            }
        }
    }

    // Limpiar el arreglo de efectos
    public static void clearAll() {
        // Only the active flags are cleared; the other arrays keep old values until a slot is
        // reused.
        for (int i = 0; i < 100; ++i) {
            active[i] = false;
        }
    }

    /**
     * Dibuja la sombra indicada
     */
    //============================== Dibujo de sombras ==============================
    // Dibujar sombras
    private static Image[] shadowImages; // Imágenes de las sombras

    public static void drawShadow(Graphics g, int x, int y, byte shadowType) {
        // Shadow images are loaded once, on the first draw call.
        if (shadowImages == null) {
            // Cargar imagenes de sombras
            shadowImages = new Image[3];
            for (int i = 0; i < shadowImages.length; i++) {
                shadowImages[i] = ImageLoader.loadImage("shadow" + i + ".png");
            }
        }
        // shadowType must be 0, 1 or 2 or the array index throws.
        Painter.drawImage(g, shadowImages[shadowType], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

}
