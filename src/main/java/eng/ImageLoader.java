/*
 * Static helpers for loading resource images, drawing random numbers and testing axis-aligned
 * boxes for overlap.
 */
package eng;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class ImageLoader {
    private static Random random;

    public static int nextRandom(int bound) {
        if (random == null) {
            random = new Random();
        }

        // Gives 0 to bound-1: the remainder of a negative int is negative, and Math.abs flips it.
        // A bound of 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % bound);
    }

    public static Image loadImage(String path) {
        try {
            // Names without a leading slash are made absolute so they resolve from the root of the
            // resources.
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }

            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static Image createSolidImage(int width, int height, int color, int alphaPercent) {
        int[] pixels = new int[width * height];
        // The percent is scaled to an 8-bit alpha in the top byte; 50 gives 127, that is
        // 0x7F000000.
        int argb = alphaPercent * 255 / 100 << 24;

        for(int index = 0; index < width * height; ++index) {
            pixels[index] = argb;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public static boolean rectsOverlap(int[] first, int[] second) {
        // Arrays hold x, y, width, height. The tests are strict, so boxes that only touch do not
        // overlap: (0,0,10,10) and (10,0,5,5) fail since 0+10 > 10 is false.
        return first[0] + first[2] > second[0] && first[1] + first[3] > second[1] && second[0] + second[2] > first[0] && second[1] + second[3] > first[1];
    }

    public static boolean boxesOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return x1 + width1 > x2 && y1 + height1 > y2 && x2 + width2 > x1 && y2 + height2 > y1;
    }
}
