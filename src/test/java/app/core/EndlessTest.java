/*
 * Drives the endless mode with key presses in the emulator and checks what the saved best holds
 * afterwards. The set-up brings each test to menu state 15, then each test plays the run or forces
 * its end by writing GameState2 fields directly.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class EndlessTest {

    @Before
    public void toEndlessTracks() {
        Emulator.mainMenu();
        // Every test starts from this menu, so each test's own presses count from its first item.
        Emulator.press(-5, -2, -5);
        assertEquals(15, MenuScreen.menuState);
    }

    @Test
    public void anEndlessRunLastsThreeLivesAndKeepsItsBest() {
        Emulator.press(-2, -5);
        assertTrue(GameState2.endless);
        assertEquals(9, GameState2.level);
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 2;
            }
        }, 300);
        assertEquals("Endless mode:", GameState2.textLines[0]);
        Emulator.run(10);
        Emulator.press(-2, -5);
        Play.play(true, 1500);
        assertTrue(GameState2.score > 0);
        // Each angry customer takes one from countdown and adds one to kills[4], so their sum
        // stays at the three lives the run began with.
        assertEquals("an angry customer costs a life", 3, GameState2.countdown + GameState2.kills[4]);
        Play.untilResults(false);
        assertTrue(GameState2.countdown <= 0);
        // Once the lives are spent, slot 20 holds exactly this run's score.
        assertEquals(GameState2.score, AdManager.read(20));
        Play.closeResults();
        assertEquals(5, GameState.appState);
        // Setting the menu fields directly skips walking back; from main menu cursor 4 with
        // recordsCursor 1, the two OK presses land on the endless records.
        MenuScreen.menuState = 0;
        MenuScreen.menuCursor = 4;
        MenuScreen.recordsCursor = 1;
        Emulator.press(-5, -5);
        assertEquals("the records screen of the endless bests", 9, MenuScreen.menuState);
    }

    @Test
    public void theBestIsReplacedOnlyWhenBeaten() {
        Emulator.press(-5);
        Emulator.runUntil(new Emulator.Check() {
            public boolean ok() {
                return GameState2.state == 2;
            }
        }, 300);
        Emulator.press(-5);
        // A best of 100 is stored, then a score of 60 with no lives left ends the run below it.
        AdManager.store(16, 100);
        GameState2.score = 60;
        GameState2.countdown = 0;
        Emulator.run(60);
        assertEquals(5, GameState2.state);
        assertEquals(100, AdManager.read(16));
        // Returning to state 4 makes the end check run again, now with 140, which beats 100 and
        // replaces it.
        GameState2.state = 4;
        GameState2.score = 140;
        Emulator.run(60);
        assertEquals(140, AdManager.read(16));
    }
}
