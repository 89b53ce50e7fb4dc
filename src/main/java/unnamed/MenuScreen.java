/*
 * Drives every list, text-page, prompt and countdown menu through shared static state in
 * ListNavigator, TextMenu, GameCore and Settings. The constructor sets up one menu id: it shows or
 * hides LevelData items, sets soft-key labels and either loads a text page or opens a list.
 * handleKey turns key codes into a state change written to GameCore.state and also returns a code.
 * update and isTimeUp run the ten-second countdown of menu 15, and paint draws whichever layout
 * the current menu id calls for.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends ListNavigator {
  /**
   * Milliseconds summed from Game.frameDelta; it is static, so a new instance keeps the count
   * until menu 15 setup sets it to 0.
   */
  private static int elapsedTime = 0;
  /**
   * Once update clears this, no code here sets it back, so only the very first timed update skips
   * counting.
   */
  private static boolean firstUpdate = true;
  /**
   * Set by update and cleared by isTimeUp.
   */
  public boolean expired = false;

  /**
   * Selects menu 0 row 1 only; no items, soft keys or TextMenu list are set up.
   */
  public MenuScreen() {
    ListNavigator.currentMenu = 0;
    ListNavigator.currentRow = 1;
  }

  public MenuScreen(int menuId)
  {
    ListNavigator.currentMenu = menuId;

    switch (ListNavigator.currentMenu)
    {
    case 0:
      // Item 6 of row 0 is pack(1, 35, 17), string 35 leading to state 17; it is shown only when
      // an extra link exists.
      if (WSC2008.extraLink != null) LevelData.setHidden(0, 6, false);
      // A nonzero build variant shows item 3; otherwise item 4 is shown unless in demo mode.
      if (WSC2008.buildVariant != 0)
        LevelData.setHidden(0, 3, false);
      else if (!WSC2008.demoMode) LevelData.setHidden(0, 4, false);
      LevelData.setHidden(0, 1, false);
      LevelData.setHidden(0, 2, false);

      Game.playMenuSound();
      GameCore.setSoftKeys(23, 29);
      break;
    case 1:
      // Item 0 of row 1 is pack(1, 78, 4), the entry that handleKey treats as resuming a match; it
      // is visible only while a tournament is in progress.
      if (Settings.tournamentInProgress)
        LevelData.setHidden(1, 0, false);
      else LevelData.setHidden(1, 0, true);
      GameCore.setSoftKeys(23, 21);
      break;
    case 12:
    case 14:
    case 2:
    case 6:
      GameCore.setSoftKeys(23, 21);
      break;
    case 5:
      // Item 2 of row 5 (string 312, next state 23) is shown only for build variant 0 or 245 with
      // the restricted flag set; item 1 (string 118) is always shown.
      if ((WSC2008.buildVariant == 0 || WSC2008.buildVariant == 245) && WSC2008.restrictedMenu) LevelData.setHidden(5, 2, false);
      LevelData.setHidden(5, 1, false);
      GameCore.setSoftKeys(23, 21);
      break;
    case 10:
    case 11:
    case 13:
    case 22:
    case 24:
    case 25:
    case 26:
      // With no left soft-key label (-1), handleKey answers every select key with 27.
      GameCore.setSoftKeys(-1, 21);
      break;
    case 15:
      // The highlighted row starts on the current sound setting, 1 for on and 2 for off.
      if (Settings.soundOn)
        ListNavigator.currentRow = 1;
      else ListNavigator.currentRow = 2;
      elapsedTime = 0;
      GameCore.setSoftKeys(18, 19);
      // Returns early so the list and text-page setup below is skipped; paint draws this countdown
      // on its own.
      return;
    case 17:
      // The third argument counts the whole lines left under the top margin and two header lines,
      // minus one more line; with height 320, margin 20 and line height 20 it is (320 - 60 - 20) /
      // 20 = 12.
      TextMenu.setStringById(GameCore.confirmPrompt, 0, (GameCore.screenHeight - (GameCore.topMargin + TextMenu.lineHeight * 2) - TextMenu.lineHeight) / TextMenu.lineHeight);

      GameCore.setSoftKeys(18, 19);
      break;
    case 19:
      Game.hintShown = false;

      if (Config.trickShotsOpen)
        LevelData.setHidden(19, 1, false);
      else LevelData.setHidden(19, 1, true);
      GameCore.setSoftKeys(23, 21);
      break;
    case 20:
    case 21:
      TextMenu.openMenu(menuId, GameCore.topMargin, TextMenu.lineHeight, 0);

      ListNavigator.currentRow = nextFree(ListNavigator.currentMenu, 0);
      GameCore.setSoftKeys(34, -1);
      break;
    case 23:
      // Coming from state 16 the language menu has no right soft key.
      if (GameCore.prevState != 16)
        GameCore.setSoftKeys(23, 21);
      else GameCore.setSoftKeys(23, -1);
      break;
    default:
      break;
    }

    // Menus in this set are text pages rather than lists; their body id comes from column 3, for
    // example pack(0, 197, 27) in row 22 gives 197.
    if ((ListNavigator.currentMenu == 22) || (ListNavigator.currentMenu == 13) || (ListNavigator.currentMenu == 11) || (ListNavigator.currentMenu == 10) || (ListNavigator.currentMenu == 24) || (ListNavigator.currentMenu == 20) || (ListNavigator.currentMenu == 20) || (ListNavigator.currentMenu == 25))
    {
      int textId = LevelData.getStringId(LevelData.screens[ListNavigator.currentMenu][3]);

      // Id 32 is row 13's body; that page is built from the app name, version and vendor followed
      // by strings 12, 38 and 13.
      if (textId == 32)
      {
        TextMenu.setText(WSC2008.appName, 0, 0);
        TextMenu.appendText(WSC2008.appVersion, 0, 0);
        TextMenu.appendText(WSC2008.appVendor, 0, 0);
        TextMenu.appendText(TextMenu.getString(12), 0, 0);
        TextMenu.appendText(TextMenu.getString(38), 0, 0);
        TextMenu.appendText(TextMenu.getString(13), 0, 0);
      }
      else
      {
        // Menu 24 ignores its table entry and uses 303 for nonzero build variants, otherwise 199.
        if (ListNavigator.currentMenu == 24)
        {
          if (WSC2008.buildVariant != 0)
            textId = 303;
          else {
            textId = 199;
          }
        }
        Game.messages.setText(textId, 0, 0);
      }
      // Text pages reset to row 0 and turn off the selection highlight.
      ListNavigator.currentRow = 0;
      TextMenu.setHighlightSelection(false);
      TextMenu.setScrollMode(0);
    } else if (ListNavigator.currentMenu != 17) {
      TextMenu.openMenu(menuId, GameCore.topMargin, TextMenu.lineHeight, 0);

      ListNavigator.currentRow = nextFree(ListNavigator.currentMenu, 0);

      // Menu 26 lists fourteen entries with ids 287 to 300, all with next state 27, and is shown
      // with scroll mode 1 and no highlight.
      if (ListNavigator.currentMenu == 26) {
        TextMenu.setScrollMode(1);
        TextMenu.setHighlightSelection(false);
      }
    }
  }

  public int handleKey(int key)
  {
    // 8 is GameCanvas FIRE and 53 is KEY_NUM5; both act like the left soft key -6 unless a rule
    // below answers 27 first.
    if ((key == 8) || (key == 53) || (key == -6)) {
      // Under a yes/no prompt (left label 18) only the real soft key -6 confirms, so FIRE or 5
      // cannot accept by accident.
      if ((GameCore.leftSoftKey == 18) && (key != -6)) return 27;

      if (GameCore.leftSoftKey == -1) {
        return 27;
      }
      key = -6;
    }

    int result = -1;

    switch (key)
    {
    case -7:
      // Label 19 is the right-hand answer of a two-choice screen: on menu 17 it returns to
      // prevState, on menu 15 it saves sound as off, and elsewhere it returns 27.
      if (GameCore.rightSoftKey == 19) {
        if (ListNavigator.currentMenu == 17) {
          GameCore.state = GameCore.prevState;
          return 1;
        }
        if (ListNavigator.currentMenu == 15) {
          Settings.soundOn = false;

          // Build variant 0 goes on to state 8 and other variants to state 18, matching the
          // sound-on branch below.
          if (WSC2008.buildVariant == 0)
            GameCore.state = 8;
          else GameCore.state = 18;
          SaveData2.saveToStore();
          return 1;
        }
        return 27;
      }
      // Label 29 belongs to menu 0; it opens prompt 10 with prevState 0 so that declining comes
      // back to menu 0.
      if (GameCore.rightSoftKey == 29) {
        GameCore.confirmPrompt = 10;
        GameCore.prevState = 0;
        GameCore.state = 17;
        return 1;
      }
      // otherwise handled like a selection
    case -6:
      // A right soft key that falls through from above fails the key check, so it skips this
      // branch and selects the highlighted item.
      if ((GameCore.leftSoftKey == 18) && (key != -7))
      {
        if (ListNavigator.currentMenu == 17) {
          // Each prompt id was stored before state 17 opened; 10 only sets lastState and returns
          // -1, so this method does not change state for it.
          switch (GameCore.confirmPrompt) {
          case 10:
            GameCore.lastState = 2;
            return -1;
          case 121:
            SaveData2.allocateBuffer();
            Game.stopMenuSound();
            GameCore.state = 5;
            return 1;
          case 122:
            // Prompt 122 restarts the tournament only when the prompt was reached from state 1.
            if (GameCore.prevState == 1) {
              Settings.tournamentInProgress = false;
              SaveData.reset();
              SaveData2.draw.reset();
              HighScores.setPendingScore(0);
              GameCore.state = 3;
              Game.pendingMode = 0;
            }
            return 1;
          case 218:
            GameCore.lastState = 18;
            GameCore.state = 0;
            return 27;
          case 318:
            // The language staged by menu 23 is applied only on confirmation, and messages are
            // reloaded only if it really changed.
            if (Settings.languageId != GameCore.pendingLanguage) {
              Settings.languageId = GameCore.pendingLanguage;
              Game.messages.reload(6);
            }
            SaveData2.saveToStore();
            GameCore.state = 5;
            return 1;
          default:
            break;
          }
        }
        else if (ListNavigator.currentMenu == 15) {
          Settings.soundOn = true;

          if (WSC2008.buildVariant == 0)
            GameCore.state = 8;
          else GameCore.state = 18;
          SaveData2.saveToStore();
          return 1;
        }
        return 27;
      }
      // result is used as the next state further down, and selected is checked against ids such as
      // 35, 78 and 114 that appear as string ids in LevelData rows.
      result = TextMenu.getSelectedTarget();
      int selected = TextMenu.getSelectedId();

      // A result of 17 opens a prompt, so the code below picks which prompt id it will show.
      if (result == 17) {
        if (ListNavigator.currentMenu == 23) {
          // From state 16 the language is applied at once and the flow goes to state 15; otherwise
          // it waits for prompt 318.
          if (GameCore.prevState != 16)
          {
            GameCore.confirmPrompt = 318;
            GameCore.pendingLanguage = selected;
          }
          else {
            Settings.languageId = selected;
            if (TextMenu.languageId != selected) Game.messages.reload(6);
            SaveData2.saveToStore();
            result = 15;
          }

        }
        else if (ListNavigator.currentMenu == 1) {
          // With no tournament running, a new one starts at once and result becomes 3; a running
          // one first asks for confirmation with prompt 122.
          if (!Settings.tournamentInProgress)
          {
            result = 3;
            Settings.tournamentInProgress = false;
            SaveData.reset();
            SaveData2.draw.reset();
            HighScores.setPendingScore(0);
            GameCore.state = 3;
            Game.pendingMode = 0;
          }
          else GameCore.confirmPrompt = 122;

        }

        // These checks run after the menu-specific ones, so ids 35 and 114 set prompts 218 and 121
        // on any menu.
        if (selected == 35)
          GameCore.confirmPrompt = 218;
        else if (selected == 114)
          GameCore.confirmPrompt = 121;
      }
      // 27 means the item toggles a setting in place: the menu is saved and reopened and the state
      // is left unchanged.
      if (result == 27)
      {
        if ((selected == 30) || (selected == 31))
        {
          Settings.soundOn = (!Settings.soundOn);

          if (Settings.soundOn)
            Game.playMenuSound();
          else Game.stopMenuSound();
        }
        else if ((selected == 118) || (selected == 119)) {
          Settings.animationsOn = (!Settings.animationsOn);
        }GameCore.saveAndReopenMenu();
        return result;
      }
      if (ListNavigator.currentMenu == 1)
      {
        Game.mode = 0;

        // Id 78 resumes the draw entry for Game.round, copying its frame counts and players and
        // setting pendingMode 1.
        if (selected == 78) {
          LevelEntry entry = SaveData2.draw.getEntry(Game.round, 0);

          Game.framesWon[0] = entry.framesWon[0];
          Game.framesWon[1] = entry.framesWon[1];

          // Negative frame counts from the entry are clamped to 0 in Game.framesWon.
          if (Game.framesWon[0] < 0) Game.framesWon[0] = 0;
          if (Game.framesWon[1] < 0) Game.framesWon[1] = 0;

          Game.framesPlayed = (entry.framesWon[0] + entry.framesWon[1]);
          Game.framesToWin = LevelInfo.framesToWin[Game.round];
          Game.matchPlayers[0] = entry.players[0];
          Game.matchPlayers[1] = entry.players[1];
          Game.pendingMode = 1;
        }
      }
      else if (ListNavigator.currentMenu == 2) {
        GameCore.lastStateTag = 3;
        Game.hintShown = false;
        Game.mode = 3;
      } else if (ListNavigator.currentMenu == 14) {
        Game.hintShown = false;
        Game.mode = 4;
      } else if (ListNavigator.currentMenu == 12) {
        GameCore.splashIndex = selected;
      }GameCore.prevState = GameCore.state;
      GameCore.state = result;
      if (GameCore.state == 7) GameCore.lastState = 1;

      ListNavigator.currentRow = 0;
      break;
    case 1:
    case 50:
      // 1 and 50 (GameCanvas UP, KEY_NUM2) move up; 6 and 56 (DOWN, KEY_NUM8) move down; the row
      // index and TextMenu scroll are updated together.
      ListNavigator.currentRow = previousFree(ListNavigator.currentMenu, ListNavigator.currentRow);
      TextMenu.scrollUp();
      break;
    case 6:
    case 56:
      ListNavigator.currentRow = nextFree(ListNavigator.currentMenu, ListNavigator.currentRow);
      TextMenu.scrollDown();
      break;
    default:
      break;
    }

    // Keys that neither select nor navigate return -1.
    return result;
  }

  // Counts frame time on the countdown screen and expires after ten seconds.
  public void update()
  {
    // Only menu 15, and only while Game.timerRunning, advances the countdown.
    if (ListNavigator.currentMenu != 15) return;
    if (!Game.timerRunning) return;

    if (firstUpdate) {
      firstUpdate = false;
      // The first timed update just starts the count at 0 and adds no frame time.
      elapsedTime = 0; return;
    }

    elapsedTime += Game.frameDelta;
    // Integer division reaches 0 only once more than 10000 ms have passed: 10000 / 10000 = 1,
    // 10000 / 10001 = 0; after that every update sets expired again.
    int remaining = 10000 / elapsedTime;
    if (remaining <= 0) this.expired = true; 
  }

  public final boolean isTimeUp()
  {
    // Reading the flag clears it, so each true result uses up one expiry signal.
    if (this.expired) {
      this.expired = false;
      return true;
    }
    return false;
  }

  public int paint(Graphics g, int width, int height)
  {
    if (ListNavigator.currentMenu == 15)
    {
      g.setColor(0);
      g.fillRect(0, 0, width, height);

      // Whole seconds left, rounded up by the integer division; elapsed 8500 gives 10 - 8 = 2, and
      // it is wrapped in an array for drawFormatted.
      int[] secondsLeft = { 10 - elapsedTime / 1000 };
      int textId;

      if (Settings.soundOn)
        textId = 6;
      else {
        textId = 5;
      }
      // When exactly one second is left, string 4 or 3 is shown instead of 6 or 5.
      if (secondsLeft[0] == 1) textId -= 2;
      TextMenu.drawFormatted(g, textId, width >> 1, GameCore.topMargin, 1, secondsLeft);

      return 1;
    }
    if (ListNavigator.currentMenu == 17)
    {
      TextMenu.paintCentered(g, GameCore.headerHeight);
      return 1;
    }

    if ((ListNavigator.currentMenu == 22) || (ListNavigator.currentMenu == 13) || (ListNavigator.currentMenu == 11) || (ListNavigator.currentMenu == 10) || (ListNavigator.currentMenu == 24) || (ListNavigator.currentMenu == 20) || (ListNavigator.currentMenu == 20) || (ListNavigator.currentMenu == 17) || (ListNavigator.currentMenu == 25))
    {
      // Text pages draw their title from column 2, the flag-2 word, then the body two lines lower.
      int textId = LevelData.getStringId(LevelData.screens[ListNavigator.currentMenu][2]);

      TextMenu.drawStringId(g, textId, width >> 1, GameCore.topMargin, 1);

      TextMenu.paintCentered(g, GameCore.topMargin + TextMenu.lineHeight * 2);
    }
    else if (ListNavigator.currentMenu == 26) {
      TextMenu.paintItems(g, true);
    } else {
      TextMenu.paintItems(g, false);
    }
    // Every path returns 1.
    return 1;
  }
}
