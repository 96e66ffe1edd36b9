/*
 * Switches the language through menus and checks which text tables stay loaded: through the
 * options list in one test, and through the in-game menu during level one in the other, where the
 * open story popup must be rebuilt from the new table.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

    /* From the main menu, through the options' language list, to the given language */
    private static void chooseInTheOptions(int language) {
        Emulator.mainMenu();
        Emulator.press(-2, -2, -5, -5);
        // Counts down presses from the current item modulo the five languages; from item 3 to
        // language 1 that is (1 - 3 + 5) % 5 = 3 presses, and adding 5 keeps the count from going
        // negative.
        for (int i = (language - GameState.itemIndex + 5) % 5; i > 0; i--) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
    }

    @Test
    public void frenchChosenInTheOptionsIsLoadedAndTheOldTextsDropped() {
        chooseInTheOptions(0);
        assertEquals("Play", GameState.texts[0][1]);
        chooseInTheOptions(1);
        assertEquals(1, GameState.language);
        assertEquals(2, MenuScreen.menuState);
        assertEquals("Jouer", GameState.texts[1][1]);
        // Only the chosen language's table stays loaded, so texts[0] is null after the switch.
        assertNull("the old language is dropped", GameState.texts[0]);
        assertTrue(GameState.aboutLines[1][0].length() > 0);
        // Store slot 0 keeps the chosen language.
        assertEquals(1, AdManager.read(0));
    }

    @Test
    public void aSwitchDuringALevelReopensItsStoryInTheNewLanguage() {
        chooseInTheOptions(0);
        AdManager.levelOpen[1] = true;
        Play.openLevel(1);
        Emulator.press(-5);
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 4;
            }
        }, 100);
        Emulator.press(-7, -2, -5, -5, -1, -5);
        assertEquals(4, GameState.language);
        assertEquals(1, MenuScreen.screenState);
        // The popup's first line must equal the story text up to its first carriage return in the
        // newly loaded table 4.
        String first = GameState.texts[4][71].substring(0, GameState.texts[4][71].indexOf('\r'));
        assertEquals(first, PopupMessage.pageLines[0][0]);
    }
}
