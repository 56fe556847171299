package game;

import eng.ImageLoader;

import javax.microedition.lcdui.Graphics;

/**
 * Up to 100 floating popups in parallel arrays; spawning with all slots used does nothing.
 */
public class Popup implements EnemyTypes {

    private static boolean[] active = new boolean[100]; // Indica si el popup está activo
    private static int[] kinds = new int[100]; // El tipo 
    private static int[] xs = new int[100]; // Posición de X
    private static int[] ys = new int[100]; // Posición de y
    private static int[] speedX = new int[100]; // Velocidad de X
    private static int[] speedY = new int[100]; // Velocidad Y
    private static byte[] showIcon = new byte[100]; // Indica si el popup se dibuja

    /**
     * Función para crear un popup de número
     *
     * @param kind el valor base del número del popup
     * @param x la posición en X donde aparecerá el popup
     * @param y la posición en Y donde aparecerá el popup
     */
    //============================== Aparición de un popup con un número ==============================
    public static void spawnNumber(int kind, int x, int y) {
        for (int i = 0; i < 100; ++i) {
            if (!active[i]) {
                active[i] = true;
                // Stored value is kind times 100 plus 0 to 19, e.g. kind 3 shows 300 to 319.
                kinds[i] = kind * 100 + ImageLoader.nextRandom(20);
                showIcon[i] = 1;
                xs[i] = x - 10;
                ys[i] = y - 30 - ImageLoader.nextRandom(5);
                // Horizontal drift is between -3 and 3 per tick.
                speedX[i] = -3 + ImageLoader.nextRandom(7);
                speedY[i] = -15;
                return;
            }
        }
    }

    /**
     * Función para crear un popup que no se dibuja, reproduciendo un sonido
     *
     * @param kind el tipo del popup
     * @param x la posición en X donde aparecerá el popup
     * @param y la posición en Y donde aparecerá el popup
     */
    //============================== Creación de un popup y reproducción de sonido ==============================
    public static void spawnIcon(int kind, int x, int y) {
        // The sound plays even when no free slot is left for the popup.
        SoundPlayer.sfx.play(1, 1); // Reproducir el sonido del popup
        for (int i = 0; i < 100; ++i) {
            if (!active[i]) {
                active[i] = true;
                kinds[i] = kind;
                // Icon popups only take a slot and move; draw skips them.
                showIcon[i] = 0;
                xs[i] = x;
                ys[i] = y - 30 - ImageLoader.nextRandom(5);
                speedX[i] = -3 + ImageLoader.nextRandom(7);
                speedY[i] = -15;
                return;
            }
        }
    }

    /**
     * Actualiza el estado del popup
     */
    //============================== Actualización del estado del popup ==============================
    public static void update() {
        for (int i = 0; i < 100; ++i) {
            if (active[i]) {
                // Starting at -15 and gaining 3 per tick, speed passes 15 after 11 moves, so each
                // popup lasts 12 updates.
                if (speedY[i] > 15) {
                    active[i] = false; // Desactiva el popup
                } else {
                    xs[i] += speedX[i]; // Desplaza en X
                    ys[i] += speedY[i]; // Desplaza en Y
                    speedY[i] += 3; // Incrementa la velocidad Y 
                }
            }
        }
    }

    /**
     * Dibuja el popup
     *
     * @param g objeto Graphics para dibujar en el mundo del juego
     * @param dx desplaza el nivel a una posición x
     * @param dy desplaza el nivel a una posición y
     */
    //============================== Dibujar el popup en el nivel ==============================
    public static void draw(Graphics g, int dx, int dy) {
        for (int i = 0; i < 100; ++i) {
            if (active[i] && showIcon[i] != 0) {
                HudPainter.drawNumber(g, kinds[i], xs[i] + dx, ys[i] + dy, 0, (byte) 4);
            }
        }
    }

    // Metodo para limpiar las popups
    public static void clearAll() {
        for (int i = 0; i < 100; ++i) {
            active[i] = false;
        }
    }
}
