/*
 * Shows one of count choices and steps it backward or forward with wrap-around, keeping the index
 * in the static choice so the pick carries over between screens. In menu 3 a confirm key stores
 * the choice as the player and resets the draw held by SaveData2 before the key goes on to the
 * base menu. Painting takes the name and description string ids from the current menu and draws
 * them centred, with markers on both sides and, outside menu 3, a lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu row with one of count choices picked by left and right: a player of 32 (row 3)
 * or one of the 7 set-ups (row 2 the positions, row 14 the built trick shots).
 */
public final class OptionsScreen extends MenuScreen {
    public static int choice;
    private final int count;

    public OptionsScreen(int state, int count) {
        super(state);
        this.count = count;
        GameCore.setSoftKeys(23, 21);
        // A screen with a bigger count can leave choice out of range here; for example, choice 20
        // from the 32-player row falls back to 0 when count is 7.
        if (choice >= count) {
            choice = 0;
        }
    }

    public int handleKey(int key) {
        switch (key) {
            case 2:
            case 52:
                // Adding count before subtracting keeps the value non-negative so it wraps: choice
                // 0 with count 7 gives (0 + 6) % 7 = 6.
                choice = (choice + count - 1) % count;
                // Stepping keys return here and never reach super.handleKey.
                return -1;
            case 5:
            case 54:
                choice = (choice + 1) % count;
                return -1;
            case 8:
            case 53:
            case -6:
                if (ListNavigator.currentMenu == 3) {
                    Game.playerIds[0] = choice;
                    SaveData2.draw.reset();
                }
                // The break lets confirm keys fall through to super.handleKey after the player is
                // stored.
                break;
            default:
                break;
        }
        return super.handleKey(key);
    }

    public int paint(Graphics g, int width, int height) {
        super.paint(g, width, height);
        int name;
        int about;
        if (ListNavigator.currentMenu == 3) {
            // Player strings sit in pairs from id 129: choice 3 gives about 135 and name 136.
            name = 129 + choice * 2 + 1;
            about = 129 + choice * 2;
        } else if (ListNavigator.currentMenu == 2) {
            name = TextMenu.positionNames[choice];
            about = TextMenu.positionGoals[choice];
        } else {
            name = TextMenu.trickShotNames[choice];
            about = TextMenu.trickShotGoals[choice];
        }
        int y = height >> 1;
        TextMenu.setUseSelectedFont(true);
        TextMenu.drawStringId(g, name, width >> 1, y, 17);
        Game.drawMarker(g, 4, y + (TextMenu.lineHeight >> 1), 1, Game.markerImage, 10168874);
        Game.drawMarker(g, width - 4, y + (TextMenu.lineHeight >> 1), 3, Game.markerImage, 10168874);
        if (ListNavigator.currentMenu != 3) {
            // Positions read completion flags from index 7 and trick shots from index 0; position
            // 2 reads Config.completed[9].
            ListNavigator.drawLock(g, width - 4 - Game.arrowSize() - GameCore.images[42].getHeight(), y, false,
                    Config.completed[ListNavigator.currentMenu == 2 ? 7 + choice : choice], false);
        }
        TextMenu.drawStoredString(g, about, width >> 1, y + TextMenu.lineHeight * 2, 0, 17);
        return 1;
    }
}
