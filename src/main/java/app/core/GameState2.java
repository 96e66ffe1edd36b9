/*
 * Runs one play session as a set of shared static fields driven by three entry points: update
 * advances a numbered state machine once per frame, onKey reacts to a key press, and paint draws
 * whatever the current state shows. A session begins with startLevel or startEndless, which reset
 * the fields. update then walks through state 0 (staged loading through onStep), 1 (scroll-in), 2
 * (briefing text), 3 (a two-second pause), 4 (play, with spawning in checkTriggers) and 5
 * (results). The session ends through finishLevel or the pendingExit and pendingRestart flags. On
 * level 0 a scripted tutorial, run by stepIntro and paintPanel, gates keys and state changes.
 * While a popup dialog is open (inAnimation), play freezes and the paused time is later taken back
 * out of the timers.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * All session state lives in static fields, so every method reads and writes the same globals.
 * startLevel or startEndless must run before the first update: units is null until loading reaches
 * step 100, and several methods index it without a null check.
 */
public final class GameState2 {
    /**
     * Row used in spawnTimes, PopupMessage.linkedOptions, CodeTables.advanceTable and the
     * AdManager reward tables. In endless play startEndless derives it from the track number.
     */
    public static int level;
    /**
     * Built at load step 0 from a text entry and AdManager.rewards[level]. The briefing draws it
     * once tick passes 9.
     */
    public static String hintTop;
    /**
     * Built at load step 0 from a text entry and AdManager.bonuses[level]. The briefing draws it
     * once tick passes 12, last of the staged briefing items.
     */
    public static String hintBottom;
    /**
     * Set only by startEndless. It switches checkTriggers to interval spawning, the countdown
     * ending and per-mode gold slots, and it keeps the spawn schedule from ever setting waveDone.
     */
    public static boolean endless;
    /**
     * Index of the next unconsumed entry of spawnTimes[level]. It advances once per finished spawn
     * delay, and in a normal level reaching the row length marks the wave done.
     */
    public static int pageIndex;
    // Each entry packs the unit type in the top byte and the spawn time in milliseconds in the low 24 bits.
    public static final int[][] spawnTimes = new int[][]{{2000},{2000,40000},{2000,38000,75000},{2000,33590432,45000,85000},{33556432,34000,70000,33638432,120000},{33556432,18000,68000,33636432,115000,33676432},{2000,16808216,33619432,72000,33666432,50461648,165000},{16779216,33569432,33616432,16855216,110000,128000,33689432,16977216},{33556432,16803216,35000,75000,33661432,16902216,33714432,16975216,245000},{16779216,24000,33609432,68000,50433648,122000,33711432,193000,33788432,255000},{16779216,21000,50000,33624432,16859216,16897216,155000,33739432,202000,285000,33854432},{16779216,33572432,43000,64000,105000,33669432,50483648,182000,33780432,17055216,33844432,17102216},{33556432,16792216,38000,33602432,16879216,117000,16927216,33734432,33746432,17047216,17065216,320000,33894432},{16779216,10000,16812216,48000,33652432,33670432,128000,50506648,16966216,33813432,33834432,17087216,320000,33909432},{16779216,33562432,28000,16837216,33626432,115000,145000,50503648,16962216,33796432,17051216,33852432,325000,33886432,17152216}};
    /**
     * One row per endless mode: the starting spawn interval in ms, the reduction per spawn
     * attempt, and the floor. For mode 1 the interval starts at 41000 ms, is 38000 after one
     * attempt, and reaches its floor of 8000 at eleven attempts (41000 - 3000 * 11).
     */
    public static final int[][] difficultyParams = new int[][]{{40000,2000,10000},{41000,3000,8000},{40000,5000,5000}};
    /**
     * Unit type waiting for its spawn delay to finish. -1 means nothing is queued, and it is put
     * back to -1 right after each spawn.
     */
    public static int pendingSpawnType = -1;
    /**
     * 100 is the idle value. Queuing a spawn sets 0, update adds one on every even tick, and the
     * unit spawns when it reaches 7, so a spawn lands 13 or 14 ticks after it is queued. Both
     * spawn paths queue only while it is 100.
     */
    public static int spawnProgress = 100;
    /**
     * Page offset of the briefing text in state 2. onKey clamps it between 0 and a limit set by
     * the page size, and the last load step resets it to 0.
     */
    private static int lineScroll;
    /**
     * Session phase: 0 loading, 1 scroll-in, 2 briefing, 3 two-second pause, 4 play, 5 results.
     * update, onKey and paint each switch on it, and the tutorial also writes it.
     */
    public static int state;
    public static int score;
    /**
     * The score that scoreText was last built from, so the string is rebuilt only on frames where
     * score has changed.
     */
    public static int lastScore;
    /**
     * Text drawn at the top left during play: "$" followed by the score.
     */
    public static String scoreText = "$0";
    /**
     * Number of units added by trySpawn since the level started. trySpawn reads the new unit back
     * at units[placedCount - 1], and the key handlers treat 0 as nothing to control.
     */
    public static int placedCount;
    /**
     * Unit slots for the session. Slot 0 is the unit that keys, the bottom bar and retreat mode
     * act on, and focusUnit rotates the array to bring another unit there. The last load step
     * sizes it: 30 slots in endless play, level + 1 otherwise.
     */
    public static Recorder[] units;
    /**
     * Checked at the top of the next unpaused update, which releases the level's resources, sets
     * GameState.appState to 5 and clears the flag.
     */
    public static boolean pendingExit;
    /**
     * Set by a confirm on the results screen or by tutorial step 44. In state 5 the next update
     * finishes a normal level, or hands an endless run to pendingExit.
     */
    public static boolean exitRequested;
    /**
     * True before play begins and once the spawn schedule is used up. While it is true,
     * checkTriggers stops queueing scheduled spawns and waits for the board to empty before
     * showing results.
     */
    public static boolean waveDone;
    /**
     * Handled like pendingExit, but update also sets MenuScreen.menuState to 14. finishLevel sets
     * it when the next level was already open.
     */
    public static boolean pendingRestart;
    /**
     * Endless track number. It selects the difficultyParams row, and through the switches in
     * checkTriggers and paint it selects AdManager slot 16, 20 or 24.
     */
    public static int mode;
    /**
     * trySpawn calls since loading finished, counting failed ones too. It shortens the endless
     * interval, and a value of exactly 4 fires the second popup of level 6.
     */
    public static int attemptCount;
    /**
     * Reference time for the current phase: when the briefing was dismissed, when play began, and
     * in endless play when the last spawn was queued. Each popup pause is added to it so waiting
     * time is not counted.
     */
    public static long stateStartTime;
    /**
     * Milliseconds of play in state 4, excluding popup pauses. checkTriggers compares it with the
     * low 24 bits of spawnTimes entries.
     */
    public static long elapsed;
    /**
     * Time of the last play frame, so each frame adds only the gap since then to elapsed.
     */
    public static long lastTickTime;
    /**
     * Time a popup froze play. When the popup closes, update briefly reuses it to hold the pause
     * length.
     */
    public static long animStartTime;
    /**
     * Successful spawns since loading. The per-level popup triggers in checkTriggers fire when it
     * equals a fixed value.
     */
    public static int comboCount;
    /**
     * Index into CodeTables.advanceTable[level] of the spot chosen in retreat mode. The confirm
     * key passes it to placeAt.
     */
    public static int selectedIndex = 1;
    /**
     * Timestamp of the latest update. onKey has no time parameter, so it reads this value, as does
     * tutorial step 6.
     */
    public static long lastFrameTime;
    /**
     * Results page: 0 is the first page, and 1 is the second page that only normal non-bonus
     * levels show.
     */
    public static int menuStep;
    /**
     * Index of the current popup in PopupMessage.linkedOptions[level]. It moves forward when a
     * popup closes and more entries remain.
     */
    public static int subStep;
    /**
     * True while a popup dialog holds the screen. update then only waits for the dialog to finish,
     * onKey forwards every key to it, and paint draws it on top.
     */
    public static boolean inAnimation;
    /**
     * Offset of the state 1 scroll-in. It falls by 20 per update from 0, and the briefing starts
     * once it reaches -700.
     */
    public static int scrollPos;
    /**
     * One-shot latch for popup triggers. Once set it keeps a trigger from firing again, until
     * update clears it when another popup of the level is loaded.
     */
    public static boolean ready;
    /**
     * Makes the results sound at tick 20 play only once per level. Load step 0 clears it.
     */
    public static boolean hintShown;
    /**
     * Best advanceTable index that selectTarget has found so far, or -1 while no spot qualifies.
     */
    public static int targetUnit = -1;
    /**
     * Tutorial panel phase: 0 while the panel grows, 1 once it is full and following tutorialStep,
     * -1 when the tutorial is off. The tutorial checks in update and paint also require level 0.
     */
    public static int transitionStage;
    /**
     * Index into stepTextIds, from 0 to 44. initLayout resets it during loading, and stepIntro
     * raises it one step at a time.
     */
    public static int tutorialStep;
    /**
     * First slot index drawn in the bottom bar. Together with lastVisible it forms a half-open
     * range.
     */
    public static int firstVisible;
    /**
     * Exclusive end of the slot range drawn in the bottom bar.
     */
    public static int lastVisible;
    /**
     * Index into units chosen by retarget, or -1 when no unit lies in the pressed direction.
     */
    public static int targetIndex = -1;
    /**
     * Five counters, one row each on the results screens. Every level start clears them.
     */
    public static int[] kills;
    /**
     * Colours for drawHealthBar's four rectangles, in the order it paints them.
     */
    public static final int[] barColors;
    /**
     * Time of the last -7 press that opened the menu during play, taken from lastFrameTime.
     */
    public static long lastPressTime;
    /**
     * Last time the level was still running: in a normal level, the last frame with any unit on
     * the board; in endless play, the last frame with countdown above 0. Results appear once it is
     * more than 3000 ms old.
     */
    public static long lastBlockTime;
    /**
     * Number of icons drawn in endless play. While it is above 0 the run goes on; 3000 ms after it
     * stops being positive, the run ends. The last load step resets it to 3.
     */
    public static int countdown = 3;
    /**
     * Placement mode for the front unit. While it is on, direction keys move selectedIndex over
     * advanceTable spots instead of switching units, and confirm tries placeAt at the selected
     * spot.
     */
    public static boolean retreatMode;
    /**
     * Frame counter. It is reset when states 2 and 5 begin and counted in states 2, 4 and 5.
     * Staged drawing and the results key gate compare it with fixed thresholds.
     */
    public static int tick;
    /**
     * Gate for tutorial step 22, which advances once this is true. This class only clears it, at
     * the last load step.
     */
    public static boolean flagWait;
    /**
     * Text id for each tutorial step, indexed by tutorialStep.
     */
    public static int[] stepTextIds;
    /**
     * Confirm press latched for the tutorial. stepIntro clears it whenever it advances a step.
     */
    public static boolean inputFlag;
    /**
     * Briefing text split into lines at load step 14. Load step 0 nulls it, so a new array is
     * built for each level.
     */
    public static String[] textLines;
    /**
     * Briefing and results heading: text 150 followed by the level's page number.
     */
    public static String title;
    /**
     * Text of the current tutorial step split into lines. The final entry is never drawn.
     */
    public static String[] lines;
    /**
     * One row per tutorial line: icon id, icon centre x and icon centre y. A row is filled only
     * when its line carried a marker.
     */
    public static int[][] linePos;
    /**
     * Tutorial lines drawn. initLayout sets 3 or 4 for sizing, and loadLines then replaces it with
     * lines.length - 1.
     */
    public static int lineCount;
    /**
     * Full panel height set by initLayout. The growing animation stops at this value.
     */
    public static int lineSpan;
    /**
     * Current animated panel height, from 0 up to lineSpan.
     */
    public static int panelHeight;
    /**
     * Vertical centre of the tutorial panel.
     */
    public static int panelY;
    /**
     * Current panel width, scaled with panelHeight up to 240.
     */
    public static int panelWidth;
    public static int halfSpan;
    /**
     * Pixels between tutorial lines, used in both the panel size and the line positions.
     */
    public static int lineGap = 3;
    
