package app.core;

/**
 * The colours of the customers: colorTable holds the RGB colours the palettes index, and the
 * slots of a body palette whose colours its portrait takes.
 */
public final class Appearance {

    /**
     * Null until ColorData.loadDefaults or loadLevel fills it.
     */
    public static int[] colorTable;
    public static int primaryColor;
    public static int secondaryColor;
}
