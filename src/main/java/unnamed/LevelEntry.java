package unnamed;

/**
 * One match of the draw: the two players and the frames each has won (-1 before it is played).
 */
public final class LevelEntry {
    /**
     * Index k holds the frames won by players[k]; -1 until the match is decided.
     */
    public int[] framesWon = {-1, -1};
    public int[] players = {-1, -1};
}