    /**
     * Resets the fields for a normal level and sets state 0, so the next update starts loading.
     * units is dropped here and allocated again at load step 100. mode, attemptCount and the popup
     * counters are left alone; attemptCount and the counters are reset at load step 100.
     */
    public static void startLevel(final int levelNumber) {
        level = levelNumber;
        for (int i = 0; i < GameState2.kills.length; ++i) {
            GameState2.kills[i] = 0;
        }
        GameState2.scrollPos = 0;
        GameState2.state = 0;
        GameState.loadStep = 0;
        GameState2.panelHeight = 0;
        GameState2.ready = false;
        GameState2.inAnimation = false;
        GameState2.hintShown = false;
        GameState2.waveDone = true;
        GameState2.retreatMode = false;
        GameState2.pageIndex = 0;
        GameState.frameTime = 0L;
        GameState2.score = 0;
        GameState2.lastScore = 0;
        // Resetting the text together with lastScore keeps the two in step, so update's change
        // test starts from a consistent pair.
        GameState2.scoreText = new StringBuffer().append("$").append(GameState2.score).toString();
        // A null array is skipped. Otherwise every slot is nulled before the reference is dropped.
        if (GameState2.units != null) {
            for (int j = 0; j < GameState2.units.length; ++j) {
                GameState2.units[j] = null;
            }
            GameState2.units = null;
        }
        GameState2.placedCount = 0;
        GameState2.endless = false;
    }
    
    /**
     * Resets the fields like startLevel, but marks the session endless and maps the track to a
     * level row with trackNumber * 5 + 4: track 0 plays level 4, track 1 level 9, and track 2
     * level 14. Unlike startLevel it leaves panelHeight, ready, inAnimation, hintShown and
     * GameState.frameTime as they were.
     */
    public static void startEndless(final int trackNumber) {
        GameState2.attemptCount = 0;
        GameState2.mode = trackNumber;
        for (int i = 0; i < GameState2.kills.length; ++i) {
            GameState2.kills[i] = 0;
        }
        GameState2.scrollPos = 0;
        GameState2.state = 0;
        GameState.loadStep = 0;
        GameState2.waveDone = true;
        GameState2.retreatMode = false;
        GameState2.pageIndex = 0;
        GameState2.attemptCount = 0;
        GameState2.score = 0;
        GameState2.lastScore = 0;
        GameState2.scoreText = new StringBuffer().append("$").append(GameState2.score).toString();
        if (GameState2.units != null) {
            for (int j = 0; j < GameState2.units.length; ++j) {
                GameState2.units[j] = null;
            }
        }
        GameState2.units = null;
        GameState2.placedCount = 0;
        GameState2.endless = true;
        GameState2.level = trackNumber * 5 + 4;
    }
    
    /**
     * Advances the session by one frame at the given time. While a popup is open, nothing moves
     * until the dialog reports finished. Otherwise pending exits are handled first, then the
     * current state's step runs, and on level 0 the tutorial step runs last.
     */
    public static void update(final long timestamp) {
        if (GameState2.inAnimation) {
            // The only way out of a popup pause. Until the dialog finishes, each call falls
            // through without touching any timer, so the whole pause is accounted for in the
            // single step below.
            if (GameState.dialog.isFinished()) {
                GameState2.inAnimation = false;
                // Recorder.shiftTimers receives the resume time together with the unit array
                // before the session timers are adjusted.
                Recorder.shiftTimers(GameState2.units, timestamp);
                // If the level's popup list has more entries, the next one is loaded into the
                // dialog now. ready is cleared so the matching trigger in checkTriggers can freeze
                // play again and show it.
                if (GameState2.subStep < PopupMessage.linkedOptions[GameState2.level].length - 1) {
                    GameState2.subStep++;
                    GameState.dialog.show(PopupMessage.linkedOptions[GameState2.level][GameState2.subStep]);
                    GameState2.ready = false;
                }
                // animStartTime becomes the pause length. Adding it to stateStartTime and
                // resetting lastTickTime keeps the pause out of both the endless interval and
                // elapsed. Example: a pause from 10000 to 13500 gives 3500, so a phase that began
                // at 8000 now counts from 11500.
                GameState2.animStartTime = timestamp - GameState2.animStartTime;
                GameState2.stateStartTime += GameState2.animStartTime;
                GameState2.lastTickTime = timestamp;
                return;
            }
        }
        else {
            // Exit requests are served before the state switch, so a session never runs another
            // state step once told to leave. GameState.timeLimit is set back to 60000 on the way
            // out.
            if (GameState2.pendingExit) {
                if (GameState.timeLimit != 60000) {
                    GameState.timeLimit = 60000;
                }
                releaseResources();
                GameState.appState = 5;
                GameState2.pendingExit = false;
                return;
            }
            // Same exit path as pendingExit, plus MenuScreen.menuState 14 for the screen that
            // follows.
            if (GameState2.pendingRestart) {
                if (GameState.timeLimit != 60000) {
                    GameState.timeLimit = 60000;
                }
                releaseResources();
                GameState.appState = 5;
                MenuScreen.menuState = 14;
                GameState2.pendingRestart = false;
                return;
            }
            // Stored for onKey and for tutorial step 6, which have no timestamp of their own.
            GameState2.lastFrameTime = timestamp;
            switch (GameState2.state) {
                default: {
                    break;
                }
                case 0: {
                    // Runs one load step and then adds 2, so onStep sees 0, 2, 4 and so on up to
                    // 100. Reaching step 100 takes 51 calls, and that step moves the session to
                    // state 1. From 50 to 98 there is no work, and only the progress bar advances.
                    onStep();
                    GameState.loadStep += 2;
                    break;
                }
                case 1: {
                    // The scroll-in is held while the tutorial runs. stepIntro moves the session
                    // to state 2 instead.
                    if (GameState2.level == 0 && GameState2.transitionStage != -1) {
                        break;
                    }
                    // Scrolls 20 per update, so from 0 it takes 35 updates to reach -700. The
                    // briefing then starts with tick 0 and stateStartTime set to now.
                    if (GameState2.scrollPos > -700) {
                        GameState2.scrollPos -= 20;
                        break;
                    }
                    GameState2.tick = 0;
                    GameState2.state = 2;
                    GameState2.stateStartTime = timestamp;
                    break;
                }
                case 2: {
                    // Only counts ticks, which paint uses to reveal the briefing items one at a
                    // time. Leaving state 2 happens in onKey or in the tutorial.
                    ++GameState2.tick;
                    break;
                }
                case 3: {
                    // Waits 2000 ms after the briefing was dismissed, measured from the
                    // stateStartTime set in onKey, before play starts. During the tutorial this is
                    // skipped, and tutorial step 6 starts play instead.
                    if ((GameState2.level != 0 || GameState2.transitionStage == -1) && timestamp - GameState2.stateStartTime > 2000L) {
                        GameState2.stateStartTime = timestamp;
                        GameState2.lastTickTime = timestamp;
                        GameState2.elapsed = 0L;
                        GameState2.state = 4;
                        // Play begins with the spawn schedule open. elapsed restarts at 0, so
                        // spawnTimes entries are measured from this frame.
                        GameState2.waveDone = false;
                        System.gc();
                        break;
                    }
                    break;
                }
                case 4: {
                    // Leaves retreat mode once the front unit is dead, so a placement can no
                    // longer be confirmed for it.
                    if (GameState2.retreatMode && GameState2.units[0] != null && GameState2.units[0].dead) {
                        GameState2.retreatMode = false;
                    }
                    // elapsed grows by the real gap between play frames. Popup pauses are left out
                    // because lastTickTime is reset when a popup closes.
                    GameState2.elapsed += timestamp - GameState2.lastTickTime;
                    GameState2.lastTickTime = timestamp;
                    // Units and enemies move before checkTriggers runs, so the triggers see this
                    // frame's counts and positions.
                    Recorder.updateUnits(GameState2.units, timestamp);
                    Enemies.updateEnemies(Enemies.enemies);
                    checkTriggers(timestamp);
                    ++GameState2.tick;
                    // Spawn delay; see spawnProgress. The queued entry is consumed and pageIndex
                    // advances whether or not trySpawn actually placed a unit.
                    if (GameState2.spawnProgress != 100 && GameState2.tick % 2 == 0) {
                        ++GameState2.spawnProgress;
                        if (GameState2.spawnProgress >= 7) {
                            GameState2.spawnProgress = 100;
                            trySpawn(GameState2.pendingSpawnType);
                            GameState2.pendingSpawnType = -1;
                            ++GameState2.pageIndex;
                            // In a normal level the wave ends once every schedule entry is
                            // consumed; endless runs never set waveDone here. Example: level 2 has
                            // three entries, so the third finished delay sets waveDone.
                            if (GameState2.pageIndex >= GameState2.spawnTimes[GameState2.level].length && !GameState2.endless) {
                                GameState2.waveDone = true;
                            }
                        }
                    }
                    // The string is rebuilt only when score differs from the last value shown, not
                    // on every frame.
                    if (GameState2.score != GameState2.lastScore) {
                        GameState2.scoreText = new StringBuffer().append("$").append(GameState2.score).toString();
                        GameState2.lastScore = GameState2.score;
                        break;
                    }
                    break;
                }
                case 5: {
                    ++GameState2.tick;
                    // At tick 20 of the results screen the sound is played once per level, and
                    // only when GameState.soundMode is 1.
                    if (GameState2.tick == 20 && !GameState2.hintShown && GameState.soundMode == 1) {
                        GameState.sound.play((byte) 1, 1);
                        GameState2.hintShown = true;
                    }
                    // A normal level finishes here and the flag is cleared. An endless run is
                    // passed to the pendingExit path, which acts on the next update; the flag
                    // itself stays set until the next load clears it.
                    if (GameState2.exitRequested) {
                        if (!GameState2.endless) {
                            finishLevel();
                            GameState2.exitRequested = false;
                            break;
                        }
                        GameState2.pendingExit = true;
                        break;
                    }
                    break;
                }
            }
            // The tutorial step runs after the state step on every unpaused frame, so it sees the
            // state this frame produced.
            if (GameState2.level == 0 && GameState2.transitionStage != -1) {
                stepIntro();
            }
        }
    }
    
