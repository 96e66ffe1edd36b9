package app.core;

/**
 * The palette slots that take the primary and secondary colours.
 */
public final class ColorSlots {

    public static int primarySlot;
    public static int secondarySlot;
}
