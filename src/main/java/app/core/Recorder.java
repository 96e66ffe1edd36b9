package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A customer of the salon (GameState2.units).
 */
public final class Recorder {

    public static int lastUnitX;
    public static int lastUnitY;
    public static int altX;
    public static int altY;
    public static int triggerCount;

    public int kind;
    public int[] slotTypes;
    public boolean[] slotUsed;
    public boolean locked;
    public boolean unlockedA;
    public boolean unlockedB;
    public boolean hasExtra;
    public boolean active;
    public boolean dead;
    public boolean flagged;
    public long age;
    public int row;
    public int col;
    public int screenX;
    public int screenY;
    public int rank;
    public int priority;
    public int posX;
    public int posY;
    public int barWidth;
    public int fillWidth;
    public int iconGroup;
    public int iconIndex;

    public Recorder(int type, int row, int col) {
        this.row = row;
        this.col = col;
    }

    public boolean placeAt(int list, int index) {
        return false;
    }

    public void paintBars(Graphics g) {
    }

    public void paintBars(Graphics g, int tileCode) {
    }

    public void paintBody(Graphics g) {
    }

    public void paintBody(Graphics g, int tileCode) {
    }

    public void paintTop(Graphics g, int tileCode) {
    }

    public static void updateUnits(Recorder[] units, long now) {
    }

    public static void endAnimation(Recorder[] units, long now) {
    }

    public static void drawPortrait(Recorder unit, int x, int y, Graphics g) {
    }

    public static void beginClip(Graphics g) {
    }
}
