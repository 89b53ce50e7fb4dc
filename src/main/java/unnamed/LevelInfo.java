package unnamed;

import java.util.Random;

/**
 * The tournament's draw: five rounds of 32 players, the player's match always first in its round.
 */
public final class LevelInfo {
    /** Matches per round */
    public static final int[] counts = {16, 8, 4, 2, 1};
    /** Frames to win a match, per round */
    public static final int[] framesToWin = {1, 2, 2, 3, 3};
    private final LevelEntry[][] entries = new LevelEntry[5][];

    public LevelInfo() {
        for (int round = 0; round < 5; ++round) {
            entries[round] = new LevelEntry[counts[round]];
            for (int i = 0; i < counts[round]; ++i) {
                entries[round][i] = new LevelEntry();
            }
        }
        reset();
    }

    /** A new draw: the player (Game.playerIds[0]) in the first match, the others at random */
    public final void reset() {
        int[] players = new int[32];
        for (int i = 0; i < 32; ++i) {
            players[i] = i;
        }
        // Swap the player's id into slot 0, so their match is always entries[0][0]; id 0 takes the
        // player's old slot.
        players[Game.playerIds[0]] = 0;
        players[0] = Game.playerIds[0];
        Random random = new Random();
        // Shuffle only slots 1 to 31, so slot 0 never moves. The mask keeps the value
        // non-negative, so j falls in 1..i (for i = 31, 1..31).
        for (int i = 31; i > 1; --i) {
            int j = 1 + (random.nextInt() & 0x7FFFFFFF) % i;
            int swap = players[i];
            players[i] = players[j];
            players[j] = swap;
        }
        for (int round = 0; round < 5; ++round) {
            for (int i = 0; i < counts[round]; ++i) {
                LevelEntry entry = entries[round][i];
                entry.framesWon[0] = entry.framesWon[1] = -1;
                // Only round 0 has known players; advance fills in the later rounds.
                entry.players[0] = round == 0 ? players[i * 2] : -1;
                entry.players[1] = round == 0 ? players[i * 2 + 1] : -1;
            }
        }
        // A new draw also rewinds the game to its first round.
        Game.round = Game.lastShownRound = 0;
    }

    public final int measure() {
        reset();
        // Saved size in bytes: one for the round, then four for each of the 31 matches
        // (16+8+4+2+1), giving 125.
        return 1 + 31 * 4;
    }

    /** The match, or null while its players are not known yet */
    public final LevelEntry getEntry(int round, int index) {
        LevelEntry entry = entries[round][index];
        return entry.players[0] < 0 ? null : entry;
    }

    public final void load() {
        // Reads in exactly the order save writes; both must change together.
        Game.round = Game.lastShownRound = SaveData2.readByte();
        for (int round = 0; round < 5; ++round) {
            for (int i = 0; i < counts[round]; ++i) {
                LevelEntry entry = entries[round][i];
                for (int k = 0; k < 2; ++k) {
                    entry.framesWon[k] = SaveData2.readByte();
                    entry.players[k] = SaveData2.readByte();
                }
            }
        }
    }

    public final void save() {
        SaveData2.writeByte((byte) Game.round, false);
        for (int round = 0; round < 5; ++round) {
            for (int i = 0; i < counts[round]; ++i) {
                LevelEntry entry = entries[round][i];
                for (int k = 0; k < 2; ++k) {
                    SaveData2.writeByte((byte) entry.framesWon[k], false);
                    SaveData2.writeByte((byte) entry.players[k], false);
                }
            }
        }
    }

    /**
     * Decides the round's other matches, puts every winner into the next round and
     * tells whether the player (first match) goes through.
     */
    public final boolean advance(int round, Random random) {
        int frames = framesToWin[round];
        // Starts at 1 because match 0 is the player's, decided by play.
        for (int i = 1; i < counts[round]; ++i) {
            LevelEntry entry = entries[round][i];
            int won = random.nextInt(2);
            entry.framesWon[won] = frames;
            // The loser gets 0..frames-1, always fewer than the winner.
            entry.framesWon[1 - won] = random.nextInt(frames);
        }
        // Round 4 is the final, with no next round to fill.
        for (int i = 0; round < 4 && i < counts[round]; ++i) {
            LevelEntry entry = entries[round][i];
            // Matches 2k and 2k+1 feed slots 0 and 1 of match k in the next round; match 5 goes to
            // match 2, slot 1.
            entries[round + 1][i / 2].players[i % 2] = entry.players[entry.framesWon[0] == frames ? 0 : 1];
        }
        return entries[round][0].framesWon[0] == frames;
    }
}
