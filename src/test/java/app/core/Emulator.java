package app.core;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet in MicroEmulator's window-less runner inside the test JVM. Once the main
 * menu shows, the game's own loop is paused and the test runs its frames with a clock of its own,
 * 70 ms a frame, and presses the keys.
 */
final class Emulator {

    private static boolean started = false;
    static long clock;

    static synchronized void boot() {
        if (!started) {
            started = true;
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--propertiesjad", "src/main/jad/beauty-salon.jad", "app.core.BSMidlet"});
                }
            });
            // Daemon, so the emulator never keeps the test JVM alive.
            runner.setDaemon(true);
            runner.start();
            long end = System.currentTimeMillis() + 30000;
            // Fails if the main menu does not show within 30 s.
            while (GameState.currentState != 5 || GameState.appState != 5) {
                assertTrue("the main menu did not show", System.currentTimeMillis() < end);
                sleep(20);
            }
            // The game's own loop is paused, so only run() advances frames.
            GameState.pause();
            sleep(200);
            // From here the clock advances 70 ms per frame, whatever the wall time.
            clock = System.currentTimeMillis();
        }
    }

    /* Back to the top of the main menu, with every menu cursor on its first item */
    static void mainMenu() {
        boot();
        if (GameState.appState == 6) {
            // An open level is left through pendingExit, which takes a few frames.
            GameState2.pendingExit = true;
            run(3);
        }
        GameState.appState = 5;
        run(1);
        MenuScreen.menuState = 0;
        MenuScreen.menuCursor = 0;
        MenuScreen.playCursor = 0;
        MenuScreen.optionsCursor = 0;
        MenuScreen.recordsCursor = 0;
        MenuScreen.selectedSlot = 0;
        MenuScreen.itemIndex = 0;
        MenuScreen.endlessCursor = 0;
    }

    /* Runs frames of the game loop */
    static void run(int frames) {
        for (int i = 0; i < frames; i++) {
            clock += 70;
            GameState.nowMillis = clock;
            GameState.step(clock);
            // frameCounter is advanced by hand, since the game's loop is paused.
            GameState.frameCounter++;
        }
        // Painting once after the frames runs the drawing code as well.
        paint();
    }

    /* Runs frames until the check holds, at most the given number */
    static boolean runUntil(Check check, int frames) {
        // The check is made before each frame. The result is false if the frames run out first.
        for (int i = 0; i < frames && !check.ok(); i++) {
            run(1);
        }
        return check.ok();
    }

    interface Check {
        boolean ok();
    }

    /* Presses each key, running two frames after each one */
    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            BSMidlet.gameCore.keyPressed(keys[i]);
            // Two frames after each key let it take effect before the next key.
            run(2);
        }
    }

    /* Paints the current screen on an off-screen image, as the canvas does */
    static javax.microedition.lcdui.Image paint() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        BSMidlet.gameCore.paint(image.getGraphics());
        return image;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
