/*
 * Runs real shots through Game.strike on a table that holds only the balls each test puts down. It
 * checks the result in Game.ballStates and in the per-frame TableScene.ballHistory. The cases
 * cover a cushion rebound, a straight hit, friction, pockets, a ball drawn against another and the
 * planner's choice of shot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PhysicsTest {
    @Before
    public void rack() {
        Table.rack();
        // only() with no arguments takes every ball off, so each test places just the balls it
        // needs.
        Table.only();
    }

    @Test
    public void aBallReboundsFromTheCushion() {
        Table.put(0, 0, 0);
        Table.shoot(0, 6);
        // The highest y reached over the recorded frames must come within 8 of the edge, while the
        // ball ends at least 20 back from that peak.
        float top = -Game.EDGE_Y;
        for (int f = 0; f < TableScene.frameCount; ++f) {
            top = Math.max(top, TableScene.ballHistory[0][f].y);
        }
        assertTrue(top > Game.EDGE_Y - 8);
        assertTrue(Game.ballStates[0].position.y < top - 20);
        assertEquals(0, Game.ballStates[0].flags);
    }

    @Test
    public void aStraightHitPassesTheCueBallsSpeedToTheObjectBall() {
        Table.put(0, 0, -100);
        Table.put(1, 0, 0);
        Table.shoot(0, 6);
        assertEquals(1, Game.firstHit);
        // the cue ball stops where it met the object ball, not where its last frame began
        assertEquals(-2 * Game.RADIUS, Game.ballStates[0].position.y, 0.01F);
        assertTrue(Game.ballStates[1].position.y > 100);
        assertEquals(0, Game.ballStates[1].position.x, 0.01F);
    }

    @Test
    public void frictionStopsABall() {
        Table.put(0, 0, -200);
        Table.shoot(0, 2);
        // At power 2 the ball must stop within 100 frames, short of y = 0, with velocity exactly
        // 0.
        assertTrue(TableScene.frameCount < 100);
        assertTrue(Game.ballStates[0].position.y < 0);
        assertEquals(0, Game.ballStates[0].velocity.y, 0.0F);
    }

    @Test
    public void aBallAtAPocketMouthFallsIn() {
        Table.put(0, Game.EDGE_X, 150);
        Table.shoot(0, 4);
        assertEquals(2, Game.ballStates[0].flags);
        assertEquals(Game.OFF_TABLE, Game.ballStates[0].position.z, 0.0F);
        assertEquals(5, TableScene.ballPocket[0]);

        // in at the end of a corner pocket's mouth, fast: it stays in the pocket until it drops
        Table.put(0, -80, 150);
        // From x = -80 at angle -176 and power 16 the ball enters pocket 2 fast. The last sample
        // above OFF_TABLE must lie within 13.5 of the pocket's centre.
        Table.shoot(-176, 16);
        assertEquals(2, TableScene.ballPocket[0]);
        int last = 0;
        while (TableScene.ballHistory[0][last + 1].z < Game.OFF_TABLE) {
            ++last;
        }
        TableScene.Sample p = TableScene.ballHistory[0][last];
        assertTrue(Math.hypot(p.x - Game.pocketPositions[2].x, p.y - Game.pocketPositions[2].y) < 13.5);
    }

    @Test
    public void aBallDrawnIntoAPocketAgainstAnotherStops() {
        Table.put(0, -102.22F, -Game.RADIUS);
        Table.put(5, -Game.EDGE_X, Game.RADIUS);
        // Side and screw draw the cue ball towards ball 5 at the far edge. It must end potted with
        // x velocity exactly 0.
        Game.spinX = 2;
        Game.spinY = 1;
        Table.shoot(-1248, 1);
        assertEquals(2, Game.ballStates[0].flags);
        assertEquals(0, Game.ballStates[0].velocity.x, 0.0F);
    }

    @Test
    public void theComputerAimsAtAPottableBallOn() {
        Table.put(0, 30, 100);
        Table.put(1, 70, 170);
        Table.put(16, -60, 100);
        TableScene.resetReplay();
        // The start point from copyResult must be the cue ball's own place. The aim must lie
        // within about 18 degrees of the red, since the cosine must exceed 0.95.
        Game.planner.searchShot(0, Game.REDS, 5);
        Vec3 at = new Vec3();
        Vec3 aim = new Vec3();
        Game.planner.copyResult(at, aim);
        assertFalse(ShotPlanner.fallback);
        assertEquals(30, at.x, 0.0F);
        assertEquals(100, at.y, 0.0F);
        Vec3 toRed = new Vec3(40, 70, 0);
        toRed.normalize();
        assertTrue(aim.dot(toRed) > 0.95F);
        // With player 1 to play, the strike must hit ball 1 first and pot it.
        Game.currentPlayer = 1;
        Game.strike();
        assertEquals(1, Game.firstHit);
        assertEquals(2, Game.ballStates[1].flags);
    }
}
