package app.core;

/**
 * The makeover screen (appState 7).
 */
public final class ColorMap {

    public static int mapPhase;
    public static int returnStage;
    public static int nextStep;
    public static int baseColor;
    public static int colorIndex;
    public static int stageZero;
    public static int stageThree;
    public static int stageSix;
    public static int stageNine;
    public static int stageTwelve;
}
