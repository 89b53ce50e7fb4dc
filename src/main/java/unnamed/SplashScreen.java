/*
 * Draws an image centred on black until duration milliseconds of frame time have gone by, or until
 * a fire key skips ahead. update adds Game.frameDelta to elapsed, and isTimeUp reports the expiry
 * once. A skip reads the next state from the third field of this screen's entry in
 * LevelData.screens.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture shown for a time; then, or on fire, the row packed in its menu entry follows.
 */
public final class SplashScreen extends ListNavigator {
    private Image image;
    private final int duration;
    private int elapsed;
    private boolean done;

    public SplashScreen(int state, String path, int ms) {
        // handleKey later uses this static value to find the screen's entry.
        ListNavigator.currentMenu = state;
        duration = ms;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            // With no image, paint leaves only the black fill.
            image = null;
        }
        GameCore.setSoftKeys(-1, -1);
    }

    public void update() {
        elapsed += Game.frameDelta;
    }

    public boolean isTimeUp() {
        if (!done && elapsed >= duration) {
            // The done latch makes isTimeUp return true on just one call, even though elapsed
            // keeps growing.
            done = true;
            return true;
        }
        return false;
    }

    public int handleKey(int key) {
        if (key == 53 || key == 8) {
            GameCore.state = LevelData.getNextState(LevelData.screens[ListNavigator.currentMenu][2]);
            return 1;
        }
        return 27;
    }

    public int paint(Graphics g, int width, int height) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        return 1;
    }
}
