/*
 * Covers the in-game menu of level one: pausing and resuming, sound and help, the cheat key, and
 * the story popup. Each test boots the emulator and enters level one through playLevelOne, which
 * waits at most 100 frames for GameState2.state to reach 4, the state the PLAYING check tests.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {

    private static final Emulator.Check PLAYING = new Emulator.Check() {
        public boolean ok() {
            return GameState2.state == 4;
        }
    };

    private void playLevelOne() {
        Emulator.boot();
        AdManager.levelOpen[1] = true;
        Play.openLevel(1);
        Emulator.press(-5);
        assertTrue(Emulator.runUntil(PLAYING, 100));
    }

    @Test
    public void theMenuPausesTheLevelAndResumes() {
        playLevelOne();
        Emulator.press(-7);
        assertTrue(GameState.menuShown);
        // The clock is read before 50 frames pass in the menu; an unchanged value shows the menu
        // stops it.
        long elapsed = GameState2.elapsed;
        Emulator.run(50);
        assertEquals("the level's clock stops in the menu", elapsed, GameState2.elapsed);
        Emulator.press(-2, -5, -2, -5);
        assertEquals(1, MenuScreen.screenState);
        assertEquals(0, GameState.soundMode);
        Emulator.press(-7, -2, -5);
        assertEquals("help", 2, MenuScreen.screenState);
        Emulator.press(-7, -1, -1, -5);
        assertFalse(GameState.menuShown);
        Emulator.run(1);
        // One frame after closing may add at most 280 to the clock, so the pause left no jump
        // behind.
        assertTrue(GameState2.elapsed - elapsed <= 70 * 4);
        // Calling pauseApp as the platform would must bring the menu back on the next frame.
        BSMidlet.gameCore.midlet.pauseApp();
        Emulator.run(1);
        assertTrue("a pause of the MIDlet opens the menu", GameState.menuShown);
        Emulator.press(-2, -2, -2, -5, -6);
        assertEquals(5, GameState.appState);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void theCheatKeyEndsTheLevelWithTheCheatScore() {
        playLevelOne();
        // The static flag is set around the cheat key and cleared before the results close so it
        // does not leak into later tests.
        BSMidlet.allLevelsOpen = true;
        Emulator.press(57);
        assertEquals(5, GameState2.state);
        // The cheat ends the level at once with 500000000 gold; closing the results then opens
        // level 2 and marks level 1.
        assertEquals(500000000, AdManager.getGold());
        BSMidlet.allLevelsOpen = false;
        Play.closeResults();
        assertTrue(AdManager.levelOpen[2]);
        assertTrue(AdManager.marked[1]);
    }

    @Test
    public void theStoryPopupPagesWithOkAndClosesWithTheRightSoftKey() {
        playLevelOne();
        assertTrue(Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.inAnimation && PopupMessage.currentScreen == 2;
            }
        }, 2000));
        Emulator.press(-5);
        // Waiting for the popup screen again lets the second page show, so pageIndex is 1.
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return PopupMessage.currentScreen == 2;
            }
        }, 100);
        assertEquals(1, GameState.dialog.pageIndex);
        Emulator.press(-7);
        assertFalse(GameState2.inAnimation);
    }
}
