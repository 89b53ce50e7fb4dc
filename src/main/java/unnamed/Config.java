package unnamed;

/**
 * Progress kept across games: a tick per set-up done (7 of row 2, then 7 of row 14), and
 * whether the set-ups of row 14 are open.
 */
public final class Config {
    public static boolean enabled;
    public static boolean[] selected = new boolean[14];

    public static int reset() {
        enabled = false;
        for (int i = 0; i < 14; ++i) {
            selected[i] = false;
        }
        return 15;
    }

    public static int measure() {
        return reset();
    }

    public static void load() {
        enabled = SaveData2.readBoolean();
        for (int i = 0; i < 14; ++i) {
            selected[i] = SaveData2.readBoolean();
        }
    }

    public static void save() {
        SaveData2.writeBoolean(enabled, false);
        for (int i = 0; i < 14; ++i) {
            SaveData2.writeBoolean(selected[i], false);
        }
    }
}
