/*
 * Each customer's state lives in one Recorder instance that the shared GameState2.units array
 * drives. The constructor picks her look, her patience and her wanted service lists. placeAt moves
 * her onto a free station of LevelRenderer.sprites when allowed() permits it, and it starts a
 * timer for a timed service. Each frame updateUnits calls update, which either runs a service
 * until finishService or drains her patience and updates her mood. A customer who leaves is marked
 * dead and is dropped from the array LEAVE_MILLIS later. Results go out through GameState2
 * statics: score, kills by mood, countdown and placedCount.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A customer (GameState2.units). She arrives on an entrance seat, checks in at the reception,
 * gets her services one station after the other, then pays at the till by her mood and leaves.
 * Waiting lowers her patience; with none left she leaves angry and unpaid.
 */
public final class Recorder {

    /* Attente qu'une cliente supporte (ms), puis en pourcentage par type */
    private static final int PATIENCE = 40000;
    /**
     * Percent of PATIENCE by type: type 1 gets 40000*70/100 = 28000 ms and type 2 gets 48000 ms.
     */
    private static final int[] patienceByType = {100, 70, 120, 80};
    /* Or payé : par service, pourboire par humeur, puis en pourcentage par type */
    private static final int SERVICE_GOLD = 15;
    /**
     * Indexed by iconIndex at the till, where it is 0 to 3, because patience at or below 0 makes
     * her leave first.
     */
    private static final int[] tipByMood = {40, 30, 20, 10};
    /**
     * Percent applied to the whole bill. For example, type 3 with two services and mood 1 pays
     * (15*2+30)*200/100 = 120.
     */
    private static final int[] payByType = {100, 120, 80, 200};
    /* Durée du service de chaque liste de postes (ms) */
    private static final int[] serviceTimes = {0, 0, 3000, 5000, 5000, 5000, 5000, 0, 2000, 2500, 2500, 2500, 0, 0, 0, 0};
    /* Groupe de portraits de chaque allure */
    private static final int[] lookGroups = {0, 1, 2, 3, 4, 5, 6, 7, 2, 7, 5};
    /**
     * Gap between leave() and removal from the units array by updateUnits.
     */
    private static final int LEAVE_MILLIS = 1000;

    public static int lastUnitX;
    public static int lastUnitY;
    public static int altX;
    /**
     * Copied from posX/posY of the last customer cheered by an extra; shared by every customer.
     */
    public static int altY;
    /**
     * Extras used by every customer together; this class never resets it.
     */
    public static int triggerCount;

    /**
     * The list she is headed for: 0 on arrival, 2 after the sofa, the current station's list
     * during a service, then her next unused service, or 8 once only the till is left.
     */
    public int kind = 0;
    /**
     * Wanted service lists; the last entry is always the till (8). slotUsed runs parallel to it.
     */
    public int[] slotTypes;
    public boolean[] slotUsed;
    /**
     * Set once the reception (list 2) finishes; before that allowed() admits only the sofa, the
     * reception and the extras.
     */
    public boolean locked = false;
    public boolean unlockedA = false;
    public boolean unlockedB = false;
    /**
     * True once every service before the till is used; it is the only key to list 8.
     */
    public boolean hasExtra = false;
    /**
     * A timed service is running; while it is set she cannot move and her patience does not drain.
     */
    public boolean active = false;
    public boolean dead = false;
    /**
     * Set after a service of list 9 or above and cleared by the next placement.
     */
    public boolean flagged = false;
    public long age = 0L;
    public int row;
    public int col;
    public int screenX;
    public int screenY;
    public int rank;
    public int priority;
    public int posX;
    public int posY;
    /**
     * Pixel widths from 0 to 16 for the patience line and the service progress line.
     */
    public int barWidth;
    public int fillWidth;
    public int iconGroup;
    public int iconIndex;

    private final int type;
    private final int look;
    private final int maxPatience;
    private int patience;
    /**
     * Frame time of the last update, used to measure how much patience drains.
     */
    private long lastTime;
    private long serviceStart;
    private long serviceEnd;
    private long leaveTime;
    /**
     * Station she holds, with done set and unit pointing back at her; stationList is the list it
     * came from, or -1 before her first placement.
     */
    private Sprite station = null;
    private int stationList = -1;

