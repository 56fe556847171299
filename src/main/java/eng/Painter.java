/*
 * Thin drawing helpers over Graphics that set the colour before a call, or narrow the clip for a
 * tiled or cropped image and then put the caller's clip back.
 */
package eng;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static final void drawRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.drawRect(x, y, width, height);
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void tileImage(Graphics g, int x, int y, int width, int height, Image image, boolean flag) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // clipRect intersects with the current clip, so tiles never spill outside the area or
        // outside what the caller allowed; the saved clip is restored below.
        g.clipRect(x, y, width, height);

        int tileX;
        // Tiles start at the area's top-left corner; the last column and row are cut by the clip
        // when the size is not a multiple of the image size.
        for(tileX = x; tileX < x + width; tileX += imageWidth) {
            for(int tileY = y; tileY < y + height; tileY += imageHeight) {
                g.drawImage(image, tileX, tileY, 0);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(destX, destY, width, height);
        // Shifting the image left by srcX puts its column srcX at destX, and the clip shows width
        // columns from there. Example: srcX 24 and destX 100 draw the image at 76, so columns 24
        // to 24+width-1 appear.
        g.drawImage(image, destX - srcX, destY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
