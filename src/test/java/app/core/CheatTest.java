/*
 * Checks the menu key sequence that sets BSMidlet.allLevelsOpen, and the limit the stars of
 * AdManager.marked still put on the level picker. The second test switches the flag back off.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    /**
     * Starts from the top of the main menu, so two presses reach the picker (menuState 14).
     */
    private void openPicker() {
        MenuScreen.menuState = 0;
        MenuScreen.menuCursor = 0;
        Emulator.press(-5, -5);
        assertEquals(14, MenuScreen.menuState);
        Emulator.paint();
    }

    @Test
    public void theKeySequenceOpensEveryLevel() {
        Emulator.boot();
        openPicker();
        Emulator.press(-4);
        assertEquals("without the sequence level 2 is locked", 0, MenuScreen.slotIndex);
        Emulator.press(-7, -7);
        // The six-key sequence, typed after two presses that leave the picker.
        Emulator.press(50, 52, 54, 51, 56, 53);
        assertTrue(BSMidlet.allLevelsOpen);
        openPicker();
        Emulator.press(-4, -4, -4);
        assertEquals(3, MenuScreen.slotIndex);
    }

    @Test
    public void withEveryLevelOpenTheStarGateStopsThePickerAtLevelFive() {
        Emulator.mainMenu();
        Emulator.press(50, 52, 54, 51, 56, 53);
        for (int i = 0; i < 5; i++) {
            // Marks only the first prices[0] - 1 entries, so the gate's star count is not met.
            AdManager.marked[i] = i < AdManager.prices[0] - 1;
        }
        openPicker();
        Emulator.press(-4, -4, -4, -4, -4, -4);
        assertEquals(4, MenuScreen.slotIndex);
        BSMidlet.allLevelsOpen = false;
    }
}
