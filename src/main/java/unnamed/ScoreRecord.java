package unnamed;

public final class ScoreRecord {
    public int index;
    public int count;
    public int score;
}
