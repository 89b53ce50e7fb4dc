package unnamed;

import com.iplay.wsc2008.WSC2008;

public final class Settings {
    public static boolean soundOn = false;
    public static boolean tournamentInProgress = false;
    public static boolean vibrate = false;
    public static boolean fullScreen = false;
    public static boolean firstRun = true;
    public static boolean[] unlocked = new boolean[10];
    public static int bestDistance = 313;
    public static int difficulty = 2;
    private static int counter;

    public static void load() {
        soundOn = SaveData2.readBoolean();
        tournamentInProgress = SaveData2.readBoolean();
        difficulty = SaveData2.readByte();
        fullScreen = SaveData2.readBoolean();
        bestDistance = SaveData2.readInt();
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
        SaveData2.writeByte((byte)difficulty, false);
        SaveData2.writeBoolean(fullScreen, false);
        SaveData2.writeInt(bestDistance, false);
        SaveData2.writeBoolean(vibrate, false);

        for(int i = 0; i < 10; ++i) {
            SaveData2.writeBoolean(unlocked[i], false);
        }

    }

    public static int resetSettings() {
        counter = 0;
        soundOn = false;
        ++counter;
        tournamentInProgress = false;
        ++counter;
        difficulty = 2;
        ++counter;
        fullScreen = false;
        ++counter;
        vibrate = false;
        ++counter;
        counter += 4;
        bestDistance = 0;
        ++counter;
        firstRun = true;

        for(int i = 0; i < 10; ++i) {
            ++counter;
            unlocked[i] = true;
        }

        return counter;
    }
}