    /**
     * Called on each play frame to queue spawns, open popups and detect the end of play. Endless
     * runs queue a random unit at a shrinking interval, and end 3000 ms after countdown stops
     * being positive, keeping the gold high score for the mode. Normal levels check their popup
     * condition, queue the next due entry of spawnTimes, and end 3000 ms after the board empties
     * once the wave is done.
     */
    private static void checkTriggers(final long timestamp) {
        if (GameState2.endless) {
            // A spawn is due when the interval since the last queued spawn has passed, or when
            // slot 0 has been empty for more than 2000 ms. Example for mode 0 after five attempts:
            // max(40000 - 2000 * 5, 10000) = 30000 ms.
            if (timestamp >= GameState2.stateStartTime + Math.max(GameState2.difficultyParams[GameState2.mode][0] - GameState2.difficultyParams[GameState2.mode][1] * GameState2.attemptCount, GameState2.difficultyParams[GameState2.mode][2]) || (GameState2.units[0] == null && GameState2.stateStartTime + 2000L < timestamp)) {
                // A spawn is queued only when none is already counting. Restarting stateStartTime
                // measures the next interval from this frame, and GameState.random(4) picks the
                // type.
                if (GameState2.spawnProgress == 100) {
                    GameState2.stateStartTime = timestamp;
                    GameState2.pendingSpawnType = GameState.random(4);
                    GameState2.spawnProgress = 0;
                }
            }
            // While countdown is positive, lastBlockTime follows the clock, so the 3000 ms end
            // delay counts from the first frame on which countdown is 0 or below.
            if (GameState2.countdown > 0) {
                GameState2.lastBlockTime = timestamp;
            }
            else if (timestamp - GameState2.lastBlockTime > 3000L) {
                // Ends the run: state 5 with tick 0, the score recorded in GameState.progress, and
                // AdManager told the level. The mode's slot (16, 20 or 24) then takes the current
                // gold when that is at least the stored value, and everything is committed.
                GameState2.state = 5;
                GameState2.tick = 0;
                GameState.progress.record(GameState2.score);
                AdManager.levelIndex = GameState2.level;
                switch (GameState2.mode) {
                    case 0: {
                        if (AdManager.getGold() >= AdManager.read(16)) {
                            AdManager.store(16, AdManager.getGold());
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (AdManager.getGold() >= AdManager.read(20)) {
                            AdManager.store(20, AdManager.getGold());
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (AdManager.getGold() >= AdManager.read(24)) {
                            AdManager.store(24, AdManager.getGold());
                            break;
                        }
                        break;
                    }
                }
                AdManager.commit();
            }
        }
        else {
            // Each level has its own popup trigger. When the latch ready is clear and a counter
            // reaches the level's value, the trigger sets the latch, freezes play through
            // inAnimation, notes the freeze time, and places the popup at the last spawned unit.
            // Levels 1 and 2 fire at the first spawn, levels 4 and 7 at the fourth, and levels 5
            // and 9 at the fifth.
            switch (GameState2.level) {
                case 1:
                case 2: {
                    if (!GameState2.ready && GameState2.comboCount == 1) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 5:
                case 9: {
                    if (!GameState2.ready && GameState2.comboCount == 5) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 4:
                case 7: {
                    if (!GameState2.ready && GameState2.comboCount == 4) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 6: {
                    // Level 6 has two popups. The first fires at the second spawn while subStep is
                    // 0. The second fires when exactly four spawn attempts have been made,
                    // switching the dialog to entry 1 first if update has not already done so, and
                    // it keeps the popup's earlier position.
                    if (!GameState2.ready && GameState2.subStep == 0 && GameState2.comboCount == 2) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                    }
                    if (!GameState2.ready && GameState2.attemptCount == 4) {
                        if (GameState2.subStep != 1) {
                            GameState2.subStep = 1;
                            GameState.dialog.show(PopupMessage.linkedOptions[GameState2.level][GameState2.subStep]);
                        }
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        break;
                    }
                    break;
                }
                case 10: {
                    // Level 10 fires at the third spawn, level 8 at the sixth, level 11 at the
                    // seventh and level 13 at the eighth.
                    if (!GameState2.ready && GameState2.comboCount == 3) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 8: {
                    if (!GameState2.ready && GameState2.comboCount == 6) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 11: {
                    if (!GameState2.ready && GameState2.comboCount == 7) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 12: {
                    // Level 12 counts Recorder.triggerCount instead of spawns, and places the
                    // popup at Recorder.altX and altY.
                    if (!GameState2.ready && Recorder.triggerCount == 5) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.altX, Recorder.altY);
                        break;
                    }
                    break;
                }
                case 13: {
                    if (!GameState2.ready && GameState2.comboCount == 8) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.lastUnitX, Recorder.lastUnitY);
                        break;
                    }
                    break;
                }
                case 3:
                case 14: {
                    // Levels 3 and 14 share a first trigger, fired when Recorder.triggerCount
                    // reaches 1. Level 14 adds a second popup once the wave is done, slot 1 is
                    // empty, and slot 0 holds a unit of kind 8.
                    if (!GameState2.ready && GameState2.subStep == 0 && Recorder.triggerCount == 1) {
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.altX, Recorder.altY);
                    }
                    if (!GameState2.ready && GameState2.level == 14 && GameState2.waveDone && GameState2.units[1] == null && GameState2.units[0] != null && GameState2.units[0].kind == 8) {
                        if (GameState2.subStep != 1) {
                            GameState2.subStep = 1;
                            GameState.dialog.show(PopupMessage.linkedOptions[GameState2.level][GameState2.subStep]);
                        }
                        GameState2.ready = true;
                        GameState2.inAnimation = true;
                        GameState2.animStartTime = timestamp;
                        PopupMessage.setNextScreen(Recorder.altX, Recorder.altY);
                        break;
                    }
                    break;
                }
            }
            // While the wave is open and no spawn is counting, the first entry from pageIndex on
            // whose time has passed is queued, with its type taken from the top byte. Example:
            // 33556432 is 0x02000000 + 2000, so type 2 is queued once elapsed reaches 2000 ms.
            if (!GameState2.waveDone) {
                // On level 0 the tutorial queues its own spawn at step 7, so the timed schedule
                // waits until the tutorial is off.
                if ((GameState2.level != 0 || GameState2.transitionStage == -1) && GameState2.spawnProgress == 100) {
                    for (int k = GameState2.pageIndex; k < GameState2.spawnTimes[GameState2.level].length; ++k) {
                        if (GameState2.elapsed >= (GameState2.spawnTimes[GameState2.level][k] & 0xFFFFFF)) {
                            GameState2.pendingSpawnType = ((GameState2.spawnTimes[GameState2.level][k] & 0xFF000000) >> 24);
                            GameState2.spawnProgress = 0;
                            break;
                        }
                    }
                }
            }
            else if (allSlotsEmpty()) {
                if (GameState2.level != 0 || GameState2.transitionStage == -1) {
                    if (timestamp - GameState2.lastBlockTime > 3000L) {
                        GameState2.state = 5;
                        GameState.progress.record(GameState2.score);
                        AdManager.levelIndex = GameState2.level;
                        GameState2.tick = 0;
                        return;
                    }
                }
            }
            else {
                GameState2.lastBlockTime = timestamp;
            }
        }
    }
    
    /**
     * Counts an attempt, then adds a new unit of the given type only if a sprite in
     * LevelRenderer.sprites[0] is still not done and GameState.add accepts it. On success the unit
     * is read back at units[placedCount - 1], placed with placeAt(0, 0) and counted in comboCount.
     * Its position is stored for popup placement. Returns whether a unit was added.
     */
    private static boolean trySpawn(final int type) {
        ++GameState2.attemptCount;
        if (hasFreeSlot() && GameState.add(GameState2.units, new Recorder(type, -1, -1))) {
            ++GameState2.placedCount;
            GameState2.units[GameState2.placedCount - 1].placeAt(0, 0);
            ++GameState2.comboCount;
            Recorder.lastUnitX = GameState2.units[GameState2.placedCount - 1].posX;
            Recorder.lastUnitY = GameState2.units[GameState2.placedCount - 1].posY;
            return true;
        }
        return false;
    }
    
    /**
     * True when every slot in units is null. It reads units without a null check, so it is only
     * called from states reached after load step 100 has allocated the array.
     */
    private static boolean allSlotsEmpty() {
        for (int i = 0; i < GameState2.units.length; ++i) {
            if (GameState2.units[i] != null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True when row 0 of LevelRenderer.sprites holds at least one non-null sprite whose done flag
     * is clear. trySpawn refuses to add a unit otherwise.
     */
    private static boolean hasFreeSlot() {
        for (int i = 0; i < LevelRenderer.sprites[0].length; ++i) {
            if (LevelRenderer.sprites[0][i] != null && !LevelRenderer.sprites[0][i].done) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Handles one key press. An open popup takes every key; otherwise the tutorial may latch a
     * confirm, and the state decides the rest. State 4 controls units and placement, state 2
     * scrolls or dismisses the briefing, and state 5 pages through or leaves the results. Codes
     * 50, 52, 53, 54, 56 and 57 are the MIDP digit keys 2, 4, 5, 6, 8 and 9.
     */
    public static void onKey(final int keyCode) {
        // With BSMidlet.allLevelsOpen set, key 57 jumps to the results of the current level with a
        // fixed score of 500000000, recorded in progress. It then calls trySpawn level + 1 times
        // with type 0.
        if (BSMidlet.allLevelsOpen && keyCode == 57) {
            GameState2.pendingRestart = false;
            GameState2.endless = false;
            GameState2.menuStep = 0;
            GameState2.tick = 0;
            GameState2.state = 5;
            GameState2.score = 500000000;
            GameState.progress.record(GameState2.score);
            AdManager.levelIndex = GameState2.level;
            for (int i = 0; i < GameState2.level + 1; ++i) {
                trySpawn(0);
            }
        }
        // An open popup consumes the key, and no other handling runs.
        if (GameState2.inAnimation) {
            GameState.dialog.handleKey(keyCode);
            return;
        }
        // Confirm keys are latched for stepIntro in any state after loading while the tutorial
        // runs. The same press also continues into the state handling below.
        if ((keyCode == -6 || keyCode == -5 || keyCode == 53) && GameState2.transitionStage != -1 && GameState2.state != 0) {
            GameState2.inputFlag = true;
        }
        // Key -7 at tutorial step 1 turns the tutorial off, and the level is rebuilt when
        // CodeTables.cursor is 1.
        if (keyCode == -7 && GameState2.tutorialStep == 1 && GameState2.transitionStage != -1) {
            GameState2.transitionStage = -1;
            if (CodeTables.cursor == 1) {
                LevelRenderer.buildLevel(GameState2.level);
            }
        }
        switch (GameState2.state) {
            default: {
                return;
            }
            case 4: {
                switch (keyCode) {
                    // When not in retreat mode, -7 notes the press time and opens the menu through
                    // MenuScreen.reset. In retreat mode it cancels that mode instead, provided a
                    // unit has been placed and the tutorial is not running.
                    case -7: {
                        if (!GameState2.retreatMode) {
                            GameState2.lastPressTime = GameState2.lastFrameTime;
                            MenuScreen.reset();
                        }
                        if (GameState2.placedCount <= 0 || (GameState2.level == 0 && GameState2.transitionStage != -1) || !GameState2.retreatMode) {
                            break;
                        }
                        GameState2.retreatMode = false;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Confirm does nothing when the board is empty.
                        if (allSlotsEmpty()) {
                            break;
                        }
                        // In the tutorial only the scripted steps react. Steps 10, 17, 25, 31, 34
                        // and 37 turn retreat mode on. Steps 14, 18, 26, 32, 35 and 40 accept a
                        // placement only at selectedIndex 2, 3, 4, 5, 6 and 8. stepIntro advances
                        // on the resulting changes to retreatMode.
                        if (GameState2.level == 0 && GameState2.transitionStage != -1) {
                            switch (GameState2.tutorialStep) {
                                case 10: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 14: {
                                    if (GameState2.selectedIndex == 2 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                                case 17: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 18: {
                                    if (GameState2.selectedIndex == 3 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                                case 25: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 26: {
                                    if (GameState2.selectedIndex == 4 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                                case 31: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 32: {
                                    if (GameState2.selectedIndex == 5 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                                case 34: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 35: {
                                    if (GameState2.selectedIndex == 6 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                                case 37: {
                                    GameState2.retreatMode = true;
                                    updateSelection();
                                    break;
                                }
                                case 40: {
                                    if (GameState2.selectedIndex == 8 && GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                                        GameState2.retreatMode = false;
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // Outside the tutorial, at least one unit must have been placed, and the
                        // front unit must exist and be neither active nor dead.
                        if (GameState2.placedCount <= 0 || GameState2.units[0] == null || GameState2.units[0].active || GameState2.units[0].dead) {
                            break;
                        }
                        // The first confirm turns retreat mode on and preselects a spot through
                        // updateSelection. A second confirm places the unit at selectedIndex, and
                        // retreat mode ends only if placeAt succeeds.
                        if (!GameState2.retreatMode) {
                            GameState2.retreatMode = true;
                            updateSelection();
                            break;
                        }
                        if (GameState2.units[0].placeAt(GameState2.selectedIndex, 0)) {
                            GameState2.retreatMode = false;
                            break;
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        // Direction keys are ignored while the tutorial is at step 12 or earlier,
                        // and before any unit is placed. Outside retreat mode they switch the
                        // front unit through retarget; in retreat mode they move the selected spot
                        // through selectTarget. Each negative code shares a branch with one digit
                        // key: -4 with 54, -3 with 52, -2 with 56, -1 with 50.
                        if ((GameState2.level == 0 && GameState2.transitionStage != -1 && GameState2.tutorialStep <= 12) || GameState2.placedCount <= 0) {
                            break;
                        }
                        if (!GameState2.retreatMode) {
                            retarget(-4);
                            break;
                        }
                        selectTarget(-4);
                        break;
                    }
                    case -3:
                    case 52: {
                        if ((GameState2.level == 0 && GameState2.transitionStage != -1 && GameState2.tutorialStep <= 12) || GameState2.placedCount <= 0) {
                            break;
                        }
                        if (!GameState2.retreatMode) {
                            retarget(-3);
                            break;
                        }
                        selectTarget(-3);
                        break;
                    }
                    case -2:
                    case 56: {
                        if ((GameState2.level == 0 && GameState2.transitionStage != -1 && GameState2.tutorialStep <= 12) || GameState2.placedCount <= 0) {
                            break;
                        }
                        if (!GameState2.retreatMode) {
                            retarget(-2);
                            break;
                        }
                        selectTarget(-2);
                        break;
                    }
                    case -1:
                    case 50: {
                        if ((GameState2.level == 0 && GameState2.transitionStage != -1 && GameState2.tutorialStep <= 12) || GameState2.placedCount <= 0) {
                            break;
                        }
                        if (!GameState2.retreatMode) {
                            retarget(-1);
                            break;
                        }
                        selectTarget(-1);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -2:
                    case 56: {
                        // The scroll limit depends on the page size. In a normal level it is
                        // (textLines.length - 2) / 4, so 11 entries allow offsets 0 to 2. Endless
                        // pages hold 6 lines, or 4 when CodeTables.cursor is 2 or 3, matching the
                        // page sizes paint passes to drawPagedMenu.
                        if (!GameState2.endless) {
                            if (GameState2.lineScroll < (GameState2.textLines.length - 2) / 4) {
                                ++GameState2.lineScroll;
                                break;
                            }
                            break;
                        }
                        else {
                            if (CodeTables.cursor != 2 && CodeTables.cursor != 3) {
                                if (GameState2.lineScroll < (GameState2.textLines.length - 1) / 6) {
                                    ++GameState2.lineScroll;
                                    break;
                                }
                                break;
                            }
                            else {
                                if (GameState2.lineScroll < (GameState2.textLines.length - 1) / 4) {
                                    ++GameState2.lineScroll;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    case -1:
                    case 50: {
                        // Scrolls back one page but never below 0.
                        if (GameState2.lineScroll > 0) {
                            --GameState2.lineScroll;
                            break;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Dismissing the briefing starts the 2000 ms wait of state 3, measured
                        // from GameState.nowMillis. During the tutorial the key is ignored here,
                        // and the script changes state itself.
                        if (GameState2.level == 0 && GameState2.transitionStage != -1) {
                            break;
                        }
                        GameState2.state = 3;
                        GameState2.stateStartTime = GameState.nowMillis;
                        break;
                    }
                }
                break;
            }
            case 5: {
                // Results accept keys only after tick 20, once the staged items have appeared, and
                // never while the tutorial runs.
                if (GameState2.tick > 20) {
                    if (GameState2.level == 0 && GameState2.transitionStage != -1) {
                        break;
                    }
                    if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                        // Bonus levels and endless runs have a single results page, so confirm
                        // exits. Other levels first switch to the second page, with menuStep 1 and
                        // tick reset so the page animates in again, and exit on the next confirm.
                        if (isBonusLevel() || GameState2.endless) {
                            GameState2.exitRequested = true;
                            break;
                        }
                        if (GameState2.menuStep == 0) {
                            GameState2.menuStep = 1;
                            GameState2.tick = 0;
                            GameState2.ready = false;
                            GameState2.inAnimation = false;
                            break;
                        }
                        GameState2.exitRequested = true;
                        GameState2.ready = false;
                        GameState2.inAnimation = false;
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Draws the current state on a 240 by 320 screen, then the popup dialog if one is open, then
     * the tutorial panel on top. Several screens reveal their parts at rising tick values. The
     * last of these is tick 21 on the results screen, which matches the point where onKey starts
     * accepting confirms there.
     */
    public static void paint(final Graphics g) {
        switch (GameState2.state) {
            case 0: {
                g.setColor(1391204);
                // Clears the whole screen inside a temporary clip, then draws the progress bar for
                // GameState.loadStep.
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                SalonRenderer.fillRect(0, 0, 240, 320, g);
                SalonRenderer.popClip(g);
                SalonRenderer.drawProgressBar(GameState.loadStep, 1, g);
                break;
            }
            case 1: {
                g.setColor(MenuScreen.colors[MenuScreen.playCursor]);
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                SalonRenderer.fillRect(0, 0, 240, 320, g);
                SalonRenderer.popClip(g);
                // The scroll-in draws the level over a cleared screen. scrollPos is not passed
                // here.
                LevelRenderer.drawLevel(GameState2.level, g, GameState2.units);
                g.setColor(MenuScreen.colors[MenuScreen.playCursor]);
                break;
            }
            case 2: {
                g.setColor(MenuScreen.colors[MenuScreen.playCursor]);
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                SalonRenderer.fillRect(0, 0, 240, 320, g);
                SalonRenderer.popClip(g);
                LevelRenderer.drawLevel(GameState2.level, g, GameState2.units);
                SalonRenderer.drawPanel(230, MenuScreen.submenuItems[1][MenuScreen.playCursor], 0, 92, g, false);
                if (!GameState2.endless) {
                    // Both branches draw the same staged sequence: the title after tick 3, the
                    // paged text after 6, hintTop after 9 and hintBottom after 12.
                    if (GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44 || GameState2.tutorialStep == 2 || GameState2.tutorialStep == 3 || GameState2.tutorialStep == 4) {
                        if (GameState2.tick > 3) {
                            TextDrawer.draw(g, GameState2.title, 120, 45, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 6) {
                            SalonRenderer.drawPagedMenu(GameState2.lineScroll, GameState2.textLines, -2, 22, g, false, 4, 205, 72, 172, false);
                        }
                        if (GameState2.tick > 9) {
                            TextDrawer.draw(g, GameState2.hintTop, 120, 185, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 12) {
                            TextDrawer.draw(g, GameState2.hintBottom, 120, 207, 17, SalonRenderer.textColors[6]);
                        }
                    }
                    else {
                        if (GameState2.tick > 3) {
                            TextDrawer.draw(g, GameState2.title, 120, 45, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 6) {
                            SalonRenderer.drawPagedMenu(GameState2.lineScroll, GameState2.textLines, -2, 22, g, false, 4, 205, 72, 172, false);
                        }
                        if (GameState2.tick > 9) {
                            TextDrawer.draw(g, GameState2.hintTop, 120, 185, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 12) {
                            TextDrawer.draw(g, GameState2.hintBottom, 120, 207, 17, SalonRenderer.textColors[6]);
                        }
                    }
                }
                else if (GameState2.tick > 3) {
                    if (CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                        SalonRenderer.drawPagedMenu(GameState2.lineScroll, GameState2.textLines, 2, 0, g, false, 4, 205, 60, 220, false);
                    }
                    else {
                        SalonRenderer.drawPagedMenu(GameState2.lineScroll, GameState2.textLines, 2, 0, g, false, 6, 205, 60, 220, false);
                    }
                }
                SalonRenderer.drawFooterButtons(g, true, false);
                break;
            }
            case 3: {
                g.setColor(MenuScreen.colors[MenuScreen.playCursor]);
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                SalonRenderer.fillRect(0, 0, 240, 320, g);
                SalonRenderer.popClip(g);
                LevelRenderer.drawLevel(GameState2.level, g, GameState2.units);
                break;
            }
            case 4: {
                // Unlike the other states, no background fill is made before drawLevel here.
                SalonRenderer.pushClip(0, 0, 240, 320, g);
                SalonRenderer.popClip(g);
                LevelRenderer.drawLevel(GameState2.level, g, GameState2.units);
                // The HUD is hidden while a menu or a popup is shown.
                if (!GameState.menuShown && !GameState2.inAnimation) {
                    paintBottomBar(g);
                    TextDrawer.draw(g, GameState2.scoreText, 1, 0, 20, SalonRenderer.textColors[6]);
                    // The labelled block lets retreat mode skip the image at (230, 310). Outside
                    // the tutorial, footer buttons appear only when some unit is on the board, in
                    // the retreat variant while retreat mode is on. The image is drawn unless
                    // retreat mode is on with units on the board. In the tutorial the image
                    // depends on retreat mode alone.
                    footer: {
                        if (GameState2.level != 0 || GameState2.transitionStage == -1) {
                            if (!allSlotsEmpty()) {
                                if (GameState2.retreatMode) {
                                    SalonRenderer.drawFooterButtons(g, true, true);
                                    break footer;
                                }
                                SalonRenderer.drawFooterButtons(g, true, false);
                            }
                            SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[27][0], CodeTables.metricTable[27][1], CodeTables.metricTable[27][2], CodeTables.metricTable[27][3], 0, 230, 310, 3, g);
                        }
                    }
                    if (GameState2.level == 0 && GameState2.transitionStage != -1 && !GameState2.retreatMode) {
                        SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[27][0], CodeTables.metricTable[27][1], CodeTables.metricTable[27][2], CodeTables.metricTable[27][3], 0, 230, 310, 3, g);
                    }
                }
                if (GameState2.endless) {
                    // One icon per remaining countdown point, placed from
                    // CodeTables.lifeIconPositions with x measured from the right edge. The source
                    // x cycles through 18, 9 and 0 as GameState.frameCounter advances.
                    for (int i = 0; i < GameState2.countdown; ++i) {
                        SalonRenderer.drawImageRegionById(85, 9 * (2 - GameState.frameCounter % 3), 0, 9, 10, 0, 240 - CodeTables.lifeIconPositions[i][0], CodeTables.lifeIconPositions[i][1], 24, g);
                    }
                    break;
                }
                break;
            }
            case 5: {
                // Results screen. Normal levels show a first page, which is the only page on bonus
                // levels, and then at menuStep 1 a success or failure page; endless runs have
                // their own page. The panel is drawn with its last flag true once menuStep is not
                // 0.
                g.setColor(MenuScreen.colors[MenuScreen.playCursor]);
                SalonRenderer.fillRect(0, 0, 240, 320, g);
                if (GameState2.menuStep == 0) {
                    SalonRenderer.drawPanel(230, 9, 0, 87, g, false);
                }
                else {
                    SalonRenderer.drawPanel(230, 9, 0, 87, g, true);
                }
                if (!GameState2.endless) {
                    // Bonus levels: the title after tick 2, one kill row per tick from tick 7,
                    // labels after 15, an image after 17 and the gold total after 20. The branches
                    // for tutorialStep 43 and 44 draw the same items as the others.
                    if (isBonusLevel()) {
                        if (GameState2.tick > 2) {
                            if (GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) {
                                // Language 1 puts a space before the colon, as in the hint lines
                                // built at load step 0.
                                if (GameState.language == 1) {
                                    TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" : ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                                }
                                else {
                                    TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(": ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                                }
                            }
                            else if (GameState.language == 1) {
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" : ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                            }
                            else {
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(": ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                            }
                        }
                        // Row j appears once tick - 6 > j, so row 0 appears at tick 7 and row 4 at
                        // tick 11. Rows sit 20 px apart from y 120. The four bytes of
                        // indexTable[j][0], top byte first, supply the four region arguments of
                        // drawImageRegionById.
                        for (int j = 0; j < GameState2.kills.length; ++j) {
                            if (GameState2.tick - 6 > j) {
                                if (GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) {
                                    SalonRenderer.drawImageRegionById(77, (CodeTables.indexTable[j][0] & 0xFF000000) >> 24, (CodeTables.indexTable[j][0] & 0xFF0000) >> 16, (CodeTables.indexTable[j][0] & 0xFF00) >> 8, CodeTables.indexTable[j][0] & 0xFF, 0, 43, 120 + 20 * j, 3, g);
                                    TextDrawer.draw(g, new StringBuffer().append("   X ").append(GameState2.kills[j]).toString(), 43, 120 + 20 * j - TextDrawer.lineHeight / 2, 20, SalonRenderer.textColors[6]);
                                }
                                else {
                                    SalonRenderer.drawImageRegionById(77, (CodeTables.indexTable[j][0] & 0xFF000000) >> 24, (CodeTables.indexTable[j][0] & 0xFF0000) >> 16, (CodeTables.indexTable[j][0] & 0xFF00) >> 8, CodeTables.indexTable[j][0] & 0xFF, 0, 43, 120 + 20 * j, 3, g);
                                    TextDrawer.draw(g, new StringBuffer().append("   X ").append(GameState2.kills[j]).toString(), 43, 120 + 20 * j - TextDrawer.lineHeight / 2, 20, SalonRenderer.textColors[6]);
                                }
                            }
                        }
                        if (GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) {
                            if (GameState2.tick > 15) {
                                // Label text depends on CodeTables.cursor: cursors 1 to 3 add two
                                // lines above and below text 4, and cursor 0 adds one line below
                                // it.
                                TextDrawer.draw(g, 4, 150, 120, 33, SalonRenderer.textColors[6]);
                                if (CodeTables.cursor == 1 || CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                                    TextDrawer.draw(g, 154, 150, 85, 33, SalonRenderer.textColors[6]);
                                    TextDrawer.draw(g, 155, 150, 135, 33, SalonRenderer.textColors[6]);
                                }
                                else if (CodeTables.cursor == 0) {
                                    TextDrawer.draw(g, 9, 150, 135, 33, SalonRenderer.textColors[6]);
                                }
                            }
                            if (GameState2.tick > 17) {
                                SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[18][4], CodeTables.metricTable[18][5], CodeTables.metricTable[18][6], CodeTables.metricTable[18][7], 0, 150, 160, 3, g);
                            }
                            if (GameState2.tick > 20) {
                                TextDrawer.draw(g, new StringBuffer().append("$").append(AdManager.getGold()).toString(), 150, 180, 17, SalonRenderer.textColors[6]);
                            }
                        }
                        else {
                            if (GameState2.tick > 15) {
                                TextDrawer.draw(g, 4, 150, 120, 33, SalonRenderer.textColors[6]);
                                if (CodeTables.cursor == 1 || CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                                    TextDrawer.draw(g, 154, 150, 85, 33, SalonRenderer.textColors[6]);
                                    TextDrawer.draw(g, 155, 150, 135, 33, SalonRenderer.textColors[6]);
                                }
                                else if (CodeTables.cursor == 0) {
                                    TextDrawer.draw(g, 9, 150, 135, 33, SalonRenderer.textColors[6]);
                                }
                            }
                            if (GameState2.tick > 17) {
                                SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[18][4], CodeTables.metricTable[18][5], CodeTables.metricTable[18][6], CodeTables.metricTable[18][7], 0, 150, 160, 3, g);
                            }
                            if (GameState2.tick > 20) {
                                TextDrawer.draw(g, new StringBuffer().append("$").append(AdManager.getGold()).toString(), 150, 180, 17, SalonRenderer.textColors[6]);
                            }
                        }
                    }
                    else if (GameState2.menuStep == 0) {
                        if (GameState2.tick > 2) {
                            if (GameState.language == 1) {
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" : ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                            }
                            else {
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(": ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                            }
                        }
                        for (int k = 0; k < GameState2.kills.length; ++k) {
                            if (GameState2.tick - 6 > k) {
                                SalonRenderer.drawImageRegionById(77, (CodeTables.indexTable[k][0] & 0xFF000000) >> 24, (CodeTables.indexTable[k][0] & 0xFF0000) >> 16, (CodeTables.indexTable[k][0] & 0xFF00) >> 8, CodeTables.indexTable[k][0] & 0xFF, 0, 43, 120 + 20 * k + ((GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) ? 0 : 0), 3, g);
                                TextDrawer.draw(g, new StringBuffer().append("   X ").append(GameState2.kills[k]).toString(), 43, 120 + 20 * k - TextDrawer.lineHeight / 2 + ((GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) ? 0 : 0), 20, SalonRenderer.textColors[6]);
                            }
                        }
                        if (GameState2.tick > 15) {
                            if (CodeTables.cursor == 1 || CodeTables.cursor == 3 || CodeTables.cursor == 2) {
                                TextDrawer.draw(g, 4, 150, 120, 33, SalonRenderer.textColors[6]);
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 150, 85, 33, SalonRenderer.textColors[6]);
                            }
                            else if (CodeTables.cursor == 0) {
                                TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][151]).append(" ").append(MenuScreen.pageNumbers[GameState2.level]).toString(), 150, CodeTables.baselines[1] + ((GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) ? 0 : 0), 33, SalonRenderer.textColors[6]);
                            }
                        }
                        if (GameState2.tick > 17) {
                            SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[18][4], CodeTables.metricTable[18][5], CodeTables.metricTable[18][6], CodeTables.metricTable[18][7], 0, 150, CodeTables.baselines[0] + ((GameState2.tutorialStep == 43 || GameState2.tutorialStep == 44) ? 0 : 0), 3, g);
                        }
                        if (GameState2.tick > 20) {
                            TextDrawer.draw(g, new StringBuffer().append("$").append(AdManager.getGold()).toString(), 150, 180, 17, SalonRenderer.textColors[6]);
                        }
                    }
                    else if (GameState.progress.isComplete()) {
                        if (GameState2.tick > 5) {
                            TextDrawer.draw(g, 26, 120, 45 + SalonRenderer.lineHeight, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 3) {
                            TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" ").append(MenuScreen.pageNumbers[GameState2.level]).append(" ").append(GameState.texts[GameState.language][24]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 8) {
                            if (GameState.progress.isNewRecord()) {
                                TextDrawer.draw(g, 29, 120, 130, 33, SalonRenderer.textColors[6]);
                            }
                            else {
                                TextDrawer.draw(g, 153, 120, 130, 33, SalonRenderer.textColors[6]);
                            }
                        }
                    }
                    else {
                        if (GameState2.tick > 3) {
                            TextDrawer.draw(g, new StringBuffer().append(GameState.texts[GameState.language][150]).append(" ").append(MenuScreen.pageNumbers[GameState2.level]).append(" ").append(GameState.texts[GameState.language][25]).toString(), 120, 45, 17, SalonRenderer.textColors[6]);
                        }
                        if (GameState2.tick > 5) {
                            TextDrawer.draw(g, 27, 120, 60, 17, SalonRenderer.textColors[6]);
                        }
                    }
                }
                else {
                    // Endless results: a header, then text 152 when the current gold is at least
                    // the value stored in the mode's slot (checkTriggers has just updated it),
                    // then the kill rows, the mode's name text and the gold.
                    TextDrawer.draw(g, 10, 120, 45, 17, SalonRenderer.textColors[6]);
                    switch (GameState2.mode) {
                        case 0: {
                            if (AdManager.getGold() >= AdManager.read(16)) {
                                TextDrawer.draw(g, 152, 120, 85, 33, SalonRenderer.textColors[6]);
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (AdManager.getGold() >= AdManager.read(20)) {
                                TextDrawer.draw(g, 152, 120, 85, 33, SalonRenderer.textColors[6]);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (AdManager.getGold() >= AdManager.read(24)) {
                                TextDrawer.draw(g, 152, 120, 85, 33, SalonRenderer.textColors[6]);
                                break;
                            }
                            break;
                        }
                    }
                    for (int k = 0; k < GameState2.kills.length; ++k) {
                        if (GameState2.tick - 6 > k) {
                            SalonRenderer.drawImageRegionById(77, (CodeTables.indexTable[k][0] & 0xFF000000) >> 24, (CodeTables.indexTable[k][0] & 0xFF0000) >> 16, (CodeTables.indexTable[k][0] & 0xFF00) >> 8, CodeTables.indexTable[k][0] & 0xFF, 0, 43, 120 + 20 * k, 3, g);
                            TextDrawer.draw(g, new StringBuffer().append("   X ").append(GameState2.kills[k]).toString(), 43, 120 + 20 * k - TextDrawer.lineHeight / 2, 20, SalonRenderer.textColors[6]);
                        }
                    }
                    if (GameState2.tick > 15) {
                        TextDrawer.draw(g, GameState.texts[GameState.language][150], 150, CodeTables.baselines[1], 33, SalonRenderer.textColors[6]);
                        switch (GameState2.mode) {
                            case 0: {
                                TextDrawer.draw(g, GameState.texts[GameState.language][18], 150, CodeTables.baselines[2], 33, SalonRenderer.textColors[6]);
                                break;
                            }
                            case 1: {
                                TextDrawer.draw(g, GameState.texts[GameState.language][19], 150, CodeTables.baselines[2], 33, SalonRenderer.textColors[6]);
                                break;
                            }
                            case 2: {
                                TextDrawer.draw(g, GameState.texts[GameState.language][20], 150, CodeTables.baselines[2], 33, SalonRenderer.textColors[6]);
                                break;
                            }
                        }
                    }
                    if (GameState2.tick > 17) {
                        SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[18][4], CodeTables.metricTable[18][5], CodeTables.metricTable[18][6], CodeTables.metricTable[18][7], 0, 150, CodeTables.baselines[0], 3, g);
                    }
                    if (GameState2.tick > 20) {
                        TextDrawer.draw(g, new StringBuffer().append("$").append(AdManager.getGold()).toString(), 150, 180, 17, SalonRenderer.textColors[6]);
                    }
                }
                // Footer buttons appear once the reveal has passed tick 20.
                if ((GameState2.tick > 20 && GameState2.state != 4) || (allSlotsEmpty() && GameState2.state == 4)) {
                    SalonRenderer.drawFooterButtons(g, true, false);
                    break;
                }
                break;
            }
        }
        // The popup is drawn over every state, and the tutorial panel over that. During step 2 the
        // panel waits until tick 16, after the briefing's last staged item at tick 13.
        if (GameState2.inAnimation) {
            GameState.dialog.paint(g);
        }
        if (GameState2.level == 0 && GameState2.transitionStage != -1) {
            if (GameState2.tutorialStep != 2 || GameState2.tick > 15) {
                paintPanel(g);
            }
        }
    }
    
    /**
     * Draws a 20 px bar at the bottom of the screen with four tiles 60 px apart. For the front
     * unit it then draws the health bar and one 23 px cell per visible slot. The highlighted cell
     * is the one whose slot type equals the unit's kind while the unit is active: it shows the
     * portrait and a blinking icon.
     */
    private static void paintBottomBar(final Graphics g) {
        // RGB components of the bar background.
        g.setColor(11, 51, 91);
        SalonRenderer.fillRect(0, 300, 240, 20, g);
        for (int i = 0; i < 4; ++i) {
            SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[0][0], CodeTables.metricTable[0][1], CodeTables.metricTable[0][2], CodeTables.metricTable[0][3], 0, 60 * i, 317, 36, g);
        }
        if (GameState2.units[0] != null) {
            drawHealthBar(GameState2.units[0], 35, 313, g);
            // When CodeTables.cursor is 2 or 3 and the unit's slot count is not 4, a four-slot
            // window starts after the used slots and is clamped to the array end. Example: 7 slots
            // with 2 used shows slots 2 to 5; with 5 used it shows 3 to 6.
            if (CodeTables.cursor == 2 || CodeTables.cursor == 3) {
                if (GameState2.units[0].slotTypes.length == 4) {
                    GameState2.firstVisible = 0;
                    GameState2.lastVisible = 4;
                }
                else {
                    int k = 0;
                    for (int j = 0; j < GameState2.units[0].slotUsed.length; ++j) {
                        if (GameState2.units[0].slotUsed[j]) {
                            ++k;
                        }
                    }
                    GameState2.firstVisible = Math.min(k, GameState2.units[0].slotUsed.length - 4);
                    GameState2.lastVisible = Math.min(k + 4, GameState2.units[0].slotUsed.length);
                }
            }
            else {
                GameState2.firstVisible = 0;
                GameState2.lastVisible = GameState2.units[0].slotTypes.length;
            }
            // Cell x is 60 + 23 * (j - firstVisible), so the first visible slot always sits at x
            // 60.
            for (int j = GameState2.firstVisible; j < GameState2.lastVisible; ++j) {
                if (GameState2.units[0].kind == GameState2.units[0].slotTypes[j] && GameState2.units[0].active) {
                    Recorder.drawPortrait(GameState2.units[0], 60 + j * 23 - GameState2.firstVisible * 23, 308, g);
                    // A tick % 4 of 0 or 1 selects columns 0 to 3 of the metric row, and 2 or 3
                    // selects columns 4 to 7, so the icon alternates every two ticks.
                    SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][0 + ((GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) ? 0 : 4)], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][1 + ((GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) ? 0 : 4)], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][2 + ((GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) ? 0 : 4)], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][3 + ((GameState2.tick % 4 == 0 || GameState2.tick % 4 == 1) ? 0 : 4)], 0, 60 + j * 23 - GameState2.firstVisible * 23, 308, 3, g);
                }
                else {
                    // Other cells get background 28 when the slot is used and 4 otherwise. Their
                    // icon uses columns 0 to 3 for slot type 8 and columns 4 to 7 for every other
                    // type.
                    if (GameState2.units[0].slotUsed[j]) {
                        SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[28][0], CodeTables.metricTable[28][1], CodeTables.metricTable[28][2], CodeTables.metricTable[28][3], 0, 60 + j * 23 - GameState2.firstVisible * 23, 308, 3, g);
                    }
                    else {
                        SalonRenderer.drawImageRegionById(8, CodeTables.metricTable[4][0], CodeTables.metricTable[4][1], CodeTables.metricTable[4][2], CodeTables.metricTable[4][3], 0, 60 + j * 23 - GameState2.firstVisible * 23, 308, 3, g);
                    }
                    SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][(GameState2.units[0].slotTypes[j] == 8) ? 0 : 4], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][(GameState2.units[0].slotTypes[j] == 8) ? 1 : 5], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][(GameState2.units[0].slotTypes[j] == 8) ? 2 : 6], CodeTables.metricTable[10 + GameState2.units[0].slotTypes[j]][(GameState2.units[0].slotTypes[j] == 8) ? 3 : 7], 0, 60 + j * 23 - GameState2.firstVisible * 23, 308, 3, g);
                }
                // Used slots get an extra overlay one pixel to the left of the cell centre.
                if (GameState2.units[0].slotUsed[j]) {
                    SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[30][0], CodeTables.metricTable[30][1], CodeTables.metricTable[30][2], CodeTables.metricTable[30][3], 0, 60 + j * 23 - 1 - GameState2.firstVisible * 23, 308, 0, g);
                }
            }
        }
    }
    
    /**
     * Draws a frame image at the fixed point (35, 319), then four rectangles relative to (x, y):
     * two 18 by 3 blocks offset by one pixel, then a 1 px line u.barWidth long with a u.fillWidth
     * line over it. The unit's icon from GameState.slots goes at (x, y). The fill is painted after
     * the track, so it covers the track up to fillWidth.
     */
    private static void drawHealthBar(final Recorder u, final int x, final int y, final Graphics g) {
        SalonRenderer.drawImageRegionById(9, CodeTables.metricTable[8][0], CodeTables.metricTable[8][1], CodeTables.metricTable[8][2], CodeTables.metricTable[8][3], 0, 35, 319, 33, g);
        g.setColor(GameState2.barColors[0]);
        SalonRenderer.fillRect(x - 10, y + 1, 18, 3, g);
        g.setColor(GameState2.barColors[1]);
        SalonRenderer.fillRect(x - 9, y, 18, 3, g);
        g.setColor(GameState2.barColors[2]);
        SalonRenderer.fillRect(x - 8, y + 1, u.barWidth, 1, g);
        g.setColor(GameState2.barColors[3]);
        SalonRenderer.fillRect(x - 8, y + 1, u.fillWidth, 1, g);
        SalonRenderer.drawImage(GameState.slots.iconFor(u.iconGroup, u.iconIndex), x, y, 33, g);
    }
    
    /**
     * Levels 0, 3, 6, 9 and 12 get a single results page and leave through ColorMap in
     * finishLevel. Every other level returns false.
     */
    private static boolean isBonusLevel() {
        switch (GameState2.level) {
            case 0:
            case 3:
            case 6:
            case 9:
            case 12: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Leaves a completed level. Bonus levels release resources, stop the sound, point ColorMap
     * back to the matching stage and switch GameState.appState to 7. Other levels end the progress
     * record, keep the best gold in AdManager slot 28 + 4 * level (slot 48 for level 5), and
     * commit. They then set pendingRestart when the next level was already open, or try
     * advanceLevel.
     */
    private static void finishLevel() {
        switch (GameState2.level) {
            case 0: {
                releaseResources();
                ColorMap.mapPhase = 0;
                GameState.sound.stop();
                ColorMap.returnStage = ColorMap.stageZero;
                ColorMap.nextStep = 0;
                GameState.appState = 7;
                break;
            }
            case 3: {
                releaseResources();
                ColorMap.mapPhase = 0;
                GameState.sound.stop();
                ColorMap.returnStage = ColorMap.stageThree;
                ColorMap.nextStep = 0;
                GameState.appState = 7;
                break;
            }
            case 6: {
                releaseResources();
                ColorMap.mapPhase = 0;
                GameState.sound.stop();
                ColorMap.returnStage = ColorMap.stageSix;
                ColorMap.nextStep = 0;
                GameState.appState = 7;
                break;
            }
            case 9: {
                releaseResources();
                ColorMap.mapPhase = 0;
                GameState.sound.stop();
                ColorMap.returnStage = ColorMap.stageNine;
                ColorMap.nextStep = 0;
                GameState.appState = 7;
                break;
            }
            case 12: {
                releaseResources();
                ColorMap.mapPhase = 0;
                GameState.sound.stop();
                ColorMap.returnStage = ColorMap.stageTwelve;
                ColorMap.nextStep = 0;
                GameState.appState = 7;
                break;
            }
            default: {
                // pendingRestart is decided from levelOpen as it stood before progress.finish()
                // runs. Level 14 has no next entry to check, so the index stays in range.
                if (GameState2.level < 14 && AdManager.levelOpen[GameState2.level + 1]) {
                    GameState2.pendingRestart = true;
                }
                GameState.progress.finish();
                if (AdManager.read(28 + 4 * GameState2.level) < AdManager.getGold()) {
                    AdManager.store(28 + 4 * GameState2.level, AdManager.getGold());
                }
                AdManager.commit();
                if (!GameState2.pendingRestart) {
                    advanceLevel();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Moves straight to the next level when it exists, is open and progress is complete, and,
     * after level 4 or 9, when AdManager.isCleared agrees. It resets fewer fields than startLevel
     * and leaves panelHeight, hintShown and ready to the load steps. State 0 makes the next update
     * load the level. Otherwise a normal session exits through pendingExit.
     */
    private static void advanceLevel() {
        if (GameState2.level != 14 && AdManager.levelOpen[GameState2.level + 1] && GameState.progress.isComplete() && (GameState2.level != 4 || AdManager.isCleared(GameState2.level)) && (GameState2.level != 9 || AdManager.isCleared(GameState2.level))) {
            ++GameState2.level;
            for (int i = 0; i < GameState2.kills.length; ++i) {
                GameState2.kills[i] = 0;
            }
            GameState2.scrollPos = 0;
            GameState2.state = 0;
            GameState.loadStep = 0;
            GameState2.waveDone = true;
            GameState2.retreatMode = false;
            GameState2.pageIndex = 0;
            GameState2.score = 0;
            if (GameState2.units != null) {
                for (int j = 0; j < GameState2.units.length; ++j) {
                    GameState2.units[j] = null;
                }
                GameState2.units = null;
            }
            GameState2.placedCount = 0;
        }
        else if (!GameState2.endless) {
            GameState2.pendingExit = true;
        }
    }
    
    /**
     * Unloads the level's images and slot groups, then calls System.gc and Thread.yield. update's
     * exit paths and the bonus route of finishLevel each call it before changing
     * GameState.appState.
     */
    public static void releaseResources() {
        SalonRenderer.unloadImage(79);
        SalonRenderer.unloadImage(78);
        SalonRenderer.unloadImage(77);
        SalonRenderer.unloadImage(76);
        GameState.slots.clearGroup(-1);
        GameState.slots.unloadGroup(-1);
        SalonRenderer.unloadImage(84);
        SalonRenderer.unloadImage(83);
        SalonRenderer.unloadImage(82);
        System.gc();
        Thread.yield();
    }
    
    /**
     * Picks another unit to become the front unit for a direction key. It first keeps the nearest
     * unit in that quadrant of the grid relative to units[0], comparing col and row with ties
     * included. With none there, it ranks by rank (-4, -3) or priority (-2, -1), keeping the
     * closest value beyond the front unit's. The winner is rotated to slot 0; with no winner
     * nothing changes.
     */
    private static void retarget(final int direction) {
        GameState2.targetIndex = -1;
        switch (direction) {
            case -4: {
                for (int j = 1; j < GameState2.units.length; ++j) {
                    // For -4 the quadrant is col at least the front unit's and row at most its
                    // row. The other three cases flip one or both of these comparisons.
                    if (GameState2.units[j] != null && GameState2.units[0].col <= GameState2.units[j].col && GameState2.units[0].row >= GameState2.units[j].row) {
                        closerTarget(j);
                    }
                }
                if (GameState2.targetIndex == -1) {
                    for (int j = 1; j < GameState2.units.length; ++j) {
                        // Fallback for -4: units of higher rank, of which fartherTarget keeps the
                        // lowest.
                        if (GameState2.units[j] != null && GameState2.units[0].rank < GameState2.units[j].rank) {
                            fartherTarget(j, direction);
                        }
                    }
                    break;
                }
                break;
            }
            case -3: {
                for (int j = 1; j < GameState2.units.length; ++j) {
                    if (GameState2.units[j] != null && GameState2.units[0].col >= GameState2.units[j].col && GameState2.units[0].row <= GameState2.units[j].row) {
                        closerTarget(j);
                    }
                }
                if (GameState2.targetIndex == -1) {
                    for (int j = 1; j < GameState2.units.length; ++j) {
                        if (GameState2.units[j] != null && GameState2.units[0].rank > GameState2.units[j].rank) {
                            fartherTarget(j, direction);
                        }
                    }
                    break;
                }
                break;
            }
            case -2: {
                for (int j = 1; j < GameState2.units.length; ++j) {
                    if (GameState2.units[j] != null && GameState2.units[0].col <= GameState2.units[j].col && GameState2.units[0].row <= GameState2.units[j].row) {
                        closerTarget(j);
                    }
                }
                if (GameState2.targetIndex == -1) {
                    for (int j = 1; j < GameState2.units.length; ++j) {
                        if (GameState2.units[j] != null && GameState2.units[0].priority < GameState2.units[j].priority) {
                            fartherTarget(j, direction);
                        }
                    }
                    break;
                }
                break;
            }
            case -1: {
                for (int j = 1; j < GameState2.units.length; ++j) {
                    if (GameState2.units[j] != null && GameState2.units[0].col >= GameState2.units[j].col && GameState2.units[0].row >= GameState2.units[j].row) {
                        closerTarget(j);
                    }
                }
                if (GameState2.targetIndex == -1) {
                    for (int j = 1; j < GameState2.units.length; ++j) {
                        if (GameState2.units[j] != null && GameState2.units[0].priority > GameState2.units[j].priority) {
                            fartherTarget(j, direction);
                        }
                    }
                    break;
                }
                break;
            }
        }
        if (GameState2.targetIndex != -1) {
            focusUnit(GameState2.targetIndex);
        }
    }
    
    /**
     * Keeps j as targetIndex when it is the first candidate, or strictly nearer to units[0] by
     * squared grid distance; ties keep the earlier index. Example: with the front unit at col 2,
     * row 5, a current target at (4, 3) scores 8 and a candidate at (3, 4) scores 2, so the
     * candidate wins.
     */
    private static void closerTarget(final int j) {
        if (GameState2.targetIndex == -1) {
            GameState2.targetIndex = j;
            return;
        }
        if ((GameState2.units[0].col - GameState2.units[GameState2.targetIndex].col) * (GameState2.units[0].col - GameState2.units[GameState2.targetIndex].col) + (GameState2.units[0].row - GameState2.units[GameState2.targetIndex].row) * (GameState2.units[0].row - GameState2.units[GameState2.targetIndex].row) > (GameState2.units[0].col - GameState2.units[j].col) * (GameState2.units[0].col - GameState2.units[j].col) + (GameState2.units[0].row - GameState2.units[j].row) * (GameState2.units[0].row - GameState2.units[j].row)) {
            GameState2.targetIndex = j;
        }
    }
    
    /**
     * Fallback ranking for retarget. It keeps the candidate whose rank or priority lies nearest
     * the front unit's on the pressed side: -4 keeps the lowest rank, -3 the highest rank, -2 the
     * lowest priority and -1 the highest priority among the candidates passed in.
     */
    private static void fartherTarget(final int j, final int direction) {
        if (GameState2.targetIndex == -1) {
            GameState2.targetIndex = j;
            return;
        }
        switch (direction) {
            case -4: {
                if (GameState2.units[GameState2.targetIndex].rank > GameState2.units[j].rank) {
                    GameState2.targetIndex = j;
                    break;
                }
                break;
            }
            case -3: {
                if (GameState2.units[GameState2.targetIndex].rank < GameState2.units[j].rank) {
                    GameState2.targetIndex = j;
                    break;
                }
                break;
            }
            case -2: {
                if (GameState2.units[GameState2.targetIndex].priority > GameState2.units[j].priority) {
                    GameState2.targetIndex = j;
                    break;
                }
                break;
            }
            case -1: {
                if (GameState2.units[GameState2.targetIndex].priority < GameState2.units[j].priority) {
                    GameState2.targetIndex = j;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * The chosen unit is held in a local because its index changes with each rotation. The loop
     * compares object identity with slot 0, not index positions.
     */
    private static void focusUnit(final int index) {
        final Recorder target = GameState2.units[index];
        // Rotates the unit list until the chosen unit is in front.
        while (target != GameState2.units[0]) {
            GameState.rotateUnits(GameState2.units);
        }
    }
    
    /**
     * Preselects the spot when retreat mode starts. Kind 0 starts at spot 2. Kinds 12 and 13 with
     * their unlock flag set start at 5 when the unit is locked and at 1 otherwise. Every other
     * kind starts at the spot numbered like its kind.
     */
    private static void updateSelection() {
        if (GameState2.units[0].kind == 0) {
            GameState2.selectedIndex = 2;
        }
        else if ((GameState2.units[0].kind == 12 && GameState2.units[0].unlockedA) || (GameState2.units[0].kind == 13 && GameState2.units[0].unlockedB)) {
            if (GameState2.units[0].locked) {
                GameState2.selectedIndex = 5;
            }
            else {
                GameState2.selectedIndex = 1;
            }
        }
        else {
            GameState2.selectedIndex = GameState2.units[0].kind;
        }
    }
    
    // Each advanceTable entry packs an x coordinate in bits 12-23 and a y coordinate in bits 0-11.
    private static void selectTarget(final int direction) {
        // Moves selectedIndex to another spot of advanceTable[level] in the pressed direction. The
        // first pass searches a 90-degree cone: with dx and dy measured from the selected spot, -4
        // needs dx > |dy|, -3 dx < -|dy|, -2 dy > |dx| and -1 dy < -|dx|. If that finds nothing,
        // the second pass takes any spot farther along the axis. Without a result the selection
        // stays.
        GameState2.targetUnit = -1;
        switch (direction) {
            case -4: {
                for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                    // Spot 8 needs hasExtra, and zero entries are skipped. An unlocked unit may
                    // then only go to specialTypes 0 or 1, or to 2 or 3 while the matching unlock
                    // flag is clear and its kind is not 0. A locked unit may go anywhere except
                    // specialTypes 0, type 1 unless its kind is 2, and 2 or 3 once unlocked.
                    if ((j != 8 || GameState2.units[0].hasExtra) && CodeTables.advanceTable[GameState2.level][j] != 0 && -((CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) < ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) && ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) > (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) {
                        if (!GameState2.units[0].locked) {
                            if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                // A spot is offered once per non-null sprite in
                                // LevelRenderer.sprites[j]. Offering the same j again cannot
                                // change the result, so the loop only decides whether the spot is
                                // offered at all.
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        considerTarget(j);
                                    }
                                }
                            }
                        }
                        else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                            for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                if (LevelRenderer.sprites[j][i] != null) {
                                    considerTarget(j);
                                }
                            }
                        }
                    }
                }
                // Fallback for -4: any qualifying spot with a larger x, and pickBetter keeps the
                // one with the smallest x.
                if (GameState2.targetUnit == -1) {
                    for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                        if ((j != 8 || GameState2.units[0].hasExtra) && (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12 < (CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12 && CodeTables.advanceTable[GameState2.level][j] != 0) {
                            if (!GameState2.units[0].locked) {
                                if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                    for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                        if (LevelRenderer.sprites[j][i] != null) {
                                            pickBetter(j, -4);
                                        }
                                    }
                                }
                            }
                            else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        pickBetter(j, -4);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case -3: {
                for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                    // -3 cone: dx < -|dy|, where the selected spot itself never qualifies because
                    // 0 is not below 0.
                    if ((j != 8 || GameState2.units[0].hasExtra) && CodeTables.advanceTable[GameState2.level][j] != 0 && -((CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) > ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) && ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) < (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) {
                        if (!GameState2.units[0].locked) {
                            if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        considerTarget(j);
                                    }
                                }
                            }
                        }
                        else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                            for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                if (LevelRenderer.sprites[j][i] != null) {
                                    considerTarget(j);
                                }
                            }
                        }
                    }
                }
                // Fallback for -3: any qualifying spot with a smaller x, and pickBetter keeps the
                // one with the largest x.
                if (GameState2.targetUnit == -1) {
                    for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                        if ((j != 8 || GameState2.units[0].hasExtra) && (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12 > (CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12 && CodeTables.advanceTable[GameState2.level][j] != 0) {
                            if (!GameState2.units[0].locked) {
                                if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                    for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                        if (LevelRenderer.sprites[j][i] != null) {
                                            pickBetter(j, -3);
                                        }
                                    }
                                }
                            }
                            else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        pickBetter(j, -3);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case -2: {
                for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                    // -2 cone: dy > |dx|, with y taken from the low 12 bits.
                    if ((j != 8 || GameState2.units[0].hasExtra) && CodeTables.advanceTable[GameState2.level][j] != 0 && -((CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) < ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) && ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) < (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) {
                        if (!GameState2.units[0].locked) {
                            if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        considerTarget(j);
                                    }
                                }
                            }
                        }
                        else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                            for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                if (LevelRenderer.sprites[j][i] != null) {
                                    considerTarget(j);
                                }
                            }
                        }
                    }
                }
                // Fallback for -2: any qualifying spot with a larger y, and pickBetter keeps the
                // one with the smallest y.
                if (GameState2.targetUnit == -1) {
                    for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                        if ((j != 8 || GameState2.units[0].hasExtra) && (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) < (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) && CodeTables.advanceTable[GameState2.level][j] != 0) {
                            if (!GameState2.units[0].locked) {
                                if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                    for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                        if (LevelRenderer.sprites[j][i] != null) {
                                            pickBetter(j, -2);
                                        }
                                    }
                                }
                            }
                            else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        pickBetter(j, -2);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case -1: {
                for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                    // -1 cone: dy < -|dx|.
                    if ((j != 8 || GameState2.units[0].hasExtra) && CodeTables.advanceTable[GameState2.level][j] != 0 && -((CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) > ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) && ((CodeTables.advanceTable[GameState2.level][j] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) > (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF)) {
                        if (!GameState2.units[0].locked) {
                            if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        considerTarget(j);
                                    }
                                }
                            }
                        }
                        else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                            for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                if (LevelRenderer.sprites[j][i] != null) {
                                    considerTarget(j);
                                }
                            }
                        }
                    }
                }
                // Fallback for -1: any qualifying spot with a smaller y, and pickBetter keeps the
                // one with the largest y.
                if (GameState2.targetUnit == -1) {
                    for (int j = 0; j < CodeTables.advanceTable[GameState2.level].length; ++j) {
                        if ((j != 8 || GameState2.units[0].hasExtra) && (CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) > (CodeTables.advanceTable[GameState2.level][j] & 0xFFF) && CodeTables.advanceTable[GameState2.level][j] != 0) {
                            if (!GameState2.units[0].locked) {
                                if (j == LevelRenderer.specialTypes[0] || j == LevelRenderer.specialTypes[1] || (((LevelRenderer.specialTypes[2] == j && !GameState2.units[0].unlockedA) || (LevelRenderer.specialTypes[3] == j && !GameState2.units[0].unlockedB)) && GameState2.units[0].kind != 0)) {
                                    for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                        if (LevelRenderer.sprites[j][i] != null) {
                                            pickBetter(j, -1);
                                        }
                                    }
                                }
                            }
                            else if (j != LevelRenderer.specialTypes[0] && (j != LevelRenderer.specialTypes[1] || GameState2.units[0].kind == 2) && (j != LevelRenderer.specialTypes[2] || !GameState2.units[0].unlockedA) && (j != LevelRenderer.specialTypes[3] || !GameState2.units[0].unlockedB)) {
                                for (int i = 0; i < LevelRenderer.sprites[j].length; ++i) {
                                    if (LevelRenderer.sprites[j][i] != null) {
                                        pickBetter(j, -1);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
        }
        if (GameState2.targetUnit != -1) {
            GameState2.selectedIndex = GameState2.targetUnit;
        }
    }
    
    /**
     * Scores a cone candidate by squared distance from the selected spot. The first candidate must
     * be within 120 (a score under 14400); a later one replaces it only when it is strictly closer
     * and within 100 (a score under 10000). Example: from (100, 100), a spot at (200, 150) scores
     * 12500 and is taken first; one at (160, 100) scores 3600 and replaces it.
     */
    private static void considerTarget(final int targetId) {
        if (GameState2.targetUnit == -1) {
            if ((((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) * (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) + ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) * ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) < 14400) {
                GameState2.targetUnit = targetId;
            }
        }
        else if ((((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF000) >> 12)) * (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF000) >> 12)) + ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF)) * ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF)) > (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) * (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) + ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) * ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) && (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) * (((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF000) >> 12) - ((CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12)) + ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) * ((CodeTables.advanceTable[GameState2.level][GameState2.selectedIndex] & 0xFFF) - (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) < 10000) {
            GameState2.targetUnit = targetId;
        }
    }
    
    /**
     * Fallback ranking for selectTarget. The first candidate is taken; after that, -4 keeps the
     * smallest x, -3 the largest x, -2 the smallest y and -1 the largest y. Among spots beyond the
     * selected one, that is the nearest along the axis, with no distance limit.
     */
    private static void pickBetter(final int targetId, final int direction) {
        if (GameState2.targetUnit == -1) {
            GameState2.targetUnit = targetId;
            return;
        }
        switch (direction) {
            case -4: {
                if ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF000) >> 12 > (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12) {
                    GameState2.targetUnit = targetId;
                    break;
                }
                break;
            }
            case -3: {
                if ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF000) >> 12 < (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF000) >> 12) {
                    GameState2.targetUnit = targetId;
                    break;
                }
                break;
            }
            case -2: {
                if ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF) > (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) {
                    GameState2.targetUnit = targetId;
                    break;
                }
                break;
            }
            case -1: {
                if ((CodeTables.advanceTable[GameState2.level][GameState2.targetUnit] & 0xFFF) < (CodeTables.advanceTable[GameState2.level][targetId] & 0xFFF)) {
                    GameState2.targetUnit = targetId;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Sets up the tutorial panel during loading for every level. It clears the panel size and the
     * latch, restarts at step 0 in stage 0, and sizes the panel for 3 lines when CodeTables.cursor
     * is 0 and 4 otherwise. Example with line height 16 and 4 lines: 4 * 16 + 3 * 3 + 10 = 83.
     */
    private static void initLayout() {
        GameState2.inputFlag = false;
        GameState2.panelHeight = 0;
        GameState2.panelWidth = 0;
        GameState2.tutorialStep = 0;
        GameState2.lineCount = ((CodeTables.cursor == 0) ? 3 : 4);
        GameState2.lineSpan = GameState2.lineCount * SalonRenderer.lineHeight + (GameState2.lineCount - 1) * GameState2.lineGap + 10;
        GameState2.transitionStage = 0;
        // The panel's lower edge, panelY + lineSpan / 2, ends metricTable[0][3] above the screen
        // bottom. That is the height of the bottom-bar tile.
        GameState2.panelY = 320 - (CodeTables.metricTable[0][3] + GameState2.lineSpan / 2);
    }
    
    /**
     * Splits the text of the current tutorial step into lines and centres them vertically on
     * panelY. For each line with a marker it records an icon position. The final entry of the
     * split is not shown, so lineCount is one less than the array length.
     */
    private static void loadLines() {
        GameState2.lines = new String[GameState.countLines(GameState.texts[GameState.language][GameState2.stepTextIds[GameState2.tutorialStep]])];
        GameState.splitLines(GameState.texts[GameState.language][GameState2.stepTextIds[GameState2.tutorialStep]], GameState2.lines);
        GameState2.lineCount = GameState2.lines.length - 1;
        GameState2.halfSpan = (GameState2.lineCount * SalonRenderer.lineHeight + (GameState2.lineCount - 1) * GameState2.lineGap) / 2;
        GameState2.linePos = new int[GameState.countLines(GameState.texts[GameState.language][GameState2.stepTextIds[GameState2.tutorialStep]])][3];
        // linePos rows for lines without a marker stay all zero, and paintPanel still passes them
        // to drawIcon.
        for (int i = 0; i < GameState2.lines.length - 1; ++i) {
            int j;
            // A "<" marker carries an icon id and is replaced by the label text.
            if ((j = GameState2.lines[i].indexOf("<")) != -1) {
                // The icon id is the two characters at offsets 4 and 5 past "<", parsed as
                // decimal. Text after ">" is kept after the label.
                GameState2.linePos[i][0] = Integer.parseInt(GameState2.lines[i].substring(j + 4, j + 6));
                GameState2.lines[i] = GameState2.lines[i].substring(0, j).concat(SalonRenderer.label).concat(GameState2.lines[i].substring(GameState2.lines[i].indexOf(">") + 1));
                // The icon sits at the middle of the label: the line is centred on x 120, so it
                // starts at (240 - width) / 2, plus the prefix width and half the label width.
                GameState2.linePos[i][1] = (240 - TextDrawer.measure(GameState2.lines[i])) / 2 + TextDrawer.measure(GameState2.lines[i].substring(0, j)) + TextDrawer.measure(SalonRenderer.label) / 2;
                // Vertical centre of line i, using the same spacing paintPanel uses to draw the
                // text.
                GameState2.linePos[i][2] = GameState2.panelY - GameState2.halfSpan + i * (SalonRenderer.lineHeight + GameState2.lineGap) + SalonRenderer.lineHeight / 2;
            }
        }
    }
    
    /**
     * Drives the tutorial once per update on level 0. It first grows the panel, then advances
     * tutorialStep when the step's condition holds, reloading the panel text each time. Text steps
     * wait for a confirm (inputFlag). Action steps wait for retreat mode to turn on or off, for
     * the front unit to stop being active, or for flagWait. Some steps also change the session's
     * state.
     */
    private static void stepIntro() {
        // Nothing happens during loading, when neither the text lines nor the unit array exist
        // yet.
        if (GameState2.state == 0) {
            return;
        }
        switch (GameState2.transitionStage) {
            case 0: {
                // Grows by a fifth of lineSpan per update and snaps to full size on the update
                // that would reach it; width scales with height up to 240. Example: lineSpan 83
                // gives heights 16, 32, 48, 64, 80 and then 83, six updates in all.
                if (GameState2.panelHeight + GameState2.lineSpan / 5 < GameState2.lineSpan) {
                    GameState2.panelHeight += GameState2.lineSpan / 5;
                    GameState2.panelWidth = GameState2.panelHeight * 240 / GameState2.lineSpan;
                    break;
                }
                GameState2.panelHeight = GameState2.lineSpan;
                GameState2.panelWidth = 240;
                GameState2.transitionStage = 1;
                break;
            }
            case 1: {
                switch (GameState2.tutorialStep) {
                    case 0:
                    case 4:
                    case 6:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                    case 19:
                    case 23:
                    case 24:
                    case 28:
                    case 29:
                    case 30:
                    case 38:
                    case 39:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 21:
                    case 42:
                    case 43:
                    case 44: {
                        // Step 19 never waits for a press; it moves on once the front unit's age
                        // exceeds 50.
                        if (GameState2.tutorialStep == 19 && GameState2.units[0].age > 50L) {
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                        }
                        // Effects when leaving a step: 1 opens the briefing (state 2), 4 starts
                        // the pause (state 3), 6 starts play with the schedule open, and 7 queues
                        // the level's first scheduled type. 42 shows the results and records the
                        // score. 44 requests the exit and stays at step 44.
                        if (GameState2.inputFlag && GameState2.tutorialStep != 19) {
                            if (GameState2.tutorialStep == 1) {
                                GameState2.state = 2;
                                GameState2.tick = 0;
                            }
                            if (GameState2.tutorialStep == 4) {
                                GameState2.state = 3;
                            }
                            if (GameState2.tutorialStep == 6) {
                                GameState2.stateStartTime = GameState2.lastFrameTime;
                                GameState2.state = 4;
                                GameState2.waveDone = false;
                            }
                            if (GameState2.tutorialStep == 7) {
                                GameState2.pendingSpawnType = ((GameState2.spawnTimes[GameState2.level][0] & 0xFF000000) >> 24);
                                GameState2.spawnProgress = 0;
                            }
                            if (GameState2.tutorialStep == 42) {
                                GameState2.state = 5;
                                GameState2.tick = 0;
                                GameState.progress.record(GameState2.score);
                                AdManager.levelIndex = GameState2.level;
                            }
                            if (GameState2.tutorialStep == 44) {
                                GameState2.exitRequested = true;
                                break;
                            }
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                            break;
                        }
                        break;
                    }
                    case 10:
                    case 17:
                    case 25:
                    case 31:
                    case 34:
                    case 37: {
                        // Steps 10, 17, 25, 31, 34 and 37 advance once onKey has turned retreat
                        // mode on.
                        if (GameState2.retreatMode) {
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                            break;
                        }
                        break;
                    }
                    case 14:
                    case 18:
                    case 26:
                    case 32:
                    case 35:
                    case 40: {
                        // Steps 14, 18, 26, 32, 35 and 40 advance once a placement has turned
                        // retreat mode off.
                        if (!GameState2.retreatMode) {
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                            break;
                        }
                        break;
                    }
                    case 15:
                    case 20:
                    case 27:
                    case 33:
                    case 36:
                    case 41: {
                        // These steps advance once the front unit is no longer active.
                        if (!GameState2.units[0].active) {
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                            break;
                        }
                        break;
                    }
                    case 22: {
                        // Step 22 advances once flagWait is true.
                        if (GameState2.flagWait) {
                            GameState2.inputFlag = false;
                            ++GameState2.tutorialStep;
                            loadLines();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the tutorial panel centred on x 120 and panelY as a white box with a 1 px black
     * border, at its current animated size. Text, icons and footer buttons appear only once the
     * panel is full (stage 1).
     */
    private static void paintPanel(final Graphics g) {
        SalonRenderer.pushClip(0, 0, 240, 320, g);
        if (GameState2.panelHeight > 0) {
            g.setColor(0);
            SalonRenderer.fillRect((240 - GameState2.panelWidth) / 2, GameState2.panelY - GameState2.panelHeight / 2, GameState2.panelWidth, GameState2.panelHeight, g);
            g.setColor(255, 255, 255);
            SalonRenderer.fillRect((240 - GameState2.panelWidth) / 2 + 1, GameState2.panelY - GameState2.panelHeight / 2 + 1, GameState2.panelWidth - 2, GameState2.panelHeight - 2, g);
            if (GameState2.transitionStage == 1) {
                for (int i = 0; i < GameState2.lineCount; ++i) {
                    TextDrawer.draw(g, GameState2.lines[i], 120, GameState2.panelY - GameState2.halfSpan + i * (SalonRenderer.lineHeight + GameState2.lineGap), 17, SalonRenderer.textColors[7]);
                    SalonRenderer.drawIcon(GameState2.linePos[i][0], GameState2.linePos[i][1], GameState2.linePos[i][2], g);
                }
                // Step 1 draws both buttons, and most steps draw only the first. Waiting steps
                // draw none. Steps 13, 18, 26, 32, 35 and 38 draw the first button only once
                // selectedIndex is 2, 3, 4, 5, 6 or 8 respectively; otherwise step 18 draws with
                // both flags false.
                if (GameState2.tutorialStep == 1) {
                    SalonRenderer.drawFooterButtons(g, true, true);
                }
                else if (GameState2.tutorialStep != 15 && GameState2.tutorialStep != 19 && GameState2.tutorialStep != 20 && GameState2.tutorialStep != 27 && GameState2.tutorialStep != 33 && GameState2.tutorialStep != 36 && GameState2.tutorialStep != 41 && GameState2.tutorialStep != 18 && GameState2.tutorialStep != 26 && GameState2.tutorialStep != 32 && GameState2.tutorialStep != 35 && GameState2.tutorialStep != 38 && GameState2.tutorialStep != 13) {
                    SalonRenderer.drawFooterButtons(g, true, false);
                }
                else if (GameState2.tutorialStep == 18) {
                    if (GameState2.selectedIndex == 3) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                    else {
                        SalonRenderer.drawFooterButtons(g, false, false);
                    }
                }
                else if (GameState2.tutorialStep == 26) {
                    if (GameState2.selectedIndex == 4) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                }
                else if (GameState2.tutorialStep == 32) {
                    if (GameState2.selectedIndex == 5) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                }
                else if (GameState2.tutorialStep == 35) {
                    if (GameState2.selectedIndex == 6) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                }
                else if (GameState2.tutorialStep == 38) {
                    if (GameState2.selectedIndex == 8) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                }
                else if (GameState2.tutorialStep == 13) {
                    if (GameState2.selectedIndex == 2) {
                        SalonRenderer.drawFooterButtons(g, true, false);
                    }
                }
            }
        }
        SalonRenderer.popClip(g);
    }
    
    /**
     * Performs one stage of level loading for each even loadStep value, spreading the work over
     * many frames while the progress bar moves. Text and layout come first, then images, colour
     * data and slot graphics. Step 100 resets per-level counters, allocates units, builds the
     * level and enters state 1. Steps not listed do nothing.
     */
    private static void onStep() {
        switch (GameState.loadStep) {
            case 0: {
                if (GameState.soundMode == 1) {
                    GameState.sound.stop((byte)0);
                }
                // The hint lines join a text entry with the level's reward or bonus amount, and
                // language 1 puts a space before the colon. The title joins text 150 with the
                // level's page number.
                GameState2.hintTop = new StringBuffer().append(GameState.texts[GameState.language][28]).append((GameState.language == 1) ? " : $" : ": $").append(AdManager.rewards[GameState2.level]).toString();
                GameState2.hintBottom = new StringBuffer().append(GameState.texts[GameState.language][29]).append((GameState.language == 1) ? " : $" : ": $").append(AdManager.bonuses[GameState2.level]).toString();
                GameState2.title = new StringBuffer().append(GameState.texts[GameState.language][150]).append(" ").append(MenuScreen.pageNumbers[GameState2.level]).toString();
                GameState2.panelHeight = 0;
                GameState2.textLines = null;
                GameState2.hintShown = false;
                System.gc();
                break;
            }
            case 2: {
                // Tutorial layout is prepared for every level. Only level 0 acts on it, because
                // every tutorial check also requires level 0.
                initLayout();
                break;
            }
            case 4: {
                SalonRenderer.loadImage(79);
                break;
            }
            case 6: {
                SalonRenderer.loadImage(76);
                break;
            }
            case 8: {
                SalonRenderer.loadImage(77);
                break;
            }
            case 10: {
                SalonRenderer.loadImage(78);
                break;
            }
            case 12: {
                SalonRenderer.loadImage(81);
                SalonRenderer.loadImage(82);
                SalonRenderer.loadImage(83);
                SalonRenderer.loadImage(84);
                break;
            }
            case 14: {
                // Briefing text is entry 149 in endless runs and 40 + level otherwise, so level 3
                // reads entry 43.
                if (GameState2.endless) {
                    GameState2.textLines = new String[GameState.countLines(GameState.texts[GameState.language][149])];
                    GameState.splitLines(GameState.texts[GameState.language][149], GameState2.textLines);
                    break;
                }
                GameState2.textLines = new String[GameState.countLines(GameState.texts[GameState.language][40 + GameState2.level])];
                GameState.splitLines(GameState.texts[GameState.language][40 + GameState2.level], GameState2.textLines);
                break;
            }
            case 16: {
                // Colour data comes from the level in normal play and from defaults in endless
                // play. The next step saves it.
                if (!GameState2.endless) {
                    ColorData.loadLevel(GameState2.level);
                    break;
                }
                ColorData.loadDefaults();
                break;
            }
            case 18: {
                ColorData.saveColors();
                break;
            }
            case 20: {
                break;
            }
            case 22: {
                // Steps 22 to 48 load slot groups 0 to 7 and single slot entries 0 to 10, one or a
                // few per step.
                GameState.slots.loadGroup(0);
                break;
            }
            case 24: {
                GameState.slots.loadGroup(1);
                break;
            }
            case 26: {
                GameState.slots.loadGroup(2);
                break;
            }
            case 28: {
                GameState.slots.loadGroup(3);
                break;
            }
            case 30: {
                GameState.slots.loadGroup(4);
                break;
            }
            case 32: {
                GameState.slots.loadGroup(5);
                GameState.slots.loadOne(7);
                break;
            }
            case 34: {
                GameState.slots.loadGroup(6);
                GameState.slots.loadGroup(7);
                GameState.slots.loadOne(8);
                GameState.slots.loadOne(9);
                GameState.slots.loadOne(10);
                break;
            }
            case 36: {
                GameState.slots.loadOne(0);
                break;
            }
            case 38: {
                GameState.slots.loadOne(1);
                break;
            }
            case 40: {
                GameState.slots.loadOne(2);
                break;
            }
            case 42: {
                GameState.slots.loadOne(3);
                break;
            }
            case 44: {
                GameState.slots.loadOne(4);
                break;
            }
            case 46: {
                GameState.slots.loadOne(5);
                break;
            }
            case 48: {
                GameState.slots.loadOne(6);
                break;
            }
            case 100: {
                // Final load step. Level 0 loads the first tutorial text. Other normal levels load
                // the first popup of their list into the dialog, which is only painted once a
                // trigger sets inAnimation.
                System.gc();
                if (GameState2.level == 0) {
                    loadLines();
                }
                if (!GameState2.endless && GameState2.level != 0) {
                    GameState2.subStep = 0;
                    GameState.dialog.show(PopupMessage.linkedOptions[GameState2.level][GameState2.subStep]);
                }
                // Counters, latches and the spawn queue are reset here, so every trigger and the
                // end-of-play checks start from zero in each level.
                GameState2.flagWait = false;
                GameState2.attemptCount = 0;
                Recorder.triggerCount = 0;
                GameState2.comboCount = 0;
                GameState2.menuStep = 0;
                GameState2.lineScroll = 0;
                GameState2.countdown = 3;
                GameState2.spawnProgress = 100;
                GameState2.pendingSpawnType = -1;
                GameState2.ready = false;
                // Endless runs get 30 unit slots. A normal level gets level + 1, so level 0 has
                // one slot and level 14 has fifteen.
                if (GameState2.endless) {
                    GameState2.units = new Recorder[30];
                }
                else {
                    GameState2.units = new Recorder[GameState2.level + 1];
                }
                GameState2.exitRequested = false;
                LevelRenderer.buildLevel(GameState2.level);
                // Loading ends with the scroll-in; update stops calling onStep from here on.
                GameState2.state = 1;
                break;
            }
        }
    }
    
    static {
        // The results screens draw one row per entry, so five rows.
        GameState2.kills = new int[5];
        barColors = new int[] { 71728, 5602725, 1063008, 14548864 };
        GameState2.transitionStage = 0;
        GameState2.hintShown = false;
        GameState2.tutorialStep = 0;
        // Entry i is the text id for tutorial step i. The 45 entries cover steps 0 to 44; steps
        // 10, 17, 25 and 31 share id 118, and steps 33 and 36 share 138.
        GameState2.stepTextIds = new int[] { 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 118, 125, 126, 127, 128, 129, 130, 131, 118, 132, 133, 134, 135, 136, 118, 137, 138, 139, 140, 138, 141, 142, 143, 144, 145, 146, 147, 148 };
        GameState2.flagWait = false;
    }
}
