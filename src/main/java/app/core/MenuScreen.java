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
     * There are fifteen labels, matching slotIndex 0 to 14, its cap in the level picker.
     */
    public static final String[] pageNumbers = {
        "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15"};
    public static boolean resetPending = false;
    public static byte menuState = 0;
    public static int menuCursor = 0;
    public static byte menuIndex = 0;
    /**
     * Row 1 carries an extra leading item 1. menuIndex picks the row, and every cursor wrap uses
     * that row's length.
     */
    public static final byte[][] menuItems = {
        {1, -97, 2, 3, 22, 5, 6},
        {1, 1, -97, 2, 3, 22, 5, 6}};
    public static int playCursor = 0;
    public static final byte[][] submenuItems = {
        {9, 10},
        {9, 10, 11}};
    public static int optionsCursor = 0;
    /**
     * Row 1 is built once, at class load, from the sound setting of that moment. After that only
     * the toggle handlers keep it current.
     */
    public static byte[][] optionsItems = {
        {12},
        {12, Game.soundFlag == 1 ? (byte) 13 : (byte) 14}};
    public static int shopCursor = 0;
    public static int selectedSlot = 0;
    static private int tabIndex = 0;
    public static final byte[][] groupItems = {
        {38, 39},
        {}};
    public static int itemIndex = 0;
    public static int groupIndex = 0;
    public static final byte[][] groupItems2 = {
        {18, 19, 20},
        {}};
    public static int upgradeCursor = 0;
    public static int slotIndex = 0;
    public static int screenState = 0;
    public static int mainCursor = 0;
    public static String statusText = null;
    public static final byte[] mainItems = {
        7, 2, 3, 8, 6};
    public static boolean pendingExit = false;
    public static boolean pendingLoad = false;
    public static boolean pendingPlatform = false;
    public static int scrollOffset = 0;
    public static boolean musicSuppressed = false;
    public static boolean wapLinkEnabled;
    public static Image wapLinkImage;

    public static void update() {
        if (!musicSuppressed) {
            // Music is restarted only while sound is on and Audio.check(0) reports false, and
            // never while musicSuppressed is set.
            if (Game.soundFlag == 1 && !Audio.check(0)) {
                Game.input.press((byte) 0, -1);
            }
        }
        // State 17 is a deferred language switch set by the options list. The old slot is
        // committed before selectedSlot changes, so reversing these two lines would commit into
        // the new slot. Control then returns to the options list, state 2.
        if (menuState == 17) {
            // Game.pendingLoad is cleared only after the switch, so the list stays frozen while it
            // runs.
            Game.commit(Game.selectedSlot);
            Game.selectedSlot = Game.itemIndex;
            BSMidlet.gameCore.setSlot(Game.selectedSlot, true);
            Progress.applySlot(Game.selectedSlot);
            Progress.refresh();
            Game.pendingLoad = false;
            menuState = 2;
        }
    }

    static private void resetSlotStatus() {
        // slotIndex restarts at 0 each time the level picker opens.
        slotIndex = 0;
        String slotLabel = Game.slotInfo[Game.selectedSlot][150] + 1;
        // The price entry is 28 + slotIndex * 4, so level 2 reads price 32.
        statusText = Game.slotInfo[Game.selectedSlot][4] + " " + "$" + Progress.priceOf(28 + slotIndex * 4);
    }

    static private void updateSlotStatus() {
        String slotLabel = Game.slotInfo[Game.selectedSlot][150] + (slotIndex + 1);
        statusText = Game.slotInfo[Game.selectedSlot][4] + " " + "$" + Progress.priceOf(28 + slotIndex * 4);
    }

    public static void handleKey(int key) {
        String property = null;
        switch (menuState) {
            case 0:
                // entering the key sequence unlocks every level
                if (!BSMidlet.configLoaded && BSMidlet.keyCodes[Game.comboIndex] == key) {
                    Game.comboIndex++;
                    if (Game.comboIndex == BSMidlet.keyCodes.length) {
                        BSMidlet.configLoaded = true;
                    }
                } else {
                    Game.comboIndex = 0;
                }
                if (key == 50 || key == -1) {
                    // Adding the length before the modulo keeps the result non-negative. With 7
                    // items, cursor 0 wraps to 6. 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and
                    // KEY_NUM5, handled alongside the device codes.
                    menuCursor = (menuCursor - 1 + menuItems[menuIndex].length) % menuItems[menuIndex].length;
                }
                if (key == 56 || key == -2) {
                    menuCursor = (menuCursor + 1) % menuItems[menuIndex].length;
                }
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
                        // If the WAP-LINK property is absent, wapLinkEnabled keeps its previous
                        // value, false until it is first set. Only the exact value "NO" disables
                        // it.
                        case -97:
                            property = Game.midlet.getAppProperty("WAP-LINK");
                            if (property != null) {
                                if (property.equals("NO")) {
                                    wapLinkEnabled = false;
                                } else {
                                    wapLinkEnabled = true;
                                }
                            }
                            menuState = 18;
                            // When image loading fails, wapLinkImage keeps its old value, possibly
                            // null, and is still painted in state 18.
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
                    // The play menu always uses row 1 of submenuItems, whatever menuIndex is.
                    playCursor = (playCursor - 1 + submenuItems[1].length) % submenuItems[1].length;
                }
                if (key == 56 || key == -2) {
                    playCursor = (playCursor + 1) % submenuItems[1].length;
                }
                if (key == 53 || key == -5 || key == -6) {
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
                            Game.soundFlag = (byte) ((Game.soundFlag + 1) % 2);
                            // The entry is rewritten in place: 13 when sound is on, 14 when off.
                            // Both values map to the same toggle, so repeated presses keep
                            // flipping.
                            optionsItems[1][optionsCursor] = Game.soundFlag == 1 ? (byte) 13 : (byte) 14;
                            long currentTimeMillis = System.currentTimeMillis();
                            // Audio.save runs only when turning sound off while resetPending is
                            // set, and clears the flag so it happens once.
                            if (Game.soundFlag == 0 && resetPending) {
                                Audio.save((byte) 0);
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
                // The language cursor is frozen while a switch is pending, so itemIndex cannot
                // change between selection and commit.
                if ((key == 50 || key == -1) && !Game.pendingLoad) {
                    Game.itemIndex = (Game.itemIndex - 1 + BSMidlet.localeResources[0].length) % BSMidlet.localeResources[0].length;
                }
                if ((key == 56 || key == -2) && !Game.pendingLoad) {
                    Game.itemIndex = (Game.itemIndex + 1) % BSMidlet.localeResources[0].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    // Choosing a different language defers the reload to update() through state
                    // 17. Choosing the current one just returns.
                    if (Game.selectedSlot != Game.itemIndex) {
                        menuState = 17;
                        Game.pendingLoad = true;
                    } else {
                        Game.itemIndex = Game.selectedSlot;
                        menuState = 2;
                    }
                }
                if (key == -7) {
                    // Backing out restores itemIndex so the list reopens on the active language.
                    Game.itemIndex = Game.selectedSlot;
                    menuState = 2;
                }
                break;
            case 4:
                if ((key == 50 || key == -1) && scrollOffset > 0) {
                    scrollOffset--;
                }
                // The bottom limit is (length - 2) / 6 pages, for example 20 entries give offsets
                // 0 to 3.
                if ((key == 56 || key == -2) && scrollOffset < (Game.slotData[Game.selectedSlot].length - 2) / 6) {
                    scrollOffset++;
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 5:
                if (key == 50 || key == -1) {
                    // The shop shares submenuItems[1], so item ids 9, 10 and 11 lead to states 8,
                    // 9 and 10 here, not to the play screens.
                    shopCursor = (shopCursor - 1 + submenuItems[1].length) % submenuItems[1].length;
                }
                if (key == 56 || key == -2) {
                    shopCursor = (shopCursor + 1) % submenuItems[1].length;
                }
                if (key == 53 || key == -5 || key == -6) {
                    switch (submenuItems[1][shopCursor]) {
                        case 9:
                            // Game.wallet.spend() runs on entering state 8, before the coin total
                            // is painted.
                            Game.wallet.spend();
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
                if ((key == 56 || key == -2) && scrollOffset < (Game.slotDataB[Game.selectedSlot].length - 2) / 6) {
                    scrollOffset++;
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 7:
                if (key == -6) {
                    Audio.save((byte) 0);
                    Game.midlet.showAdsAtEnd();
                }
                if (key == -7) {
                    menuState = 0;
                }
                break;
            case 8:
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
                        // tabIndex is never changed in this class, so row 0, items 38 and 39, is
                        // the one used.
                        selectedSlot = (selectedSlot - 1 + groupItems[tabIndex].length) % groupItems[tabIndex].length;
                        break;
                    case 56:
                    case -2:
                        selectedSlot = (selectedSlot + 1) % groupItems[tabIndex].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        switch (groupItems[tabIndex][selectedSlot]) {
                            case 38:
                                menuState = 12;
                                break;
                            case 39:
                                Match.mode = 2;
                                Game.sound.stop();
                                Game.screenId = 7;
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
                        itemIndex = (itemIndex - 1 + groupItems2[groupIndex].length) % groupItems2[groupIndex].length;
                        break;
                    case 56:
                    case -2:
                        itemIndex = (itemIndex + 1) % groupItems2[groupIndex].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        // The colour index is set first, then mode 1 and activeColor are set
                        // before switching to screen 7. Ids not in the list leave colorIndex
                        // unchanged.
                        switch (groupItems2[groupIndex][itemIndex]) {
                            case 20:
                                Match.colorIndex = 5;
                                break;
                            case 19:
                                Match.colorIndex = 3;
                                break;
                            case 18:
                                Match.colorIndex = 1;
                                break;
                        }
                        Match.mode = 1;
                        Game.sound.stop();
                        Match.activeColor = Match.baseColor;
                        Game.screenId = 7;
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
                        if (slotIndex < 14) {
                            // Moving right needs three things: slotIndex below 14, the next level
                            // unlocked (or everything unlocked by the key sequence), and
                            // Progress.canBuy for the current level. Otherwise the index stays
                            // where it is.
                            if ((Progress.unlocked[slotIndex + 1] || BSMidlet.configLoaded) && Progress.canBuy(slotIndex)) {
                                slotIndex++;
                            }
                        }
                        // statusText is rebuilt even when the index did not move, so it always
                        // matches slotIndex.
                        updateSlotStatus();
                        break;
                    case -3:
                    case 52:
                        if (slotIndex > 0) {
                            slotIndex--;
                        }
                        updateSlotStatus();
                        break;
                    case -5:
                    case -6:
                    case 53:
                        Level.enterSlot(slotIndex);
                        Game.screenId = 6;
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
                        upgradeCursor = (upgradeCursor - 1 + groupItems2[0].length) % groupItems2[0].length;
                        break;
                    case 56:
                    case -2:
                        upgradeCursor = (upgradeCursor + 1) % groupItems2[0].length;
                        break;
                    case -5:
                    case -6:
                    case 53:
                        Level.enterItem(upgradeCursor);
                        Game.screenId = 6;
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
                                Game.midlet.platformRequest("http://" + Game.midlet.getAppProperty("WAP-LINK"));
                            } catch (Exception e2) {
                                System.out.println("Unable to launch browser :" + e2);
                            }
                            Game.midlet.showAdsAtEnd();
                            return;
                        }
                        break;
                    case -7:
                        // The image is dropped on leaving so it is not held while other menus run.
                        wapLinkImage = null;
                        menuState = 0;
                        break;
                }
                break;
        }
    }

    /**
     * Every drawing call is inside a try with an empty catch, so an out-of-range colorIndex
     * (colors holds 0 to 2) or a bad frame entry silently skips the rest of the frame instead of
     * aborting the paint.
     */
    public static void drawFrame(Graphics g, int colorIndex) {
        try {
            g.setColor(colors[colorIndex]);
            Painter.pushClip(0, 0, 240, 320, g);
            Painter.fillRect(0, 0, 240, 320, g);
            Painter.popClip(g);
            // Six tiles are laid side by side across the top band.
            for (int i = 0; i < 6; i++) {
                Painter.drawImageRegionById(2, Layout.frames[4][0], Layout.frames[4][1], Layout.frames[4][2], Layout.frames[4][3], 0, i * Layout.frames[4][2], 0 - 0, 0, g);
            }
            Painter.drawImageRegionById(2, Layout.frames[3][0], Layout.frames[3][1], Layout.frames[3][2], Layout.frames[3][3], 0, 0, Layout.frames[4][3] - 0, 0, g);
            Painter.drawImageRegionById(2, Layout.frames[0][0], Layout.frames[0][1], Layout.frames[0][2], Layout.frames[0][3], 0, 120, 60, 17, g);
            for (int i = 0; i < 3; i++) {
                Painter.drawImageRegionById(2, Layout.frames[14][0] + Layout.frames[14][2] * Layout.decorations[i][2], Layout.frames[14][1], Layout.frames[14][2], Layout.frames[14][3], 0, Layout.decorations[i][0], Layout.decorations[i][1] - 0, 0, g);
            }
        } catch (Exception e) {
        }
    }

    public static void paint(Graphics g) {
        switch (menuState) {
            case 0:
                drawFrame(g, 0);
                Painter.drawIndexedList(g, menuItems[menuIndex], menuCursor, 3, -60, false);
                Painter.drawFooterButtons(g, true, false);
                return;
            case 1:
                drawFrame(g, 0);
                Painter.drawIndexedList(g, submenuItems[1], playCursor, 3, -60, false);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 2:
                drawFrame(g, 0);
                Painter.drawIndexedList(g, optionsItems[1], optionsCursor, 3, -60, false);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 3:
                drawFrame(g, 0);
                Painter.drawTextList(g, BSMidlet.localeResources[0], Game.itemIndex, 3, -60);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 4:
                drawFrame(g, 0);
                Painter.drawPagedMenu(scrollOffset, Game.slotData[Game.selectedSlot], 5, -60, g, true, 6, 200, 120, 290, false);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 5:
                drawFrame(g, 0);
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, and 17 is Graphics.HCENTER |
                // Graphics.TOP.
                Text.drawText(g, Game.slotInfo[Game.selectedSlot][22], 120, Ui.titleY, 33, Painter.textColors[0]);
                Painter.drawIndexedList(g, submenuItems[1], shopCursor, 3, -60, false);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 6:
                drawFrame(g, 0);
                Painter.drawPagedMenu(scrollOffset, Game.slotDataB[Game.selectedSlot], 5, -60, g, false, 6, 200, 120, 290, true);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 7:
                drawFrame(g, 0);
                drawCenteredLabel(15, 0, g);
                return;
            case 8:
                drawFrame(g, 0);
                Text.drawText(g, 9, 120, 100, 17, Painter.textColors[0]);
                Text.drawText(g, 21, 120, 185, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Game.wallet.coins, 120, 200, 17, Painter.textColors[1]);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 9:
                drawFrame(g, 1);
                Text.drawText(g, 10, 120, 100, 17, Painter.textColors[0]);
                Text.drawText(g, 18, 120, 152, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(16), 120, 168, 17, Painter.textColors[1]);
                Text.drawText(g, 19, 120, 184, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(20), 120, 200, 17, Painter.textColors[1]);
                Text.drawText(g, 20, 120, 216, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(24), 120, 232, 17, Painter.textColors[1]);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 10:
                drawFrame(g, 2);
                Text.drawText(g, 11, 120, 100, 17, Painter.textColors[0]);
                Text.drawText(g, 18, 120, 152, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(4), 120, 168, 17, Painter.textColors[1]);
                Text.drawText(g, 19, 120, 184, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(8), 120, 200, 17, Painter.textColors[1]);
                Text.drawText(g, 20, 120, 216, 17, Painter.textColors[1]);
                Text.drawText(g, "$" + Progress.priceOf(12), 120, 232, 17, Painter.textColors[1]);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 11:
                drawFrame(g, 2);
                Text.drawText(g, 11, 120, Ui.titleY, 33, Painter.textColors[0]);
                Painter.drawIndexedList(g, groupItems[tabIndex], selectedSlot, 3, -60, false);
                g.setColor(Painter.textColors[1]);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 12:
                drawFrame(g, 2);
                Text.drawText(g, 17, 120, Ui.titleY, 33, Painter.textColors[0]);
                Painter.drawIndexedList(g, groupItems2[groupIndex], itemIndex, 3, -60, false);
                g.setColor(Painter.textColors[1]);
                Painter.fillRect(20, 255, 200, 1, g);
                Painter.fillRect(20, 285, 200, 1, g);
                String str = " ";
                // The price index follows the cursor position: 0 gives price 4, 1 gives price 8
                // and 2 gives price 12. Any other position shows "$ ".
                switch (itemIndex) {
                    case 0:
                        str = Integer.toString(Progress.priceOf(4));
                        break;
                    case 1:
                        str = Integer.toString(Progress.priceOf(8));
                        break;
                    case 2:
                        str = Integer.toString(Progress.priceOf(12));
                        break;
                }
                Text.drawText(g, "$" + str, 120, Layout.priceY + Text.fontHeight / 2, 33, Painter.textColors[0]);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 14:
                drawFrame(g, 0);
                Painter.pushClip(0, 0, 240, 320, g);
                // scrolling tiled background
                for (int column = 0; column < (240 / Layout.frames[16][2]) + 1; column++) {
                    for (int row = 0; row < (320 / Layout.frames[16][3]) + 2; row++) {
                        Painter.drawImageRegionById(2, Layout.frames[16][0], Layout.frames[16][1], Layout.frames[16][2], Layout.frames[16][3], 0, column * Layout.frames[16][2], (row * Layout.frames[16][3]) + (Game.tickCounter % Layout.frames[16][3]) - 0, 0, g);
                    }
                }
                Painter.popClip(g);
                for (int tile = 0; tile < 6; tile++) {
                    Painter.drawImageRegionById(2, Layout.frames[4][0], Layout.frames[4][1], Layout.frames[4][2], Layout.frames[4][3], 0, tile * Layout.frames[4][2], 0 - 0, 0, g);
                }
                Painter.drawImageRegionById(2, Layout.frames[3][0], Layout.frames[3][1], Layout.frames[3][2], Layout.frames[3][3], 0, 0, Layout.frames[4][3] - 0, 0, g);
                // This band fills y 91 to 148 under the level row, with edge strips drawn at 91,
                // 149 and 150.
                g.setColor(13, 37, 63);
                Painter.fillRect(0, 91, 240, 58, g);
                Painter.drawImageRegionById(2, Layout.frames[15][0], Layout.frames[15][1], Layout.frames[15][2], Layout.frames[15][3], 0, 0, 91, 0, g);
                Painter.drawImageRegionById(2, Layout.frames[15][0], Layout.frames[15][1], Layout.frames[15][2], Layout.frames[15][3], 0, 0, 149, 0, g);
                Painter.drawImageRegionById(2, Layout.frames[15][0], Layout.frames[15][1], Layout.frames[15][2], Layout.frames[15][3], 0, 0, 150, 0, g);
                int slot = slotIndex;
                // five level cells per page, joined by connectors
                for (int cell = 0; cell < 5; cell++) {
                    // The page starts at (slot / 5) * 5, so slot 7 draws levels 5 to 9. Cell x is
                    // 120 - 2 * step + cell * step, with step = frames[17] width + frames[20]
                    // width, which puts cell 2 on the screen centre at 120.
                    if (!Progress.unlocked[(slot / 5) * 5 + cell] && !BSMidlet.configLoaded) {
                        Painter.drawImageRegionById(2, Layout.frames[18][0], Layout.frames[18][1], Layout.frames[18][2], Layout.frames[18][3], 0, 120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])), 120, 3, g);
                    } else {
                        Painter.drawImageRegionById(2, Layout.frames[17][0], Layout.frames[17][1], Layout.frames[17][2], Layout.frames[17][3], 0, 120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])), 120, 3, g);
                    }
                    if (cell < 4) {
                        if (!Progress.unlocked[((slot / 5) * 5) + cell + 1] && !BSMidlet.configLoaded) {
                            // Connectors sit half a step to the right of their cell, between it
                            // and the next one. They use the lock state of the next level, so a
                            // locked neighbour gets the locked connector.
                            Painter.drawImageRegionById(2, Layout.frames[20][0], Layout.frames[20][1], Layout.frames[20][2], Layout.frames[20][3], 0, (120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2)) + ((Layout.frames[17][2] + Layout.frames[20][2]) / 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])), 120, 3, g);
                        } else {
                            Painter.drawImageRegionById(2, Layout.frames[21][0], Layout.frames[21][1], Layout.frames[21][2], Layout.frames[21][3], 0, (120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2)) + ((Layout.frames[17][2] + Layout.frames[20][2]) / 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])), 120, 3, g);
                        }
                    }
                    // The cursor cell is slot - page start, for example 7 - 5 = 2. It blinks
                    // because it is drawn only on even ticks.
                    if ((slot - ((slot / 5) * 5) == cell) && Game.tickCounter % 2 == 0) {
                        Painter.drawImageRegionById(2, Layout.frames[19][0], Layout.frames[19][1], Layout.frames[19][2], Layout.frames[19][3], 0, 120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])), 120, 3, g);
                    }
                    if (Progress.marked[((slot / 5) * 5) + cell]) {
                        // The sprite frames are 9 pixels wide. 9 * (2 - tickCounter % 3) steps the
                        // source x through 18, 9, 0 and then repeats.
                        Painter.drawImageRegionById(85, 9 * (2 - (Game.tickCounter % 3)), 0, 9, 10, 0, 120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])) + 8, 112, 3, g);
                    }
                    if (!Progress.unlocked[((slot / 5) * 5) + cell] && !BSMidlet.configLoaded) {
                        Text.drawText(g, pageNumbers[((slot / 5) * 5) + cell], (120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])) + 0) - 0, 120 + Painter.lineHeight / 2 + 0, 33, Painter.textColors[4]);
                    } else {
                        Text.drawText(g, pageNumbers[((slot / 5) * 5) + cell], (120 - ((Layout.frames[17][2] + Layout.frames[20][2]) * 2) + (cell * (Layout.frames[17][2] + Layout.frames[20][2])) + 0) - 0, 120 + Painter.lineHeight / 2 + 0, 33, Painter.textColors[6]);
                    }
                }
                // This repeats the advance test at the right-key handler, so the right arrow shows
                // exactly when pressing right would move. Keep the two in step.
                if (slotIndex < 14 && (Progress.unlocked[slotIndex + 1] || BSMidlet.configLoaded) && Progress.canBuy(slotIndex)) {
                    if (Layout.cursor == 2 || Layout.cursor == 3) {
                        Painter.drawImageRegionById(2, Layout.frames[25][0], Layout.frames[25][1], Layout.frames[25][2], Layout.frames[25][3], 0, 220, 0, 3, g);
                    } else {
                        Painter.drawImageRegionById(2, Layout.frames[25][0], Layout.frames[25][1], Layout.frames[25][2], Layout.frames[25][3], 0, 220, 120, 3, g);
                    }
                }
                if (slotIndex > 0) {
                    if (Layout.cursor == 2 || Layout.cursor == 3) {
                        Painter.drawImageRegionById(2, Layout.frames[24][0], Layout.frames[24][1], Layout.frames[24][2], Layout.frames[24][3], 0, 20, 0, 3, g);
                    } else {
                        Painter.drawImageRegionById(2, Layout.frames[24][0], Layout.frames[24][1], Layout.frames[24][2], Layout.frames[24][3], 0, 20, 120, 3, g);
                    }
                }
                // The line shows the slot title plus the two-digit level number. statusText comes
                // from the last reset or update.
                Text.drawText(g, Game.slotInfo[Game.selectedSlot][150] + " " + pageNumbers[slotIndex], 120, 185, 33, Painter.textColors[4]);
                Text.drawText(g, statusText, 120, 210, 33, Painter.textColors[4]);
                if (Progress.marked[slotIndex]) {
                    Text.drawText(g, 29, 120, 255, 33, Painter.textColors[4]);
                }
                // Only levels 0 to 9 use this path. slotIndex / 5 picks prices[0] for levels 0 to
                // 4 and prices[1] for levels 5 to 9. Higher levels fall through to the fixed " X 5
                // " line below.
                if (slotIndex < 10) {
                    String countText = " X " + Progress.prices[slotIndex / 5];
                    int labelWidth = Text.measureWidth(23);
                    // The width is measured with the fixed template " X 0", not the real count
                    // text. Centring is therefore exact only while the price shown has one digit.
                    int totalWidth = labelWidth + Layout.frames[22][2] + Text.measureWidth(" X 0");
                    // Anchor 36 is Graphics.LEFT | Graphics.BOTTOM and 40 is Graphics.RIGHT |
                    // Graphics.BOTTOM. The label starts at the left edge of the centred block and
                    // the count ends at its right edge; the icon goes between them at left +
                    // labelWidth.
                    Text.drawText(g, 23, (240 - totalWidth) / 2, 300, 36, Painter.textColors[4]);
                    Text.drawText(g, countText, ((240 - totalWidth) / 2) + totalWidth, 300, 40, Painter.textColors[4]);
                    Painter.drawImageRegionById(2, Layout.frames[22][0], Layout.frames[22][1], Layout.frames[22][2], Layout.frames[22][3], 0, ((240 - totalWidth) / 2) + labelWidth, 300, 36, g);
                    Painter.drawFooterButtons(g, true, true);
                    return;
                }
                String bonusText = " X 5 ";
                int bonusLabelWidth = Text.measureWidth(158);
                int bonusWidth = bonusLabelWidth + Layout.frames[22][2] + Text.measureWidth(" X 5");
                int startX = 120 - (bonusWidth / 2);
                Text.drawText(g, 158, startX, 300, 36, Painter.textColors[4]);
                Text.drawText(g, bonusText, startX + bonusLabelWidth + Layout.frames[22][2], 300, 36, Painter.textColors[4]);
                Painter.drawImageRegionById(2, Layout.frames[22][0], Layout.frames[22][1], Layout.frames[22][2], Layout.frames[22][3], 0, startX + bonusLabelWidth, 300, 36, g);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 15:
                drawFrame(g, 1);
                Text.drawText(g, 10, 120, 130, 33, Painter.textColors[0]);
                Painter.drawIndexedList(g, groupItems2[groupIndex], upgradeCursor, 3, -60, false);
                g.setColor(Painter.textColors[1]);
                Painter.fillRect(20, 255, 200, 1, g);
                Painter.fillRect(20, 285, 200, 1, g);
                // Item ids map to price entries: 18 to 16, 19 to 20 and 20 to 24.
                switch (groupItems2[0][upgradeCursor]) {
                    case 18:
                        Text.drawText(g, "$" + Progress.priceOf(16), 120, Layout.priceY + Text.fontHeight / 2, 33, Painter.textColors[0]);
                        break;
                    case 19:
                        Text.drawText(g, "$" + Progress.priceOf(20), 120, Layout.priceY + Text.fontHeight / 2, 33, Painter.textColors[0]);
                        break;
                    case 20:
                        Text.drawText(g, "$" + Progress.priceOf(24), 120, Layout.priceY + Text.fontHeight / 2, 33, Painter.textColors[0]);
                        break;
                }
                Painter.drawFooterButtons(g, true, true);
                return;
            case 17:
                drawFrame(g, 0);
                // A bar is drawn only while pendingIcon is positive. Otherwise state 17 shows just
                // the frame.
                if (Game.pendingIcon > 0) {
                    Painter.drawProgressBar(Game.pendingIcon, 1, g);
                    return;
                }
                return;
            case 18:
                drawFrame(g, 0);
                Painter.drawImage(wapLinkImage, 120, 160, 3, g);
                if (wapLinkEnabled) {
                    Painter.drawFooterButtons(g, true, true);
                    return;
                }
                Painter.drawFooterButtons(g, false, true);
                return;
            default:
                return;
        }
    }

    private static void resetScroll() {
        scrollOffset = 0;
    }

    private static void drawCenteredLabel(int labelId, int yOffset, Graphics graphics) {
        Text.drawText(graphics, labelId, 120, 160 + yOffset, 33, Painter.textColors[0]);
        Painter.drawFooterButtons(graphics, true, true);
    }

    /**
     * Opening the in-game menu locks game input. tick() unlocks it on resume or load.
     */
    public static final void reset() {
        mainCursor = 0;
        Game.inputLocked = true;
        screenState = 0;
    }

    /**
     * Deferred actions set by key handling run here, once per tick, rather than inside the key
     * handler.
     */
    public static final void tick(long nowMs) {
        // Resuming sets lastTick to now, so the paused time is not counted as level time.
        // Level.elapsed was already turned into a difference by the key handler and is added to
        // totalTime here. A replay runs only when the level screen, screenId 6, is active.
        if (pendingExit) {
            pendingExit = false;
            Game.inputLocked = false;
            Level.lastTick = nowMs;
            Level.totalTime += Level.elapsed;
            if (Game.screenId == 6) {
                Replay.replay(Level.recordKeys, nowMs);
            }
        }
        if (pendingLoad) {
            // frameDelay is written only when it differs, then the menu resets to its top state 0
            // on screen 5.
            if (Game.frameDelay != 60000) {
                Game.frameDelay = 60000;
            }
            pendingLoad = false;
            Game.inputLocked = false;
            if (Game.screenId == 6) {
                Level.load();
            } else {
                Game.sound.start();
            }
            Game.screenId = 5;
            menuState = 0;
        }
        // pendingPlatform is never cleared here, so this runs on every tick once it is set.
        if (pendingPlatform) {
            Audio.save((byte) 0);
            Game.midlet.showAdsAtEnd();
        }
        // This is the in-game counterpart of the switch in update(). It also restarts music for
        // the current level unless muted or on level 0, then returns to the in-game options list,
        // state 1.
        if (screenState == 17) {
            Game.commit(Game.selectedSlot);
            Game.selectedSlot = Game.itemIndex;
            BSMidlet.gameCore.setSlot(Game.selectedSlot, true);
            Progress.applySlot(Game.selectedSlot);
            Progress.refresh();
            Game.pendingLoad = false;
            if (!Level.muted && Level.levelIndex != 0) {
                Game.music.play(Tables.linkedOptions[Level.levelIndex][Level.stage]);
            }
            screenState = 1;
        }
    }

    public static final void handleGameKey(int key) {
        switch (screenState) {
            case 0:
                switch (key) {
                    case 50:
                    case -1:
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
                                // Level.elapsed becomes the current time minus the value it held.
                                // The value is then added to Level.totalTime once the resume in
                                // tick() runs.
                                Level.elapsed = System.currentTimeMillis() - Level.elapsed;
                                pendingExit = true;
                                break;
                            case 8:
                                screenState = 3;
                                break;
                        }
                        break;
                    case -7:
                        Level.elapsed = System.currentTimeMillis() - Level.elapsed;
                        pendingExit = true;
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case 50:
                    case -1:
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
                                Game.soundFlag = (byte) ((Game.soundFlag + 1) % 2);
                                optionsItems[1][optionsCursor] = Game.soundFlag == 1 ? (byte) 13 : (byte) 14;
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
                        if (scrollOffset < (Game.slotData[Game.selectedSlot].length - 2) / 6) {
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
                        pendingPlatform = true;
                        break;
                    case -7:
                        screenState = 0;
                        break;
                }
                break;
            case 5:
                if (key == 50 || key == -1) {
                    Game.itemIndex = (Game.itemIndex - 1 + BSMidlet.localeResources[0].length) % BSMidlet.localeResources[0].length;
                }
                if (key == 56 || key == -2) {
                    Game.itemIndex = (Game.itemIndex + 1) % BSMidlet.localeResources[0].length;
                }
                switch (key) {
                    case 53:
                    case -5:
                    case -6:
                        // Both branches break, so selecting never falls through into the back-key
                        // case.
                        if (Game.selectedSlot != Game.itemIndex) {
                            Game.pendingLoad = true;
                            screenState = 17;
                            break;
                        } else {
                            Game.itemIndex = Game.selectedSlot;
                            screenState = 1;
                            break;
                        }
                    case -7:
                        Game.itemIndex = Game.selectedSlot;
                        screenState = 1;
                        break;
                }
                break;
            case 17:
                // In state 17 every key is ignored until tick() finishes the switch.
                return;
        }
    }

    public static final void paintGame(Graphics g) {
        switch (screenState) {
            case 0:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                Painter.drawIndexedList(g, mainItems, mainCursor, 5, 0, true);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 1:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                Painter.drawIndexedList(g, optionsItems[1], optionsCursor, 3, 0, true);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 2:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                Painter.drawPagedMenu(scrollOffset, Game.slotData[Game.selectedSlot], 5, 0, g, true, 6, 200, 60, 220, false);
                Painter.drawFooterButtons(g, false, true);
                return;
            case 3:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                drawCenteredLabel(15, 0, g);
                return;
            case 4:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                drawCenteredLabel(15, 0, g);
                return;
            case 5:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                Painter.drawTextList(g, BSMidlet.localeResources[0], Game.itemIndex, 3, 0);
                Painter.drawFooterButtons(g, true, true);
                return;
            case 17:
                Painter.drawPanel(230, 9, 0, 87, g, false);
                Painter.drawTextList(g, BSMidlet.localeResources[0], Game.itemIndex, 3, 0);
                if (Game.pendingIcon > 0) {
                    Painter.drawProgressBar(Game.pendingIcon, 1, g);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
