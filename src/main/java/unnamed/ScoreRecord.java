/*
 * Plain holder of a position and a size.
 */
package unnamed;

public final class ScoreRecord {
    public int x;
    public int y;
    public int size;
}
