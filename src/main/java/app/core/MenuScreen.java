/*
 * Runs two key-driven menu state machines on static fields: the title menu, keyed by menuState,
 * and the in-game pause menu, keyed by screenState. handleKey and handleGameKey move wrapping
 * cursors and switch states, while paint and paintGame draw whichever state is current, so each
 * handler and its painter must agree on the same state numbers and item arrays. Item lists are
 * byte id arrays: the same id picks the action in a key switch and is also passed to
 * SalonRenderer.drawIndexedList. Some actions are deferred: a handler sets state 17 or a pending
 * flag, and update (title) or tick (pause) performs the language switch, resume, quit or exit the
 * next time it runs. The options list, its cursor and scrollOffset are the same fields in both
 * menus, so a change made in one shows in the other.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    // background colours for the menu frame
    public static int[] colors = {
        0x0b294c,
        0x50275f,
        0x66134d};
    /**
     * Two-digit labels for the 15 level cells. They are indexed by slotIndex, which is kept in 0
     * to 14, and by page start plus cell in the level screen, so the array length and that cap
     * must change together.
     */
    public static final String[] pageNumbers = {
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15"};
    /**
     * Read and cleared only by the sound toggle in handleKey state 2. There it causes one stop of
     * track 0 when sound is turned off, then drops back to false so later toggles do not stop
     * again.
     */
    public static boolean resetPending = false;
    /**
     * Title menu state. 0 is the top list; 1, 2 and 5 are sublists; 3 picks a language; 4 and 6
     * scroll help and about lines; 7 leaves on key -6; 8 to 10 show stored values; 11 and 12 pick
     * a group and a colour; 14 picks a level; 15 starts endless play; 17 finishes a language
     * switch; 18 shows the link image. Values 13 and 16 have no case in either handleKey or paint.
     */
    public static byte menuState = 0;
    /**
     * Index into menuItems[menuIndex]. It is wrapped with that row's length, which is 7 or 8
     * depending on the row.
     */
    public static int menuCursor = 0;
    /**
     * Selects the menuItems row used by both handleKey state 0 and paint state 0. Changing it
     * without clamping menuCursor could leave the cursor past the end of a shorter row.
     */
    public static byte menuIndex = 0;
    /**
     * Each byte id selects an action in handleKey state 0, and the same id is passed to
     * drawIndexedList. Id -97 opens the link screen. Row 1 holds id 1 twice, so both of those
     * entries open state 1.
     */
    public static final byte[][] menuItems = {
        {1, -97, 2, 3, 22, 5, 6},
        {1, 1, -97, 2, 3, 22, 5, 6}};
    /**
     * Cursor for state 1. It always wraps over submenuItems[1], whatever menuIndex is.
     */
    public static int playCursor = 0;
    /**
     * Only row 1 is read by the handlers shown. The ids 9, 10 and 11 lead to different states in
     * state 1 (14, 15, 11) than in state 5 (8, 9, 10).
     */
    public static final byte[][] submenuItems = {
        {9, 10},
        {9, 10, 11}};
    /**
     * Shared by the title options list (state 2) and the pause options list (screenState 1).
     */
    public static int optionsCursor = 0;
    /**
     * Not final because both sound toggles write the new label id back into row 1. The second
     * entry is picked once at class initialisation from soundMode: 13 when soundMode is 1, and 14
     * otherwise.
     */
    public static byte[][] optionsItems = {
        {12},
        {12, GameState.soundMode == 1 ? (byte) 13 : (byte) 14}};
    /**
     * Cursor for state 5. It wraps over the same submenuItems[1] row as playCursor but is kept
     * apart, so each list remembers its own position.
     */
    public static int recordsCursor = 0;
    /**
     * Cursor for state 11, wrapped over groupItems[tabIndex].
     */
    public static int selectedSlot = 0;
    /**
     * Private and only ever read here, so it stays 0 and state 11 always uses groupItems row 0.
     */
    static private int tabIndex = 0;
    /**
     * Row 1 is empty. Any cursor arithmetic over it would be a modulo by zero and throw
     * ArithmeticException, so state 11 depends on tabIndex selecting row 0.
     */
    public static final byte[][] groupItems = {
        {38, 39},
        {}};
    /**
     * Cursor for state 12. paint also uses its value 0, 1 or 2 to choose which stored value
     * appears under the list.
     */
    public static int itemIndex = 0;
    public static int groupIndex = 0;
    /**
     * Ids 18, 19 and 20 serve as both the colour choices in state 12 and the endless choices in
     * state 15. Row 1 is empty, so the same modulo-by-zero rule as groupItems applies to it.
     */
    public static final byte[][] difficultyItems = {
        {18, 19, 20},
        {}};
    /**
     * Cursor for state 15. Its position 0 to 2 is passed to GameState2.startEndless, not the id
     * found at that position.
     */
    public static int endlessCursor = 0;
    /**
     * Selected level, 0 to 14. It only advances past a level that AdManager.isCleared reports true
     * for, and only when the next level is open.
     */
    public static int slotIndex = 0;
    /**
     * Pause menu state. 0 is the top list, 1 options, 2 help, 3 and 4 confirmation screens, 5
     * language choice, and 17 a language switch waiting for tick.
     */
    public static int screenState = 0;
    public static int mainCursor = 0;
    /**
     * Built by resetSlotStatus and updateSlotStatus, and drawn below the level cells in paint
     * state 14.
     */
    public static String statusText = null;
    /**
     * Pause list ids. 7 resumes, 2 opens options, 3 opens help, and 8 and 6 open the two
     * confirmation screens that set pendingLoad and pendingPlatform.
     */
    public static final byte[] mainItems = {
        7, 2, 3, 8, 6};
    /**
     * Each of these three flags is set by handleGameKey and cleared by tick in the same pass that
     * acts on it, so each request runs exactly once.
     */
    public static boolean pendingExit = false;
    public static boolean pendingLoad = false;
    public static boolean pendingPlatform = false;
    /**
     * Page index for the help and about text, shared by both menus. resetScroll zeroes it before
     * help or about is entered from the title menu.
     */
    public static int scrollOffset = 0;
    /**
     * While true, update never restarts music, whatever soundMode is.
     */
    public static boolean musicSuppressed = false;
    /**
     * Set only when the WAP-LINK property exists. If the property is absent it keeps its previous
     * value, which starts as false.
     */
    public static boolean wapLinkEnabled;
    /**
     * Loaded when state 18 is entered and set to null when state 18 is left with key -7.
     */
    public static Image wapLinkImage;

    /**
     * Per-call work for the title menu: keeps music track 0 running when sound is on, and
     * completes a language switch that state 3 requested.
     */
    public static void update() {
        if (!musicSuppressed) {
            // Music is restarted only while sound is on and GameState.sound.check(0) reports false, and
            // never while musicSuppressed is set.
            if (GameState.soundMode == 1 && !GameState.sound.check(0)) {
                GameState.sound.play((byte) 0, -1);
            }
        }
        // State 17 is a deferred language switch set by the options list. The old language is
        // unloaded before language changes, so reversing these two lines would unload
        // the new one. Control then returns to the options list, state 2.
        if (menuState == 17) {
            // GameState.pendingLoad is cleared only after the switch, so the list stays frozen while it
            // runs.
            GameState.unloadLanguage(GameState.language);
            GameState.language = GameState.itemIndex;
            BSMidlet.gameCore.loadLanguage(GameState.language, true);
            AdManager.store(0, GameState.language);
            AdManager.commit();
            GameState.pendingLoad = false;
            menuState = 2;
        }
    }

    /**
     * Same as updateSlotStatus but moves to level 0 first. The stored value is read at 28 +
     * slotIndex * 4, so slot 0 reads 28 and slot 3 reads 40.
     */
    static private void resetSlotStatus() {
        slotIndex = 0;
        statusText = GameState.texts[GameState.language][4] + " " + "$" + AdManager.read(28 + slotIndex * 4);
    }

    /**
     * Rebuilds the level status text from text 4 of the current language, a dollar sign and the
     * value stored for slotIndex. Call it after every change to slotIndex so the text matches the
     * selected level.
     */
    static private void updateSlotStatus() {
        statusText = GameState.texts[GameState.language][4] + " " + "$" + AdManager.read(28 + slotIndex * 4);
    }

    /**
     * Handles one key for the title menu. Each state checks the cursor keys, then the confirm
     * keys, then -7 as back, in separate tests, so at most one of them matches any given key.
     */
    public static void handleKey(int key) {
        String property = null;
        switch (menuState) {
            case 0:
                // entering the key sequence unlocks every level
                if (!BSMidlet.allLevelsOpen && BSMidlet.keyCodes[GameState.comboIndex] == key) {
                    // A matching key advances the sequence; any other key restarts it at 0 without
                    // testing that key against the first code. For codes {a, b}, pressing a, a, b
                    // unlocks nothing, because the second a resets the index and the final b does
                    // not match a. Once everything is unlocked, every key takes the reset branch.
                    // Cursor keys still move the cursor in the same call.
                    GameState.comboIndex++;
                    if (GameState.comboIndex == BSMidlet.keyCodes.length) {
                        BSMidlet.allLevelsOpen = true;
                    }
                } else {
                    GameState.comboIndex = 0;
                }
                if (key == 50 || key == -1) {
                    // Adding the row length before % keeps the result non-negative. With 7 items,
                    // cursor 0 becomes (0 - 1 + 7) % 7 = 6, which wraps to the last entry.
                    menuCursor = (menuCursor - 1 + menuItems[menuIndex].length) % menuItems[menuIndex].length;
                }
                if (key == 56 || key == -2) {
                    menuCursor = (menuCursor + 1) % menuItems[menuIndex].length;
                }
                // Keys 53, -5 and -6 all confirm the highlighted entry. An id with no case leaves
                // the state unchanged.
                if (key == 53 || key == -5 || key == -6) {
                    switch (menuItems[menuIndex][menuCursor]) {
                        case 1:
                            menuState = 1;
                            break;
                        case 2:
                            menuState = 2;
                            break;
                        case 22:
                            menuState = 5;
                            break;
                        case 5:
                            // Scrolling starts from the first page every time help or about is
                            // opened from here.
                            resetScroll();
                            menuState = 6;
                            break;
                        case 6:
                            menuState = 7;
                            break;
                        case 3:
                            resetScroll();
                            menuState = 4;
                            break;
                        case -97:
                            // Any property value other than "NO" enables the link. When the
                            // property is missing, the flag from an earlier visit is reused.
                            property = GameState.midlet.getAppProperty("WAP-LINK");
                            if (property != null) {
                                if (property.equals("NO")) {
                                    wapLinkEnabled = false;
                                } else {
                                    wapLinkEnabled = true;
                                }
                            }
                            // The state is set before the image load, so state 18 is entered even
                            // when createImage throws. In that case wapLinkImage keeps its earlier
                            // value, which is null on a first visit.
                            menuState = 18;
                            try {
                                if (wapLinkEnabled) {
                                    wapLinkImage = Image.createImage("/WapLink1.png");
                                } else {
                                    wapLinkImage = Image.createImage("/NoWapLink1.png");
                                }
                            } catch (Exception e) {
                                System.out.println("create wap link image exception " + e);
                            }
                            break;
                    }
                }
                break;
            case 1:
                if (key == 50 || key == -1) {
                    playCursor = (playCursor - 1 + submenuItems[1].length) % submenuItems[1].length;
                }
                if (key == 56 || key == -2) {
                    playCursor = (playCursor + 1) % submenuItems[1].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    // Id 9 first resets the level screen to level 0 and its status text, so the
                    // level screen always opens at the first level.
                    switch (submenuItems[1][playCursor]) {
                        case 9:
                            resetSlotStatus();
                            menuState = 14;
                            break;
                        case 10:
                            menuState = 15;
                            break;
                        case 11:
                            menuState = 11;
                            break;
                    }
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 2:
                if (key == 50 || key == -1) {
                    optionsCursor = (optionsCursor - 1 + optionsItems[1].length) % optionsItems[1].length;
                }
                if (key == 56 || key == -2) {
                    optionsCursor = (optionsCursor + 1) % optionsItems[1].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    switch (optionsItems[1][optionsCursor]) {
                        case 13:
                        case 14:
                            // Flips soundMode between 0 and 1: (1 + 1) % 2 = 0 and (0 + 1) % 2 =
                            // 1. Writing 13 or 14 back into the list makes the entry show the new
                            // setting in both options lists.
                            GameState.soundMode = (byte) ((GameState.soundMode + 1) % 2);
                            optionsItems[1][optionsCursor] = GameState.soundMode == 1 ? (byte) 13 : (byte) 14;
                            // GameState.sound.stop runs only when turning sound off while resetPending is
                            // set, and clears the flag so it happens once.
                            if (GameState.soundMode == 0 && resetPending) {
                                GameState.sound.stop((byte) 0);
                                resetPending = false;
                            }
                            break;
                        case 12:
                            menuState = 3;
                            break;
                    }
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 3:
                // Cursor moves are ignored while a language switch is pending. Confirm and back
                // are not guarded here.
                if ((key == 50 || key == -1) && !GameState.pendingLoad) {
                    GameState.itemIndex = (GameState.itemIndex - 1 + BSMidlet.localeResources[0].length) % BSMidlet.localeResources[0].length;
                }
                if ((key == 56 || key == -2) && !GameState.pendingLoad) {
                    GameState.itemIndex = (GameState.itemIndex + 1) % BSMidlet.localeResources[0].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    // Picking a different language defers the work to state 17, which update
                    // finishes. Picking the current language simply returns to the options list.
                    if (GameState.language != GameState.itemIndex) {
                        menuState = 17;
                        GameState.pendingLoad = true;
                    } else {
                        GameState.itemIndex = GameState.language;
                        menuState = 2;
                    }
                }
                if (key == -7) {
                    // Back discards the browsed position, so the list reopens on the language in
                    // use.
                    GameState.itemIndex = GameState.language;
                    menuState = 2;
                }
                break;
            case 4:
                if ((key == 50 || key == -1) && scrollOffset > 0) {
                    scrollOffset--;
                }
                // Integer division sets the last page. With 20 lines the limit is 18 / 6 = 3,
                // giving offsets 0 to 3. With one line, -1 / 6 truncates to 0 in Java, so
                // scrolling stays at 0.
                if ((key == 56 || key == -2) && scrollOffset < (GameState.helpLines[GameState.language].length - 2) / 6) {
                    scrollOffset++;
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 5:
                if (key == 50 || key == -1) {
                    recordsCursor = (recordsCursor - 1 + submenuItems[1].length) % submenuItems[1].length;
                }
                if (key == 56 || key == -2) {
                    recordsCursor = (recordsCursor + 1) % submenuItems[1].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    // The records list reuses submenuItems row 1 with its own cursor. Ids 9, 10
                    // and 11 map to states 8, 9 and 10.
                    switch (submenuItems[1][recordsCursor]) {
                        case 9:
                            // GameState.progress.spend() runs on entering state 8, before the coin total
                            // is painted.
                            GameState.progress.spend();
                            menuState = 8;
                            break;
                        case 10:
                            menuState = 9;
                            break;
                        case 11:
                            menuState = 10;
                            break;
                    }
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 6:
                if ((key == 50 || key == -1) && scrollOffset > 0) {
                    scrollOffset--;
                }
                if ((key == 56 || key == -2) && scrollOffset < (GameState.aboutLines[GameState.language].length - 2) / 6) {
                    scrollOffset++;
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 7:
                // Key -6 stops track 0 and hands over to showAdsAtEnd without changing menuState.
                // Key -7 returns to the top list.
                if (key == -6) {
                    GameState.sound.stop((byte) 0);
                    GameState.midlet.showAdsAtEnd();
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 8:
                // States 8, 9 and 10 react only to -7, which goes back to list 5.
                if (key == -7) {
                    menuState = 5;
                }
                break;
            case 9:
                if (key == -7) {
                    menuState = 5;
                }
                break;
            case 10:
                if (key == -7) {
                    menuState = 5;
                }
                break;
            case 11:
                switch (key) {
                    case 50:
                    case -1:
                        selectedSlot = (selectedSlot - 1 + groupItems[tabIndex].length) % groupItems[tabIndex].length;
                        break;
                    case 56:
                    case -2:
                        selectedSlot = (selectedSlot + 1) % groupItems[tabIndex].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        // Id 38 opens the colour list. Id 39 sets mapPhase 2 and switches to
                        // appState 7 without touching colorIndex.
                        switch (groupItems[tabIndex][selectedSlot]) {
                            case 38:
                                menuState = 12;
                                break;
                            case 39:
                                ColorMap.mapPhase = 2;
                                GameState.sound.stop();
                                GameState.appState = 7;
                                break;
                        }
                        break;
                    case -7:
                        menuState = 1;
                        break;
                }
                break;
            case 12:
                switch (key) {
                    case 50:
                    case -1:
                        // Wraps over difficultyItems[groupIndex], which has three entries in row
                        // 0, so itemIndex stays in 0 to 2.
                        itemIndex = (itemIndex - 1 + difficultyItems[groupIndex].length) % difficultyItems[groupIndex].length;
                        break;
                    case 56:
                    case -2:
                        itemIndex = (itemIndex + 1) % difficultyItems[groupIndex].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        // The colour index is set first, then mapPhase 1 and returnStage are set
                        // before switching to screen 7. Ids not in the list leave colorIndex
                        // unchanged.
                        switch (difficultyItems[groupIndex][itemIndex]) {
                            // For example, itemIndex 2 holds id 20, which gives colorIndex 5. Ids
                            // 19 and 18 give 3 and 1.
                            case 20:
                                ColorMap.colorIndex = 5;
                                break;
                            case 19:
                                ColorMap.colorIndex = 3;
                                break;
                            case 18:
                                ColorMap.colorIndex = 1;
                                break;
                        }
                        ColorMap.mapPhase = 1;
                        GameState.sound.stop();
                        ColorMap.returnStage = ColorMap.baseColor;
                        GameState.appState = 7;
                        break;
                    case -7:
                        menuState = 11;
                        break;
                }
                break;
            case 14:
                switch (key) {
                    case -4:
                    case 54:
                        // Keys -4 and 54 step forward, and -3 and 52 step back.
                        if (slotIndex < 14) {
                            // Moving right needs three things: slotIndex below 14, the next level
                            // unlocked (or everything unlocked by the key sequence), and
                            // AdManager.isCleared for the current level. Otherwise the index stays
                            // where it is.
                            if ((AdManager.levelOpen[slotIndex + 1] || BSMidlet.allLevelsOpen) && AdManager.isCleared(slotIndex)) {
                                slotIndex++;
                            }
                        }
                        // The status text is rebuilt even when the step was refused, so it always
                        // matches slotIndex.
                        updateSlotStatus();
                        break;
                    case -3:
                    case 52:
                        // Stepping back stops at level 0. Unlike stepping forward, it has no
                        // unlock condition.
                        if (slotIndex > 0) {
                            slotIndex--;
                        }
                        updateSlotStatus();
                        break;
                    case -5:
                    case -6:
                    case 53:
                        // The level is started for the current slotIndex before appState changes
                        // to 6.
                        GameState2.startLevel(slotIndex);
                        GameState.appState = 6;
                        break;
                    case -7:
                        menuState = 1;
                        break;
                }
                break;
            case 15:
                switch (key) {
                    case 50:
                    case -1:
                        // Both the key handling and the startEndless argument use row 0 of
                        // difficultyItems, so endlessCursor stays in 0 to 2.
                        endlessCursor = (endlessCursor - 1 + difficultyItems[0].length) % difficultyItems[0].length;
                        break;
                    case 56:
                    case -2:
                        endlessCursor = (endlessCursor + 1) % difficultyItems[0].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        GameState2.startEndless(endlessCursor);
                        GameState.appState = 6;
                        break;
                    case -7:
                        menuState = 1;
                        break;
                }
                break;
            case 18:
                switch (key) {
                    case -5:
                    case -6:
                    case 53:
                        if (wapLinkEnabled) {
                            try {
                                GameState.midlet.platformRequest("http://" + GameState.midlet.getAppProperty("WAP-LINK"));
                            } catch (Exception e2) {
                                System.out.println("Unable to launch browser :" + e2);
                            }
                            // showAdsAtEnd runs even when platformRequest threw. The return leaves
                            // handleKey at once, with menuState still 18.
                            GameState.midlet.showAdsAtEnd();
                            return;
                        }
                        break;
                    case -7:
                        // Dropping the image releases it once the link screen is left.
                        wapLinkImage = null;
                        menuState = 0;
                        break;
                }
                break;
        }
    }

    /**
     * Fills the 240-by-320 area with colors[colorIndex], then draws the shared frame art from
     * image 2. Columns 2 and 3 of each menuFrames row serve as width and height, as the tiling
     * steps show: six copies of row 4 go across, row 3 sits below them at row 4's height, row 0 is
     * drawn at (120, 60), and three decorations follow. Any exception silently stops the rest of
     * the frame.
     */
    public static void drawFrame(Graphics g, int colorIndex) {
        try {
            g.setColor(colors[colorIndex]);
            SalonRenderer.pushClip(0, 0, 240, 320, g);
            SalonRenderer.fillRect(0, 0, 240, 320, g);
            SalonRenderer.popClip(g);
            for (int i = 0; i < 6; i++) {
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[4][0], CodeTables.menuFrames[4][1], CodeTables.menuFrames[4][2], CodeTables.menuFrames[4][3], 0, i * CodeTables.menuFrames[4][2], 0, 0, g);
            }
            SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[3][0], CodeTables.menuFrames[3][1], CodeTables.menuFrames[3][2], CodeTables.menuFrames[3][3], 0, 0, CodeTables.menuFrames[4][3], 0, g);
            SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[0][0], CodeTables.menuFrames[0][1], CodeTables.menuFrames[0][2], CodeTables.menuFrames[0][3], 0, 120, 60, 17, g);
            for (int i = 0; i < 3; i++) {
                // The source x steps along row 14's strip by decorations[i][2] frame widths, which
                // picks a frame, and decorations[i][0] and [1] give the position.
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[14][0] + CodeTables.menuFrames[14][2] * CodeTables.decorations[i][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, CodeTables.decorations[i][0], CodeTables.decorations[i][1], 0, g);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the title menu for menuState. Each case starts with drawFrame: colour 0 for most
     * states, 1 for states 9 and 15, and 2 for states 10 to 12. States 13 and 16 hit the default
     * and draw nothing.
     */
    public static void paint(Graphics g) {
        switch (menuState) {
            case 0:
                drawFrame(g, 0);
                SalonRenderer.drawIndexedList(g, menuItems[menuIndex], menuCursor, 3, -60, false);
                SalonRenderer.drawFooterButtons(g, true, false);
                return;
            case 1:
                drawFrame(g, 0);
                SalonRenderer.drawIndexedList(g, submenuItems[1], playCursor, 3, -60, false);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 2:
                drawFrame(g, 0);
                SalonRenderer.drawIndexedList(g, optionsItems[1], optionsCursor, 3, -60, false);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 3:
                drawFrame(g, 0);
                // The language list shows the names in localeResources[0] with GameState.itemIndex
                // highlighted, the same index that handleKey state 3 moves.
                SalonRenderer.drawTextList(g, BSMidlet.localeResources[0], GameState.itemIndex, 3, -60);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 4:
                drawFrame(g, 0);
                SalonRenderer.drawPagedMenu(scrollOffset, GameState.helpLines[GameState.language], 5, -60, g, true, 6, 200, 120, 290, false);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 5:
                drawFrame(g, 0);
                TextDrawer.draw(g, GameState.texts[GameState.language][22], 120, CodeTables.titleY, 33, SalonRenderer.textColors[0]);
                SalonRenderer.drawIndexedList(g, submenuItems[1], recordsCursor, 3, -60, false);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 6:
                drawFrame(g, 0);
                SalonRenderer.drawPagedMenu(scrollOffset, GameState.aboutLines[GameState.language], 5, -60, g, false, 6, 200, 120, 290, true);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 7:
                drawFrame(g, 0);
                // The exit screen shows label 15 and both footer buttons. Key -6 in handleKey acts
                // on it.
                drawCenteredLabel(15, 0, g);
                return;
            case 8:
                drawFrame(g, 0);
                TextDrawer.draw(g, 9, 120, 100, 17, SalonRenderer.textColors[0]);
                TextDrawer.draw(g, 21, 120, 185, 17, SalonRenderer.textColors[1]);
                // Coins are drawn after spend() ran when this state was entered.
                TextDrawer.draw(g, "$" + GameState.progress.coins, 120, 200, 17, SalonRenderer.textColors[1]);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 9:
                drawFrame(g, 1);
                TextDrawer.draw(g, 10, 120, 100, 17, SalonRenderer.textColors[0]);
                TextDrawer.draw(g, 18, 120, 152, 17, SalonRenderer.textColors[1]);
                // State 9 reads stored values 16, 20 and 24, and state 10 reads 4, 8 and 12. Both
                // use the same 4-step stride as the per-level values from 28 onward.
                TextDrawer.draw(g, "$" + AdManager.read(16), 120, 168, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, 19, 120, 184, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, "$" + AdManager.read(20), 120, 200, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, 20, 120, 216, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, "$" + AdManager.read(24), 120, 232, 17, SalonRenderer.textColors[1]);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 10:
                drawFrame(g, 2);
                TextDrawer.draw(g, 11, 120, 100, 17, SalonRenderer.textColors[0]);
                TextDrawer.draw(g, 18, 120, 152, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, "$" + AdManager.read(4), 120, 168, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, 19, 120, 184, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, "$" + AdManager.read(8), 120, 200, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, 20, 120, 216, 17, SalonRenderer.textColors[1]);
                TextDrawer.draw(g, "$" + AdManager.read(12), 120, 232, 17, SalonRenderer.textColors[1]);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 11:
                drawFrame(g, 2);
                TextDrawer.draw(g, 11, 120, CodeTables.titleY, 33, SalonRenderer.textColors[0]);
                SalonRenderer.drawIndexedList(g, groupItems[tabIndex], selectedSlot, 3, -60, false);
                g.setColor(SalonRenderer.textColors[1]);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 12:
                drawFrame(g, 2);
                TextDrawer.draw(g, 17, 120, CodeTables.titleY, 33, SalonRenderer.textColors[0]);
                SalonRenderer.drawIndexedList(g, difficultyItems[groupIndex], itemIndex, 3, -60, false);
                g.setColor(SalonRenderer.textColors[1]);
                // Two one-pixel rules at y 255 and 285 frame the value line below the list.
                SalonRenderer.fillRect(20, 255, 200, 1, g);
                SalonRenderer.fillRect(20, 285, 200, 1, g);
                String str = " ";
                // The highlighted position 0, 1 or 2 picks stored value 4, 8 or 12, the same
                // values shown in state 10. Any other index leaves str as a single space.
                switch (itemIndex) {
                    case 0:
                        str = Integer.toString(AdManager.read(4));
                        break;
                    case 1:
                        str = Integer.toString(AdManager.read(8));
                        break;
                    case 2:
                        str = Integer.toString(AdManager.read(12));
                        break;
                }
                TextDrawer.draw(g, "$" + str, 120, CodeTables.priceY + TextDrawer.lineHeight / 2, 33, SalonRenderer.textColors[0]);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 14:
                drawFrame(g, 0);
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                // scrolling tiled background
                for (int column = 0; column < (240 / CodeTables.menuFrames[16][2]) + 1; column++) {
                    for (int row = 0; row < (320 / CodeTables.menuFrames[16][3]) + 2; row++) {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[16][0], CodeTables.menuFrames[16][1], CodeTables.menuFrames[16][2], CodeTables.menuFrames[16][3], 0, column * CodeTables.menuFrames[16][2], (row * CodeTables.menuFrames[16][3]) + (GameState.frameCounter % CodeTables.menuFrames[16][3]), 0, g);
                    }
                }
                SalonRenderer.popClip(g);
                // The frame header is drawn again because the scrolling tiles were painted over
                // it.
                for (int tile = 0; tile < 6; tile++) {
                    SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[4][0], CodeTables.menuFrames[4][1], CodeTables.menuFrames[4][2], CodeTables.menuFrames[4][3], 0, tile * CodeTables.menuFrames[4][2], 0, 0, g);
                }
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[3][0], CodeTables.menuFrames[3][1], CodeTables.menuFrames[3][2], CodeTables.menuFrames[3][3], 0, 0, CodeTables.menuFrames[4][3], 0, g);
                g.setColor(13, 37, 63);
                // The dark band covers y 91 to 148, and row 15 art is drawn at 91, 149 and 150 as
                // its edges.
                SalonRenderer.fillRect(0, 91, 240, 58, g);
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[15][0], CodeTables.menuFrames[15][1], CodeTables.menuFrames[15][2], CodeTables.menuFrames[15][3], 0, 0, 91, 0, g);
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[15][0], CodeTables.menuFrames[15][1], CodeTables.menuFrames[15][2], CodeTables.menuFrames[15][3], 0, 0, 149, 0, g);
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[15][0], CodeTables.menuFrames[15][1], CodeTables.menuFrames[15][2], CodeTables.menuFrames[15][3], 0, 0, 150, 0, g);
                int slot = slotIndex;
                // five level cells per page, joined by connectors
                for (int cell = 0; cell < 5; cell++) {
                    // The page starts at (slot / 5) * 5, so slot 7 draws levels 5 to 9. Cell x is
                    // 120 - 2 * step + cell * step, with step = menuFrames[17] width + menuFrames[20]
                    // width, which puts cell 2 on the screen centre at 120.
                    if (!AdManager.levelOpen[(slot / 5) * 5 + cell] && !BSMidlet.allLevelsOpen) {
                        // Locked cells use menuFrames row 18, and open cells use row 17.
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[18][0], CodeTables.menuFrames[18][1], CodeTables.menuFrames[18][2], CodeTables.menuFrames[18][3], 0, 120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])), 120, 3, g);
                    } else {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[17][0], CodeTables.menuFrames[17][1], CodeTables.menuFrames[17][2], CodeTables.menuFrames[17][3], 0, 120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])), 120, 3, g);
                    }
                    // Only cells 0 to 3 get a connector to their right. Its look, row 20 or row
                    // 21, follows the lock state of the level to its right, and its x is half a
                    // step past the cell.
                    if (cell < 4) {
                        if (!AdManager.levelOpen[((slot / 5) * 5) + cell + 1] && !BSMidlet.allLevelsOpen) {
                            SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[20][0], CodeTables.menuFrames[20][1], CodeTables.menuFrames[20][2], CodeTables.menuFrames[20][3], 0, (120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2)) + ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) / 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])), 120, 3, g);
                        } else {
                            SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[21][0], CodeTables.menuFrames[21][1], CodeTables.menuFrames[21][2], CodeTables.menuFrames[21][3], 0, (120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2)) + ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) / 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])), 120, 3, g);
                        }
                    }
                    // slot - (slot / 5) * 5 is slot % 5, so slot 7 highlights cell 2. The
                    // highlight is drawn on even frames only, which makes it blink.
                    if ((slot - ((slot / 5) * 5) == cell) && GameState.frameCounter % 2 == 0) {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[19][0], CodeTables.menuFrames[19][1], CodeTables.menuFrames[19][2], CodeTables.menuFrames[19][3], 0, 120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])), 120, 3, g);
                    }
                    if (AdManager.marked[((slot / 5) * 5) + cell]) {
                        // The sprite frames are 9 pixels wide. 9 * (2 - frameCounter % 3) steps the
                        // source x through 18, 9, 0 and then repeats.
                        SalonRenderer.drawImageRegionById(85, 9 * (2 - (GameState.frameCounter % 3)), 0, 9, 10, 0, 120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2])) + 8, 112, 3, g);
                    }
                    // The level number is drawn in textColors[4] when locked and textColors[6]
                    // when open.
                    if (!AdManager.levelOpen[((slot / 5) * 5) + cell] && !BSMidlet.allLevelsOpen) {
                        TextDrawer.draw(g, pageNumbers[((slot / 5) * 5) + cell], (120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]))), 120 + SalonRenderer.lineHeight / 2 + 0, 33, SalonRenderer.textColors[4]);
                    } else {
                        TextDrawer.draw(g, pageNumbers[((slot / 5) * 5) + cell], (120 - ((CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]) * 2) + (cell * (CodeTables.menuFrames[17][2] + CodeTables.menuFrames[20][2]))), 120 + SalonRenderer.lineHeight / 2 + 0, 33, SalonRenderer.textColors[6]);
                    }
                }
                // The right arrow shows under exactly the condition handleKey state 14 needs to
                // step forward, and the left arrow whenever slotIndex > 0. When CodeTables.cursor
                // is 2 or 3, both arrows are drawn at y 0 instead of 120.
                if (slotIndex < 14 && (AdManager.levelOpen[slotIndex + 1] || BSMidlet.allLevelsOpen) && AdManager.isCleared(slotIndex)) {
                    if (CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[25][0], CodeTables.menuFrames[25][1], CodeTables.menuFrames[25][2], CodeTables.menuFrames[25][3], 0, 220, 0, 3, g);
                    } else {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[25][0], CodeTables.menuFrames[25][1], CodeTables.menuFrames[25][2], CodeTables.menuFrames[25][3], 0, 220, 120, 3, g);
                    }
                }
                if (slotIndex > 0) {
                    if (CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[24][0], CodeTables.menuFrames[24][1], CodeTables.menuFrames[24][2], CodeTables.menuFrames[24][3], 0, 20, 0, 3, g);
                    } else {
                        SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[24][0], CodeTables.menuFrames[24][1], CodeTables.menuFrames[24][2], CodeTables.menuFrames[24][3], 0, 20, 120, 3, g);
                    }
                }
                TextDrawer.draw(g, GameState.texts[GameState.language][150] + " " + pageNumbers[slotIndex], 120, 185, 33, SalonRenderer.textColors[4]);
                TextDrawer.draw(g, statusText, 120, 210, 33, SalonRenderer.textColors[4]);
                if (AdManager.marked[slotIndex]) {
                    TextDrawer.draw(g, 29, 120, 255, 33, SalonRenderer.textColors[4]);
                }
                // Levels 0 to 9 show label 23, an icon and " X " plus prices[slotIndex / 5], so
                // slot 7 uses prices[1]. The width is measured with " X 0", which centres the
                // block correctly only for a one-digit price.
                if (slotIndex < 10) {
                    String countText = " X " + AdManager.prices[slotIndex / 5];
                    int labelWidth = TextDrawer.measure(23);
                    int totalWidth = labelWidth + CodeTables.menuFrames[22][2] + TextDrawer.measure(" X 0");
                    TextDrawer.draw(g, 23, (240 - totalWidth) / 2, 300, 36, SalonRenderer.textColors[4]);
                    TextDrawer.draw(g, countText, ((240 - totalWidth) / 2) + totalWidth, 300, 40, SalonRenderer.textColors[4]);
                    SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[22][0], CodeTables.menuFrames[22][1], CodeTables.menuFrames[22][2], CodeTables.menuFrames[22][3], 0, ((240 - totalWidth) / 2) + labelWidth, 300, 36, g);
                    SalonRenderer.drawFooterButtons(g, true, true);
                    return;
                }
                // Levels 10 to 14 show label 158 with a fixed " X 5 ". The block is centred at 120
                // from its measured width, with the icon placed between the label and the count.
                String bonusText = " X 5 ";
                int bonusLabelWidth = TextDrawer.measure(158);
                int bonusWidth = bonusLabelWidth + CodeTables.menuFrames[22][2] + TextDrawer.measure(" X 5");
                int startX = 120 - (bonusWidth / 2);
                TextDrawer.draw(g, 158, startX, 300, 36, SalonRenderer.textColors[4]);
                TextDrawer.draw(g, bonusText, startX + bonusLabelWidth + CodeTables.menuFrames[22][2], 300, 36, SalonRenderer.textColors[4]);
                SalonRenderer.drawImageRegionById(2, CodeTables.menuFrames[22][0], CodeTables.menuFrames[22][1], CodeTables.menuFrames[22][2], CodeTables.menuFrames[22][3], 0, startX + bonusLabelWidth, 300, 36, g);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 15:
                drawFrame(g, 1);
                TextDrawer.draw(g, 10, 120, 130, 33, SalonRenderer.textColors[0]);
                SalonRenderer.drawIndexedList(g, difficultyItems[groupIndex], endlessCursor, 3, -60, false);
                g.setColor(SalonRenderer.textColors[1]);
                SalonRenderer.fillRect(20, 255, 200, 1, g);
                SalonRenderer.fillRect(20, 285, 200, 1, g);
                // Ids 18, 19 and 20 pick stored values 16, 20 and 24, the same values shown in
                // state 9.
                switch (difficultyItems[0][endlessCursor]) {
                    case 18:
                        TextDrawer.draw(g, "$" + AdManager.read(16), 120, CodeTables.priceY + TextDrawer.lineHeight / 2, 33, SalonRenderer.textColors[0]);
                        break;
                    case 19:
                        TextDrawer.draw(g, "$" + AdManager.read(20), 120, CodeTables.priceY + TextDrawer.lineHeight / 2, 33, SalonRenderer.textColors[0]);
                        break;
                    case 20:
                        TextDrawer.draw(g, "$" + AdManager.read(24), 120, CodeTables.priceY + TextDrawer.lineHeight / 2, 33, SalonRenderer.textColors[0]);
                        break;
                }
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 17:
                drawFrame(g, 0);
                // A bar is drawn only while loadStep is positive. Otherwise state 17 shows just
                // the frame.
                if (GameState.loadStep > 0) {
                    SalonRenderer.drawProgressBar(GameState.loadStep, 1, g);
                    return;
                }
                return;
            case 18:
                drawFrame(g, 0);
                // The link image is centred on the 240-by-320 area.
                SalonRenderer.drawImage(wapLinkImage, 120, 160, 3, g);
                // The confirm footer button appears only when the link is enabled, because confirm
                // does nothing on this screen otherwise.
                if (wapLinkEnabled) {
                    SalonRenderer.drawFooterButtons(g, true, true);
                    return;
                }
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            default:
                return;
        }
    }

    private static void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Draws a text id at x 120, y 160 plus yOffset, followed by both footer buttons. Every caller
     * here passes 0.
     */
    private static void drawCenteredLabel(int labelId, int yOffset, Graphics graphics) {
        TextDrawer.draw(graphics, labelId, 120, 160 + yOffset, 33, SalonRenderer.textColors[0]);
        SalonRenderer.drawFooterButtons(graphics, true, true);
    }

    /**
     * Opens the pause menu on its top list with the cursor on the first entry.
     */
    public static final void reset() {
        mainCursor = 0;
        GameState.menuShown = true;
        screenState = 0;
    }

    /**
     * Runs the deferred pause-menu requests in a fixed order each call: resume, leave to appState
     * 5, platform exit, then language switch.
     */
    public static final void tick(long nowMs) {
        // Resuming sets lastTickTime to now, so the paused time is not counted as level time.
        // GameState2.lastPressTime was already turned into a difference by the key handler and is added to
        // stateStartTime here. shiftTimers runs only when the level screen, appState 6, is active.
        if (pendingExit) {
            pendingExit = false;
            GameState.menuShown = false;
            GameState2.lastTickTime = nowMs;
            GameState2.stateStartTime += GameState2.lastPressTime;
            if (GameState.appState == 6) {
                Recorder.shiftTimers(GameState2.units, nowMs);
            }
        }
        if (pendingLoad) {
            // timeLimit is written only when it differs, then the menu resets to its top state 0
            // on screen 5.
            if (GameState.timeLimit != 60000) {
                GameState.timeLimit = 60000;
            }
            pendingLoad = false;
            GameState.menuShown = false;
            // Level resources are released only when leaving appState 6. From any other app state,
            // sound is started instead.
            if (GameState.appState == 6) {
                GameState2.releaseResources();
            } else {
                GameState.sound.start();
            }
            // The title menu is reopened at its top state, 0.
            GameState.appState = 5;
            menuState = 0;
        }
        // pendingPlatform is cleared here, so the exit runs on one tick only.
        if (pendingPlatform) {
            pendingPlatform = false;
            GameState.sound.stop((byte) 0);
            GameState.midlet.showAdsAtEnd();
        }
        // This is the in-game counterpart of the switch in update(). It also shows the dialog for
        // the current level unless endless or on level 0, then returns to the in-game options list,
        // state 1.
        if (screenState == 17) {
            GameState.unloadLanguage(GameState.language);
            GameState.language = GameState.itemIndex;
            BSMidlet.gameCore.loadLanguage(GameState.language, true);
            AdManager.store(0, GameState.language);
            AdManager.commit();
            GameState.pendingLoad = false;
            if (!GameState2.endless && GameState2.level != 0) {
                // Shows entry linkedOptions[level][subStep], so level and subStep must both be
                // valid indices into that table.
                GameState.dialog.show(PopupMessage.linkedOptions[GameState2.level][GameState2.subStep]);
            }
            screenState = 1;
        }
    }

    /**
     * Handles one key for the pause menu. The top list treats -7 like the resume entry, and state
     * 17 ignores keys until tick completes the switch.
     */
    public static final void handleGameKey(int key) {
        switch (screenState) {
            case 0:
                switch (key) {
                    case 50:
                    case -1:
                        // The list has 5 entries, so (0 - 1 + 5) % 5 = 4 wraps from the first
                        // entry to the last.
                        mainCursor = (mainCursor - 1 + mainItems.length) % mainItems.length;
                        break;
                    case 56:
                    case -2:
                        mainCursor = (mainCursor + 1) % mainItems.length;
                        break;
                    case 53:
                    case -5:
                    case -6:
                        switch (mainItems[mainCursor]) {
                            case 2:
                                screenState = 1;
                                break;
                            case 3:
                                resetScroll();
                                screenState = 2;
                                break;
                            case 6:
                                screenState = 4;
                                break;
                            case 7:
                                // GameState2.lastPressTime becomes the current time minus the value it held.
                                // The value is then added to GameState2.stateStartTime once the resume in
                                // tick() runs.
                                GameState2.lastPressTime = System.currentTimeMillis() - GameState2.lastPressTime;
                                pendingExit = true;
                                break;
                            case 8:
                                screenState = 3;
                                break;
                        }
                        break;
                    case -7:
                        // Back resumes in exactly the same way as choosing entry 7, including the
                        // time arithmetic.
                        GameState2.lastPressTime = System.currentTimeMillis() - GameState2.lastPressTime;
                        pendingExit = true;
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case 50:
                    case -1:
                        // Uses the same fields as the title options list. Unlike the title toggle,
                        // turning sound off here never stops track 0.
                        optionsCursor = (optionsCursor - 1 + optionsItems[1].length) % optionsItems[1].length;
                        break;
                    case 56:
                    case -2:
                        optionsCursor = (optionsCursor + 1) % optionsItems[1].length;
                        break;
                    case 53:
                    case -5:
                    case -6:
                        switch (optionsItems[1][optionsCursor]) {
                            case 13:
                            case 14:
                                GameState.soundMode = (byte) ((GameState.soundMode + 1) % 2);
                                optionsItems[1][optionsCursor] = GameState.soundMode == 1 ? (byte) 13 : (byte) 14;
                                break;
                            case 12:
                                screenState = 5;
                                break;
                        }
                        break;
                    case -7:
                        screenState = 0;
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case 50:
                    case -1:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                            break;
                        }
                        break;
                    case 56:
                    case -2:
                        // Same page limit as the title help screen, (lines - 2) / 6.
                        if (scrollOffset < (GameState.helpLines[GameState.language].length - 2) / 6) {
                            scrollOffset++;
                            break;
                        }
                        break;
                    case -7:
                        screenState = 0;
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case -6:
                        // Quitting is only flagged here. tick releases or restarts resources and
                        // changes appState.
                        pendingLoad = true;
                        break;
                    case -7:
                        screenState = 0;
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case -6:
                        // The platform exit is only flagged here, and tick performs it once.
                        pendingPlatform = true;
                        break;
                    case -7:
                        screenState = 0;
                        break;
                }
                break;
            case 5:
                // Unlike title state 3, cursor moves here are not blocked by
                // GameState.pendingLoad.
                if (key == 50 || key == -1) {
                    GameState.itemIndex = (GameState.itemIndex - 1 + BSMidlet.localeResources[0].length) % BSMidlet.localeResources[0].length;
                }
                if (key == 56 || key == -2) {
                    GameState.itemIndex = (GameState.itemIndex + 1) % BSMidlet.localeResources[0].length;
                }
                switch (key) {
                    case 53:
                    case -5:
                    case -6:
                        // A different language is deferred to screenState 17, which tick finishes
                        // before returning to options. The same language returns straight to
                        // options.
                        if (GameState.language != GameState.itemIndex) {
                            GameState.pendingLoad = true;
                            screenState = 17;
                            break;
                        } else {
                            GameState.itemIndex = GameState.language;
                            screenState = 1;
                            break;
                        }
                    case -7:
                        GameState.itemIndex = GameState.language;
                        screenState = 1;
                        break;
                }
                break;
            case 17:
                // Every key is dropped while the language switch is pending.
                return;
        }
    }

    /**
     * Draws the pause menu over the game. Each state starts with the same panel, and lists use a
     * vertical offset of 0 where the title menu uses -60. States 3 and 4 look the same, showing
     * label 15.
     */
    public static final void paintGame(Graphics g) {
        switch (screenState) {
            case 0:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                SalonRenderer.drawIndexedList(g, mainItems, mainCursor, 5, 0, true);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 1:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                SalonRenderer.drawIndexedList(g, optionsItems[1], optionsCursor, 3, 0, true);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 2:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                SalonRenderer.drawPagedMenu(scrollOffset, GameState.helpLines[GameState.language], 5, 0, g, true, 6, 200, 60, 220, false);
                SalonRenderer.drawFooterButtons(g, false, true);
                return;
            case 3:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                drawCenteredLabel(15, 0, g);
                return;
            case 4:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                drawCenteredLabel(15, 0, g);
                return;
            case 5:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                SalonRenderer.drawTextList(g, BSMidlet.localeResources[0], GameState.itemIndex, 3, 0);
                SalonRenderer.drawFooterButtons(g, true, true);
                return;
            case 17:
                SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                SalonRenderer.drawTextList(g, BSMidlet.localeResources[0], GameState.itemIndex, 3, 0);
                // The language list stays visible, and a progress bar is added only while loadStep
                // is positive.
                if (GameState.loadStep > 0) {
                    SalonRenderer.drawProgressBar(GameState.loadStep, 1, g);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
