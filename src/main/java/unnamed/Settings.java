/*
 * Keeps the user options in static fields and serializes them into SaveData2's shared buffer, with
 * load and save walking the same field order. resetSettings restores the defaults and reports the
 * byte count used to size that buffer.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

public final class Settings {
    public static boolean soundOn = false;
    public static boolean tournamentInProgress = false;
    public static boolean vibrate = false;
    public static boolean animationsOn = false;
    public static boolean firstRun = true;
    public static boolean[] unlocked = new boolean[10];
    public static int languageId = 313;
    public static int cameraMode = 2;
    private static int byteCount;

    /**
     * After reading, tournamentInProgress is forced off when sound is restricted and the sound
     * mode is 0.
     */
    public static void load() {
        soundOn = SaveData2.readBoolean();
        tournamentInProgress = SaveData2.readBoolean();
        cameraMode = SaveData2.readByte();
        animationsOn = SaveData2.readBoolean();
        languageId = SaveData2.readInt();
        vibrate = SaveData2.readBoolean();

        for(int i = 0; i < 10; ++i) {
            unlocked[i] = SaveData2.readBoolean();
        }

        if (WSC2008.soundRestricted && WSC2008.soundMode == 0) {
            tournamentInProgress = false;
        }

    }

    public static void save() {
        SaveData2.writeBoolean(soundOn, false);
        SaveData2.writeBoolean(tournamentInProgress, false);
        SaveData2.writeByte((byte)cameraMode, false);
        SaveData2.writeBoolean(animationsOn, false);
        SaveData2.writeInt(languageId, false);
        SaveData2.writeBoolean(vibrate, false);

        for(int i = 0; i < 10; ++i) {
            SaveData2.writeBoolean(unlocked[i], false);
        }

    }

    /**
     * These defaults differ from the field initializers: languageId becomes 0 and every entry of
     * unlocked becomes true. The tally comes to 5 + 4 + 1 + 10 = 20 bytes. firstRun is reset here
     * but never stored.
     */
    public static int resetSettings() {
        byteCount = 0;
        soundOn = false;
        ++byteCount;
        tournamentInProgress = false;
        ++byteCount;
        cameraMode = 2;
        ++byteCount;
        animationsOn = false;
        ++byteCount;
        vibrate = false;
        ++byteCount;
        byteCount += 4;
        languageId = 0;
        ++byteCount;
        firstRun = true;

        for(int i = 0; i < 10; ++i) {
            ++byteCount;
            unlocked[i] = true;
        }

        return byteCount;
    }
}
