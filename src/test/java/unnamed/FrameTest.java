/*
 * Plays through the emulator from the menus into a frame, fires one shot from the keys and lets
 * the replay run until the rules have scored the potted red.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameTest {
    @Test
    public void theMenusStartAFrameAndFirePotsARed() throws Exception {
        Emulator.start();
        Emulator.frames(2, 2100);
        Emulator.keys(8, -6);
        Emulator.frames(4, 2100);
        assertEquals(0, GameCore.state);
        Emulator.keys(8, 8, 5, 8);
        assertEquals(4, GameCore.state);
        assertEquals(1, Game.playerIds[0]);
        Emulator.key(8);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(0, Game.currentPlayer);

        // Table's helpers act on Table.balls, so it is pointed at the scene's live balls before
        // they are moved.
        Table.balls = TableScene.balls;
        Table.only(0, 1);
        Table.fireAlongTheCushion(1);
        Emulator.frames(100, 40);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(1, Game.scores[0]);
        assertEquals(0, Game.currentPlayer);
        assertEquals(2, TableScene.balls[1].flags);
        assertEquals(Game.COLOURS, Game.ballsOn);

        Emulator.key(-7);
        assertEquals(0, GameCore.state);
        assertTrue(GameCore.screen instanceof MenuScreen);
    }
}
