package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A member of the salon staff, drawn on its station's tile.
 */
public final class Enemies {

    public static Enemies[] enemies = new Enemies[16];
    public static final int[][] spawnTable = new int[15][3];

    public int type;
    public int row;
    public int col;
    public boolean airborne;

    public Enemies(int type, int row, int col, boolean airborne) {
        this.type = type;
        this.row = row;
        this.col = col;
        this.airborne = airborne;
    }

    public void draw(Graphics g, int tileCode) {
    }

    public static void updateEnemies(Enemies[] list) {
    }
}
