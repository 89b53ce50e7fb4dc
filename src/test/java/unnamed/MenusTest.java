/*
 * Drives the menus through the emulator, which is started once for the class, and reopens the main
 * menu before each test. It covers options, help, credits, records, confirm prompts and the saved
 * record. Most steps go through choose, which moves down until the wanted string id is selected
 * and then selects it. Some tests change shared static state such as completed set-ups or hidden
 * items and set it back before they end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void mainMenu() {
        GameCore.setScreen(0, Game.screenWidth, Game.screenHeight);
    }

    /** Moves down the current menu to the item with string id and selects it */
    static void choose(int id) {
        // Stops as soon as the id is selected, so an item that is already selected is not passed.
        // The limit of 16 ends the loop when the menu lacks the item, and the assert then fails.
        for (int i = 0; i < 16 && TextMenu.getSelectedId() != id; ++i) {
            Emulator.key(6);
        }
        assertEquals(id, TextMenu.getSelectedId());
        Emulator.key(8);
    }

    @Test
    public void optionsToggleSoundAndAnimationsChangeTheLanguageAndReset() {
        choose(33);
        assertEquals(5, GameCore.state);
        boolean sound = Settings.soundOn;
        // The sound item shows 30 or 31 depending on the setting, and toggling swaps the label.
        choose(sound ? 30 : 31);
        assertEquals(!sound, Settings.soundOn);
        assertEquals(sound ? 31 : 30, TextMenu.getSelectedId());
        choose(119);
        assertTrue(Settings.animationsOn);
        // The new language takes effect only after -6 on confirm 318; Settings and TextMenu then
        // both hold 316, and strings come back in that language.
        choose(312);
        assertEquals(23, GameCore.state);
        choose(316);
        assertEquals(17, GameCore.state);
        assertEquals(318, GameCore.confirmPrompt);
        Emulator.key(-6);
        assertEquals(5, GameCore.state);
        assertEquals(316, Settings.languageId);
        assertEquals(316, TextMenu.languageId);
        assertEquals("Deutsch", TextMenu.getString(316));
        assertEquals("Optionen", TextMenu.getString(33));
        // Reloading shows that the language, animation and sound choices were stored when they
        // were made.
        SaveData2.loadFromStore();
        assertEquals(316, Settings.languageId);
        assertTrue(Settings.animationsOn);
        assertEquals(!sound, Settings.soundOn);
        // Item 114 asks confirm 121: -7 keeps everything, while -6 sets language 0 and turns
        // animations and sound off in the stored record too.
        choose(114);
        assertEquals(121, GameCore.confirmPrompt);
        Emulator.key(-7);
        assertEquals(5, GameCore.state);
        assertEquals(316, Settings.languageId);
        choose(114);
        Emulator.key(-6);
        assertEquals(5, GameCore.state);
        SaveData2.loadFromStore();
        assertEquals(0, Settings.languageId);
        assertFalse(Settings.animationsOn);
        assertFalse(Settings.soundOn);
    }

    @Test
    public void helpPagesScrollAndAboutShowsTheJad() {
        choose(28);
        // For each help page, a page longer than visibleLines scrolls a whole page on down and
        // back to 0 on up, and -7 returns to the help menu in state 6.
        int[] pages = {128, 91, 40, 200, 32};
        int[] rows = {24, 22, 11, 25, 13};
        for (int i = 0; i < pages.length; ++i) {
            choose(pages[i]);
            assertEquals(rows[i], GameCore.state);
            assertTrue(TextMenu.lineCount > 0);
            if (TextMenu.lineCount > TextMenu.visibleLines) {
                Emulator.key(6);
                assertEquals(TextMenu.visibleLines, TextMenu.scrollOffset);
                Emulator.key(1);
                assertEquals(0, TextMenu.scrollOffset);
            }
            Emulator.key(-7);
            assertEquals(6, GameCore.state);
        }
        choose(32);
        assertEquals("WSC2008", new String(TextMenu.lines[0]));
        assertEquals("1.0.0", new String(TextMenu.lines[1]));
        assertEquals("I-play", new String(TextMenu.lines[2]));
    }

    @Test
    public void aMenuTallerThanTheScreenStaysScrolledWhenTheSelectionGoesBackDown() {
        // With three visible lines, three moves down scroll by one, and going up and down again
        // keeps offset 1, so items 1 to 3 stay shown.
        TextMenu.setVisibleLines(3);
        Emulator.keys(6, 6, 6);
        assertEquals(1, TextMenu.scrollOffset);
        Emulator.keys(1, 6);
        assertEquals(1, TextMenu.scrollOffset);
        assertEquals(3, TextMenu.lastVisible);
    }

    @Test(timeout = 5000)
    public void numbersGoIntoStringArgsAndCharsWithoutGlyphsMeasureNothing() {
        // The timeout fails the test if measuring hangs. Equal widths mean the apostrophe and the
        // degree sign each measure zero.
        assertEquals(TextMenu.formatString(63, new int[]{3}), TextMenu.formatStringArgs(63, new String[]{"3"}));
        assertEquals(TextMenu.measureString("Its 10"), TextMenu.measureString("It\u2019s 10\u00b0"));
    }

    @Test
    public void creditsShowAndGoBack() {
        choose(36);
        assertEquals(18, GameCore.state);
        assertTrue(GameCore.screen instanceof CreditsScreen);
        assertEquals(TextMenu.getString(37).substring(0, 5), new String(TextMenu.lines[0]).substring(0, 5));
        Emulator.key(-7);
        assertEquals(0, GameCore.state);
        assertTrue(GameCore.screen instanceof MenuScreen);
    }

    @Test
    public void recordsListTicksTheDoneSetUpsAndScrolls() {
        // Only set-up 2 is marked done, and the loop checks that no other of the 14 flags is set.
        Config.completed[2] = true;
        choose(206);
        assertEquals(26, GameCore.state);
        assertEquals(14, LevelData.getItemCount(26) - 1);
        for (int i = 0; i < 14; ++i) {
            assertEquals(i == 2, Config.completed[i]);
        }
        // Moves down until row 13 is visible, which needs a scroll; one more down wraps to the top
        // and resets the offset to 0.
        for (int i = 0; i < 14 && TextMenu.lastVisible < 13; ++i) {
            Emulator.key(6);
        }
        assertEquals(13, TextMenu.lastVisible);
        assertTrue(TextMenu.scrollOffset > 0);
        Emulator.key(6);
        assertEquals(0, TextMenu.scrollOffset);
        Emulator.key(-7);
        assertEquals(0, GameCore.state);
        // Clears the flag so that later tests find no set-up done.
        Config.completed[2] = false;
    }

    @Test
    public void confirmsGoBackOnNoAndListsSkipHiddenItems() {
        // Key 8 leaves the quit confirm open, and only -7 returns to the main menu.
        Emulator.key(-7);
        assertEquals(17, GameCore.state);
        Emulator.key(8);
        assertEquals(17, GameCore.state);
        Emulator.key(-7);
        assertEquals(0, GameCore.state);
        ListNavigator list = new MenuScreen();
        // Item 2 of list 5 may already be hidden, so either nextFree from 1 gives 2, or nextFree
        // from 2 must give 4.
        assertEquals(4, list.nextFree(5, 1) == 2 ? 4 : list.nextFree(5, 2));
        LevelData.setHidden(5, 1, true);
        LevelData.setHidden(5, 2, true);
        // With items 1 and 2 hidden, nextFree from 1 must jump to 4.
        assertEquals(4, list.nextFree(5, 1));
        assertEquals(1, list.previousFree(5, 4));
        LevelData.setHidden(5, 1, false);
    }

    @Test
    public void theRecordReadsBackAsWrittenAndAnEmptyOneAsDefaults() throws Exception {
        // Each field gets a value unlike its default and is saved, reset in memory and loaded, so
        // each assert shows it went through the record.
        Settings.cameraMode = 7;
        Settings.tournamentInProgress = true;
        Config.completed[5] = true;
        Config.trickShotsOpen = true;
        SaveData.ballX[3] = 1234;
        HighScores.scores[0] = 4321;
        SaveData2.draw.getEntry(0, 0).framesWon[1] = 1;
        SaveData2.saveToStore();
        Settings.cameraMode = 2;
        Settings.tournamentInProgress = false;
        Config.reset();
        SaveData.reset();
        HighScores.resetScores();
        SaveData2.draw.reset();
        SaveData2.loadFromStore();
        assertEquals(7, Settings.cameraMode);
        assertTrue(Settings.tournamentInProgress);
        assertTrue(Config.completed[5]);
        assertTrue(Config.trickShotsOpen);
        assertEquals(1234, SaveData.ballX[3]);
        assertEquals(4321, HighScores.scores[0]);
        assertEquals(1, SaveData2.draw.getEntry(0, 0).framesWon[1]);

        // Emptying record 1 makes the next load fall back to defaults: camera 2, top score 1000
        // and -1 frames won.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("WSC2008.rms", false);
        store.setRecord(1, new byte[0], 0, 0);
        store.closeRecordStore();
        SaveData2.loadFromStore();
        assertEquals(2, Settings.cameraMode);
        assertFalse(Settings.tournamentInProgress);
        assertFalse(Config.completed[5]);
        assertEquals(1000, HighScores.scores[0]);
        assertEquals(-1, SaveData2.draw.getEntry(0, 0).framesWon[1]);
    }
}
