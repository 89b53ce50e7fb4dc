/*
 * Runs LevelLayout.checkLinks over hand-made shot event lists for a few levels; the in-order or
 * allowed lists give 2 and the others 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinksTest {
    private static final LevelLayout LAYOUT = new LevelLayout();

    /**
     * Sets level up on seventeen fresh pucks and passes the events as triples, so the count is
     * length / 3, and a list of 12 ints is 4 events.
     */
    private static int judge(int level, int... events) {
        Puck[] actors = new Puck[17];
        for (int i = 0; i < 17; ++i) {
            actors[i] = new Puck();
        }
        LAYOUT.setupLevel(actors, level, 1);
        return LAYOUT.checkLinks(events.length / 3, events);
    }

    @Test
    public void contactsAndPotsInOrder() {
        assertEquals(2, judge(0, 1, 0, 1, 3, 1, 4, 1, 0, 2, 3, 2, 5));
        assertEquals(0, judge(0, 1, 0, 2, 3, 2, 5, 1, 0, 1, 3, 1, 4));
        assertEquals(0, judge(0, 1, 0, 1, 3, 1, 4));
    }

    @Test
    public void forbiddenCushionsAndBalls() {
        assertEquals(2, judge(4, 1, 0, 1, 3, 1, 0));
        assertEquals(0, judge(4, 2, 0, 1, 1, 0, 1, 3, 1, 0));
        assertEquals(0, judge(4, 1, 0, 1, 1, 0, 3, 3, 1, 0));
    }

    @Test
    public void whereTheCueBallStops() {
        assertEquals(2, judge(3, 4, 0, 4));
        assertEquals(0, judge(3, 1, 0, 3, 4, 0, 4));
        assertEquals(0, judge(3, 4, 0, 2));
    }
}
