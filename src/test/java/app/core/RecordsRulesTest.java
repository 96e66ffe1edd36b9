/*
 * Tests the saving and unlocking rules of AdManager directly rather than by playing: values
 * surviving a rebuilt GameState, the star gates of levels 4 and 9, a level result opening the next
 * level and marking it, and reading fixed-size blocks through ResourceReader.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsRulesTest {

    @Test
    public void recordsAndLanguageSurviveARestart() {
        Emulator.boot();
        AdManager.store(16, 345);
        AdManager.store(0, 1);
        AdManager.levelOpen[3] = true;
        AdManager.commit();
        // After commit the store is cleaned up and the in-memory flag cleared, so only the reload
        // by a new GameState can bring the values back.
        GameState.pause();
        AdManager.cleanup();
        AdManager.levelOpen[3] = false;
        BSMidlet.gameCore = new GameState(BSMidlet.gameCore.midlet);
        GameState.pause();
        assertEquals(345, AdManager.read(16));
        assertTrue(AdManager.levelOpen[3]);
        assertEquals(1, GameState.language);
        assertEquals("Jouer", GameState.texts[1][1]);
    }

    @Test
    public void starGatesHoldLevelsFourAndNine() {
        Emulator.boot();
        for (int i = 0; i < 15; i++) {
            // Marks one star fewer than prices[0] asks, so level 4 stays closed until index 4 adds
            // one more.
            AdManager.marked[i] = i < AdManager.prices[0] - 1;
        }
        assertFalse(AdManager.isCleared(4));
        assertTrue(AdManager.isCleared(3));
        AdManager.marked[4] = true;
        assertTrue(AdManager.isCleared(4));
        assertFalse("chapter 1 counts its own stars", AdManager.isCleared(9));
    }

    @Test
    public void aLevelResultOpensTheNextLevelAndEarnsTheStar() {
        AdManager result = new AdManager();
        AdManager.levelIndex = 6;
        // One below rewards[6] does not complete level 6; reaching it opens level 7 but leaves the
        // mark for bonuses[6].
        result.record(AdManager.rewards[6] - 1);
        result.finish();
        assertFalse(result.isComplete());
        assertFalse(AdManager.levelOpen[7]);
        result.record(AdManager.rewards[6]);
        result.finish();
        assertTrue(AdManager.levelOpen[7]);
        assertFalse(AdManager.marked[6]);
        result.record(AdManager.bonuses[6]);
        assertTrue(result.isNewRecord());
        result.finish();
        assertTrue(AdManager.marked[6]);
    }

    @Test
    public void readBlockFindsTheFirstAndALaterBlock() {
        byte[] first = ResourceReader.readBlock(0);
        byte[] later = ResourceReader.readBlock(5);
        assertEquals(16, first.length);
        assertEquals(16, later.length);
        assertEquals(1, first[1]);
        assertEquals(16, later[1]);
        // A negative index gives null.
        assertEquals(null, ResourceReader.readBlock(-1));
    }
}
