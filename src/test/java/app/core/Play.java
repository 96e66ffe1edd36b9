package app.core;

/**
 * Plays levels the way a player does, with the keys only.
 */
final class Play {

    private static final int[] LOOK_AROUND = {-4, -2, -3, -1};

    /* From the main menu, through Play and Career, to the level picker's level */
    static void openLevel(int level) {
        Emulator.mainMenu();
        Emulator.press(-5, -5);
        for (int i = 0; i < level; i++) {
            Emulator.press(-4);
        }
        Emulator.press(-5);
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 2;
            }
        }, 300);
    }

    /* Plays until the results show; with serve false the customers are left waiting */
    static void untilResults(boolean serve) {
        play(serve, 20000);
    }

    /* Plays at most the given number of moves, or until the results show */
    static void play(boolean serve, int moves) {
        // Stops at state 5, the results, or after moves steps; each step is a key press or one
        // frame.
        for (int i = 0; i < moves && GameState2.state != 5; i++) {
            // units is null until the level sets it up.
            Recorder first = GameState2.units == null ? null : GameState2.units[0];
            // Animations and state 2 wait for OK, so OK is pressed even when not serving.
            if (GameState2.inAnimation || GameState2.state == 2) {
                Emulator.press(-5);
            } else if (!serve || GameState2.state != 4 || first == null) {
                Emulator.run(1);
            } else if (first.active || first.dead) {
                Emulator.press(LOOK_AROUND[i % 4]);
            } else {
                Emulator.press(-5, -5);
                // A retreat left by the two OKs is backed out of with the right soft key.
                if (GameState2.retreatMode) {
                    Emulator.press(-7, LOOK_AROUND[i % 4]);
                }
            }
        }
    }

    /* Reads the results pages with OK, as far as the level's end */
    static void closeResults() {
        // At most two pages, and only while still on the results; 22 frames run before each OK.
        for (int page = 0; page < 2 && GameState.appState == 6 && GameState2.state == 5; page++) {
            Emulator.run(22);
            Emulator.press(-5);
        }
        Emulator.run(3);
    }
}