    public Recorder(int type, int row, int col) {
        this.type = type;
        this.row = row;
        this.col = col;
        // A man appears only after the tutorial, only for types 0 and 1, and only when
        // GameState.random(3) returns 0.
        boolean man = GameState2.level != 0 && type < 2 && GameState.random(3) == 0;
        posX = type;
        posY = man ? 1 : 0;
        if (man) {
            look = 6 + type;
        } else if (type == 0) {
            // Type 0 women take one of looks 0, 3 or 4 at random.
            look = new int[]{0, 3, 4}[GameState.random(3)];
        } else {
            // Reached only for types 1 to 3, which get looks 1, 5 or 8, the same looks
            // ImageLoader.typeLooks shows as help icons.
            look = new int[]{0, 1, 5, 8}[type];
        }
        iconGroup = lookGroups[look];
        maxPatience = PATIENCE * patienceByType[type] / 100;
        patience = maxPatience;
        // Starts from the current frame so that her first update drains only one frame of
        // patience.
        lastTime = GameState2.lastFrameTime;
        chooseServices();
        updateMood();
    }

    /* Les services voulus, parmi les listes de la carte, puis la caisse */
    private void chooseServices() {
        // Lists 3 to 11 without 7 and 8 are seven candidates, so eight slots are enough.
        int[] lists = new int[8];
        int count = 0;
        for (int list = 3; list <= 11; list++) {
            // A list counts only if its first station exists on this map. List 8, the till, is
            // appended last instead.
            if (list != 7 && list != 8 && LevelRenderer.sprites[list][0] != null) {
                lists[count++] = list;
            }
        }
        int wanted = count;
        if (GameState2.level != 0) {
            // The tutorial wants every list. Otherwise she wants 1 + level/4, plus 1 for type 3,
            // clamped to [1, count]; level 5 type 3 gives 3. With count 0 the loop below never
            // runs, and she wants only the till.
            wanted = Math.max(1, Math.min(count, 1 + GameState2.level / 4 + (type == 3 ? 1 : 0)));
        }
        while (count > wanted) {
            int drop = GameState.random(count);
            // Drops a random entry by shifting the tail left, so the remaining lists keep their
            // map order.
            System.arraycopy(lists, drop + 1, lists, drop, count - drop - 1);
            count--;
        }
        slotTypes = new int[count + 1];
        System.arraycopy(lists, 0, slotTypes, 0, count);
        slotTypes[count] = 8;
        slotUsed = new boolean[count + 1];
    }

    private boolean needs(int list) {
        for (int k = 0; k < slotTypes.length; k++) {
            if (slotTypes[k] == list && !slotUsed[k]) {
                return true;
            }
        }
        return false;
    }

    /* Les règles de GameState2.selectTarget, plus : un service qu'elle ne veut pas est refusé */
    private boolean allowed(int list) {
        // Refuses every station while she is leaving or mid-service.
        if (dead || active) {
            return false;
        }
        if (list == 0) {
            // Entrance seats take only a customer who holds no station, which means a new arrival.
            return station == null;
        }
        if (!locked) {
            // The && groups before ||, so the sofa and the reception are always open. Either extra
            // is open only if it is still unused and she has left the entrance (kind != 0).
            return list == 1 || list == 2 || (list == 12 && !unlockedA || list == 13 && !unlockedB) && kind != 0;
        }
        switch (list) {
            case 1:
                return false;
            case 2:
                return kind == 2;
            case 8:
                return hasExtra;
            case 12:
                return !unlockedA;
            case 13:
                return !unlockedB;
            default:
                return needs(list);
        }
    }

