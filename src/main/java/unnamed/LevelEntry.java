package unnamed;

/**
 * One match of the draw: the two players and the frames each has won (-1 before it is played).
 */
public final class LevelEntry {
    public int[] position = {-1, -1};
    public int[] offset = {-1, -1};
}
