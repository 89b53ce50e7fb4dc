package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideMenu extends MenuScreen {
    private static int currentSlot;
    private static int targetSlot;
    private static int dragOffset;
    private static int returnOffset;
    private static int slideWidth;
    private static int visibleCount;
    public static int score;
    private static boolean sliding;
    private static boolean returning;

    static {
        currentSlot = targetSlot = dragOffset = returnOffset = slideWidth = visibleCount = score = 0;
        sliding = returning = false;
    }

    public SlideMenu() {
        ListNavigator.currentMenu = 0;
    }

    public SlideMenu(int width, int height) {
        ListNavigator.currentMenu = width;
        currentSlot = 0;
        targetSlot = 0;
        dragOffset = 0;
        returnOffset = 0;
        returning = false;
        sliding = false;
        Game.resetTimer(7);
        visibleCount = (height / TextMenu.lineHeight - 3) / 3;
        if (visibleCount < 1) {
            visibleCount = 1;
        }

        slideWidth = GameCore.screenWidth * 4 / 5;
        currentSlot = targetSlot = Game.slotCount;
        GameCore.setSoftKeys(34, 21);
    }

    public final int handleKey(int keyCode) {
        switch(keyCode) {
            case -6:
            case 8:
            case 53:
                GameCore.state = 7;
                GameCore.lastState = 1;
                break;
            case 1:
            case 50:
                if (!sliding && returnOffset < 0) {
                    returnOffset += 3 * TextMenu.lineHeight;
                    returning = true;
                    if (returnOffset > dragOffset) {
                        score += 500;
                    } else {
                        score -= 500;
                    }
                }
                break;
            case 2:
            case 52:
                if (currentSlot > 0 && !returning && !sliding) {
                    targetSlot = currentSlot - 1;
                    sliding = true;
                }
                break;
            case 5:
            case 54:
                if (currentSlot < Game.slotCount && !returning && !sliding) {
                    targetSlot = currentSlot + 1;
                    sliding = true;
                }
                break;
            case 6:
            case 56:
                if (!sliding && returnOffset > -(LevelInfo.counts[currentSlot] - visibleCount) * 3 * TextMenu.lineHeight) {
                    returnOffset -= 3 * TextMenu.lineHeight;
                    if (returnOffset < dragOffset) {
                        score += 500;
                    } else {
                        score -= 500;
                    }

                    returning = true;
                }
        }

        return ListNavigator.currentRow;
    }

    public final void update() {
        if (returning || sliding) {
            Game.timers[7] += Game.frameDelta;
            if (returning && Game.timers[7] >= score) {
                Game.resetTimer(7);
                dragOffset = returnOffset;
                returning = false;
                score = 0;
            }

            if (sliding && Game.timers[7] >= 750) {
                Game.resetTimer(7);
                currentSlot = targetSlot;
                returnOffset = 0;
                dragOffset = 0;
                sliding = false;
            }

        }
    }

    public final int paint(Graphics gfx, int width, int height) {
        int slotDelta = currentSlot - targetSlot;
        int x = width >> 1;
        int y;
        if (sliding) {
            x += slotDelta * width * Game.timers[7] / 750;
        }

        y = GameCore.topMargin + (TextMenu.lineHeight * 2 + (TextMenu.lineHeight >> 1));
        int bottom = y + visibleCount * 3 * TextMenu.lineHeight - 0;
        y = y + dragOffset;
        if (returning && score != 0) {
            y += (returnOffset - dragOffset) * Game.timers[7] / score;
        }

        TextMenu.paintGrid(gfx, currentSlot, x, y, GameCore.topMargin, width, slideWidth, bottom);
        if (sliding) {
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
        TextMenu.paintScrollbar(gfx, GameCore.topMargin + TextMenu.lineHeight * 2, bottom, dragOffset, visibleCount, currentSlot, Game.slotCount, 3);
        return 6;
    }
}
