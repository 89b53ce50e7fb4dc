/*
 * Keeps a ten-entry table of names and scores, plus state for a pending entry, all in static
 * fields. SaveData2 drives it: resetScores supplies the defaults and a byte tally used to size the
 * buffer, and save and load move the fields to and from the shared buffer in one fixed order. A
 * score is staged with setPendingScore, checked with isHighScore and placed in the table with
 * insertScore, which also writes playerName.
 */
package unnamed;

public final class HighScores {
    public static int entryCount;
    /**
     * Allocated only by resetScores, which the constructor runs. load writes into this array, so a
     * reset must happen before the first load.
     */
    public static String[] names;
    public static int[] scores;
    public static String playerName;
    public static String lastName;
    public static boolean newEntry;
    public static int pendingScore;
    public static boolean entryAdded;
    public static int lastScore;
    public static int bonusCount;
    public static int insertIndex;
    public static int totalScore;
    private static int byteCount;

    static {
        entryCount = 0;
        scores = new int[10];
        playerName = null;
        lastName = null;
        newEntry = false;
        pendingScore = 0;
        entryAdded = false;
        lastScore = 0;
        bonusCount = 0;
        insertIndex = 0;
        totalScore = 0;
    }

    public HighScores() {
        resetScores();
    }

    /**
     * Reads the fields in exactly the order save writes them: a count byte, ten name and score
     * pairs, a flag, two names, a flag and five ints. Any change to one method must be mirrored in
     * the other.
     */
    public static void load() {
        entryCount = SaveData2.readByte();

        for(int i = 0; i < 10; ++i) {
            names[i] = SaveData2.readString();
            scores[i] = SaveData2.readInt();
        }

        newEntry = SaveData2.readBoolean();
        lastName = SaveData2.readString();
        playerName = SaveData2.readString();
        entryAdded = SaveData2.readBoolean();
        pendingScore = SaveData2.readInt();
        lastScore = SaveData2.readInt();
        bonusCount = SaveData2.readInt();
        insertIndex = SaveData2.readInt();
        totalScore = SaveData2.readInt();
    }

    public static void save() {
        SaveData2.writeByte((byte)entryCount, false);

        for(int i = 0; i < 10; ++i) {
            SaveData2.writeString(names[i]);
            SaveData2.writeInt(scores[i], false);
        }

        SaveData2.writeBoolean(newEntry, false);
        SaveData2.writeString(lastName);
        SaveData2.writeString(playerName);
        SaveData2.writeBoolean(entryAdded, false);
        SaveData2.writeInt(pendingScore, false);
        SaveData2.writeInt(lastScore, false);
        SaveData2.writeInt(bonusCount, false);
        SaveData2.writeInt(insertIndex, false);
        SaveData2.writeInt(totalScore, false);
    }

    /**
     * True when score beats any of the first entryCount entries. An equal score does not count,
     * and an entryCount of 0 gives false.
     */
    public static boolean isHighScore(int score) {
        for(int i = 0; i < entryCount; ++i) {
            if (score > scores[i]) {
                return true;
            }
        }
        return false;
    }

    public static void setPendingScore(int score) {
        pendingScore = score;
    }

    public static int getPendingScore() {
        return pendingScore;
    }

    public static void commitScore() {
        lastScore = pendingScore;
    }

    /**
     * Finds the first slot whose score is below pendingScore, moves the lower entries down one
     * place and writes pendingScore and playerName there. The entry at index 9 is dropped because
     * the shift skips index 10. Example with the default table 1000..100 and pendingScore 650:
     * slot 4 (600) is the first lower score, entries 4..8 move to 5..9, 100 falls off and
     * insertIndex becomes 5. playerName must be non-null when a slot is found.
     */
    public static int insertScore() {
        int i = 0;

        while(i <= entryCount && 10 != i) {
            if (pendingScore > scores[i]) {
                int j;
                for(j = entryCount; j > i; --j) {
                    if (10 != j) {
                        scores[j] = scores[j - 1];
                        names[j] = names[j - 1].toString();
                    }
                }

                scores[i] = pendingScore;
                names[i] = playerName.toString();
                entryAdded = false;
                insertIndex = i + 1;
                break;
            }
            ++i;
        }

        return 1;
    }

    /**
     * Restores the defaults, ten empty names scoring 1000 down to 100, and returns a byte tally
     * for SaveData2's buffer sizing: 1 + 40 + 1 + 4 × 4 = 58.
     */
    public static int resetScores() {
        byteCount = 0;
        entryCount = 10;
        ++byteCount;
        names = new String[10];
        scores = new int[10];
        byteCount += 10 * 4;
        entryAdded = false;
        ++byteCount;
        lastScore = 0;
        byteCount += 4;
        bonusCount = 0;
        byteCount += 4;
        insertIndex = 0;
        byteCount += 4;
        totalScore = 0;
        byteCount += 4;
        newEntry = false;
        lastName = null;
        playerName = null;
        for(int i = 0; i < 10; ++i) {
            names[i] = new String("");
            scores[i] = (10 - i) * 100;
        }

        return byteCount;
    }
}
