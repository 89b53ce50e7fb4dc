/*
 * Drives the running game through the emulator to check tournament play. It verifies that a new
 * tournament takes the match from the saved draw, and that winning or losing frames advances or
 * ends the draw. It also checks that a saved tournament comes back after in-memory state is wiped,
 * and that the draw screen paints and places winners. The tests share static game state, so the
 * menu-driven ones first leave the table and the others set the fields they read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TournamentTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once; every test works on this single running game.
        Emulator.start();
    }

    /** From the main menu: Play, New (confirming over a saved one), a player, the draw, fire */
    static int newTournament(int rightPresses) {
        // Returns to the menu from wherever the previous test stopped.
        Emulator.game.leaveTable(0);
        Emulator.key(8);
        MenusTest.choose(79);
        // State 17 appears only when a tournament is already saved; the assert pins which prompt
        // is shown before confirming.
        if (GameCore.state == 17) {
            assertEquals(122, GameCore.confirmPrompt);
            Emulator.key(-6);
        }
        assertEquals(3, GameCore.state);
        for (int i = 0; i < rightPresses; ++i) {
            Emulator.key(5);
        }
        // Read before firing, so callers can compare it with the player placed in the match.
        int player = OptionsScreen.choice;
        Emulator.key(8);
        assertEquals(4, GameCore.state);
        Emulator.key(8);
        return player;
    }

    /** The player wins the frame: only the black left, and it is potted */
    static void winFrame() {
        // Points the table helpers at the scene's live balls.
        Table.balls = TableScene.balls;
        Table.only(0, 16);
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Game.scores[0] = 30;
        Game.scores[1] = 0;
        Game.currentPlayer = 0;
        // Potting ball 16 with 16 as the first contact settles the frame for player 0, who leads
        // 30 to 0.
        Table.outcome(16, 16);
    }

    @Test
    public void aNewTournamentStartsThePlayersFirstMatch() {
        int player = newTournament(3);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(0, Game.mode);
        assertEquals(player, Game.playerIds[0]);
        LevelEntry match = SaveData2.draw.getEntry(0, 0);
        assertEquals(player, match.players[0]);
        assertEquals(match.players[1], Game.playerIds[1]);
        assertEquals(LevelInfo.framesToWin[0], Game.framesToWin);
        assertTrue(Settings.tournamentInProgress);
    }

    @Test
    public void aWonMatchAdvancesTheDrawAndALossEndsIt() {
        newTournament(0);
        winFrame();
        // A single frame settles this first-round match, and the round moves to 1.
        assertEquals(Game.RESULT, Game.gameState);
        assertEquals(60, Game.resultText);
        assertEquals(1, Game.round);
        assertEquals(Game.playerIds[0], SaveData2.draw.getEntry(1, 0).players[0]);
        // Every other first-round match must already be decided: exactly one side reaches
        // framesToWin, and its winner fills slot i%2 of next-round match i/2 (i=3 goes to match 1,
        // slot 1).
        for (int i = 1; i < LevelInfo.counts[0]; ++i) {
            LevelEntry match = SaveData2.draw.getEntry(0, i);
            int winner = match.framesWon[0] == LevelInfo.framesToWin[0] ? 0 : 1;
            assertEquals(LevelInfo.framesToWin[0], match.framesWon[winner]);
            assertTrue(match.framesWon[1 - winner] < LevelInfo.framesToWin[0]);
            assertEquals(match.players[winner], SaveData2.draw.getEntry(1, i / 2).players[i % 2]);
        }
        // The later round stays empty until round 1 is played.
        assertNull(SaveData2.draw.getEntry(2, 0));
        Emulator.key(8);
        assertEquals(4, GameCore.state);
        assertTrue(GameCore.screen instanceof SlideMenu);
        Emulator.key(-7);
        assertEquals(1, GameCore.state);
        MenusTest.choose(78);
        assertEquals(4, GameCore.state);

        Emulator.key(8);
        assertEquals(2, Game.framesToWin);
        winFrame();
        assertEquals(59, Game.resultText);
        // One frame of two is won, so the match goes on and the next frame starts with the
        // computer.
        assertEquals(1, Game.framesWon[0]);
        Emulator.key(8);
        assertEquals(Game.COMPUTER, Game.gameState);
        assertEquals(1, Game.currentPlayer);
        Table.only(0, 16);
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Game.scores[1] = 40;
        Game.currentPlayer = 1;
        Table.outcome(16, 16);
        // Set again so the computer also takes the second frame, losing the match 1 to 2.
        Game.currentPlayer = 1;
        Table.only(0, 16);
        Game.ballsOn = Game.COLOURS_IN_ORDER | 1 << 16;
        Game.scores[1] = 40;
        Table.outcome(16, 16);
        assertEquals(75, Game.resultText);
        assertFalse(Settings.tournamentInProgress);
        Emulator.key(8);
        assertEquals(0, GameCore.state);
    }

    @Test
    public void continueAfterARestartBringsTheFrameBack() {
        int player = newTournament(1);
        Table.balls = TableScene.balls;
        Table.put(5, -40, 50);
        Table.fireAlongTheCushion(1);
        Emulator.key(-7);
        assertEquals(1, Game.scores[0]);
        // Wipes the score, flag, save data and ball position in memory, so the later checks can
        // only pass if the load restores them.
        Game.scores[0] = 0;
        Settings.tournamentInProgress = false;
        SaveData.reset();
        Table.put(5, 0, 0);
        SaveData2.loadFromStore();
        assertTrue(Settings.tournamentInProgress);

        Emulator.game.leaveTable(0);
        Emulator.key(8);
        MenusTest.choose(78);
        assertEquals(4, GameCore.state);
        Emulator.key(8);
        assertEquals(Game.AIM, Game.gameState);
        assertEquals(1, Game.scores[0]);
        assertEquals(Game.COLOURS, Game.ballsOn);
        assertEquals(2, TableScene.balls[1].flags);
        assertEquals(-40, TableScene.balls[5].anchorPosition.x, 0.01F);
        assertEquals(player, Game.playerIds[0]);
    }

    @Test
    public void theDrawPaintsWhenScrolledDownAndBackBeforeTheScrollEnds() {
        Game.lastShownRound = 0;
        // Round 0 as last shown makes the draw scroll; one input step paints it mid-scroll, and
        // the test passes if nothing throws.
        GameCore.setScreen(4, Game.screenWidth, Game.screenHeight);
        Emulator.key(6);
        GameCore.handleInput(1);
        GameCore.paint(Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
    }

    @Test
    public void theDrawPlacesEveryWinnerInTheNextRound() {
        LevelInfo draw = new LevelInfo();
        LevelEntry first = draw.getEntry(0, 0);
        first.framesWon[0] = 0;
        first.framesWon[1] = 1;
        // The seeded Random makes the other matches repeatable; advance returns false here.
        assertFalse(draw.advance(0, new Random(1)));
        assertEquals(first.players[1], draw.getEntry(1, 0).players[0]);
        // Eight known pairings show advance settles every first-round match, not just the one set
        // by hand.
        assertEquals(8, countKnown(draw, 1));
    }

    private static int countKnown(LevelInfo draw, int round) {
        int known = 0;
        for (int i = 0; i < LevelInfo.counts[round]; ++i) {
            // An entry counts only if it exists and its second player is set (not negative).
            known += draw.getEntry(round, i) != null && draw.getEntry(round, i).players[1] >= 0 ? 1 : 0;
        }
        return known;
    }
}
