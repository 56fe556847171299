/*
 * Keeps loaded images and registered sprites in static tables keyed by name, shared by the whole
 * program.
 */
package eng;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {
    private static Hashtable images = new Hashtable();
    private static Hashtable sprites = new Hashtable();

    public static Image getImage(String name) {
        // Each name is loaded from resources only on its first request; later calls return the
        // stored image.
        if (!images.containsKey(name)) {
            Image image = ImageLoader.loadImage(name);
            images.put(name, image);
            return image;
        } else {
            return (Image)images.get(name);
        }
    }

    /**
     * Returns null for names never stored through putSprite.
     */
    public static AnimatedSprite getSprite(String name) {
        if (!sprites.containsKey(name)) {
            return null;
        } else {
            return (AnimatedSprite)sprites.get(name);
        }
    }

    public static void putSprite(String name, AnimatedSprite sprite) {
        sprites.put(name, sprite);
    }
}
