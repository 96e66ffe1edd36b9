/*
 * Walks the main menu items with key presses and checks the menu state each opens, the cursor
 * wrap, the help scroll, the about lines, the records pages and the screen shown without a link.
 * Every test starts from a fresh main menu.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {

    @Before
    public void toMainMenu() {
        Emulator.mainMenu();
    }

    /**
     * Moves down item times from the top and confirms with OK; the paint then runs the drawing
     * code of the screen just opened.
     */
    private void choose(int item) {
        for (int i = 0; i < item; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        Emulator.paint();
    }

    @Test
    public void upAndDownWrapAroundTheItems() {
        // From cursor 0, up wraps to the last item, 6.
        Emulator.press(-1);
        assertEquals(6, MenuScreen.menuCursor);
        // Down wraps 6 back to 0, and key 56 then moves on to 1.
        Emulator.press(-2, 56);
        assertEquals(1, MenuScreen.menuCursor);
    }

    @Test
    public void helpIsPagedWithIcons() {
        choose(3);
        assertEquals(4, MenuScreen.menuState);
        // Icon indexes are split out of the help lines, so no line still starts with the icon tag.
        assertEquals(5, GameState.textIcons[0][0]);
        assertFalse(GameState.helpLines[0][0].startsWith("<ico"));
        Emulator.press(-2);
        assertEquals(1, MenuScreen.scrollOffset);
        Emulator.paint();
        Emulator.press(-2, -2);
        // Of these two presses only one moves the scroll, so 2 is the last offset.
        assertEquals("the last page stops the scroll", 2, MenuScreen.scrollOffset);
        Emulator.press(-7);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void aboutShowsTheVersionOnItsSecondLine() {
        choose(5);
        assertEquals(6, MenuScreen.menuState);
        assertEquals("Version", GameState.aboutLines[0][1]);
        assertEquals("1.0.0", BSMidlet.appVersion);
        Emulator.press(-7);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void theRecordsPagesOpenInTurn() {
        choose(4);
        assertEquals(5, MenuScreen.menuState);
        Emulator.press(-5);
        assertEquals(8, MenuScreen.menuState);
        // The right soft key returns to the records list and down picks the next page; the three
        // pages are menu states 8, 9 and 10.
        Emulator.press(-7, -2, -5);
        assertEquals(9, MenuScreen.menuState);
        Emulator.paint();
        Emulator.press(-7, -2, -5);
        assertEquals(10, MenuScreen.menuState);
        Emulator.paint();
        // A fresh store holds zero in both best slots 4 and 16.
        assertEquals(0, AdManager.read(4) + AdManager.read(16));
    }

    @Test
    public void moreGamesWithoutALinkShowsTheNoLinkScreen() {
        choose(1);
        assertEquals(18, MenuScreen.menuState);
        assertFalse(MenuScreen.wapLinkEnabled);
        assertTrue(MenuScreen.wapLinkImage != null);
        Emulator.press(-7);
        assertEquals(0, MenuScreen.menuState);
    }
}
