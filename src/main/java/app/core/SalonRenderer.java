/*
 * Draws the shared interface pieces of a 240 by 320 screen: loading and level bars, vertically
 * centred text menus with animated selection arrows, paged text with scroll arrows and per-line
 * icons, moving colour bands, framed panels and layered icons. Images sit in a static cache
 * indexed like imagePaths, and most drawing copies source rectangles, taken from CodeTables rows,
 * out of cached sheets, chiefly slot 2. loadRecoloredImage reads a PNG's raw bytes instead,
 * overwrites its palette chunk with one built by ImageLoader, rewrites that chunk's CRC and
 * decodes the patched bytes. All state is static and shared between calls: init must copy the line
 * height before any list is laid out, and popClip restores whatever the latest pushClip saved.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SalonRenderer
{
    /**
     * Screen y of the row last laid out by drawTextList or drawIndexedList; after a call it holds
     * the y of the final row.
     */
    public static int textY = 0;
    
    /**
     * Padded by init until TextDrawer measures it at 24 or more, so an empty label becomes a run
     * of spaces.
     */
    public static String label;
    /**
     * Upward shift applied by drawIcon's default case to the first two layers of an icon; it keeps
     * its last value between calls.
     */
    public static int yOffset;
    /**
     * Clip saved by pushClip; the starting values describe the full screen, so a popClip before
     * any pushClip resets the clip to 240 by 320.
     */
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    /**
     * Cache parallel to imagePaths; a slot stays null until loadImage fills it, and every ById
     * helper reads a slot without checking for null.
     */
    public static Image[] images;
    /**
     * One row per style for drawProgressBar, read as border, background and fill colour in that
     * order.
     */
    public static final int[][] barColors;
    /**
     * drawTextList and drawIndexedList use entry 0 for the selected row and entry 1 for the
     * others; entry 6 colours plain text and the bar captions.
     */
    public static final int[] textColors;
    /**
     * Resource paths addressed by index throughout the renderer; indexes 21 and 81 name the same
     * file but load into separate cache slots.
     */
    public static final String[] imagePaths;
    /**
     * Copied from TextDrawer by init; the list layouts read it, so before init runs their row
     * spacing is computed with zero.
     */
    public static int lineHeight;
    /**
     * Holds the bytes of one file while loadRecoloredImage patches it and is cleared afterwards,
     * so only one recolouring can be in progress at a time.
     */
    private static byte[] fileData;
    /**
     * Each row is y offset, height, vertical speed, height step and colour; drawBands moves the
     * rows in place.
     */
    public static int[][] floatingBands;
    
    static {
        SalonRenderer.label = "";
        SalonRenderer.yOffset = 0;
        SalonRenderer.clipX = 0;
        SalonRenderer.clipY = 0;
        SalonRenderer.clipWidth = 240;
        SalonRenderer.clipHeight = 320;
        barColors = new int[][] { { 16373098, 12269092, 14981663 }, { 0, 5263440, 16777215 }, { 6393530 } };
        textColors = new int[] { 16165086, 9400998, 9400998, 9400998, 9400998, 9400998, 16777215, 0, 8355711, 14981663 };
        imagePaths = new String[] { "/res/LogoIf.png", "/res/logo_ip4u.png", "/res/menus.png", "/res/tile01.png", "/res/tile02.png", "/res/tile03.png", "/res/tile04.png", "/res/tile05.png", "/res/interface.png", "/res/icones.png", "/res/splashscreen.png", "/res/f_bl.png", "/res/f_j.png", "/res/f_j_b.png", "/res/f_jt.png", "/res/f_jt_b.png", "/res/f_pa.png", "/res/f_pa_b.png", "/res/f_pu.png", "/res/f_ts.png", "/res/f_v.png", "/res/salon.png", "/res/f5.png", "/res/f1.png", "/res/f4.png", "/res/f2.png", "/res/f3.png", "/res/v_b.png", "/res/v_v.png", "/res/v_ju_b.png", "/res/v_ju.png", "/res/v1.png", "/res/h_b.png", "/res/h_pu.png", "/res/h_ts.png", "/res/h_v.png", "/res/h_pa_b.png", "/res/h_pa.png", "/res/h_pa_pu.png", "/res/h_pa_ts.png", "/res/h_pa_v.png", "/res/h1.png", "/res/h2.png", "/res/int_f5.png", "/res/int_f3.png", "/res/int_f4.png", "/res/int_f2.png", "/res/int_f1.png", "/res/int_v1.png", "/res/int_h1.png", "/res/int_h2.png", "/res/tile_select.png", "/res/bm_background.png", "/res/bm_b.png", "/res/icone_select_type.png", "/res/num_on.png", "/res/num_off.png", "/res/bm_h_b1.png", "/res/bm_h_b2.png", "/res/bm_h_b3.png", "/res/bm_h_b4.png", "/res/bm_h_b5.png", "/res/bm_h_b6.png", "/res/bm_h_b7.png", "/res/bm_h_f1.png", "/res/bm_h_f2.png", "/res/bm_h_f3.png", "/res/bm_h_f4.png", "/res/bm_h_f5.png", "/res/bm_h_f6.png", "/res/bm_h_f7.png", "/res/bm_h_f8.png", "/res/bm_blush.png", "/res/bm_eyelid.png", "/res/bm_lips.png", "/res/icon_teinte.png", "/res/fleche.png", "/res/smiley.png", "/res/etats.png", "/res/eteint.png", "/res/eye.png", "/res/salon.png", "/res/salon_coiffe_dos_ani.png", "/res/salon_coiffe_face_ani.png", "/res/salon_shamp_ani.png", "/res/etoile.png", "/res/que.png", "/res/coiffeuse.png", "/res/femme.png", "/res/business.png", "/res/vip.png", "/res/vieille.png", "/res/homme.png", "/res/salon_splash.png", "/res/salon_coiffe_splash_ani.png", "/res/salon_shamp_splash_ani.png", "/res/font_b.png", "/res/font_r.png", "/res/font_m.png", "/res/softkey_num.png" };
        SalonRenderer.images = new Image[imagePaths.length];
        SalonRenderer.fileData = null;
        SalonRenderer.floatingBands = new int[][] { { 0, 6, 3, 1, 16504730 }, { 6, 6, 2, 2, 16751052 }, { 12, 6, 1, 2, 10779335 }, { 15, 6, 2, 1, 16724838 } };
    }
    
    /**
     * Must run after TextDrawer has its line height, because the value is copied once here rather
     * than read on each draw.
     */
    public static final void init() {
        SalonRenderer.lineHeight = TextDrawer.lineHeight;
        // pad the label with spaces up to a fixed pixel width
        while (TextDrawer.measure(SalonRenderer.label) < 24) {
            SalonRenderer.label += " ";
        }
    }
    
    /**
     * Copies the whole image with no transform; anchor takes the Graphics anchor flags.
     */
    public static final void drawImage(final Image image, final int x, final int y, final int anchor, final Graphics graphics) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }
    
    /**
     * The slot must already hold an image loaded by loadImage, otherwise the width lookup
     * dereferences null.
     */
    public static final void drawImageById(final int index, final int x, final int y, final int anchor, final Graphics graphics) {
        graphics.drawRegion(SalonRenderer.images[index], 0, 0, SalonRenderer.images[index].getWidth(), SalonRenderer.images[index].getHeight(), 0, x, y, anchor);
    }
    
    /**
     * Reads the cached slot, so the image must be loaded first.
     */
    public static int imageWidth(final int index) {
        return SalonRenderer.images[index].getWidth();
    }
    
    public static int imageHeight(final int index) {
        return SalonRenderer.images[index].getHeight();
    }
    
    /**
     * Thin pass-through so callers share one drawing path; transform takes the Sprite transform
     * constants.
     */
    public static final void drawImageRegion(final Image image, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int transform, final int x, final int y, final int anchor, final Graphics graphics) {
        graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
    }
    
    public static final void drawImageRegionById(final int index, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int transform, final int x, final int y, final int anchor, final Graphics graphics) {
        graphics.drawRegion(SalonRenderer.images[index], srcX, srcY, srcWidth, srcHeight, transform, x, y, anchor);
    }
    
    public static final void fillRect(final int x, final int y, final int width, final int rectHeight, final Graphics graphics) {
        graphics.fillRect(x, y, width, rectHeight);
    }
    
    /**
     * Corners use a fixed 10 by 10 arc, so every panel drawn by drawPanel has the same rounding.
     */
    private static void fillRoundRect(final int x, final int y, final int width, final int rectHeight, final Graphics graphics) {
        graphics.fillRoundRect(x, y, width, rectHeight, 10, 10);
    }
    
    /**
     * Draws a 202 by 12 border with a 200 by 10 background inside it, leaving a one pixel frame,
     * then a fill sized in proportion to percent; style picks a row of barColors.
     */
    public static final void drawProgressBar(int percent, final int style, final Graphics graphics) {
        // Only the upper bound is clamped, so the fill can never grow past the 200 pixel
        // background.
        if (percent > 100) {
            percent = 100;
        }
        graphics.setColor(SalonRenderer.barColors[style][0]);
        fillRect(19, 289, 202, 12, graphics);
        graphics.setColor(SalonRenderer.barColors[style][1]);
        fillRect(20, 290, 200, 10, graphics);
        graphics.setColor(SalonRenderer.barColors[style][2]);
        // Integer scaling: at 50 percent the fill is 200 * 50 / 100 = 100 pixels wide, at 33
        // percent 6600 / 100 = 66.
        fillRect(20, 290, 200 * percent / 100, 10, graphics);
        // The caption is drawn only when the flag is set and the current language table and its
        // text 16 exist, so the bar can be shown before the texts are loaded.
        if (GameState.showLoadingText && GameState.texts[GameState.language] != null && GameState.texts[GameState.language][16] != null) {
            TextDrawer.draw(graphics, 16, 120, 288, 33, SalonRenderer.textColors[6]);
        }
    }
    
    /**
     * Fills a fixed 62 pixel wide column whose height shrinks as level rises, then draws text 16
     * beside it.
     */
    public static final void drawLevelBar(final int level, final Graphics graphics) {
        graphics.setColor(171, 41, 35);
        // Level 0 gives 108 - 20 / 70 = 108 pixels; level 70 gives 108 - 6180 / 70 = 108 - 88 =
        // 20.
        fillRect(26, 96, 62, 108 - (20 + level * 88) / 70, graphics);
        TextDrawer.draw(graphics, 16, 214, 141, 40, SalonRenderer.textColors[6]);
    }
    
    /**
     * Lays the strings out as one block centred on y 160, minus offset, each row one line height
     * plus spacing below the previous, and draws them centred on x 120.
     */
    public static final void drawTextList(final Graphics graphics, final String[] items, final int selected, final int spacing, final int offset) {
        for (int i = 0; i < items.length; ++i) {
            // With three items, line height 20, spacing 10 and offset 0 the block is 3 * 20 + 2 *
            // 10 = 80 tall, so the rows land at 120, 150 and 180.
            SalonRenderer.textY = 160 - offset - (items.length * SalonRenderer.lineHeight + (items.length - 1) * spacing) / 2 + i * (spacing + SalonRenderer.lineHeight);
            if (i == selected) {
                // animated arrows on both sides of the selected entry
                for (int j = 0; j < 3; ++j) {
                    // Arrows sit at x 52, 38 and 24 and mirror at 188, 202 and 216; each takes
                    // frame 3 to 8 of the strip, shifted by its index and the frame counter, so
                    // the three arrows cycle out of step.
                    drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (j + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 10 + 14 * (3 - j), SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
                    drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (j + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 240 - (10 + 14 * (3 - j)), SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
                }
            }
            // Every row gets a colour, so rows other than the selected one are never left in a
            // previous colour.
            int selectColor = SalonRenderer.textColors[1];
            if (i == selected) {
                selectColor = SalonRenderer.textColors[0];
            }
            TextDrawer.draw(graphics, items[i], 120, SalonRenderer.textY, 33, selectColor);
        }
    }
    
    /**
     * Same layout as drawTextList, but each entry is an index into the current language's text
     * table.
     */
    public static final void drawIndexedList(final Graphics graphics, final byte[] textIds, final int selected, final int spacing, final int offset, final boolean compact) {
        for (int i = 0; i < textIds.length; ++i) {
            SalonRenderer.textY = 160 - offset - (textIds.length * SalonRenderer.lineHeight + (textIds.length - 1) * spacing) / 2 + i * (spacing + SalonRenderer.lineHeight);
            // The full form draws three arrows per side; compact draws only the innermost pair at
            // x 52 and 188, with frame phases 2 and 5.
            if (!compact) {
                if (i == selected) {
                    for (int j = 0; j < 3; ++j) {
                        drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (j + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 10 + 14 * (3 - j), SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
                        drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (j + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 240 - (10 + 14 * (3 - j)), SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
                    }
                }
            }
            else if (i == selected) {
                drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (2 + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 52, SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
                drawImageRegionById(2, CodeTables.menuFrames[14][0] + (3 + (5 + GameState.frameCounter) % 6) * CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][1], CodeTables.menuFrames[14][2], CodeTables.menuFrames[14][3], 0, 188, SalonRenderer.textY - TextDrawer.lineHeight / 2, 3, graphics);
            }
            int selectColor = SalonRenderer.textColors[1];
            if (i == selected) {
                selectColor = SalonRenderer.textColors[0];
            }
            // Masking reads each byte as 0 to 255, so indexes above 127 reach the right text
            // instead of going negative.
            TextDrawer.draw(graphics, GameState.texts[GameState.language][textIds[i] & 0xFF], 120, SalonRenderer.textY, 33, selectColor);
        }
    }
    
    /**
     * Anchors 36 and 40 pin the two softkey images by their bottom corners at y 318, the left one
     * from x 2 and the right one up to x 238.
     */
    public static final void drawFooterButtons(final Graphics graphics, final boolean left, final boolean right) {
        if (left) {
            drawImageRegionById(2, CodeTables.menuFrames[2][0], CodeTables.menuFrames[2][1], CodeTables.menuFrames[2][2], CodeTables.menuFrames[2][3], 0, 2, 318, 36, graphics);
        }
        if (right) {
            drawImageRegionById(2, CodeTables.menuFrames[1][0], CodeTables.menuFrames[1][1], CodeTables.menuFrames[1][2], CodeTables.menuFrames[1][3], 0, 238, 318, 40, graphics);
        }
    }
    
    /**
     * The last entry of lines is never shown; page selects a window of perPage lines, which is
     * centred vertically, with up and down arrows when pages exist before or after.
     */
    public static void drawPagedMenu(final int page, final String[] lines, final int spacing, final int offset, final Graphics graphics, final boolean withIcons, final int perPage, final int arrowX, final int upArrowY, final int downArrowY, final boolean showVersion) {
        pushClip(0, 0, 240, 320, graphics);
        // Lines shown on this page: with 10 lines (9 shown), perPage 4 and page 2 this is min(12,
        // 9) - 8 = 1.
        final int lineCount = Math.min(page * perPage + perPage, lines.length - 1) - page * perPage;
        // Half the block height plus offset, so a larger offset lifts the whole page.
        final int halfHeight = (lineCount * SalonRenderer.lineHeight + (lineCount - 1) * spacing) / 2 + offset;
        for (int i = page * perPage; i < lines.length - 1 && i < page * perPage + perPage; ++i) {
            if (showVersion && page == 0) {
                if (i == 1) {
                    TextDrawer.draw(graphics, lines[i] + " " + BSMidlet.appVersion, 120, 160 - halfHeight + (i - page * perPage) * (spacing + SalonRenderer.lineHeight) + SalonRenderer.lineHeight / 2, 33, SalonRenderer.textColors[6]);
                }
                else {
                    TextDrawer.draw(graphics, lines[i], 120, 160 - halfHeight + (i - page * perPage) * (spacing + SalonRenderer.lineHeight) + SalonRenderer.lineHeight / 2, 33, SalonRenderer.textColors[6]);
                }
            }
            else {
                TextDrawer.draw(graphics, lines[i], 120, 160 - halfHeight + (i - page * perPage) * (spacing + SalonRenderer.lineHeight) + SalonRenderer.lineHeight / 2, 33, SalonRenderer.textColors[6]);
            }
        }
        // Only the up arrow depends on there being an earlier page; the arrows take their position
        // from the caller.
        if (page > 0) {
            drawImageRegionById(2, CodeTables.menuFrames[12][0], CodeTables.menuFrames[12][1], CodeTables.menuFrames[12][2], CodeTables.menuFrames[12][3], 0, arrowX, upArrowY, 0, graphics);
        }
        // The last page index is (lines.length - 2) / perPage; with 10 lines and perPage 4 that is
        // 2, so pages 0 and 1 show the down arrow and page 2 does not.
        if (page < (lines.length - 2) / perPage) {
            drawImageRegionById(2, CodeTables.menuFrames[13][0], CodeTables.menuFrames[13][1], CodeTables.menuFrames[13][2], CodeTables.menuFrames[13][3], 0, arrowX, downArrowY, 0, graphics);
        }
        if (withIcons) {
            // Drawn after the text so the icons sit over it; drawIcon sets its own clip and
            // restores it inside this call.
            drawPageIcons(page, lines, spacing, offset, graphics, perPage);
        }
        popClip(graphics);
    }
    
    private static void drawPageIcons(final int page, final String[] lines, final int spacing, final int offset, final Graphics graphics, final int perPage) {
        // Must match the layout in drawPagedMenu so each icon lines up with its text line; icons
        // are placed at the slot top without the half-line shift.
        final int lineCount = Math.min(page * perPage + perPage, lines.length - 1) - page * perPage;
        final int halfHeight = (lineCount * SalonRenderer.lineHeight + (lineCount - 1) * spacing) / 2 + offset;
        for (int i = page * perPage; i < lines.length - 1 && i < page * perPage + perPage; ++i) {
            // The icon id for each line comes from the current language's textIcons row, indexed
            // by the same line number as the text.
            drawIcon(GameState.textIcons[GameState.language][i], 40, 160 - halfHeight + (i - page * perPage) * (spacing + SalonRenderer.lineHeight), graphics);
        }
    }
    
    /**
     * Paints four full-width horizontal stripes at y plus each band's offset and, on even frames,
     * moves them and changes their heights.
     */
    public static void drawBands(final Graphics graphics, final int y) {
        // bands moving up are drawn first, the ones moving down on top
        for (int i = 0; i < SalonRenderer.floatingBands.length; ++i) {
            if (SalonRenderer.floatingBands[i][2] < 0) {
                graphics.setColor(SalonRenderer.floatingBands[i][4]);
                fillRect(0, SalonRenderer.floatingBands[i][0] + y, 240, SalonRenderer.floatingBands[i][1], graphics);
            }
        }
        for (int j = 0; j < SalonRenderer.floatingBands.length; ++j) {
            if (SalonRenderer.floatingBands[j][2] > 0) {
                graphics.setColor(SalonRenderer.floatingBands[j][4]);
                fillRect(0, SalonRenderer.floatingBands[j][0] + y, 240, SalonRenderer.floatingBands[j][1], graphics);
            }
        }
        // Updating only on even frames halves the speed of the motion relative to the redraw rate.
        if (GameState.frameCounter % 2 == 0) {
            for (int k = 0; k < SalonRenderer.floatingBands.length; ++k) {
                // A band reverses when its offset reaches zero or less, or reaches 16 plus its
                // current height.
                SalonRenderer.floatingBands[k][0] += SalonRenderer.floatingBands[k][2];
                if (SalonRenderer.floatingBands[k][0] <= -SalonRenderer.floatingBands[k][0] || SalonRenderer.floatingBands[k][0] >= 16 + SalonRenderer.floatingBands[k][1]) {
                    SalonRenderer.floatingBands[k][2] *= -1;
                }
                // Height swings between the limits 5 and 8: band 0 starts at 6 with step 1,
                // becomes 7, then 8, where the step flips to -1.
                SalonRenderer.floatingBands[k][1] += SalonRenderer.floatingBands[k][3];
                if (SalonRenderer.floatingBands[k][1] <= 5 || SalonRenderer.floatingBands[k][1] >= 8) {
                    SalonRenderer.floatingBands[k][3] *= -1;
                }
            }
        }
    }
    
    /**
     * Draws icon id at (x, y) under a full-screen clip; id 0 draws nothing, a few ids have
     * dedicated drawings and the rest are built from iconParts rows.
     */
    public static void drawIcon(final int icon, final int x, final int y, final Graphics graphics) {
        pushClip(0, 0, 240, 320, graphics);
        switch (icon) {
            case 0: {
                break;
            }
            case 1: {
                drawImageRegion(ImageLoader.splashImages[0], CodeTables.splashFrames[1][0], CodeTables.splashFrames[1][1], CodeTables.splashFrames[1][2], CodeTables.splashFrames[1][3], 0, x, y, 3, graphics);
                break;
            }
            case 2: {
                drawImageRegion(ImageLoader.splashImages[3], CodeTables.splashFrames[60][0], CodeTables.splashFrames[60][1], CodeTables.splashFrames[60][2], CodeTables.splashFrames[60][3], 0, x, y, 3, graphics);
                break;
            }
            case 3: {
                drawImageRegion(ImageLoader.splashImages[1], CodeTables.splashFrames[1][0], CodeTables.splashFrames[1][1], CodeTables.splashFrames[1][2], CodeTables.splashFrames[1][3], 0, x, y, 3, graphics);
                break;
            }
            case 4: {
                drawImageRegion(ImageLoader.splashImages[2], CodeTables.splashFrames[1][0], CodeTables.splashFrames[1][1], CodeTables.splashFrames[1][2], CodeTables.splashFrames[1][3], 0, x, y, 3, graphics);
                break;
            }
            case 18: {
                drawImageRegionById(8, CodeTables.metricTable[28][0], CodeTables.metricTable[28][1], CodeTables.metricTable[28][2], CodeTables.metricTable[28][3], 0, x, y, 3, graphics);
                // Second layer is the lower half of frame 4: for a frame 20 tall the source starts
                // 10 rows down with height 10, and its bottom lands at y + 10, where the full
                // frame centred on y would end.
                drawImageRegionById(8, CodeTables.metricTable[4][0], CodeTables.metricTable[4][1] + 50 * CodeTables.metricTable[4][3] / 100, CodeTables.metricTable[4][2], CodeTables.metricTable[4][3] - 50 * CodeTables.metricTable[4][3] / 100, 0, x, y + CodeTables.metricTable[4][3] / 2, 33, graphics);
                break;
            }
            case 34: {
                // frame rectangle packed as one byte per value
                drawImageRegionById(77, (CodeTables.indexTable[0][0] & 0xFF000000) >> 24, (CodeTables.indexTable[0][0] & 0xFF0000) >> 16, (CodeTables.indexTable[0][0] & 0xFF00) >> 8, CodeTables.indexTable[0][0] & 0xFF, 0, x, y, 3, graphics);
                break;
            }
            case 35: {
                // The current colour is saved and put back after the four rectangles, so the
                // caller's colour survives the call.
                final int color = graphics.getColor();
                graphics.setColor(GameState2.barColors[0]);
                fillRect(x - 10, y + 1, 18, 3, graphics);
                graphics.setColor(GameState2.barColors[1]);
                fillRect(x - 9, y, 18, 3, graphics);
                graphics.setColor(GameState2.barColors[2]);
                fillRect(x - 8, y + 1, 16, 1, graphics);
                graphics.setColor(GameState2.barColors[3]);
                fillRect(x - 8, y + 1, 8, 1, graphics);
                graphics.setColor(color);
                break;
            }
            case 38: {
                drawImageRegionById(77, (CodeTables.indexTable[1][0] & 0xFF000000) >> 24, (CodeTables.indexTable[1][0] & 0xFF0000) >> 16, (CodeTables.indexTable[1][0] & 0xFF00) >> 8, CodeTables.indexTable[1][0] & 0xFF, 0, x, y, 3, graphics);
                break;
            }
            default: {
                // The 2 pixel lift for ids 19 and 20 is set only when the cursor is 1; otherwise
                // the offset from an earlier call stays.
                if (CodeTables.cursor == 1) {
                    SalonRenderer.yOffset = 0;
                    if (icon == 19 || icon == 20) {
                        SalonRenderer.yOffset = 2;
                    }
                }
                // each icon is made of up to three layered parts of six values each
                drawImageRegionById(CodeTables.iconParts[icon][0], CodeTables.iconParts[icon][1], CodeTables.iconParts[icon][2], CodeTables.iconParts[icon][3], CodeTables.iconParts[icon][4], 0, x, y - SalonRenderer.yOffset, CodeTables.iconParts[icon][5], graphics);
                if (CodeTables.iconParts[icon].length > 6) {
                    drawImageRegionById(CodeTables.iconParts[icon][6], CodeTables.iconParts[icon][7], CodeTables.iconParts[icon][8], CodeTables.iconParts[icon][9], CodeTables.iconParts[icon][10], 0, x, y - SalonRenderer.yOffset, CodeTables.iconParts[icon][11], graphics);
                }
                if (CodeTables.iconParts[icon].length > 12) {
                    // The third layer ignores yOffset, so it stays at y while the first two layers
                    // are lifted.
                    drawImageRegionById(CodeTables.iconParts[icon][12], CodeTables.iconParts[icon][13], CodeTables.iconParts[icon][14], CodeTables.iconParts[icon][15], CodeTables.iconParts[icon][16], 0, x, y, CodeTables.iconParts[icon][17], graphics);
                }
                break;
            }
        }
        popClip(graphics);
    }
    
    /**
     * Draws a rounded body five tiles wide centred on x 120, a 25 pixel footer strip, two rows of
     * five tiles along the footer, then optionally an image icon; styles 9, 10 and 11 differ in
     * colours and tile frames, and other styles draw only the icon.
     */
    public static void drawPanel(final int panelHeight, final int style, final int offset, final int icon, final Graphics graphics, final boolean showIcon) {
        switch (style) {
            case 9: {
                if ((GameState2.tutorialStep != 43 && GameState2.tutorialStep != 44 && GameState2.tutorialStep != 2 && GameState2.tutorialStep != 3 && GameState2.tutorialStep != 4) || GameState.menuShown) {
                    graphics.setColor(1391204);
                    // Style 9 starts its body 15 pixels above the centred position and ignores
                    // offset there; for panelHeight 200 the body spans y 45 to 245.
                    fillRoundRect(120 - CodeTables.menuFrames[26][2] * 5 / 2, (320 - panelHeight) / 2 - 15, CodeTables.menuFrames[26][2] * 5, panelHeight, graphics);
                    graphics.setColor(1856143);
                    // The footer strip begins 10 pixels above the body's bottom edge, shifted by
                    // offset.
                    fillRoundRect(120 - CodeTables.menuFrames[26][2] * 5 / 2, (320 - panelHeight) / 2 + panelHeight - 15 - 10 + offset, CodeTables.menuFrames[26][2] * 5, 25, graphics);
                    for (int tile = 0; tile < 5; ++tile) {
                        // Anchor 36 places each tile by its bottom-left corner; tile n starts n
                        // tile widths right of the panel's left edge, with the upper row raised by
                        // the height of frame 25.
                        drawImageRegionById(2, CodeTables.menuFrames[26][0], CodeTables.menuFrames[26][1], CodeTables.menuFrames[26][2], CodeTables.menuFrames[26][3], 0, 120 - CodeTables.menuFrames[26][2] * 5 / 2 + CodeTables.menuFrames[26][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[25][3] + offset, 36, graphics);
                    }
                    for (int tile = 0; tile < 5; ++tile) {
                        drawImageRegionById(2, CodeTables.menuFrames[27][0], CodeTables.menuFrames[27][1], CodeTables.menuFrames[27][2], CodeTables.menuFrames[27][3], 0, 120 - CodeTables.menuFrames[26][2] * 5 / 2 + CodeTables.menuFrames[27][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 + offset, 36, graphics);
                    }
                    break;
                }
                graphics.setColor(1391204);
                fillRoundRect(120 - CodeTables.menuFrames[26][2] * 5 / 2, (320 - panelHeight) / 2 - 15, CodeTables.menuFrames[26][2] * 5, panelHeight, graphics);
                graphics.setColor(1856143);
                fillRoundRect(120 - CodeTables.menuFrames[26][2] * 5 / 2, (320 - panelHeight) / 2 + panelHeight - 15 - 10 + offset, CodeTables.menuFrames[26][2] * 5, 25, graphics);
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[26][0], CodeTables.menuFrames[26][1], CodeTables.menuFrames[26][2], CodeTables.menuFrames[26][3], 0, 120 - CodeTables.menuFrames[26][2] * 5 / 2 + CodeTables.menuFrames[26][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[25][3] + offset, 36, graphics);
                }
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[27][0], CodeTables.menuFrames[27][1], CodeTables.menuFrames[27][2], CodeTables.menuFrames[27][3], 0, 120 - CodeTables.menuFrames[26][2] * 5 / 2 + CodeTables.menuFrames[27][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 + offset, 36, graphics);
                }
                break;
            }
            case 10: {
                graphics.setColor(5252959);
                // Styles 10 and 11 centre the body on the screen and do shift it by offset, unlike
                // style 9.
                fillRoundRect(120 - CodeTables.menuFrames[28][2] * 5 / 2, (320 - panelHeight) / 2 + offset, CodeTables.menuFrames[28][2] * 5, panelHeight, graphics);
                graphics.setColor(9582485);
                fillRoundRect(120 - CodeTables.menuFrames[28][2] * 5 / 2, (320 - panelHeight) / 2 + panelHeight - 15 - 10 + offset, CodeTables.menuFrames[28][2] * 5, 25, graphics);
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[28][0], CodeTables.menuFrames[28][1], CodeTables.menuFrames[28][2], CodeTables.menuFrames[28][3], 0, 120 - CodeTables.menuFrames[28][2] * 5 / 2 + CodeTables.menuFrames[28][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[28][3] + offset, 36, graphics);
                }
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[27][0], CodeTables.menuFrames[27][1], CodeTables.menuFrames[27][2], CodeTables.menuFrames[27][3], 0, 120 - CodeTables.menuFrames[28][2] * 5 / 2 + CodeTables.menuFrames[27][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 + offset, 36, graphics);
                }
                break;
            }
            case 11: {
                graphics.setColor(6689613);
                fillRoundRect(120 - CodeTables.menuFrames[29][2] * 5 / 2, (320 - panelHeight) / 2 + offset, CodeTables.menuFrames[29][2] * 5, panelHeight, graphics);
                graphics.setColor(11280219);
                fillRoundRect(120 - CodeTables.menuFrames[29][2] * 5 / 2, (320 - panelHeight) / 2 + panelHeight - 15 - 10 + offset, CodeTables.menuFrames[29][2] * 5, 25, graphics);
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[29][0], CodeTables.menuFrames[29][1], CodeTables.menuFrames[29][2], CodeTables.menuFrames[29][3], 0, 120 - CodeTables.menuFrames[29][2] * 5 / 2 + CodeTables.menuFrames[29][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[29][3] + offset, 36, graphics);
                }
                for (int tile = 0; tile < 5; ++tile) {
                    drawImageRegionById(2, CodeTables.menuFrames[27][0], CodeTables.menuFrames[27][1], CodeTables.menuFrames[27][2], CodeTables.menuFrames[27][3], 0, 120 - CodeTables.menuFrames[29][2] * 5 / 2 + CodeTables.menuFrames[27][2] * tile, (320 - panelHeight) / 2 + panelHeight - 15 + offset, 36, graphics);
                }
                break;
            }
        }
        // Only ids 87, 88 and 92 draw anything; each is an imagePaths index and must have been
        // loaded with loadImage.
        if (showIcon) {
            switch (icon) {
                case 87: {
                    // Anchor 33 centres this image horizontally on x 120 with its bottom on the
                    // footer line.
                    drawImageById(87, 120, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[5][3] + offset, 33, graphics);
                    break;
                }
                case 88: {
                    // Anchor 40 puts this image's right edge two tile widths right of the centre.
                    drawImageById(88, 120 + CodeTables.menuFrames[6][2] * 2, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[5][3] + offset, 40, graphics);
                    break;
                }
                case 92: {
                    drawImageById(92, 120, (320 - panelHeight) / 2 + panelHeight - 15 - CodeTables.menuFrames[5][3] + offset, 40, graphics);
                    break;
                }
            }
        }
    }
    
    /**
     * Loads a slot once; later calls return at once while the image is cached.
     */
    public static void loadImage(final int index) {
        if (SalonRenderer.images[index] == null) {
            try {
                // On failure the exception is dropped and the slot stays null, so a later draw
                // from it dereferences null.
                SalonRenderer.images[index] = Image.createImage(SalonRenderer.imagePaths[index]);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Dropping the reference lets the image be garbage collected; loadImage can fill the slot
     * again.
     */
    public static void unloadImage(final int index) {
        if (SalonRenderer.images[index] != null) {
            SalonRenderer.images[index] = null;
        }
    }
    
    /**
     * Returns the image at index, optionally with its PNG palette replaced; paletteId -1 skips
     * recolouring, and any failure yields null.
     */
    public static final Image loadRecoloredImage(final int index, final int paletteId, final int secondPaletteId, final boolean mix) throws IOException {
        Image image = null;
        byte[] mixedPalette = new byte[0];
        try {
            // Reads the whole file into the shared buffer, sized from available().
            final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(SalonRenderer.imagePaths[index]);
            SalonRenderer.fileData = new byte[resourceAsStream.available()];
            resourceAsStream.read(SalonRenderer.fileData, 0, SalonRenderer.fileData.length);
            resourceAsStream.close();
            // buildPalette returns packed RGB triples, three bytes per colour entry.
            if (paletteId != -1) {
                byte[] basePalette = ImageLoader.buildPalette(paletteId, Appearance.colorTable, ImageLoader.paletteTable);
                if (mix) {
                    // take the second palette and copy two colours over from the first
                    mixedPalette = ImageLoader.buildPalette(secondPaletteId, Appearance.colorTable, ImageLoader.paletteTable);
                    for (int i = 0; i < 3; ++i) {
                        // Slot s of a palette occupies bytes 3s to 3s + 2; with primarySlot 2 the
                        // three bytes 6, 7 and 8 receive the base palette's primary colour.
                        mixedPalette[ColorSlots.primarySlot * 3 + i] = basePalette[Appearance.primaryColor * 3 + i];
                    }
                    for (int j = 0; j < 3; ++j) {
                        mixedPalette[ColorSlots.secondarySlot * 3 + j] = basePalette[Appearance.secondaryColor * 3 + j];
                    }
                }
                // locate the PNG "PLTE" chunk and overwrite its colour entries
                int paletteStart = -1;
                for (int k = 0; k < SalonRenderer.fileData.length; ++k) {
                    if (SalonRenderer.fileData[k] == 80 && SalonRenderer.fileData[k + 1] == 76 && SalonRenderer.fileData[k + 2] == 84 && SalonRenderer.fileData[k + 3] == 69) {
                        // Skips the four type bytes, so this is the first colour entry; the four
                        // length bytes sit just before the type.
                        paletteStart = k + 4;
                        break;
                    }
                }
                // If no chunk type is found the file is decoded unchanged.
                if (paletteStart != -1) {
                    if (mix) {
                        System.arraycopy(mixedPalette, 0, SalonRenderer.fileData, paletteStart, mixedPalette.length);
                    }
                    else {
                        System.arraycopy(basePalette, 0, SalonRenderer.fileData, paletteStart, basePalette.length);
                    }
                    // Recomputed after the copy, since a palette whose bytes no longer match the
                    // stored CRC is refused by the decoder.
                    writeChunkCrc(paletteStart - 4);
                }
            }
            image = Image.createImage(SalonRenderer.fileData, 0, SalonRenderer.fileData.length);
        }
        catch (Exception ex) {}
        // Reached on success and on failure alike, so the buffer never outlives the call.
        SalonRenderer.fileData = null;
        System.gc();
        return image;
    }
    
    /**
     * Writes the CRC of the PNG chunk whose type starts at typeStart, after a palette was patched:
     * the CRC covers the chunk type and data, and the decoder refuses a chunk whose CRC is wrong.
     */
    private static void writeChunkCrc(final int typeStart) {
        // Chunk length is stored as four big-endian bytes just before the type; it counts the data
        // bytes only.
        final int length = (SalonRenderer.fileData[typeStart - 4] & 0xFF) << 24 | (SalonRenderer.fileData[typeStart - 3] & 0xFF) << 16 | (SalonRenderer.fileData[typeStart - 2] & 0xFF) << 8 | (SalonRenderer.fileData[typeStart - 1] & 0xFF);
        // Standard reflected CRC-32 as used by PNG, starting from all ones and inverting the
        // result at the end.
        int crc = -1;
        for (int i = typeStart; i < typeStart + 4 + length; ++i) {
            crc ^= SalonRenderer.fileData[i] & 0xFF;
            for (int bit = 0; bit < 8; ++bit) {
                // One bit per step: shift right, and where the bit shifted out was 1 the
                // polynomial is XORed in, selected by the mask -(crc & 1).
                crc = (crc >>> 1) ^ (-(crc & 1) & 0xEDB88320);
            }
        }
        crc = ~crc;
        for (int i = 0; i < 4; ++i) {
            // Written most significant byte first right after the data; for a 6 byte palette the
            // CRC covers the 10 bytes from typeStart and lands at typeStart + 10 to typeStart +
            // 13.
            SalonRenderer.fileData[typeStart + 4 + length + i] = (byte) (crc >>> (24 - 8 * i));
        }
    }
    
    /**
     * Only one clip is saved, so a second pushClip before popClip replaces it and popClip then
     * restores the clip set by the first push.
     */
    public static void pushClip(final int x, final int y, final int width, final int clipAreaHeight, final Graphics g) {
        // remember the current clip so popClip can restore it
        SalonRenderer.clipX = g.getClipX();
        SalonRenderer.clipY = g.getClipY();
        SalonRenderer.clipWidth = g.getClipWidth();
        SalonRenderer.clipHeight = g.getClipHeight();
        g.setClip(x, y, width, clipAreaHeight);
    }
    
    /**
     * Restores the clip saved by the last pushClip call; before any call it is the full 240 by
     * 320 screen.
     */
    public static void popClip(final Graphics graphics) {
        graphics.setClip(SalonRenderer.clipX, SalonRenderer.clipY, SalonRenderer.clipWidth, SalonRenderer.clipHeight);
    }
}
