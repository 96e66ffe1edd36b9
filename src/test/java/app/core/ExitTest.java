package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenDestroysTheMidlet() {
        Emulator.boot();
        for (int i = 0; i < 6; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals(7, MenuScreen.menuState);
        Emulator.press(-7);
        assertEquals(0, MenuScreen.menuState);
        Emulator.press(-5, -6);
        long end = System.currentTimeMillis() + 10000;
        // The emulator hands the screen back to its launcher once the MIDlet is gone.
        while (!org.microemu.MIDletBridge.getMIDletContext().isLauncher()) {
            org.junit.Assert.assertTrue(System.currentTimeMillis() < end);
            Emulator.sleep(20);
        }
    }
}
