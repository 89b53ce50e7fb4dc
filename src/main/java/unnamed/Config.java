package unnamed;

/**
 * Progress kept across games: a tick per set-up done (7 of row 14, then 7 of row 2), and
 * whether the set-ups of row 14 are open.
 */
public final class Config {
    public static boolean trickShotsOpen;
    public static boolean[] completed = new boolean[14];

    public static int reset() {
        trickShotsOpen = false;
        for (int i = 0; i < 14; ++i) {
            completed[i] = false;
        }
        // 15 is how many booleans load and save handle: the flag plus 14 ticks.
        return 15;
    }

    public static int measure() {
        return reset();
    }

    public static void load() {
        // Reads in the order save writes; changing one means changing the other.
        trickShotsOpen = SaveData2.readBoolean();
        for (int i = 0; i < 14; ++i) {
            completed[i] = SaveData2.readBoolean();
        }
    }

    public static void save() {
        SaveData2.writeBoolean(trickShotsOpen, false);
        for (int i = 0; i < 14; ++i) {
            SaveData2.writeBoolean(completed[i], false);
        }
    }
}
