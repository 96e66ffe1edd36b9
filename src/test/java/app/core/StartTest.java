/*
 * Boots the emulator and checks that the start-up ad path handed control to the game, which
 * reached state 5 with the main menu and its texts loaded.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheAdStandInAndStartScreensToTheMainMenu() {
        Emulator.boot();
        assertTrue(VservManager.startMainApp);
        assertEquals(5, GameState.currentState);
        assertEquals(0, MenuScreen.menuState);
        assertEquals("Play", GameState.texts[0][1]);
    }
}
