/*
 * Runs the makeover screen. start builds the starting look and loads the recoloured part images
 * and the intro popup; in the challenge it also builds a target that differs from the start.
 * handleKey moves between the six parts and steps their choices, update counts down the challenge
 * clock, and finish scores the result or ends the level before handing back to the menu or the
 * next level. A look is an int with three bits per part, read and written through partOf and
 * withPart. nextStep sets the order: 0 shows the intro box, 1 is play, 2 shows the result.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The makeover screen (appState 7). A look is six parts packed three bits each: hair back and
 * front styles, then the colours of the hair, blush, eyelids and lips. Phase 0 ends a bonus level,
 * phase 1 is the challenge (copy a target look against the clock), phase 2 free play.
 */
public final class ColorMap {

    /**
     * The phase also picks which intro popup text is shown.
     */
    public static int mapPhase;
    /**
     * The packed look the screen starts from in phases 0 and 1; phase 2 starts from baseColor.
     */
    public static int returnStage;
    public static int nextStep;
    public static int baseColor = 0;
    /* Parties à changer dans le défi : 1, 3 ou 5 */
    public static int colorIndex = 1;

    /* Les looks que donnent les niveaux bonus 0, 3, 6, 9 et 12 */
    public static int stageZero = look(1, 2, 3, 1, 2, 1);
    public static int stageThree = look(3, 0, 5, 2, 1, 4);
    public static int stageSix = look(5, 4, 1, 3, 3, 2);
    public static int stageNine = look(2, 6, 6, 4, 5, 6);
    public static int stageTwelve = look(6, 7, 2, 5, 6, 7);

    /* Nombre de choix de chaque partie */
    private static final int[] choices = {7, 8, 8, 8, 8, 8};
    private static final int PARTS = 6;
    /* Une minute de défi, en images de 70 ms */
    private static final int CHALLENGE_FRAMES = 857;

    public static int current;
    public static int target;
    private static int part = 0;
    /**
     * Challenge clock in frames; framesLeft * 7 / 100 gives whole seconds, so 857 frames show as
     * 59.
     */
    public static int framesLeft;
    public static int score;
    private static boolean newRecord;
    private static String[] texts = new String[10];
    private static String[] popups = new String[3];
    private static String[] lines;
    private static final Image[] partImages = new Image[PARTS];

    /**
     * Back goes in bits 0-2 and lips in bits 15-17: look(1, 2, 3, 1, 2, 1) = 1 + 16 + 192 + 512 +
     * 8192 + 32768 = 41681.
     */
    private static int look(int back, int front, int hair, int blush, int eyelids, int lips) {
        return back | front << 3 | hair << 6 | blush << 9 | eyelids << 12 | lips << 15;
    }

    private static int partOf(int value, int index) {
        return value >> (3 * index) & 7;
    }

    /**
     * Clears the part's three bits before ORing the choice in, so the choice must be 0 to 7 or it
     * would reach the next part.
     */
    private static int withPart(int value, int index, int choice) {
        return value & ~(7 << (3 * index)) | choice << (3 * index);
    }

    /* Entre dans l'écran : textes, images et look de départ */
    public static void start() {
        GameState.readEntries(BSMidlet.localeResources[5][GameState.language], texts);
        GameState.readEntries(BSMidlet.localeResources[3][GameState.language], popups);
        for (int i = 52; i <= 56; i++) {
            SalonRenderer.loadImage(i);
        }
        SalonRenderer.loadImage(75);
        ColorData.loadDefaults();
        current = mapPhase == 2 ? baseColor : returnStage;
        target = current;
        if (mapPhase == 1) {
            // The target differs from the start in colorIndex parts, each chosen once.
            int changed = 0;
            while (changed < colorIndex) {
                int index = GameState.random(PARTS);
                // Only parts still equal to the start are changed, so each part counts once and
                // the loop ends after colorIndex distinct parts; colorIndex must stay at most 6.
                if (partOf(target, index) == partOf(current, index)) {
                    // Adding 1 plus a random offset below choices - 1 never gives back the start
                    // choice: with 7 choices and a start of 6, (7 + r) % 7 for r from 0 to 5 gives
                    // 0 to 5.
                    target = withPart(target, index, (partOf(current, index) + 1 + GameState.random(choices[index] - 1)) % choices[index]);
                    changed++;
                }
            }
        }
        for (int i = 0; i < PARTS; i++) {
            loadPart(i);
        }
        // The popup is chosen by phase, so popups needs an entry for each of 0, 1 and 2.
        String popup = popups[mapPhase];
        lines = new String[GameState.countLines(popup)];
        GameState.splitLines(popup, lines);
        part = 0;
        // The clock is reset on every entry, but it only counts down in the challenge.
        framesLeft = CHALLENGE_FRAMES;
        nextStep = 0;
    }

