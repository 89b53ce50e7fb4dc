/*
 * Plays challenge set-ups through the emulator. open goes from the table to the main menu, into
 * the challenges list, picks a row and a set-up number and starts it, and fire aims, strikes and
 * runs the shot. The tests check that a failed shot restores the set-up for another try, that a
 * successful one marks it completed, and that completing set-up 7 while 8 to 13 are done opens the
 * trick shots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SetUpTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /** Main menu, Challenges, the row with item id, set-up number level, fire */
    static void open(int id, int level) {
        // Leaves the table first, so each call starts from the main menu.
        Emulator.game.leaveTable(0);
        MenusTest.choose(113);
        assertEquals(19, GameCore.state);
        MenusTest.choose(id);
        // Reset so that the presses of key 5 count set-ups from 0.
        OptionsScreen.choice = 0;
        for (int i = 0; i < level; ++i) {
            Emulator.key(5);
        }
        Emulator.key(8);
        // After the first press hintShown is still false, and the second press brings play to AIM.
        assertFalse(Game.hintShown);
        Emulator.key(8);
        assertEquals(Game.AIM, Game.gameState);
    }

    @Test
    public void aBuiltSetUpPlayedRightIsDoneAndAWrongOneIsTriedAgain() {
        Config.trickShotsOpen = true;
        open(104, 4);
        assertEquals(4, Game.mode);
        // Seven balls are on the table, counted as those without flag bit 2.
        assertEquals(7, countOn());
        // Angle 0 at power 16 fails, giving result 68, and two presses restore the same seven
        // balls.
        fire(0, 16);
        assertEquals(Game.RESULT, Game.gameState);
        assertEquals(68, Game.resultText);
        Emulator.game.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
        Emulator.key(8);
        Emulator.key(8);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(7, countOn());
        // The Black Wall: round the wall off the right-hand cushion, with screw
        Game.spinX = -1;
        Game.spinY = -3;
        // Angle 1568 at power 8 with this spin succeeds, giving result 73, and marks set-up 4
        // done.
        fire(1568, 8);
        assertEquals(73, Game.resultText);
        assertTrue(Config.completed[4]);
        Emulator.key(8);
        assertEquals(14, GameCore.state);
    }

    @Test
    public void aClearedPositionIsDoneAndTheSeventhOpensTheTrickShots() {
        // Only set-ups 8 to 13 are done, so clearing set-up 7 is what opens the trick shots.
        Config.reset();
        for (int i = 8; i < 14; ++i) {
            Config.completed[i] = true;
        }
        open(267, 0);
        assertEquals(3, Game.mode);
        Table.balls = TableScene.balls;
        // Potting the black for player 1 on 40 gives result 69; after two presses play resumes
        // with player 0 on 24 and only the black on.
        Game.scores[1] = 40;
        Game.currentPlayer = 1;
        Table.outcome(16, 16);
        assertEquals(69, Game.resultText);
        Emulator.keys(8, 8);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(24, Game.scores[0]);
        assertEquals(Game.COLOURS_IN_ORDER | 1 << 16, Game.ballsOn);
        // The same cushion line-up as Table.fireAlongTheCushion, at power 4, pots the black.
        Table.put(0, Game.EDGE_X, 100);
        Table.put(16, Game.EDGE_X, 160);
        fire(0, 4);
        assertEquals(72, Game.resultText);
        assertTrue(Config.completed[7]);
        assertTrue(Config.trickShotsOpen);
        Emulator.key(8);
        assertEquals(2, GameCore.state);
        Emulator.key(-7);
        assertEquals(19, GameCore.state);
        assertFalse(LevelData.hasFlag(1, 19, 2));
    }

    /** Aims at angle with power, strikes with fire and runs the shot to its end */
    private static void fire(int angle, int power) {
        // Sets angle and power directly instead of steering with keys, then runs 120 frames for
        // the shot to finish.
        Game.cameraAngle = angle;
        Game.shotPower = power;
        Emulator.key(8);
        Emulator.frames(120, 40);
    }

    private static int countOn() {
        int on = 0;
        for (int i = 0; i < 17; ++i) {
            on += (TableScene.balls[i].flags & 2) == 0 ? 1 : 0;
        }
        return on;
    }
}
