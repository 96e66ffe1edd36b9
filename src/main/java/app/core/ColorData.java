package app.core;

/**
 * Chooses the colours of a level's customers: skin, hair and outfits, the hair colours changing
 * from one level to the next.
 */
public final class ColorData {

    /* 0-7 peaux et contours, 8-15 cheveux, 16-31 tenues */
    private static final int[] baseColors = {
        0x000000, 0xF6D2B4, 0xE0AC8A, 0xB97A57, 0x8A5A3C, 0xFFFFFF, 0x404040, 0xC0C0C0,
        0x2B1B0E, 0x6B3E1E, 0xB5651D, 0xE8C36A, 0xF2E6B8, 0x8C1C13, 0x1F1F3A, 0x9E9E9E,
        0xE4007C, 0xFF6FB5, 0x9B30FF, 0x4B0082, 0x1E90FF, 0x00BFFF, 0x2E8B57, 0x7FFF00,
        0xFFD700, 0xFF8C00, 0xDC143C, 0x8B0000, 0x20B2AA, 0xF5F5DC, 0x708090, 0x000080};

    public static void loadDefaults() {
        Appearance.colorTable = new int[baseColors.length];
        System.arraycopy(baseColors, 0, Appearance.colorTable, 0, baseColors.length);
    }

    public static void loadLevel(int level) {
        // The reset keeps every slot outside 8 to 15 at its base colour.
        loadDefaults();
        for (int i = 0; i < 8; i++) {
            // Rotates the eight hair colours by level. Level 3 puts base colour 11 in slot 8, and
            // level 8 repeats level 0.
            Appearance.colorTable[8 + i] = baseColors[8 + (i + level) % 8];
        }
    }

    /* Les portraits reprennent les cheveux (1) et la tenue (2) de leur corps */
    public static void saveColors() {
        Appearance.primaryColor = 1;
        Appearance.secondaryColor = 2;
        ColorSlots.primarySlot = 1;
        ColorSlots.secondarySlot = 2;
    }
}
