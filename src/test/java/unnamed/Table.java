package unnamed;

import static org.junit.Assert.assertEquals;

import com.iplay.wsc2008.WSC2008;

/** The table without a screen: the balls racked, and positions and shot outcomes set by hand. */
final class Table {
    static Puck[] balls;

    static void rack() {
        // The table is built only once; later calls just rack again.
        if (Game.track == null) {
            WSC2008.saveEnabled = false;
            MathTables.loadTables(MathTables.class);
            TableScene.initHistory();
            Game.buildTable();
        }
        // Rack, turn, state and spin are reset every time, since the tests change them freely.
        Game.rackBalls();
        Game.currentPlayer = 0;
        Game.gameState = Game.AIM;
        Game.spinX = Game.spinY = 0;
        balls = TableScene.balls;
    }

    /** Only the given balls on the table */
    static void only(int... on) {
        for (int i = 0; i < 17; ++i) {
            // A ball off the table has flags 2 and z OFF_TABLE. A ball on it has flags 0 and rests
            // at z -RADIUS, as put() places it.
            balls[i].flags = 2;
            balls[i].anchorPosition.z = Game.OFF_TABLE;
        }
        for (int i = 0; i < on.length; ++i) {
            balls[on[i]].flags = 0;
            balls[on[i]].anchorPosition.z = -Game.RADIUS;
        }
    }

    static void put(int ball, float x, float y) {
        balls[ball].flags = 0;
        balls[ball].setPositionCoords(x, y, -Game.RADIUS);
    }

    /** What the simulation leaves after a shot that first hit firstHit and potted the given balls */
    static void outcome(int firstHit, int... potted) {
        for (int i = 0; i < 17; ++i) {
            // Copies the layout into the shot states and then marks the potted balls, so endOfShot
            // judges the result without a simulation.
            Game.ballStates[i].position.set(balls[i].anchorPosition);
            Game.ballStates[i].flags = balls[i].flags;
        }
        for (int i = 0; i < potted.length; ++i) {
            Game.ballStates[potted[i]].flags = 2;
            Game.ballStates[potted[i]].position.z = Game.OFF_TABLE;
        }
        Game.firstHit = firstHit;
        Game.endOfShot();
    }

    /** Fire from the keys at a ball along the right-hand cushion, in line with the top right pocket: the replay runs */
    static void fireAlongTheCushion(int ball) {
        put(0, Game.EDGE_X, 100);
        put(ball, Game.EDGE_X, 160);
        Game.cameraAngle = 0;
        Game.shotPower = 4;
        Emulator.key(8);
        // Key 8 fires, and the shot must go straight into its replay.
        assertEquals(Game.REPLAY, Game.gameState);
    }

    /** The player strikes at angle with power and the shot is simulated to its end */
    static void shoot(int angle, int power) {
        // strike() runs the whole shot before it returns, so callers can read the result right
        // away.
        Game.currentPlayer = 0;
        Game.cameraAngle = angle;
        Game.shotPower = power;
        Game.strike();
    }
}
