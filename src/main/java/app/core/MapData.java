package app.core;

/**
 * The fifteen level maps, in tile codes.
 */
public final class MapData {

    public static final int[][][] levels = new int[15][][];
}
