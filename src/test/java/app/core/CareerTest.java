/*
 * Plays whole levels through Play and Emulator and checks the results, unlocks and menu states.
 * Every test shares static game state, so each one sets the AdManager and BSMidlet flags it
 * depends on. The tests that open every level switch allLevelsOpen back off.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {

    /**
     * Tutorial steps where the game waits for play instead of a key, so the loop runs frames
     * rather than pressing.
     */
    private static boolean waitingStep(int step) {
        return step == 15 || step == 19 || step == 20 || step == 22 || step == 27 || step == 33 || step == 36 || step == 41;
    }

    /* Opens a late level with every level open and the stars of the gates earned */
    private static void openWithEveryLevel(int level) {
        BSMidlet.allLevelsOpen = true;
        for (int i = 0; i < 10; i++) {
            // Marks the first ten AdManager.marked entries.
            AdManager.marked[i] = true;
        }
        Play.openLevel(level);
    }

    @Test
    public void theTutorialRunsFromItsFirstStepToTheMakeover() {
        AdManager.levelOpen[1] = false;
        Play.openLevel(0);
        assertEquals(6, GameState.appState);
        boolean iconShown = false;
        // Bounded at 3000 rounds; it ends early once the tutorial leaves appState 6.
        for (int i = 0; i < 3000 && GameState.appState == 6; i++) {
            if (GameState2.tutorialStep == 8) {
                // Text 116 carries an icon marker: the icon is drawn where the marker stood.
                iconShown = GameState2.linePos[0][0] == 34 && GameState2.lines[0].indexOf('<') == -1;
            }
            // A key is pressed only when the step takes one and transitionStage is 1; otherwise a
            // frame passes.
            if (waitingStep(GameState2.tutorialStep) || GameState2.transitionStage != 1) {
                Emulator.run(1);
            } else {
                Emulator.press(-5);
            }
        }
        assertTrue(iconShown);
        assertEquals(7, GameState.appState);
        assertEquals(0, ColorMap.mapPhase);
        assertEquals(ColorMap.stageZero, ColorMap.current);
        // Kills 0 to 3 count customers paid at the till by mood, so exactly one was served.
        assertEquals(1, GameState2.kills[0] + GameState2.kills[1] + GameState2.kills[2] + GameState2.kills[3]);
        Emulator.press(-5, -4, -5);
        assertTrue(AdManager.levelOpen[1]);
        assertEquals("the makeover leads on to level 1", 6, GameState.appState);
        assertEquals(1, GameState2.level);
    }

    @Test
    public void levelOneServedWellIsCompleteAndTheNextLevelFollows() {
        AdManager.levelOpen[1] = true;
        Play.openLevel(1);
        Play.untilResults(true);
        assertTrue(GameState.progress.isComplete());
        int gold = AdManager.getGold();
        Play.closeResults();
        assertTrue(AdManager.levelOpen[2]);
        // The gold shown on the results is stored in AdManager at index 28 + 4 once the results
        // close.
        assertEquals(gold, AdManager.read(28 + 4));
        assertEquals("the next level starts", 2, GameState2.level);
        assertEquals(6, GameState.appState);
        Emulator.mainMenu();
        Emulator.press(-2, -2, -2, -2, -5, -5);
        assertEquals(8, MenuScreen.menuState);
        assertTrue("the records add up the bests", gold > 0 && GameState.progress.coins >= gold);
    }

    @Test
    public void levelOneLeftAloneFailsAndGoesBackToThePicker() {
        AdManager.levelOpen[1] = true;
        AdManager.levelOpen[2] = false;
        Play.openLevel(1);
        Play.untilResults(false);
        // Both customers of level 1 leave with no patience (kills[4]) when nobody serves them.
        assertEquals(2, GameState2.kills[4]);
        assertFalse(GameState.progress.isComplete());
        Play.closeResults();
        assertEquals(5, GameState.appState);
        assertEquals(14, MenuScreen.menuState);
        assertFalse(AdManager.levelOpen[2]);
    }

    @Test
    public void aLaterLevelWithTowersStaffAndExtrasIsPlayedThrough() {
        openWithEveryLevel(11);
        assertEquals(11, GameState2.level);
        assertTrue(LevelRenderer.sprites[9][0] != null && LevelRenderer.sprites[13][0] != null);
        assertTrue(Enemies.enemies[0] != null);
        Play.untilResults(true);
        // Every spawned customer ends in one of kills 0 to 4, so their sum equals the level's
        // spawn count.
        assertEquals(GameState2.spawnTimes[11].length, GameState2.kills[0] + GameState2.kills[1] + GameState2.kills[2] + GameState2.kills[3] + GameState2.kills[4]);
        assertTrue(GameState2.score > 0);
        BSMidlet.allLevelsOpen = false;
    }

    @Test
    public void theLastLevelLeftAloneShowsItsResultsOnceEveryCustomerHasGone() {
        openWithEveryLevel(14);
        assertEquals(14, GameState2.level);
        Play.untilResults(false);
        assertEquals(5, GameState2.state);
        // State 5 with every customer counted as angry shows that the results wait until all have
        // gone.
        assertEquals(GameState2.spawnTimes[14].length, GameState2.kills[4]);
        BSMidlet.allLevelsOpen = false;
    }
}
