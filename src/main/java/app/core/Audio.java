package app.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds, one MMAPI player each: 0 the menu music, 1 the end-of-level jingle. A player
 * that cannot be made (no audio device) stays null and is skipped.
 */
public final class Audio {

    private static final String[] files = {"/res/music.mid", "/res/jingle.mid"};
    private final Player[] players = new Player[files.length];
    private final boolean[] tried = new boolean[files.length];

    private Player player(int id) {
        // Creation is tried once per sound. After a failure the player stays null for good.
        if (!tried[id]) {
            tried[id] = true;
            try {
                players[id] = Manager.createPlayer(getClass().getResourceAsStream(files[id]), "audio/midi");
                players[id].realize();
                players[id].prefetch();
            } catch (Throwable e) {
                players[id] = null;
            }
        }
        return players[id];
    }

    /* loops : -1 pour jouer sans fin */
    public void play(byte id, int loops) {
        // Nothing plays unless soundMode is 1.
        if (GameState.soundMode != 1) {
            return;
        }
        Player p = player(id);
        if (p == null) {
            return;
        }
        try {
            // Stop and rewind first so a replay starts from the beginning.
            p.stop();
            p.setMediaTime(0);
            p.setLoopCount(loops);
            p.start();
            if (id == 0) {
                MenuScreen.resetPending = true;
            }
        } catch (Throwable e) {
        }
    }

    public void stop(byte id) {
        if (players[id] != null) {
            try {
                players[id].stop();
            } catch (Throwable e) {
            }
        }
    }

    public void stop() {
        for (byte id = 0; id < players.length; id++) {
            stop(id);
        }
    }

    /* Relance la musique si le son est actif */
    public void start() {
        // Checking check(0) keeps the music from restarting while it already plays.
        if (GameState.soundMode == 1 && !check(0)) {
            play((byte) 0, -1);
        }
    }

    public boolean check(int id) {
        // A sound never created counts as not playing.
        return players[id] != null && players[id].getState() == Player.STARTED;
    }
}
