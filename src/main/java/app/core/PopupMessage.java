/*
 * Drives an animated speech popup, page by page. show(source) builds the static pageLines, either
 * from a source's entries in menuTargets or from two random texts when the source is -1, and it
 * sizes the first page. After that the caller runs isFinished once per frame and paint to draw it.
 * isFinished advances the step held in currentScreen: the picture slides in, the box opens, the
 * text waits, the box closes, and the picture slides out. At that point showPage rebuilds the
 * geometry for the next page, or isFinished returns true after the last one. handleKey closes a
 * waiting page or requests a dismiss. setNextScreen picks the right-hand picture that paint draws.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class PopupMessage {

    /**
     * Animation step: 0 means the picture slides in, 1 the box opens, 2 the text is shown and
     * waits for a key, 3 the box closes, and 4 the picture slides back to targetX before the next
     * page or the end.
     */
    public static int currentScreen = 0;
    
    public int lineCount = 0; // Nb de lignes
    public int boxHeight = 0; // Hauteur de la boîte
    /**
     * The height of the box drawn so far. It grows and shrinks in steps of one fifth of boxHeight.
     */
    public int visibleHeight = 0;
    /**
     * The picture's current x position. It starts at targetX, which is off-screen, and returns
     * there in step 4.
     */
    public int slideX = 0;
    public int targetX = 0;
    public int centerY = 0; // Position centrale
    public int scrollOffset = 0; // Décalage vertical du texte
    public int pageIndex = 0; // Page courante
    private int anchorCode = 0;
    
    /**
     * The image id that paint draws for any picture that is not on the left. It is set by
     * setNextScreen, or to 88 by show for a random popup.
     */
    public static int nextScreen = 0;
    
    /* Pour chaque source : une paire {image, index du texte} par page */
    public static final int[][][] menuTargets = {new int[0][], 
        {{87, 71}, {88, 72}, {87, 73}},
        {{88, 74}, {87, 75}, {88, 76}}, 
        {{88, 77}, {87, 78}},
        {{88, 79}, {87, 80}, {88, 81}}, 
        {{88, 82}, {87, 83}},
        {{89, 84}, {87, 85}}, 
        {{87, 87}, {89, 88}, {87, 89}},
        {{88, 90}, {87, 91}}, 
        {{90, 92}, {87, 93}},
        {{88, 94}, {87, 95}}, 
        {{87, 96}, {90, 97}, {87, 98}, {90, 99}},
        {{88, 100}, {87, 101}}, 
        {{90, 102}, {87, 103}, {90, 104}},
        {{88, 105}, {87, 106}}, 
        {{87, 86}}, 
        {{88, 107}}};
    
    public static final int[][] linkedOptions = {new int[0], {1}, {2}, {3}, {4}, {5}, {6, 15}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14, 16}};
    
    /**
     * The text lines of the current popup, indexed as [page][line]. Being static, it holds one
     * popup at a time and is rebuilt by every show.
     */
    public static String[][] pageLines;
    
    /* ID du menu précédent */
    public static int currentSource = 0;
    
    /**
     * Set by the dismiss key and consumed by the next isFinished call.
     */
    public boolean dismissRequested = false;
   
    /* Découpe les textes du popup en lignes, une entrée par page */
    private static void loadPageLines(int source) {
        int page;

        // The strings of the previous popup are nulled one by one before the array is dropped.
        if (pageLines != null) {
            page = 0;
            while (page < pageLines.length) {
                if (pageLines[page] != null) {
                    int i = 0;
                    while (i < pageLines[page].length) {
                        pageLines[page][i] = null;
                        ++i;
                    }
                }

                ++page;
            }
        }

        pageLines = null;
        
        // With a real source, each page holds one menuTargets pair, and its lines come from
        // texts[language][pair[1]].
        if (source != -1) {
            pageLines = new String[menuTargets[source].length][];
            page = 0;
            while (page < menuTargets[source].length) {
                // The page gets one entry fewer than countLines reports for its text.
                pageLines[page] = new String[GameState.countLines(GameState.texts[GameState.language][menuTargets[source][page][1]]) - 1];
                int startIndex = 0;
                int i = 0;
                while (i < pageLines[page].length) {
                    // Each line stops one character before the next newline. For example, with
                    // "abc\nde\n" the newline at 3 gives substring(0, 2) = "ab". The start then
                    // moves to 4, and the newline at 6 gives "d".
                    int lineBreak = GameState.texts[GameState.language][menuTargets[source][page][1]].indexOf("\n", startIndex);
                    int endIndex = lineBreak - 1;
                    pageLines[page][i] = GameState.texts[GameState.language][menuTargets[source][page][1]].substring(startIndex, endIndex);
                    startIndex = GameState.texts[GameState.language][menuTargets[source][page][1]].indexOf("\n", startIndex);
                    startIndex++; // Start from next line
                    i++;
                }

                ++page;
            }

            return;
        }
        
        // With source -1 there are always two pages, each filled from a randomly chosen text.
        pageLines = new String[2][];

        page = 0;
        while (page < 2) {
            int textIndex;

            // Textes tirés au hasard
            if (page == 0) {
                // The first page uses text 63 plus random(8), and the second uses 55 plus
                // random(8).
                textIndex = 63 + GameState.random(8);
            } else {
                textIndex = 55 + GameState.random(8);
            }

            pageLines[page] = new String[GameState.countLines(GameState.texts[GameState.language][textIndex]) - 1];

            int startIndex = 0;
            int i = 0;
            while (i < pageLines[page].length) {
                int endIndex = GameState.texts[GameState.language][textIndex].indexOf("\n", startIndex) - 1;
                pageLines[page][i] = GameState.texts[GameState.language][textIndex].substring(startIndex, endIndex);
                startIndex = GameState.texts[GameState.language][textIndex].indexOf("\n", startIndex) + 1;
                i++;
            }

            page++;
        }
    }

    /**
     * Image 86 is loaded first because paint draws it as the continue button once the text is
     * shown.
     */
    public final void show(int source) {
        
        SalonRenderer.loadImage(86);
        currentScreen = 0;
        currentSource = source;
        pageIndex = 0;
        loadPageLines(currentSource);
        // The layout below is sized from page 0 only; later pages are resized by showPage.
        lineCount = pageLines[0].length;

        if (currentSource != -1) {
            anchorCode = menuTargets[currentSource][0][0];
        } else {
            anchorCode = 88;
            nextScreen = anchorCode;
        }
        // Lines are stacked lineHeight - 1 apart, plus a 10-pixel margin. For example, 3 lines at
        // a line height of 14 give 42 - 2 + 10 = 50.
        boxHeight = lineCount * SalonRenderer.lineHeight + (lineCount - 1) * -1 + 10;
        visibleHeight = 0;
        // Centres the box 83 pixels above y 320, the picture's bottom edge. A 50-pixel box gives
        // 320 - (83 + 25) = 212.
        centerY = 320 - (83 + boxHeight / 2);
        
        // A picture with code 87 starts off-screen at the left (-100); any other starts off-screen
        // at the right (340).
        if (anchorCode == 87) {
            slideX = -100;
            targetX = -100;
        } else {
            slideX = 340;
            targetX = 340;
        }
        
        // Half the height of the text block, so the lines drawn from centerY - scrollOffset are
        // centred on the box.
        scrollOffset = (lineCount * SalonRenderer.lineHeight + (lineCount - 1) * -1) / 2;
        
    }

    /* Passe à la page suivante */
    private void showPage() {

        // Going back to step 0 makes the picture of the new page slide in again from its side.
        currentScreen = 0;
        lineCount = pageLines[pageIndex].length; // Nbre de lignes texte
        boxHeight = lineCount * SalonRenderer.lineHeight + (lineCount - 1) * -1 + 10;
        visibleHeight = 0;
        centerY = 320 - (83 + boxHeight / 2);

        if (currentSource != -1) {
            anchorCode = menuTargets[currentSource][pageIndex][0];
        } else {
            // In a random popup the second page always uses the left picture.
            anchorCode = 87;
        }

        if (anchorCode == 87) { // 87 = image de gauche
            slideX = -100;
            targetX = -100;
        } else {
            slideX = 340;
            targetX = 340;
        }

        scrollOffset = (lineCount * SalonRenderer.lineHeight + (lineCount - 1) * -1) / 2;
    }

    /* Renvoie faux si on peut encore changer de page, Vrai sinon */
    public final boolean isFinished() {
        // Each call performs a single animation step. A left picture moves from -100 by 20 per
        // frame and reaches 0 after 5 frames; a right picture moves from 340 and reaches 240 after
        // 5 frames.
        switch (currentScreen) { // int currentScreen
            case 0:
                if (anchorCode == 87) { // Image de gauche
                    if (slideX < 0) {
                        slideX += 20;
                    } else {
                        currentScreen = 1;
                    }
                } else {
                    if (slideX > 240) {
                        slideX -= 20;
                    } else {
                        currentScreen = 1;
                    }
                }
                break;
            case 1: // Le popup est ouvert
                // For example, with boxHeight 50 the height runs 10, 20, 30, 40, then 40 + 10 is
                // not below 50, so it snaps to 50 and the text step begins.
                if (visibleHeight + boxHeight / 5 < boxHeight) {
                    visibleHeight += boxHeight / 5;
                } else {
                    visibleHeight = boxHeight;
                    currentScreen = 2;
                }
                break;
            case 3: // Le popup se ferme
                // Closing mirrors opening: the height drops by a fifth each frame, then is clamped
                // to 0.
                if (visibleHeight - boxHeight / 5 > 0) {
                    visibleHeight -= boxHeight / 5;
                } else {
                    visibleHeight = 0;
                    currentScreen = 4;
                }
                break;
            case 4:
                // Affichage page suivante si possible ou fermeture si fin de texte
                if (slideX > targetX) {
                    slideX -= 20;
                }
                if (slideX < targetX) {
                    slideX += 20;
                }

                if (slideX == targetX) {
                    if (currentSource != -1) {
                        // On the last page this returns true and leaves the geometry untouched;
                        // otherwise the page index advances and showPage restarts the animation.
                        if (pageIndex == menuTargets[currentSource].length - 1) { return true;
                        }
                        pageIndex++;
                        showPage();
                    } else {
                        if (pageIndex == 1) { return true;
                        }
                        pageIndex++;
                        showPage();
                    }
                }
                break;
        }

        // A dismiss from a soft key ends the popup on the next isFinished, whatever the animation
        // state.
        if (dismissRequested) {
            dismissRequested = false;
            return true;
        }
        return false;
    }

    public final void handleKey(int keyCode) {
        
        // Key -7 requests a dismiss at any step. Keys -6, -5 and 53 only close the box while the
        // text waits (step 2); during any other step they are ignored.
        switch (keyCode) {

            case -7:
                dismissRequested = true;
                break;

            case -6:
            case -5:
            case 53:
                if (currentScreen == 2) {
                    currentScreen = 3;
                }
                break;
        }

    }
    
    /* fonction principale de dessin complet du popup et son animation  */
    public final void paint(Graphics g) {
        // Graphics anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so a left picture grows
        // rightward from slideX and a right one extends leftward from it. Both sit on y 320.
        if (anchorCode != 87) {

            SalonRenderer.drawImageById(nextScreen, slideX, 320, 40, g);

        } else {
            SalonRenderer.drawImageById(87, slideX, 320, 36, g);
        }

        if (visibleHeight > 0) { // Boîte avec fond blanc

            // A black outline 210 wide is drawn, then a white fill inset by one pixel, both
            // centred vertically on centerY.
            g.setColor(0);
            g.drawRect(15, centerY - visibleHeight / 2, 210, visibleHeight);
            g.setColor(255, 255, 255);
            
            SalonRenderer.fillRect(16, centerY - visibleHeight / 2 + 1, 209, visibleHeight - 1, g);

        }

        if (currentScreen == 2) { // Le texte doit s'afficher

            // The lines are drawn TOP|HCENTER (anchor 17) around x 120, spaced lineHeight - 1
            // apart to match the boxHeight formula.
            for (int line = 0; line < lineCount; line++) {
                TextDrawer.draw(g, pageLines[pageIndex][line], 120, centerY - scrollOffset + line * (SalonRenderer.lineHeight - 1), 17, SalonRenderer.textColors[7]);
            }

            // A left popup draws all of image 86 at x 60 under the box; a right popup draws the
            // region of 86 given by borderSizes at x 180.
            if (anchorCode == 87) { // Bouton suite 86
                SalonRenderer.drawImageById(86, 60, centerY + visibleHeight / 2 + CodeTables.borderSizes[4], 0, g);
            } else { // Partie de l'image 86, à droite
                SalonRenderer.drawImageRegionById(86, CodeTables.borderSizes[0], CodeTables.borderSizes[1], CodeTables.borderSizes[2], CodeTables.borderSizes[3], 2, 180, centerY + visibleHeight / 2 + CodeTables.borderSizes[4], 0, g);
            }
        }

        SalonRenderer.drawFooterButtons(g, true, true);
    }

    public static void loadNextScreens() {
    
        SalonRenderer.loadImage(89);
        SalonRenderer.loadImage(90);
        SalonRenderer.loadImage(91);
    
    }

    public static void loadPrevScreens() {
    
        SalonRenderer.loadImage(87);
        SalonRenderer.loadImage(88);
        SalonRenderer.loadImage(92);
    
    }

    /**
     * Mode 1 chooses 92 whatever the variant. Mode 0 maps variants 0, 1, 2 and 3 to 88, 89, 91 and
     * 90. Any other mode or variant leaves nextScreen as it was.
     */
    public static void setNextScreen(int variant, int mode) {
    
        switch (mode) {
            case 1:
                nextScreen = 92;
                return;
            case 0:
                switch (variant) {
                    case 1:
                        nextScreen = 89;
                        return;
                    case 2:
                        nextScreen = 91;
                        return;
                    case 3:
                        nextScreen = 90;
                        break;
                    case 0:
                        nextScreen = 88;
                }
            default:
            
        }
    
    }
}
