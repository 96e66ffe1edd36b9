package app.core;

/**
 * Chooses the palettes of a level's customers.
 */
public final class ColorData {

    public static void loadLevel(int level) {
    }

    public static void loadDefaults() {
    }

    public static void saveColors() {
    }
}
