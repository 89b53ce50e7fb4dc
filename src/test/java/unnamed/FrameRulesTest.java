/*
 * Checks the scoring rules applied at the end of a shot by calling Game.endOfShot through
 * Table.outcome with a chosen first-hit ball and potted set, without simulating. Table.rack before
 * each case resets the player, the state and the spin. Steps within one test build on the ball-on
 * mask and the scores that the previous outcome left. Ball 0 is the cue ball, and flags 2 marks a
 * ball that is off the table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class FrameRulesTest {
    @Before
    public void rack() {
        Table.rack();
    }

    @Test
    public void foulsGiveAtLeastFourOrTheValueConcernedToTheOpponent() {
        // A first hit of -1 means no ball was struck, a foul worth the minimum 4 to player 1, who
        // then takes the turn.
        Table.outcome(-1);
        assertEquals(4, Game.scores[1]);
        assertEquals(1, Game.currentPlayer);

        Table.rack();
        // Hitting ball 15 first while reds are on costs that ball's value, 6, which is above the
        // minimum.
        Table.outcome(15);
        assertEquals(6, Game.scores[1]);

        Table.rack();
        // Potting ball 16 after a red costs 7, and the ball goes back on at y 189.25 rather than
        // staying off the table.
        Table.outcome(1, 16);
        assertEquals(7, Game.scores[1]);
        assertEquals(0, Table.balls[16].flags);
        assertEquals(189.25F, Table.balls[16].anchorPosition.y, 0.01F);

        Table.rack();
        // An in-off costs 4, and the incoming player gets the cue ball in hand with the reds still
        // on.
        Table.outcome(1, 0);
        assertEquals(4, Game.scores[1]);
        assertEquals(0, Game.scores[0]);
        assertTrue(Game.cueInHand);
        assertEquals(Game.REDS_ON | Game.REDS, Game.ballsOn);

        // the computer's in-off: the player's cue ball goes where a red is in line
        Table.rack();
        Game.currentPlayer = 1;
        Table.outcome(1, 0);
        assertEquals(0, Table.balls[0].flags);
        // After the placement, a strike must make a red the first ball hit, with firstHit read as
        // a bit index into REDS.
        Game.strike();
        assertTrue((Game.REDS & 1 << Game.firstHit) != 0);

        // no point of the D hits the red first: the cue ball stays behind the brown
        Table.rack();
        // The black touches the red on the same line x = 0, one diameter lower, so the cue ball is
        // put at the point stored in planner.aimPoints[4] and [5].
        Table.only(0, 1, 16);
        Table.put(1, 0, 150);
        Table.put(16, 0, 150 - 2 * Game.RADIUS);
        Game.currentPlayer = 1;
        Table.outcome(1, 0);
        assertEquals(Game.planner.aimPoints[4], Table.balls[0].anchorPosition.x, 0.0F);
        assertEquals(Game.planner.aimPoints[5], Table.balls[0].anchorPosition.y, 0.0F);

        Table.rack();
        // With colours on, hitting 14 first is legal, but also potting 16 makes the foul 7, the
        // value of the highest ball concerned.
        Game.ballsOn = Game.COLOURS;
        Table.outcome(14, 14, 16);
        assertEquals(7, Game.scores[1]);

        Table.rack();
        Table.only(0, 16);
        // When only the black is on, potting the cue ball after hitting it still costs 7.
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Table.outcome(16, 0);
        assertEquals(7, Game.scores[1]);
    }

    @Test
    public void theBallOnFollowsRedsColoursAndTheLastRed() {
        Table.outcome(1, 1);
        assertEquals(1, Game.scores[0]);
        assertEquals(0, Game.currentPlayer);
        assertEquals(Game.COLOURS, Game.ballsOn);

        Table.outcome(16, 16);
        assertEquals(8, Game.scores[0]);
        assertEquals(0, Table.balls[16].flags);
        assertEquals(Game.REDS_ON | Game.REDS & ~(1 << 1), Game.ballsOn);

        Table.only(0, 10, 11, 12, 13, 14, 15, 16);
        Table.outcome(10, 10);
        assertEquals(Game.COLOURS, Game.ballsOn);
        Table.outcome(14, 14);
        assertEquals(0, Table.balls[14].flags);
        assertEquals(Game.COLOURS_IN_ORDER | 1 << 11, Game.ballsOn);
        Table.outcome(11, 11);
        assertEquals(2, Table.balls[11].flags);
        assertEquals(Game.COLOURS_IN_ORDER | 1 << 12, Game.ballsOn);

        Table.outcome(-1);
        assertEquals(1, Game.currentPlayer);
        assertEquals(Game.COLOURS_IN_ORDER | 1 << 12, Game.ballsOn);
    }

    @Test
    public void theFrameEndsWithTheLastBlackUnlessTheScoresAreLevel() {
        Table.only(0, 16);
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Game.scores[0] = 10;
        Game.scores[1] = 3;
        Table.outcome(16, 16);
        assertEquals(Game.RESULT, Game.gameState);
        assertEquals(0, Game.winner);
        assertEquals(17, Game.scores[0]);

        Table.rack();
        Table.only(0, 16);
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Game.scores[1] = 7;
        Table.outcome(16, 16);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(0, Table.balls[16].flags);
    }
}
