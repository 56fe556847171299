package eng;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {
    private static Hashtable images = new Hashtable();
    private static Hashtable entities = new Hashtable();

    public static Image getImage(String name) {
        // Each name is loaded once. If the loader returns null, Hashtable.put throws
        // NullPointerException.
        if (!images.containsKey(name)) {
            Image image = ImageLoader.loadImage(name);
            images.put(name, image);
            return image;
        } else {
            return (Image)images.get(name);
        }
    }

    /**
     * Returns null for names never stored through putEntity.
     */
    public static AnimatedSprite getEntity(String name) {
        if (!entities.containsKey(name)) {
            return null;
        } else {
            return (AnimatedSprite)entities.get(name);
        }
    }

    public static void putEntity(String name, AnimatedSprite entity) {
        entities.put(name, entity);
    }
}
