package app.core;

/**
 * A station on the level map (LevelRenderer.sprites[list][i]); its type is given by the list
 * it is kept in.
 */
public final class Sprite {

    public int row;
    public int col;
    public Recorder unit;
    public boolean done;
    public boolean mobile;

    public Sprite(int type, int row, int col) {
        this.row = row;
        this.col = col;
        // A negative row marks a station off the map. Recorder places such a station from
        // CodeTables.advanceTable.
        this.mobile = row < 0;
    }
}
