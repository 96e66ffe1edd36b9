/*
 * Checks the options screen from the main menu: toggling sound flips soundMode and the icon of its
 * item between 13 and 14, and choosing the language already in use returns to the options.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest {

    @Before
    public void toMainMenu() {
        Emulator.mainMenu();
    }

    @Test
    public void soundTogglesAndItsItemFollows() {
        Emulator.press(-2, -2, -5);
        assertEquals(2, MenuScreen.menuState);
        assertEquals(1, GameState.soundMode);
        Emulator.press(-2, -5);
        assertEquals(0, GameState.soundMode);
        // Item [1][1] follows the mode: 14 when sound is off, 13 when on.
        assertEquals(14, MenuScreen.optionsItems[1][1]);
        Emulator.press(-5);
        assertEquals(1, GameState.soundMode);
        assertEquals(13, MenuScreen.optionsItems[1][1]);
        Emulator.paint();
    }

    @Test
    public void choosingTheCurrentLanguageReturnsToTheOptions() {
        Emulator.press(-2, -2, -5, -5);
        assertEquals(3, MenuScreen.menuState);
        Emulator.paint();
        Emulator.press(-5);
        assertEquals(2, MenuScreen.menuState);
        assertEquals(0, GameState.language);
    }
}