    /* Charge l'image d'une partie, recolorée par sa couleur */
    private static void loadPart(int index) {
        // The hair colour tints both hair images, so changing it (case 2) reloads parts 0 and 1.
        // Parts 3 to 5 use images 72 to 74, each tinted by its own choice. A failed load keeps the
        // previous image.
        int hair = partOf(current, 2);
        try {
            switch (index) {
                case 0:
                    partImages[0] = SalonRenderer.loadRecoloredImage(57 + partOf(current, 0), hair, -1, false);
                    break;
                case 1:
                    partImages[1] = SalonRenderer.loadRecoloredImage(64 + partOf(current, 1), hair, -1, false);
                    break;
                case 2:
                    loadPart(0);
                    loadPart(1);
                    break;
                default:
                    partImages[index] = SalonRenderer.loadRecoloredImage(69 + index, partOf(current, index), -1, false);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private static int matched() {
        int count = 0;
        for (int i = 0; i < PARTS; i++) {
            if (partOf(current, i) == partOf(target, i)) {
                count++;
            }
        }
        return count;
    }

    public static void update() {
        // The clock runs only after the intro box is dismissed, and it stops once finish sets
        // nextStep to 2.
        if (mapPhase == 1 && nextStep == 1) {
            framesLeft--;
            // Matching all six parts ends the challenge early, so the time left counts toward the
            // bonus.
            if (framesLeft <= 0 || matched() == PARTS) {
                finish();
            }
        }
    }

    /* Fin : score du défi, ou fin du niveau bonus, ou retour au menu */
    private static void finish() {
        if (mapPhase == 1) {
            // Each matching part is worth 100 points, plus 10 per whole second left when all six
            // match: six matches with 300 frames left give 600 + 21 * 10 = 810.
            score = 100 * matched() + (matched() == PARTS ? framesLeft * 7 / 100 * 10 : 0);
            // colorIndex 1, 3 and 5 map to the best-score offsets 4, 8 and 12.
            int offset = 4 + colorIndex / 2 * 4;
            newRecord = score > AdManager.read(offset);
            if (newRecord) {
                AdManager.store(offset, score);
                AdManager.commit();
            }
            nextStep = 2;
            return;
        }
        if (mapPhase == 0) {
            // The bonus level ends as GameState2.finishLevel ends the others.
            int level = GameState2.level;
            // Read before progress.finish can open the next level, to tell a first clear from a
            // replay.
            boolean replayed = level < 14 && AdManager.levelOpen[level + 1];
            GameState.progress.finish();
            if (AdManager.read(28 + 4 * level) < AdManager.getGold()) {
                AdManager.store(28 + 4 * level, AdManager.getGold());
            }
            AdManager.commit();
            // Goes straight into the next level only when this play first opened it and the star
            // gate of levels 4 and 9 is met; otherwise the menu is shown in state 14.
            if (!replayed && level != 14 && AdManager.levelOpen[level + 1] && GameState.progress.isComplete() && AdManager.isCleared(level)) {
                GameState2.startLevel(level + 1);
                GameState.appState = 6;
                return;
            }
            MenuScreen.menuState = 14;
        }
        // Free play (phase 2) skips both branches and comes straight here.
        GameState.sound.start();
        GameState.appState = 5;
    }

    public static void handleKey(int key) {
        if (key == -7) {
            MenuScreen.reset();
            return;
        }
        // 53 is the keypad 5 (Canvas.KEY_NUM5).
        boolean ok = key == -5 || key == -6 || key == 53;
        if (nextStep == 0) {
            if (ok) {
                nextStep = 1;
            }
            return;
        }
        if (nextStep == 2) {
            if (ok) {
                MenuScreen.menuState = 12;
                GameState.sound.start();
                GameState.appState = 5;
            }
            return;
        }
        // Keypad 2 and 8 (50, 56) cycle through the parts, wrapping between 0 and 5; keypad 4 and
        // 6 (52, 54) step the selected part's choice.
        switch (key) {
            case -1:
            case 50:
                part = (part + PARTS - 1) % PARTS;
                break;
            case -2:
            case 56:
                part = (part + 1) % PARTS;
                break;
            case -3:
            case 52:
            case -4:
            case 54:
                // Stepping back adds choices - 1 modulo choices: from choice 0 of 8, the left key
                // gives 7.
                int step = key == -3 || key == 52 ? choices[part] - 1 : 1;
                current = withPart(current, part, (partOf(current, part) + step) % choices[part]);
                // Only the edited part's image is reloaded.
                loadPart(part);
                break;
            default:
                // A confirm key during play ends the screen at once, scoring the challenge as it
                // stands.
                if (ok) {
                    finish();
                }
                break;
        }
    }

    public static void paint(Graphics g) {
        SalonRenderer.drawImageById(52, 0, 0, 0, g);
        // The look: hair at the back, the face, its colours, then the hair in front.
        SalonRenderer.drawImage(partImages[0], 150, 40, 17, g);
        SalonRenderer.drawImageById(53, 150, 60, 17, g);
        SalonRenderer.drawImage(partImages[4], 150, 110, 3, g);
        SalonRenderer.drawImage(partImages[3], 150, 135, 3, g);
        SalonRenderer.drawImage(partImages[5], 150, 155, 3, g);
        SalonRenderer.drawImage(partImages[1], 150, 40, 17, g);
        for (int i = 0; i < PARTS; i++) {
            int y = 60 + 32 * i;
            SalonRenderer.drawImageRegionById(54, 16 * i, 0, 16, 16, 0, 20, y, 3, g);
            if (i == part) {
                SalonRenderer.drawImageById(75, 4, y, 6, g);
            }
            if (mapPhase == 1) {
                // The target's choice, lit once the look matches it.
                SalonRenderer.drawImageRegionById(partOf(current, i) == partOf(target, i) ? 55 : 56, 8 * partOf(target, i), 0, 8, 12, 0, 40, y, 3, g);
            }
        }
        TextDrawer.draw(g, "< " + texts[part] + " " + (partOf(current, part) + 1) + " >", 120, 270, 33, SalonRenderer.textColors[7]);
        if (mapPhase == 1) {
            TextDrawer.draw(g, texts[6] + " " + framesLeft * 7 / 100, 236, 2, 24, SalonRenderer.textColors[7]);
        }
        if (nextStep == 0) {
            paintBox(lines, lines.length - 1, g);
        } else if (nextStep == 2) {
            // The best is read after finish has stored any new record, so on a new best it equals
            // the score.
            String[] result = {texts[7] + " " + score, texts[8] + " " + AdManager.read(4 + colorIndex / 2 * 4), newRecord ? texts[9] : ""};
            // The empty third line is drawn only when there is a new record.
            paintBox(result, newRecord ? 3 : 2, g);
        }
        SalonRenderer.drawFooterButtons(g, true, true);
    }

    private static void paintBox(String[] text, int count, Graphics g) {
        // The box is centred on y = 160, with a one-pixel black frame around the white fill.
        int height = count * SalonRenderer.lineHeight + 10;
        g.setColor(0);
        SalonRenderer.fillRect(15, 160 - height / 2, 210, height, g);
        g.setColor(255, 255, 255);
        SalonRenderer.fillRect(16, 161 - height / 2, 208, height - 2, g);
        for (int i = 0; i < count; i++) {
            TextDrawer.draw(g, text[i], 120, 165 - height / 2 + i * SalonRenderer.lineHeight, 17, SalonRenderer.textColors[7]);
        }
    }
}
