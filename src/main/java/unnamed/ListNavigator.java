/*
 * Abstract base for menu screens. Subclasses supply update, paint and key handling, while shared
 * helpers move a selection over a LevelData list and draw a lock icon. The menu and row indices
 * are static, so every navigator shares one pair, and constructing any subclass resets both to
 * zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ListNavigator {
    public static int currentMenu;
    public static int currentRow;

    public ListNavigator()
    {
        this.currentMenu = 0;
        this.currentRow = 0;
    }

    public abstract void update();

    public abstract int paint(Graphics gfx, int width, int height);

    public abstract int handleKey(int key);

    public boolean isTimeUp()
    {
        return false;
    }

    /**
     * Steps down from current, looking for an item that has neither flag 1 nor flag 2. When the
     * list has at most one item, or current - 1 is zero or below, current comes back unchanged. If
     * the search passes below zero, it resumes from whatever nextFree returns.
     */
    public final int previousFree(int list, int current) {
        if (LevelData.getItemCount(list) <= 1) {
            return current;
        } else {
            int candidate;
            if ((candidate = current - 1) <= 0) {
                candidate = current;
            }

            while(candidate != current) {
                if (!LevelData.hasFlag(1, list, candidate) && !LevelData.hasFlag(2, list, candidate)) {
                    return candidate;
                }

                if (--candidate < 0) {
                    candidate = nextFree(list, candidate);
                }
            }

            return candidate;
        }
    }

    /**
     * Steps up from current, looking for an item that has neither flag 1 nor flag 2. When current
     * is the last item it is returned unchanged. Running off the end resumes from
     * previousFree(list, current).
     */
    public final int nextFree(int list, int current) {
        if (LevelData.getItemCount(list) <= 1) {
            return current;
        } else {
            int candidate;
            if ((candidate = current + 1) == LevelData.getItemCount(list)) {
                candidate = LevelData.getItemCount(list) - 1;
            }

            while(candidate != current) {
                if (!LevelData.hasFlag(1, list, candidate) && !LevelData.hasFlag(2, list, candidate)) {
                    return candidate;
                }

                ++candidate;
                if (candidate >= LevelData.getItemCount(list)) {
                    candidate = previousFree(list, current);
                }
            }

            return candidate;
        }
    }

    /**
     * Image 42 is a strip of three equal frames: ticked picks the third, a highlighted selection
     * the second, otherwise the first. With leftSide the frame is clipped into the square that
     * ends at x, otherwise into the square that starts at x. Lowering the offset by one frame
     * keeps the same frame visible in both cases.
     */
    public static void drawLock(Graphics gfx, int x, int y, boolean selected, boolean ticked, boolean leftSide) {
        int frameSize = GameCore.images[42].getWidth() / 3;
        int frameOffset;
        if (ticked) {
            frameOffset = frameSize * 3;
        } else if (selected && TextMenu.highlightSelection) {
            frameOffset = frameSize * 2;
        } else {
            frameOffset = frameSize;
        }

        if (leftSide) {
            gfx.setClip(x - frameSize, y, frameSize, frameSize);
            gfx.drawImage(GameCore.images[42], x - frameOffset, y, 20);
        } else {
            frameOffset -= frameSize;
            gfx.setClip(x, y, frameSize, frameSize);
            gfx.drawImage(GameCore.images[42], x - frameOffset, y, 20);
        }

        // The clip is restored to the full screen so that later drawing is not cut to the icon's
        // square.
        gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }
}
