package app.core;

/**
 * The portrait palette slots that take the body's primary and secondary colours.
 */
public final class ColorSlots {

    public static int primarySlot;
    public static int secondarySlot;
}
