package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A member of the salon staff, drawn on its station's tile; it works while a customer is served
 * there. An airborne one (tile 17) works the reception.
 */
public final class Enemies {

    /**
     * updateEnemies stops at the first null, so the staff must fill the array from the start.
     */
    public static Enemies[] enemies = new Enemies[16];

    /* Personnel par niveau : sur les cases 17, 13/14 et 12 */
    public static final int[][] spawnTable = {
        {0, 1, 1}, {0, 1, 1}, {0, 1, 1}, {0, 1, 1}, {0, 1, 1},
        {0, 2, 2}, {0, 2, 2}, {0, 2, 2}, {0, 2, 2}, {0, 2, 2},
        {1, 2, 2}, {1, 2, 2}, {1, 2, 2}, {1, 2, 2}, {1, 2, 2}};

    /* Planche animée de chaque type : deux images côte à côte */
    private static final int[] sheets = {83, 83, 82, 84};

    public int type;
    public int row;
    public int col;
    public boolean airborne;
    private int frame = 0;

    public Enemies(int type, int row, int col, boolean airborne) {
        this.type = type;
        this.row = row;
        this.col = col;
        this.airborne = airborne;
    }

    public void draw(Graphics g, int tileCode) {
        // The sheet holds two frames side by side, so one frame is half its width.
        int width = SalonRenderer.imageWidth(sheets[type]) / 2;
        // Each column moves 20 right and 10 down, and each row 20 left and 10 down. The tile code
        // picks the 12 px side and the transform.
        int x = LevelRenderer.baseX + 20 * col - 20 * row + (tileCode > 0 ? 12 : -12);
        int y = LevelRenderer.baseY + 10 * col + 10 * row + 10;
        SalonRenderer.drawImageRegionById(sheets[type], frame * width, 0, width, SalonRenderer.imageHeight(sheets[type]), tileCode > 0 ? 0 : 2, x, y, 33, g);
    }

    private boolean working() {
        // Lists 2 to 11 hold the stations. An airborne one works when any list-2 station has an
        // active unit; the others only for the station on their own tile.
        for (int list = 2; list < 12; list++) {
            for (int i = 0; i < LevelRenderer.sprites[list].length; i++) {
                Sprite station = LevelRenderer.sprites[list][i];
                if (station != null && station.unit != null && station.unit.active && (airborne ? list == 2 : station.row == row && station.col == col)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateEnemies(Enemies[] list) {
        for (int i = 0; i < list.length && list[i] != null; i++) {
            if (!list[i].working()) {
                list[i].frame = 0;
            } else if (GameState2.tick % 3 == 0) {
                list[i].frame = 1 - list[i].frame;
            }
        }
    }
}
