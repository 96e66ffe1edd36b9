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
        Emulator.waitFor(new Emulator.Check() {
            public boolean ok() {
                // The emulator hands the screen back to its launcher once the MIDlet is gone.
                return org.microemu.MIDletBridge.getMIDletContext().isLauncher();
            }
        }, 5000);
    }
}
