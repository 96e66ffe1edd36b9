/*
 * Each test puts customers on level 2 with arrive() and moves the clock itself with pass(), so
 * patience and service times follow exact numbers. The stations, kills and the units array are
 * reset before every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the customers, on level 2's stations (one reception, a sofa, services 3 and 4, the
 * till and the extra of list 13), with the game's clock held by the test.
 */
public class CustomerRulesTest {

    private long now;

    @Before
    public void onLevelTwo() {
        // The game boots once for all tests; level 2 opens only if no level is running yet.
        Emulator.boot();
        if (GameState.appState != 6) {
            AdManager.levelOpen[1] = true;
            AdManager.levelOpen[2] = true;
            Play.openLevel(2);
            assertEquals(2, GameState2.level);
        }
        GameState2.units = new Recorder[4];
        GameState2.placedCount = 0;
        for (int list = 0; list < LevelRenderer.sprites.length; list++) {
            for (int i = 0; i < LevelRenderer.sprites[list].length; i++) {
                if (LevelRenderer.sprites[list][i] != null) {
                    LevelRenderer.sprites[list][i].done = false;
                    LevelRenderer.sprites[list][i].unit = null;
                }
            }
        }
        for (int i = 0; i < GameState2.kills.length; i++) {
            GameState2.kills[i] = 0;
        }
        // A fixed clock, so elapsed times are exact.
        now = 1000000L;
        GameState2.lastFrameTime = now;
    }

    private Recorder arrive() {
        // A type 0 customer whose wanted services are overridden to list 3 and the till, then
        // seated on an entrance seat.
        Recorder customer = new Recorder(0, -1, -1);
        customer.slotTypes = new int[]{3, 8};
        customer.slotUsed = new boolean[2];
        GameState.add(GameState2.units, customer);
        GameState2.placedCount++;
        assertTrue(customer.placeAt(0, 0));
        return customer;
    }

    private void pass(long millis) {
        now += millis;
        GameState2.lastFrameTime = now;
        // Advances the clock and runs one update of every customer.
        Recorder.updateUnits(GameState2.units, now);
    }

    @Test
    public void stationsTakeOnlyTheCustomersTheirRulesAllow() {
        Recorder a = arrive();
        assertFalse("the till waits for the services", a.placeAt(8, 0));
        assertFalse("services wait for the check-in", a.placeAt(3, 0));
        assertTrue(a.placeAt(2, 0));
        assertTrue(a.active);
        Recorder b = arrive();
        assertFalse("the only reception is taken", b.placeAt(2, 0));
        assertTrue(b.placeAt(1, 0));
        // 3000 ms finishes the reception, so she is locked and heads for service 3.
        pass(3000);
        assertTrue(a.locked);
        assertEquals(3, a.kind);
        assertFalse("no sofa once checked in", a.placeAt(1, 0));
        assertFalse("a service she does not want", a.placeAt(4, 0));
        assertTrue(a.placeAt(3, 0));
        assertFalse(LevelRenderer.sprites[2][0].done);
        pass(5000);
        assertTrue(a.hasExtra);
        assertEquals(8, a.kind);
        assertTrue(a.placeAt(8, 0));
    }

    @Test
    public void patienceLowersTheMoodAndTheMoodThePay() {
        Recorder a = arrive();
        assertEquals(0, a.iconIndex);
        // 21000 of 40000 ms gone gives mood 21000*4/40000 = 2.
        pass(21000);
        assertEquals(2, a.iconIndex);
        a.placeAt(2, 0);
        pass(3000);
        a.placeAt(3, 0);
        pass(5000);
        a.placeAt(8, 0);
        int score = GameState2.score;
        pass(2000);
        // One service at 15 plus the mood 2 tip of 20, at 100% for type 0.
        assertEquals("one service and the tip of mood 2", 15 + 20, GameState2.score - score);
        assertEquals(1, GameState2.kills[2]);
        assertTrue(a.dead);
        // The removal comes LEAVE_MILLIS after she leaves.
        pass(1000);
        assertNull(GameState2.units[0]);
        assertEquals(0, GameState2.placedCount);
    }

    @Test
    public void aCustomerWithNoPatienceLeftLeavesAngryAndUnpaid() {
        Recorder a = arrive();
        Recorder b = arrive();
        int lives = GameState2.countdown;
        int score = GameState2.score;
        // 41000 ms is past the 40000 ms patience of type 0, so both leave.
        pass(41000);
        assertTrue(a.dead);
        assertEquals(4, a.iconIndex);
        assertEquals(2, GameState2.kills[4]);
        assertEquals(lives - 2, GameState2.countdown);
        assertEquals(score, GameState2.score);
        assertFalse(LevelRenderer.sprites[0][0].done);
        pass(1000);
        assertNull(GameState2.units[0]);
        assertNull(GameState2.units[1]);
    }

    @Test
    public void anExtraCheersACustomerOnce() {
        Recorder a = arrive();
        // 30000 ms leaves 10000 of patience, mood 3. The extra adds 12000, bringing it to mood 1.
        pass(30000);
        // Straight from the entrance kind is still 0, so the extras are closed.
        assertFalse("not straight from the entrance", a.placeAt(13, 0));
        a.placeAt(1, 0);
        int mood = a.iconIndex;
        int extras = Recorder.triggerCount;
        assertTrue(a.placeAt(13, 0));
        assertTrue(a.unlockedB);
        assertEquals(extras + 1, Recorder.triggerCount);
        assertTrue(a.iconIndex < mood);
        // unlockedB stays set, so list 13 refuses her a second time.
        a.placeAt(1, 0);
        assertFalse(a.placeAt(13, 0));
    }

    @Test
    public void customerImagesAreRecolouredWithTheLevelsPalettes() {
        javax.microedition.lcdui.Image body = GameState.slots.bodyFor(1);
        int[] pixel = new int[1];
        body.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        int slot = ImageLoader.paletteTable[1][1] & 0xFF;
        // The pixel at (5, 5) of body look 1 is expected to hold the colour that palette 1 gives
        // its second slot.
        assertEquals(Appearance.colorTable[slot], pixel[0] & 0xFFFFFF);
        assertTrue(GameState.slots.iconFor(1, 4) != null);
    }

    @Test
    public void theArrowKeysPickTheCustomerOnThatSide() {
        Recorder b = arrive();
        Recorder c = arrive();
        Recorder a = new Recorder(0, -1, -1);
        GameState.add(GameState2.units, a);
        GameState2.placedCount++;
        a.row = 1;
        a.col = 3;
        // Placed on the grid with a rank that sets her to one side of the seated customers.
        a.rank = 160;
        GameState2.retreatMode = false;
        GameState2.state = 4;
        BSMidlet.gameCore.keyPressed(-4);
        assertSame("right of the seat at row 3", a, GameState2.units[0]);
        BSMidlet.gameCore.keyPressed(-3);
        assertSame(b, GameState2.units[0]);
        // Rotation moves every customer one place forward and puts the first one last.
        GameState.rotateUnits(GameState2.units);
        assertSame(c, GameState2.units[0]);
        assertSame(b, GameState2.units[2]);
    }
}
