package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void frenchChosenInTheOptionsIsLoadedKeptAndRestartedIn() {
        Emulator.mainMenu();
        GameState.itemIndex = 0;
        Emulator.press(-2, -2, -5, -5, -2, -5);
        assertEquals(1, GameState.language);
        assertEquals(2, MenuScreen.menuState);
        assertEquals("Jouer", GameState.texts[1][1]);
        assertNull("the old language is dropped", GameState.texts[0]);
        assertTrue(GameState.slotDataB[1][0].length() > 0);
        assertEquals(1, AdManager.read(0));
        GameState.pause();
        AdManager.cleanup();
        BSMidlet.gameCore = new GameState(BSMidlet.gameCore.midlet);
        GameState.pause();
        assertEquals(1, GameState.language);
        assertEquals("Jouer", GameState.texts[1][1]);
    }

    @Test
    public void aSwitchDuringALevelReopensItsStoryInTheNewLanguage() {
        AdManager.levelOpen[1] = true;
        Play.openLevel(1);
        Emulator.press(-5);
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 4;
            }
        }, 100);
        GameState.itemIndex = GameState.language;
        Emulator.press(-7, -2, -5, -5, -1, -5);
        assertEquals(4, GameState.language);
        assertEquals(1, MenuScreen.screenState);
        String first = GameState.texts[4][71].substring(0, GameState.texts[4][71].indexOf('\r'));
        assertEquals(first, PopupMessage.pageLines[0][0]);
    }
}
