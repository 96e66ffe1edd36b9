/*
 * Plays the makeover mode, where six parts are packed three bits each into ColorMap.current and
 * compared with ColorMap.target. The set-up enters the makeover menu, state 11. The tests then
 * play a challenge at each difficulty, force an early end to check scoring, or try free play.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MakeoverTest {

    @Before
    public void toMakeoverMenu() {
        Emulator.mainMenu();
        Emulator.press(-5, -1, -5);
        assertEquals(11, MenuScreen.menuState);
    }

    /* Copies the target part by part with the arrow keys */
    private void copyTarget() {
        for (int part = 0; part < 6; part++) {
            // Part p sits in bits 3p to 3p + 2; up to eight presses of -4 cycle its value until it
            // matches the target, then down moves on to the next part.
            for (int i = 0; i < 8 && (ColorMap.current >> 3 * part & 7) != (ColorMap.target >> 3 * part & 7); i++) {
                Emulator.press(-4);
            }
            Emulator.press(-2);
        }
    }

    @Test
    public void aChallengeAtEachDifficultyIsScoredAndTheBestShown() {
        // Store slots of the best score for difficulties 0, 1 and 2, in order.
        int[] offsets = {4, 8, 12};
        for (int level = 0; level < 3; level++) {
            Emulator.press(-5);
            assertEquals(12, MenuScreen.menuState);
            // The difficulty is set directly in itemIndex instead of by moving the cursor.
            MenuScreen.itemIndex = level;
            Emulator.press(-5);
            assertEquals(7, GameState.appState);
            // Difficulty level starts with 2 * level + 1 parts differing: 1, 3 and 5, checked by
            // counting mismatched three-bit fields.
            assertEquals(2 * level + 1, ColorMap.colorIndex);
            int different = 0;
            for (int part = 0; part < 6; part++) {
                if ((ColorMap.current >> 3 * part & 7) != (ColorMap.target >> 3 * part & 7)) {
                    different++;
                }
            }
            assertEquals(ColorMap.colorIndex, different);
            Emulator.press(-5);
            copyTarget();
            // nextStep 2 follows once all parts match, and the score is then saved in its
            // difficulty's slot.
            assertEquals(2, ColorMap.nextStep);
            assertTrue(ColorMap.score > 600);
            assertEquals(ColorMap.score, AdManager.read(offsets[level]));
            Emulator.press(-5);
            assertEquals(5, GameState.appState);
            Emulator.run(1);
            Emulator.press(-7);
        }
        MenuScreen.menuState = 5;
        MenuScreen.recordsCursor = 2;
        Emulator.press(-5);
        assertEquals("the records screen of the makeover bests", 10, MenuScreen.menuState);
    }

    @Test
    public void theScoreCountsMatchedPartsAndOnlyABetterScoreIsKept() {
        AdManager.store(4, 5000);
        Emulator.press(-5, -5);
        Emulator.press(-5);
        // Leaving one frame ends the challenge right after it starts, with five of six parts
        // matching; its 500 stays below the stored 5000, which is kept.
        ColorMap.framesLeft = 1;
        Emulator.run(2);
        assertEquals(2, ColorMap.nextStep);
        assertEquals("five of six parts match", 500, ColorMap.score);
        assertEquals(5000, AdManager.read(4));
        // Slot 4 is reset because the store is shared with later tests.
        AdManager.store(4, 0);
    }

    @Test
    public void freePlayChangesPartsAndIsLeftWithOk() {
        Emulator.press(-2, -5);
        assertEquals(7, GameState.appState);
        assertEquals(2, ColorMap.mapPhase);
        // Two downs reach part 2 and two presses of -4 set it to 2, read from bits 6 to 8.
        Emulator.press(-5, -2, -2, -4, -4);
        assertEquals(2, ColorMap.current >> 6 & 7);
        Emulator.press(-7);
        assertTrue("the right soft key opens the in-game menu", GameState.menuShown);
        Emulator.press(-5);
        Emulator.run(1);
        Emulator.press(-5);
        assertEquals(5, GameState.appState);
    }
}