    /**
     * Takes the first existing station of the list from index on that is not done. The result is
     * false if she is refused or none is free.
     */
    public boolean placeAt(int list, int index) {
        if (!allowed(list)) {
            return false;
        }
        Sprite free = null;
        for (int i = index; i < LevelRenderer.sprites[list].length && free == null; i++) {
            if (LevelRenderer.sprites[list][i] != null && !LevelRenderer.sprites[list][i].done) {
                free = LevelRenderer.sprites[list][i];
            }
        }
        if (free == null) {
            return false;
        }
        // Frees her old station before she claims the new one, so it is open to others; the
        // reception is free again once she moves to a service.
        freeStation();
        station = free;
        stationList = list;
        free.done = true;
        free.unit = this;
        row = free.row;
        col = free.col;
        flagged = false;
        long now = GameState2.lastFrameTime;
        if (list == 12 || list == 13) {
            // An extra cheers her up once: patience rises and the level counts it.
            if (list == 12) {
                unlockedA = true;
            } else {
                unlockedB = true;
            }
            // Adds 30% of her maximum, capped at the maximum: 10000 of 40000 becomes 22000, and
            // the mood goes from 3 to 1. No timer starts here, so her patience keeps draining.
            patience = Math.min(maxPatience, patience + maxPatience * 3 / 10);
            triggerCount++;
            altX = posX;
            altY = posY;
            kind = list;
            updateMood();
        } else if (list == 1) {
            // The sofa starts no timer, but kind 2 opens the extras to her.
            kind = 2;
        } else if (list >= 2) {
            kind = list;
            active = true;
            serviceStart = now;
            // Reception, services and the till run for serviceTimes[list]. A zero entry ends on
            // the next update. List 0 leaves both kind and the timer unchanged.
            serviceEnd = now + serviceTimes[list];
        }
        placeOnScreen();
        return true;
    }

    private void freeStation() {
        if (station != null) {
            station.done = false;
            station.unit = null;
            station = null;
        }
    }

    private void placeOnScreen() {
        if (row >= 0) {
            // Isometric grid: each column moves 20 right and 10 down, and each row moves 20 left
            // and 10 down. Column 3, row 1 gives baseX+40 and baseY+10.
            screenX = LevelRenderer.baseX + 20 * col - 20 * row;
            screenY = LevelRenderer.baseY + 10 * col + 10 * row - 30;
        } else {
            // A station off the map (negative row) takes its position from advanceTable: bits 12
            // to 23 give x and bits 0 to 11 give y.
            screenX = (CodeTables.advanceTable[GameState2.level][stationList] & 0xFFF000) >> 12;
            screenY = CodeTables.advanceTable[GameState2.level][stationList] & 0xFFF;
        }
        rank = screenX;
        priority = screenY;
    }

    private void finishService(long now) {
        active = false;
        fillWidth = 0;
        if (stationList == 8) {
            slotUsed[slotTypes.length - 1] = true;
            // Pay is 15 per wanted service plus the mood tip, scaled by type. With services {3,8},
            // mood 2 and type 0 this is (15+20)*100/100 = 35.
            GameState2.score += (SERVICE_GOLD * (slotTypes.length - 1) + tipByMood[iconIndex]) * payByType[type] / 100;
            GameState2.kills[iconIndex]++;
            leave(now);
            return;
        }
        if (stationList == 2) {
            // The reception has no slot; it only unlocks the services.
            locked = true;
        } else {
            for (int k = 0; k < slotTypes.length; k++) {
                if (slotTypes[k] == stationList) {
                    slotUsed[k] = true;
                }
            }
            flagged = stationList >= 9;
        }
        kind = 8;
        hasExtra = true;
        // Walks from the last service down to the first, so the earliest unused one becomes kind.
        // When none is left, kind stays 8 and the till opens.
        for (int k = slotTypes.length - 2; k >= 0; k--) {
            if (!slotUsed[k]) {
                kind = slotTypes[k];
                hasExtra = false;
            }
        }
    }

    private void leave(long now) {
        dead = true;
        // Her station is freed at once, but she stays in the array for LEAVE_MILLIS.
        leaveTime = now + LEAVE_MILLIS;
        freeStation();
    }

    private void updateMood() {
        // Mood grows in quarters of lost patience: with 19000 of 40000 left, 21000*4/40000 gives
        // 2. It is capped at 3 while patience remains and set to 4 when none is left.
        int mood = (maxPatience - patience) * 4 / maxPatience;
        iconIndex = patience <= 0 ? 4 : Math.min(3, mood);
        if (iconIndex > 0) {
            // Only ever set here, never cleared.
            GameState2.flagWait = true;
        }
        barWidth = 16 * Math.max(0, patience) / maxPatience;
    }

    private void update(long now) {
        // lastTime moves on every call, even while dead or in service, so time spent in a service
        // never drains patience later.
        long passed = now - lastTime;
        lastTime = now;
        age++;
        if (dead) {
            return;
        }
        if (active) {
            if (now >= serviceEnd) {
                finishService(now);
            } else {
                // Progress is 16 * elapsed / length: 1500 ms into a 3000 ms service gives 8.
                fillWidth = (int) (16 * (now - serviceStart) / (serviceEnd - serviceStart));
            }
            return;
        }
        patience -= (int) passed;
        // The tutorial's customer never leaves angry, so its steps can always be met.
        if (GameState2.level == 0 && !GameState2.endless && patience < maxPatience / 4) {
            // The floor is a quarter of her maximum, which holds her mood at 3.
            patience = maxPatience / 4;
        }
        updateMood();
        if (patience <= 0) {
            GameState2.kills[4]++;
            // An angry exit costs one countdown point and pays nothing.
            GameState2.countdown--;
            leave(now);
        }
    }

