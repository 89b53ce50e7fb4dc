/*
 * Shows the credits as the scrolling text page: the constructor loads string 37 into it, handleKey
 * scrolls it with up or down (game action or key 2 or 8), and the back keys end it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The credits page: scrolls with up and down; back leaves it.
 */
public final class CreditsScreen extends ListNavigator {
    public static final int CREDITS_TEXT = 37;

    public CreditsScreen(int state) {
        ListNavigator.currentMenu = state;
        TextMenu.setStringById(CREDITS_TEXT, 0, 0);
        GameCore.setSoftKeys(-1, 21);
    }

    public void update() {
    }

    public int handleKey(int key) {
        switch (key) {
            case 1:
            case 50:
                TextMenu.scrollUp();
                return -1;
            case 6:
            case 56:
                TextMenu.scrollDown();
                return -1;
            case -7:
            case -6:
            case 8:
            case 53:
                // Returns to state 8 when the screen before was 15, else to 0; only these keys
                // return 1, others -1.
                GameCore.state = GameCore.prevState == 15 ? 8 : 0;
                return 1;
            default:
                return -1;
        }
    }

    public int paint(Graphics g, int width, int height) {
        TextMenu.drawStringId(g, 36, width >> 1, GameCore.topMargin, 1);
        // The text starts two lines below the title.
        TextMenu.paintCentered(g, GameCore.topMargin + TextMenu.lineHeight * 2);
        return 1;
    }
}
