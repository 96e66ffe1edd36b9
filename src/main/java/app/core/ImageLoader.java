package app.core;

import javax.microedition.lcdui.Image;

/**
 * Loads and drops the customers' images, recoloured with the palettes of /res/data.res: the body
 * sheet of each look (loadOne) and the portrait strip of five moods of each group (loadGroup).
 */
public final class ImageLoader {

    /**
     * Only this array is static, so the splash slots are shared by every loader. loadOne fills
     * them and unloadGroup clears them.
     */
    public static Image[] splashImages = new Image[4];
    public static byte[][] paletteTable;

    private static final int PALETTES = 8;
    /* Palette des portraits, qui prend deux couleurs du corps */
    private static final int PORTRAIT_PALETTE = 7;
    /* Planche du corps de chaque allure */
    private static final int[] bodies = {23, 25, 26, 24, 22, 31, 41, 42, 20, 35, 28};
    /* Portraits des groupes 0 à 7 */
    private static final int[] portraits = {47, 46, 44, 45, 43, 48, 49, 50};
    /* Allure que les icônes d'aide montrent pour chaque type de cliente */
    private static final int[] typeLooks = {0, 1, 5, 8};

    private final Image[] bodyImages = new Image[bodies.length];
    private final Image[][] faces = new Image[portraits.length][];

    public ImageLoader() {
        // The palettes are read once, blocks 0 to 7 of the resource, and every later loader reuses
        // them.
        if (paletteTable == null) {
            paletteTable = new byte[PALETTES][];
            for (int i = 0; i < PALETTES; i++) {
                paletteTable[i] = ResourceReader.readBlock(i);
            }
        }
    }

    /* Couleurs RVB d'une palette : chaque case donne l'indice de sa couleur */
    public static byte[] buildPalette(int id, int[] colorTable, byte[][] paletteTable) {
        // Three bytes per palette slot: a 16-slot palette gives 48 bytes. Each slot byte is read
        // as an unsigned index into colorTable.
        byte[] rgb = new byte[paletteTable[id].length * 3];
        for (int slot = 0; slot < paletteTable[id].length; slot++) {
            int color = colorTable[paletteTable[id][slot] & 0xFF];
            // Splits 0xRRGGBB into red, green and blue. For example, 0x123456 gives 0x12, 0x34,
            // 0x56.
            rgb[slot * 3] = (byte) (color >> 16);
            rgb[slot * 3 + 1] = (byte) (color >> 8);
            rgb[slot * 3 + 2] = (byte) color;
        }
        return rgb;
    }

    public void loadOne(int look) {
        try {
            // Looks 8, 9 and 10 reuse palettes 0, 1 and 2. If the load fails, the slot keeps its
            // previous value.
            bodyImages[look] = SalonRenderer.loadRecoloredImage(bodies[look], look % PALETTES, -1, false);
        } catch (Exception e) {
        }
        // A look shown by several customer types fills each of their splash slots with the same
        // image.
        for (int type = 0; type < typeLooks.length; type++) {
            if (typeLooks[type] == look) {
                splashImages[type] = bodyImages[look];
            }
        }
    }

    public void loadGroup(int group) {
        try {
            Image strip = SalonRenderer.loadRecoloredImage(portraits[group], group, PORTRAIT_PALETTE, true);
            // The strip is five square frames whose side is the strip's height. A height of 32
            // puts the moods at x 0, 32, 64, 96 and 128.
            int size = strip.getHeight();
            // If the load throws, faces[group] is left unchanged. If a frame fails, the later
            // moods stay null.
            faces[group] = new Image[5];
            for (int mood = 0; mood < 5; mood++) {
                faces[group][mood] = Image.createImage(strip, mood * size, 0, size, size, 0);
            }
        } catch (Exception e) {
        }
    }

    public Image bodyFor(int look) {
        return bodyImages[look];
    }

    public Image iconFor(int group, int index) {
        return faces[group][index];
    }

    /* -1 : tous les portraits */
    public void clearGroup(int group) {
        for (int i = 0; i < faces.length; i++) {
            if (group == -1 || group == i) {
                faces[i] = null;
            }
        }
    }

    /* -1 : toutes les planches */
    public void unloadGroup(int look) {
        for (int i = 0; i < bodyImages.length; i++) {
            if (look == -1 || look == i) {
                bodyImages[i] = null;
            }
        }
        // Splash slots that point at a dropped sheet are cleared as well, so no splash keeps
        // showing it.
        for (int type = 0; type < splashImages.length; type++) {
            if (look == -1 || look == typeLooks[type]) {
                splashImages[type] = null;
            }
        }
    }
}
