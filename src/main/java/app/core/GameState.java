/*
 * Drives the MIDlet from one canvas. The constructor builds the shared services, reads the saved
 * language and starts a thread whose loop steps the current screen, paints it and sleeps out the
 * rest of each 70 ms frame. Screens switch by writing appState; step enters the new state both
 * before and after updating, so a state's setup runs before its first paint. paint and keyPressed
 * dispatch on currentState, and the in-game menu overlays levels and makeovers while menuShown is
 * set. It also loads per-language texts from id=text resources and offers small string, random and
 * array helpers.
 */
package app.core;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game core: the canvas, its loop and the state that the screens share. appState is the
 * state asked for; the loop enters it when it differs from currentState.
 */
public final class GameState extends Canvas implements Runnable {

    public static BSMidlet midlet;
    public static PopupMessage dialog;
    public static Audio sound;
    public static AdManager progress;
    public static ImageLoader slots;

    /* Textes par langue : texts[langue][id] */
    public static String[][] texts = new String[5][];
    /**
     * Icon ids of the help lines, parallel to helpLines; 0 where a line has no icon.
     */
    public static int[][] textIcons = new int[5][];
    public static String[][] helpLines = new String[5][];
    public static String[][] aboutLines = new String[5][];

    public static int language = 0;
    public static int itemIndex = 0;
    public static boolean pendingLoad = false;
    public static int comboIndex = 0;
    public static int frameCounter = 0;
    public static long frameTime = 0L;
    public static long nowMillis = 0L;
    public static int loadStep = 0;
    public static boolean menuShown = false;
    public static boolean showLoadingText = false;
    public static byte soundMode = 1;
    public static int timeLimit = 60000;
    public static boolean stateActive = true;

    /* Etats : 0 et 1 logos, 2 splash et chargement, 5 menu, 6 niveau, 7 relooking */
    public static int currentState = -1;
    public static int appState = 0;

    private static GameState instance;
    private static Thread thread;
    private static boolean running = false;
    private static int stateFrames = 0;
    /**
     * About 14 frames a second; the logo and splash timings count frames of this length.
     */
    private static final int FRAME_MILLIS = 70;

    public GameState(BSMidlet owner) {
        setFullScreenMode(true);
        instance = this;
        midlet = owner;
        dialog = new PopupMessage();
        sound = new Audio();
        progress = new AdManager();
        slots = new ImageLoader();
        // Offset 0 of the save holds the language; an out-of-range value falls back to 0.
        language = AdManager.read(0);
        if (language < 0 || language >= BSMidlet.localeResources[0].length) {
            language = 0;
        }
        itemIndex = language;
        loadLanguage(language, false);
        SalonRenderer.init();
        Display.getDisplay(owner).setCurrent(this);
        resume();
    }

    /**
     * Clearing thread as well makes the old loop exit even if resume starts a new thread before
     * that loop wakes.
     */
    public static void pause() {
        sound.stop();
        running = false;
        thread = null;
    }

