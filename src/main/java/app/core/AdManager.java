/*
 * Keeps the saved progress in one byte array mirrored to record 1 of a record store. The first
 * read, store or commit loads it, read and store decode and encode big-endian ints in it, and
 * commit copies the open-level and star flags into its tail before writing it back. The static
 * gold of the level just played is checked against the per-level rewards and bonuses to open the
 * next level and earn its star. cleanup closes the store and drops the array, so the next access
 * reloads it.
 */
package app.core;

import javax.microedition.rms.RecordStore;

/**
 * The saved records: one record of ints at byte offsets (0 the language, 4/8/12 the makeover
 * challenge bests, 16/20/24 the endless bests, 28 + 4 * level the best gold per level), then the
 * open levels and the earned stars, one byte each.
 */
public final class AdManager {

    private static final String STORE_NAME = "BSRecords";
    /**
     * 88 bytes of ints: seven header ints, then one best-gold int for each of the 15 levels; the
     * 30 flag bytes follow them.
     */
    private static final int INT_BYTES = 28 + 4 * 15;
    private static byte[] data = null;
    private static RecordStore store = null;

    public static boolean[] levelOpen = new boolean[15];
    public static boolean[] marked = new boolean[15];
    /* Etoiles demandées pour passer les niveaux 4 et 9 */
    public static final int[] prices = {3, 4};
    /* Or demandé pour réussir chaque niveau, puis or de l'étoile */
    public static final int[] rewards = {50, 40, 60, 80, 140, 160, 250, 240, 350, 430, 430, 520, 620, 730, 790};
    public static final int[] bonuses = {80, 90, 140, 180, 270, 320, 490, 480, 650, 790, 790, 950, 1100, 1280, 1390};
    public static int levelIndex = 0;
    private static int gold = 0;

    /* Total des meilleurs scores, pour l'écran des records */
    public int coins = 0;

    private static void load() {
        if (data != null) {
            return;
        }
        // The array exists before the store is opened, so if opening fails the all-zero defaults
        // stay and load is not tried again.
        data = new byte[INT_BYTES + 30];
        levelOpen[0] = true;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                byte[] saved = store.getRecord(1);
                // A shorter saved record fills only its prefix; the rest stays zero.
                System.arraycopy(saved, 0, data, 0, Math.min(saved.length, data.length));
                for (int i = 0; i < 15; i++) {
                    // Level 0 stays open even when its saved byte is 0.
                    levelOpen[i] = data[INT_BYTES + i] != 0 || i == 0;
                    marked[i] = data[INT_BYTES + 15 + i] != 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int read(int offset) {
        load();
        // Big-endian: the bytes 00 00 01 2C read back as 300.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static void store(int offset, int value) {
        load();
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void commit() {
        load();
        for (int i = 0; i < 15; i++) {
            // The flag bytes are rebuilt from the boolean arrays on each commit.
            data[INT_BYTES + i] = (byte) (levelOpen[i] ? 1 : 0);
            data[INT_BYTES + 15 + i] = (byte) (marked[i] ? 1 : 0);
        }
        try {
            if (store == null) {
                store = RecordStore.openRecordStore(STORE_NAME, true);
            }
            // The first commit on an empty store creates record 1, and later commits overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanup() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            store = null;
        }
        data = null;
    }

    /* Les niveaux 4 et 9 demandent assez d'étoiles dans leur chapitre */
    public static boolean isCleared(int level) {
        if (level != 4 && level != 9) {
            return true;
        }
        int stars = 0;
        // Counts the stars in the level's chapter of five: level 9 checks levels 5 to 9 against
        // prices[1] = 4.
        for (int i = level / 5 * 5; i < level / 5 * 5 + 5; i++) {
            if (marked[i]) {
                stars++;
            }
        }
        return stars >= prices[level / 5];
    }

    public static int getGold() {
        return gold;
    }

    public void record(int score) {
        gold = score;
    }

    public boolean isComplete() {
        return gold >= rewards[levelIndex];
    }

    public boolean isNewRecord() {
        return gold >= bonuses[levelIndex];
    }

    /* Ouvre le niveau suivant si réussi et marque l'étoile */
    public void finish() {
        // Level 14 is the last, so finishing it opens nothing.
        if (isComplete() && levelIndex < 14) {
            levelOpen[levelIndex + 1] = true;
        }
        if (isNewRecord()) {
            marked[levelIndex] = true;
        }
    }

    public void spend() {
        coins = 0;
        for (int i = 0; i < 15; i++) {
            // Sums the best gold of every level, the ints from offset 28 on.
            coins += read(28 + 4 * i);
        }
    }
}
