/*
 * Shows one grid page per round and animates two kinds of movement: a 750 ms horizontal slide
 * between neighbouring rounds and a vertical scroll in steps of three text lines. handleKey only
 * sets targets and flags. update advances shared timer 7 by the frame delta and finishes an
 * animation when its time is up, and paint interpolates positions from that timer. A slide and a
 * scroll never run together, because each key path checks the other flag. All state is static, so
 * the last instance constructed sets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideMenu extends MenuScreen {
    private static int currentSlot;
    private static int targetSlot;
    private static int scrollOffset;
    private static int targetOffset;
    private static int slideWidth;
    private static int visibleCount;
    public static int scrollDuration;
    private static boolean sliding;
    private static boolean scrolling;

    static {
        currentSlot = targetSlot = scrollOffset = targetOffset = slideWidth = visibleCount = scrollDuration = 0;
        sliding = scrolling = false;
    }

    public SlideMenu() {
        ListNavigator.currentMenu = 0;
    }

    public SlideMenu(int menu, int height) {
        ListNavigator.currentMenu = menu;
        currentSlot = 0;
        targetSlot = 0;
        scrollOffset = 0;
        targetOffset = 0;
        scrolling = false;
        sliding = false;
        Game.resetTimer(7);
        // visibleCount is the number of three-line rows that fit below three header lines, with a
        // minimum of 1. For height 300 and lineHeight 20 it is (15 - 3) / 3 = 4.
        visibleCount = (height / TextMenu.lineHeight - 3) / 3;
        if (visibleCount < 1) {
            visibleCount = 1;
        }

        slideWidth = GameCore.screenWidth * 4 / 5;
        currentSlot = targetSlot = Game.lastShownRound;
        GameCore.setSoftKeys(34, 21);
    }

    public final int handleKey(int keyCode) {
        switch(keyCode) {
            // Back keys hand control to state 7 and record 1 as the previous state.
            case -6:
            case 8:
            case 53:
                GameCore.state = 7;
                GameCore.lastState = 1;
                break;
            case 1:
            case 50:
                // Scroll offsets are zero or negative, so up moves the target toward 0. Each press
                // adds 500 ms while the target still lies beyond the current offset, and takes 500
                // ms back when a press reverses direction, which keeps the speed near three lines
                // per half second.
                if (!sliding && targetOffset < 0) {
                    targetOffset += 3 * TextMenu.lineHeight;
                    scrolling = true;
                    if (targetOffset > scrollOffset) {
                        scrollDuration += 500;
                    } else {
                        scrollDuration -= 500;
                    }
                }
                break;
            case 2:
            case 52:
                if (currentSlot > 0 && !scrolling && !sliding) {
                    targetSlot = currentSlot - 1;
                    sliding = true;
                }
                break;
            case 5:
            case 54:
                if (currentSlot < Game.lastShownRound && !scrolling && !sliding) {
                    targetSlot = currentSlot + 1;
                    sliding = true;
                }
                break;
            case 6:
            case 56:
                // The lower bound stops where the last visibleCount rows are shown: with 6 rows, 4
                // visible and lineHeight 20 it is -120.
                if (!sliding && targetOffset > -(LevelInfo.counts[currentSlot] - visibleCount) * 3 * TextMenu.lineHeight) {
                    targetOffset -= 3 * TextMenu.lineHeight;
                    if (targetOffset < scrollOffset) {
                        scrollDuration += 500;
                    } else {
                        scrollDuration -= 500;
                    }

                    scrolling = true;
                }
        }

        // Returns the shared row index unchanged.
        return ListNavigator.currentRow;
    }

    public final void update() {
        if (scrolling || sliding) {
            Game.timers[7] += Game.frameDelta;
            // When the scroll time is reached, the offset snaps to its target and the timer
            // restarts.
            if (scrolling && Game.timers[7] >= scrollDuration) {
                Game.resetTimer(7);
                scrollOffset = targetOffset;
                scrolling = false;
                scrollDuration = 0;
            }

            // A finished slide makes targetSlot current and returns the view to the top of the new
            // page.
            if (sliding && Game.timers[7] >= 750) {
                Game.resetTimer(7);
                currentSlot = targetSlot;
                targetOffset = 0;
                scrollOffset = 0;
                sliding = false;
            }

        }
    }

    public final int paint(Graphics gfx, int width, int height) {
        int slotDelta = currentSlot - targetSlot;
        int x = width >> 1;
        int y;
        if (sliding) {
            // Example: with width 240, sliding to the next round (slotDelta -1) and halfway
            // through at 375 ms, x moves from 120 to 0.
            x += slotDelta * width * Game.timers[7] / 750;
        }

        y = GameCore.topMargin + (TextMenu.lineHeight * 2 + (TextMenu.lineHeight >> 1));
        int bottom = y + visibleCount * 3 * TextMenu.lineHeight;
        y = y + scrollOffset;
        if (scrolling && scrollDuration != 0) {
            // Interpolates linearly from the settled offset toward the target over scrollDuration.
            // The zero check avoids a division by zero.
            y += (targetOffset - scrollOffset) * Game.timers[7] / scrollDuration;
        }

        TextMenu.paintGrid(gfx, currentSlot, x, y, GameCore.topMargin, width, slideWidth, bottom);
        if (sliding) {
            // The incoming page is drawn one screen width away, on the side it enters from, and
            // always at its top.
            int targetY = GameCore.topMargin + (TextMenu.lineHeight * 2 + (TextMenu.lineHeight >> 1));
            int targetX;
            if (slotDelta < 0) {
                targetX = x + width;
            } else {
                targetX = x - width;
            }

            TextMenu.paintGrid(gfx, targetSlot, targetX, targetY, GameCore.topMargin, width, slideWidth, bottom);
        }

        gfx.setClip(0, 0, width, height);
        TextMenu.paintScrollbar(gfx, GameCore.topMargin + TextMenu.lineHeight * 2, bottom, scrollOffset, visibleCount, currentSlot, Game.lastShownRound, 3);
        return 6;
    }
}