    public static void resume() {
        // Returns while a loop is already running, so resume never starts a second thread.
        if (instance == null || running) {
            return;
        }
        running = true;
        sound.start();
        thread = new Thread(instance);
        thread.start();
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (running && thread == self) {
            long start = System.currentTimeMillis();
            nowMillis = start;
            try {
                // An exception in a frame is printed, and the loop goes on with the next frame.
                step(start);
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            frameCounter++;
            frameTime = System.currentTimeMillis() - start;
            // A 25 ms frame sleeps 45 ms; a frame over 70 ms runs the next one at once.
            if (frameTime < FRAME_MILLIS) {
                try {
                    Thread.sleep(FRAME_MILLIS - frameTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Resets the per-state frame count that the logo and splash timings rely on.
     */
    private static void enterState(int state) {
        currentState = state;
        stateFrames = 0;
        switch (state) {
            case 5:
                menuShown = false;
                break;
            case 6:
                menuShown = false;
                stateActive = true;
                PopupMessage.loadPrevScreens();
                PopupMessage.loadNextScreens();
                break;
            case 7:
                menuShown = false;
                ColorMap.start();
                break;
        }
    }

    static void step(long now) {
        if (currentState != appState) {
            enterState(appState);
        }
        stateFrames++;
        switch (currentState) {
            case 0:
                SalonRenderer.loadImage(0);
                // Each logo stays for 21 frames, about 1.5 s, and its image is unloaded before the
                // next state.
                if (stateFrames > 20) {
                    SalonRenderer.unloadImage(0);
                    appState = 1;
                }
                break;
            case 1:
                SalonRenderer.loadImage(1);
                if (stateFrames > 20) {
                    SalonRenderer.unloadImage(1);
                    appState = 2;
                }
                break;
            case 2:
                loadStartup(stateFrames);
                break;
            case 5:
                MenuScreen.update();
                break;
            case 6:
                // Runs once after stateActive has been cleared; in level state 4 with no animation
                // running, it copies the last frame time into lastPressTime and calls
                // MenuScreen.reset.
                if (!stateActive) {
                    stateActive = true;
                    if (!menuShown && GameState2.state == 4 && !GameState2.inAnimation) {
                        GameState2.lastPressTime = GameState2.lastFrameTime;
                        MenuScreen.reset();
                    }
                }
                // While the in-game menu shows, only the menu ticks and the level is not updated.
                if (menuShown) {
                    MenuScreen.tick(now);
                } else {
                    GameState2.update(now);
                }
                break;
            case 7:
                if (menuShown) {
                    MenuScreen.tick(now);
                } else {
                    ColorMap.update();
                }
                break;
        }
        // A state left during this frame is entered before the frame is painted.
        if (currentState != appState) {
            enterState(appState);
        }
    }

    /* Chargement du splash, une étape par image */
    private static void loadStartup(int frame) {
        // Spreads the image loads over frames 1 to 20, so the splash keeps painting between them.
        switch (frame) {
            case 1:
                SalonRenderer.loadImage(10);
                break;
            case 4:
                SalonRenderer.loadImage(2);
                break;
            case 8:
                SalonRenderer.loadImage(8);
                break;
            case 12:
                SalonRenderer.loadImage(9);
                break;
            case 16:
                SalonRenderer.loadImage(85);
                SalonRenderer.loadImage(80);
                break;
            case 20:
                for (int i = 3; i <= 7; i++) {
                    SalonRenderer.loadImage(i);
                }
                SalonRenderer.loadImage(51);
                break;
        }
        // Progress percent over 30 frames: frame 15 gives 50, which paint draws as a bar of 35.
        loadStep = frame * 100 / 30;
        // Frame 30, about 2.1 s in, ends the splash, frees its image and opens the menu.
        if (frame >= 30) {
            SalonRenderer.unloadImage(10);
            loadStep = 0;
            MenuScreen.menuState = 0;
            appState = 5;
        }
    }

    protected void paint(Graphics g) {
        // Everything is drawn for a 240 x 320 screen.
        g.setClip(0, 0, 240, 320);
        switch (currentState) {
            case 0:
            case 1:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                if (SalonRenderer.images[currentState] != null) {
                    SalonRenderer.drawImageById(currentState, 120, 160, Graphics.HCENTER | Graphics.VCENTER, g);
                }
                break;
            case 2:
                g.setColor(MenuScreen.colors[0]);
                g.fillRect(0, 0, 240, 320);
                if (SalonRenderer.images[10] != null) {
                    SalonRenderer.drawImageById(10, 120, 160, Graphics.HCENTER | Graphics.VCENTER, g);
                }
                SalonRenderer.drawBands(g, 290);
                showLoadingText = true;
                SalonRenderer.drawLevelBar(loadStep * 70 / 100, g);
                break;
            case 5:
                MenuScreen.paint(g);
                break;
            case 6:
                GameState2.paint(g);
                if (menuShown) {
                    MenuScreen.paintGame(g);
                }
                break;
            case 7:
                ColorMap.paint(g);
                if (menuShown) {
                    MenuScreen.paintGame(g);
                }
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        switch (currentState) {
            case 5:
                MenuScreen.handleKey(keyCode);
                break;
            case 6:
                if (menuShown) {
                    MenuScreen.handleGameKey(keyCode);
                } else {
                    GameState2.onKey(keyCode);
                }
                break;
            case 7:
                if (menuShown) {
                    MenuScreen.handleGameKey(keyCode);
                } else {
                    ColorMap.handleKey(keyCode);
                }
                break;
        }
    }

    /* Charge les textes d'une langue */
    public void loadLanguage(int lang, boolean showProgress) {
        // readEntries drops any id above 159 in these files.
        texts[lang] = new String[160];
        for (int kind = 1; kind <= 4; kind++) {
            // Kind 3 holds the makeover popups, which ColorMap reads into its own array.
            if (kind != 3) {
                readEntries(BSMidlet.localeResources[kind][lang], texts[lang]);
            }
            if (showProgress) {
                // The four passes show 20, 40, 60 and 80 percent.
                loadStep = kind * 20;
                repaint();
                serviceRepaints();
            }
        }
        String[] help = new String[64];
        int count = readEntries(BSMidlet.localeResources[6][lang], help);
        helpLines[lang] = new String[count + 1];
        textIcons[lang] = new int[count + 1];
        // An empty line always follows the help text.
        helpLines[lang][count] = "";
        for (int i = 0; i < count; i++) {
            String line = help[i] == null ? "" : help[i];
            // A line "<ico07>Text" takes icon 7 from the two characters after "<ico" and keeps
            // "Text"; anything but digits there makes parseInt throw.
            if (line.startsWith("<ico")) {
                textIcons[lang][i] = Integer.parseInt(line.substring(4, 6));
                line = line.substring(line.indexOf('>') + 1);
            }
            helpLines[lang][i] = line;
        }
        // Text 0 is the about text, split at its line breaks.
        aboutLines[lang] = new String[countLines(texts[lang][0])];
        splitLines(texts[lang][0], aboutLines[lang]);
        loadStep = 0;
    }

    /**
     * Reads "id=text" lines of a UTF-8 resource into entries; "\n" in a text becomes a line
     * break. Returns one more than the highest id read, 0 when the file is missing.
     */
    static int readEntries(String path, String[] entries) {
        int count = 0;
        try {
            InputStream in = GameState.class.getResourceAsStream(path);
            if (in == null) {
                return 0;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The whole stream is read into memory before decoding, so multi-byte UTF-8 characters
            // are never split across buffers.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end == -1) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                start = end + 1;
                // eq is found before the trailing \r is cut, which leaves it unchanged because \r
                // is last.
                int eq = line.indexOf('=');
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                // Lines without '=', with an empty id, or starting with '#' are skipped.
                if (eq <= 0 || line.startsWith("#")) {
                    continue;
                }
                // A non-numeric id throws here, and the catch ends the read, keeping the entries
                // stored so far and their count.
                int id = Integer.parseInt(line.substring(0, eq).trim());
                StringBuffer text = new StringBuffer();
                String value = line.substring(eq + 1);
                int from = 0;
                int mark;
                // Each literal backslash-n pair becomes \r\n: "3=Hi\nthere" stores "Hi\r\nthere"
                // at index 3 and raises the count to at least 4.
                while ((mark = value.indexOf("\\n", from)) != -1) {
                    text.append(value.substring(from, mark)).append("\r\n");
                    from = mark + 2;
                }
                text.append(value.substring(from));
                // Ids beyond the array are dropped and do not raise the count.
                if (id < entries.length) {
                    entries[id] = text.toString();
                    count = Math.max(count, id + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /* Libère les textes de l'ancienne langue */
    public static void unloadLanguage(int lang) {
        texts[lang] = null;
        textIcons[lang] = null;
        helpLines[lang] = null;
        aboutLines[lang] = null;
        System.gc();
    }

    public static int countLines(String text) {
        // An empty text still counts as one line.
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /* Découpe le texte : chaque ligne s'arrête un caractère avant son '\n' */
    public static void splitLines(String text, String[] lines) {
        int start = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineBreak = text.indexOf('\n', start);
            // The last line runs to the end of the text; slots beyond the number of lines are left
            // unchanged.
            if (lineBreak == -1) {
                lines[i] = text.substring(start);
                return;
            }
            // lineBreak - 1 drops the \r that readEntries puts before each \n, so lines must end
            // in \r\n as readEntries writes them.
            lines[i] = text.substring(start, lineBreak - 1);
            start = lineBreak + 1;
        }
    }

    private static final java.util.Random generator = new java.util.Random();

    public static int random(int n) {
        // Shifting out the sign bit keeps the result in 0 to n - 1; n must be positive.
        return (generator.nextInt() >>> 1) % n;
    }

    /**
     * Stores the item in the first null slot; when there is none, it returns false and leaves the
     * array as it was.
     */
    public static boolean add(Object[] array, Object item) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                array[i] = item;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the first unit to the end of the non-null prefix: [A, B, C, null] becomes [B, C, A,
     * null]; fewer than two units are left alone.
     */
    public static void rotateUnits(Recorder[] units) {
        int count = 0;
        while (count < units.length && units[count] != null) {
            count++;
        }
        if (count < 2) {
            return;
        }
        Recorder first = units[0];
        System.arraycopy(units, 1, units, 0, count - 1);
        units[count - 1] = first;
    }
}
