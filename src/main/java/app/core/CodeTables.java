package app.core;

/**
 * Layout tables for the 240x320 screen: image regions as {x, y, width, height} and the screen
 * positions the menus and levels draw them at.
 */
public final class CodeTables {

    /* Variante de mise en page pour laquelle les valeurs sont faites */
    public static final int cursor = 1;

    public static final int titleY = 130;
    public static final int priceY = 270;

    /* Régions de l'image 2 (menus) */
    public static final int[][] menuFrames = {
        {0, 0, 200, 50}, {0, 50, 40, 20}, {40, 50, 40, 20}, {0, 70, 240, 6}, {0, 76, 40, 24},
        {80, 50, 40, 20}, {120, 50, 20, 20}, {140, 50, 20, 20}, {140, 50, 20, 20}, {140, 50, 20, 20},
        {140, 50, 20, 20}, {140, 50, 20, 20}, {160, 50, 12, 8}, {172, 50, 12, 8}, {0, 100, 10, 10},
        {0, 110, 240, 1}, {0, 111, 20, 20}, {20, 111, 28, 28}, {48, 111, 28, 28}, {76, 111, 28, 28},
        {104, 111, 16, 6}, {120, 111, 16, 6}, {136, 111, 10, 10}, {146, 111, 10, 10}, {156, 111, 12, 16},
        {168, 111, 12, 16}, {0, 140, 44, 20}, {44, 140, 44, 10}, {88, 140, 44, 20}, {132, 140, 44, 20}};

    /* Décor du menu : x, y et image de la bande 14 */
    public static final int[][] decorations = {{12, 36, 0}, {214, 40, 3}, {196, 84, 6}};

    /* Bouton de suite des popups (image 86) : x, y, largeur, hauteur, écart sous la boîte */
    public static final int[] borderSizes = {20, 0, 20, 16, 2};

    public static int[][] metricTable;
    public static int[][] indexTable;
    public static int[][] splashFrames;
    public static int[][] advanceTable;
    public static int[][] anchorTable;
    public static int[] headerBox;
    public static int[][] spriteRects;
    public static int[][] kerningPairs;
    public static int[][] outlineRects;
    public static int[] baselines;
    public static int[][] originTable;

    /* Icônes : jusqu'à trois parties {image, x, y, largeur, hauteur, ancre} */
    public static final int[][] iconParts = new int[41][];

    static {
        for (int i = 0; i < iconParts.length; i++) {
            iconParts[i] = new int[]{9, (i % 10) * 16, (i / 10) * 16, 16, 16, 3};
        }
    }
}
