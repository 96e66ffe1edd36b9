package app.core;

import javax.microedition.lcdui.Image;

/**
 * Loads and drops the customers' recoloured images.
 */
public final class ImageLoader {

    public static Image[] splashImages = new Image[4];
    public static byte[] paletteTable;

    public void loadGroup(int group) {
    }

    public void loadOne(int index) {
    }

    public Image iconFor(int group, int index) {
        return null;
    }

    public void clearGroup(int group) {
    }

    public void unloadGroup(int group) {
    }

    public static byte[] buildPalette(int id, int[] colorTable, byte[] paletteTable) {
        return new byte[0];
    }
}
