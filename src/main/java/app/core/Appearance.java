package app.core;

/**
 * The colour table and the two colours of the customer being recoloured.
 */
public final class Appearance {

    public static int[] colorTable;
    public static int primaryColor;
    public static int secondaryColor;
}
