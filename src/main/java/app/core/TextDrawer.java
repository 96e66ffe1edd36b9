/*
 * Every text is drawn with one shared bold small proportional font, so the widths from measure fit
 * what draw paints. The int overloads look the text up by id in GameState.texts for the current
 * GameState.language.
 */
package app.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts with the MIDP system font.
 */
public final class TextDrawer {

    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Read from the same font that draw sets, so line spacing matches the drawn text.
     */
    public static int lineHeight = font.getHeight();

    public static void draw(Graphics g, String text, int x, int y, int anchor, int rgb) {
        g.setFont(font);
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
    }

    public static void draw(Graphics g, int textId, int x, int y, int anchor, int rgb) {
        draw(g, GameState.texts[GameState.language][textId], x, y, anchor, rgb);
    }

    public static int measure(String text) {
        return font.stringWidth(text);
    }

    public static int measure(int textId) {
        return measure(GameState.texts[GameState.language][textId]);
    }
}
