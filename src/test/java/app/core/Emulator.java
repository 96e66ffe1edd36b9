package app.core;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet in MicroEmulator's window-less runner inside the test JVM and drives it
 * with its keys.
 */
final class Emulator {

    private static boolean started = false;

    static synchronized void boot() {
        if (!started) {
            started = true;
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--propertiesjad", "src/main/jad/beauty-salon.jad", "app.core.BSMidlet"});
                }
            });
            runner.setDaemon(true);
            runner.start();
        }
        waitFor(new Check() {
            public boolean ok() {
                return GameState.currentState == 5 && GameState.appState == 5;
            }
        }, 30000);
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void frames(int count) {
        int target = GameState.frameCounter + count;
        long end = System.currentTimeMillis() + 10000 + count * 200L;
        while (GameState.frameCounter < target && System.currentTimeMillis() < end) {
            sleep(10);
        }
    }

    /* Presses each key, letting the game run two frames after each one */
    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            BSMidlet.gameCore.keyPressed(keys[i]);
            frames(2);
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