    public static void updateUnits(Recorder[] units, long now) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                continue;
            }
            units[i].update(now);
            if (units[i].dead && now >= units[i].leaveTime) {
                // Shifts the rest of the array left and nulls the last slot; i-- then revisits the
                // slot that now holds the next customer.
                System.arraycopy(units, i + 1, units, i, units.length - i - 1);
                units[units.length - 1] = null;
                GameState2.placedCount--;
                i--;
            }
        }
    }

    /* Décale les minuteries du temps pris par un popup ou par le menu de pause */
    public static void shiftTimers(Recorder[] units, long now) {
        for (int i = 0; units != null && i < units.length; i++) {
            if (units[i] != null) {
                // Moves every timer by the time since her last update, so a pause neither ends
                // services nor drains patience, since the next update starts from now.
                long shift = now - units[i].lastTime;
                units[i].serviceStart += shift;
                units[i].serviceEnd += shift;
                units[i].leaveTime += shift;
                units[i].lastTime = now;
            }
        }
    }

    public static void drawPortrait(Recorder unit, int x, int y, Graphics g) {
        // Picks the portrait of her group for her current mood, 0 to 4.
        SalonRenderer.drawImage(GameState.slots.iconFor(unit.iconGroup, unit.iconIndex), x, y, 3, g);
    }

    public static void beginClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    private void drawBar(int x, int y, Graphics g) {
        g.setColor(GameState2.barColors[1]);
        // An 18x3 frame centred on x holds two lines up to 16 pixels wide: patience, with service
        // progress drawn over it.
        SalonRenderer.fillRect(x - 9, y, 18, 3, g);
        g.setColor(GameState2.barColors[2]);
        SalonRenderer.fillRect(x - 8, y + 1, barWidth, 1, g);
        g.setColor(GameState2.barColors[3]);
        SalonRenderer.fillRect(x - 8, y + 1, fillWidth, 1, g);
    }

    /* Sur sa case : la jauge au-dessus de la tête */
    public void paintBars(Graphics g, int tileCode) {
        if (!dead) {
            drawBar(screenX, screenY - 6, g);
        }
    }

    /* Sur sa case : debout, assise ou servie (deux images) */
    public void paintBody(Graphics g, int tileCode) {
        Image body = GameState.slots.bodyFor(look);
        // During a service, frames 2 and 3 alternate every two ticks. Otherwise frame 1 is used at
        // the entrance or sofa (stationList up to 1, including -1), and frame 0 elsewhere.
        int frame = active ? 2 + GameState2.tick / 2 % 2 : (stationList <= 1 ? 1 : 0);
        SalonRenderer.drawImageRegion(body, CodeTables.splashFrames[frame][0], CodeTables.splashFrames[frame][1], CodeTables.splashFrames[frame][2], CodeTables.splashFrames[frame][3], tileCode > 0 ? 0 : 2, screenX, screenY + 40, 33, g);
    }

    /* Sur sa case : la bulle de son humeur quand elle attend */
    public void paintTop(Graphics g, int tileCode) {
        if (!active) {
            // The mood bubble shows only while she waits, with its region chosen from anchorTable
            // by iconIndex.
            SalonRenderer.drawImageRegionById(78, CodeTables.anchorTable[iconIndex][0], CodeTables.anchorTable[iconIndex][1], CodeTables.anchorTable[iconIndex][2], CodeTables.anchorTable[iconIndex][3], 0, screenX + 12, screenY, 3, g);
        }
    }

    /* Hors de la carte (à un extra) : son portrait au marqueur du poste */
    public void paintBody(Graphics g) {
        // Draws only while she holds an off-map station; map stations are drawn by the tileCode
        // overloads.
        if (row < 0 && station != null) {
            drawPortrait(this, screenX, screenY, g);
        }
    }

    public void paintBars(Graphics g) {
        if (row < 0 && station != null) {
            drawBar(screenX, screenY + 10, g);
        }
    }
}
