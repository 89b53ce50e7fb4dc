/*
 * Walks the start-up flow in the emulator: splash, language list, a timed sound prompt and further
 * timed screens, then the main menu, whose items are checked in order before quitting through the
 * confirm prompt. The second test calls TextMenu's wrapping, line counting and formatting
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuFlowTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Test
    public void splashLanguageSoundLogosMainMenuAndQuit() {
        assertEquals(16, GameCore.state);
        assertTrue(GameCore.screen instanceof SplashScreen);
        Emulator.frames(2, 2100);
        assertEquals(23, GameCore.state);
        assertEquals(313, TextMenu.getSelectedId());
        Emulator.key(6);
        assertEquals(314, TextMenu.getSelectedId());
        Emulator.key(1);
        Emulator.key(8);
        assertEquals(15, GameCore.state);
        assertEquals(313, Settings.languageId);
        // No key is pressed through these frames, and sound ends up off.
        Emulator.frames(13, 1000);
        assertEquals(8, GameCore.state);
        assertEquals(false, Settings.soundOn);
        Emulator.frames(4, 2100);
        assertEquals(0, GameCore.state);
        assertTrue(GameCore.screen instanceof MenuScreen);
        // The selection wraps: seven presses of down visit six items and come back to id 39.
        int[] items = {39, 113, 206, 36, 33, 28, 39};
        for (int i = 0; i < items.length; ++i) {
            assertEquals(items[i], TextMenu.getSelectedId());
            Emulator.key(6);
        }
        Emulator.key(-7);
        assertEquals(17, GameCore.state);
        assertEquals(10, GameCore.confirmPrompt);
        assertTrue(new String(TextMenu.lines[0]).startsWith("Are you sure"));
        Emulator.key(-7);
        assertEquals(0, GameCore.state);
        // -7 opens the quit confirm again and -6 accepts it, after which lastState is 2.
        Emulator.keys(-7, -6);
        assertEquals(2, GameCore.lastState);
    }

    @Test
    public void textWrapsWithinTheWidthAndFormatsItsArguments() {
        // The long line must wrap within 60 into more than three lines, and the newline starts the
        // last line with the word after it.
        int lines = TextMenu.setText("one two three four five six seven eight nine ten eleven twelve\nthirteen", 60, 0);
        assertTrue(lines > 3);
        assertEquals("thirteen", new String(TextMenu.lines[lines - 1]));
        for (int i = 0; i < lines; ++i) {
            assertTrue(TextMenu.lineWidths[i] <= 60);
        }
        assertEquals(1, TextMenu.countLinesIn("short", 0));
        assertEquals(2, TextMenu.countLinesIn("line\nbreak", 0));
        assertEquals("Enable sound? Sound on in 7 seconds", TextMenu.formatString(6, new int[]{7}));
        assertEquals(TextMenu.getString(130) + " wins the frame", TextMenu.formatString(59, new int[]{130}));
    }
}
