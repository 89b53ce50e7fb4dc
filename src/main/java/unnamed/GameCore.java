/*
 * Drives the menu front end through static shared state: the numeric state ID, its predecessor,
 * the last result code and the active ListNavigator screen. setScreen and handleInput both pick a
 * screen class from LevelData.getScreenType(state) and build it. update, called each frame, feeds
 * synthetic keys to timed screens, ticks the screen and returns lastState. handleInput maps the
 * right soft key to a parent state, asks the screen to handle the key, and rebuilds the screen on
 * keys 53, 8, -6 and -7. A screen must exist before update or handleInput do anything.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state machine: screen transitions, input routing and painting.
 */
public final class GameCore {
    /**
     * Game instance this controller drives
     */
    public static Game game;

    /**
     * Screen width in pixels
     */
    public static int screenWidth;
    /**
     * Screen height in pixels
     */
    public static int screenHeight;
    /**
     * Screen half-width cached as paint center
     */
    public static int halfWidth;
    /**
     * Screen half-height cached as paint center
     */
    public static int halfHeight;

    /**
     * Result code returned by update()
     */
    public static int lastState;
    /**
     * Current state ID
     */
    public static int state;
    /**
     * Previous state for navigation back
     */
    public static int prevState;
    /**
     * Per-state counter, reset by setScreen
     */
    public static int stateTimer = 0;

    /**
     * Values last passed to setSoftKeys; rightSoftKey is checked against the back key
     */
    public static int leftSoftKey;
    /**
     * handleInput drops key -7 when this is -1 and treats -7 as a back key when it is 21; any
     * other value lets -7 reach the screen's handleKey.
     */
    public static int rightSoftKey;

    public static int frameLimit = 45;

    /**
     * Splash screen durations
     */
    public static final int[] splashDurations = {2000, 2000, 10000};

    /**
     * Current index into splashDurations
     */
    public static int splashIndex = 0;

    /**
     * All loaded images
     */
    public static Image[] images = new Image[44];

    /**
     * Input enabled / disabled flag
     */
    public static boolean enabled = true;

    public static int pendingLanguage = 0;

    public static int confirmPrompt = -1;

    /**
     * Tag of the last menu row that started a game; written only
     */
    public static int lastStateTag;

    /**
     * Set only when loadImages finishes without an IOException, so a failed load is retried on the
     * next call; unloadImages clears it.
     */
    public boolean loaded = false;

    /**
     * Currently active menu screen
     */
    public static ListNavigator screen = null;

    /**
     * Line height passed to openMenu, or 0 when fewer than 10 lines fit
     */
    public static int topMargin = 0;

    /**
     * Three line heights
     */
    public static int headerHeight = 0;

    public static int reservedIndex = -1;

    /**
     * Starts in state 16 with screen still null, so update and handleInput return early until
     * setScreen builds a screen; saveAndReopenMenu also skips state 16.
     */
    public GameCore(int screenW, int screenH, Game gameInstance) {
        setScreenSize(screenW, screenH);
        state = 16;
        prevState = 0;
        game = gameInstance;
    }

    /**
     * Set screen dimensions and recompute derived values
     */
    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        // A line height of 0 or less falls back to 13, which avoids a division by zero. Example:
        // height 160 with lineHeight 13 gives 12 lines and topMargin 13, while height 120 gives 9
        // lines and topMargin 0.
        int numCells = height / (TextMenu.lineHeight > 0 ? TextMenu.lineHeight : 13);
        if (numCells < 10) {
            topMargin = 0;
        } else {
            topMargin = TextMenu.lineHeight;
        }
        // Uses lineHeight directly, so it stays 0 until TextMenu.lineHeight has been set before
        // this call.
        headerHeight = TextMenu.lineHeight * 3;
    }

    /**
     * Load the menu background image
     */
    public static void loadMenuImages() {
        try {
            // Only an empty slot is loaded, with collection on both sides of the decode; any
            // exception is swallowed, leaving the slot null so paint skips the backdrop.
            if (images[39] == null) {
                System.gc();
                images[39] = Image.createImage("/mnuback.png");
                System.gc();
            }
            addProgress(2);
        } catch (Exception e) {

        }
    }

    /**
     * Load the menu background and lock images
     */
    public final void loadImages() {
        if (this.loaded) {
            return;
        }
        // Progress moves by 2 on entry and after each image, six steps in all when both loads
        // succeed; an image already cached still counts.
        addProgress(2);
        try {
            if (images[39] == null) {
                images[39] = Image.createImage("/mnuback.png");
            }
            addProgress(2);
            if (images[42] == null) {
                images[42] = Image.createImage("/locks.png");
                System.gc();
            }
            System.gc();
            addProgress(2);
        } catch (IOException e) {
            // Images loaded before the failure stay in their slots, and the null checks stop them
            // being decoded again on retry.
            return;
        }
        this.loaded = true;
    }

    /**
     * Free all images
     */
    public final void unloadImages() {
        // Nothing is freed while loaded is false, even when loadMenuImages alone has filled slot
        // 39.
        if (!this.loaded) {
            return;
        }
        // Clears every slot, the backdrop included, so paint then draws only the white fill, the
        // screen and the soft keys.
        for (int i = 0; i < 44; ++i) {
            images[i] = null;
        }
        System.gc();
        this.loaded = false;
    }

    /**
     * Begin progress bar from zero
     */
    public static void startProgress(int total) {
        Game.progress = 0;
        Game.progressMax = total;
        // Integer division: a total of 25 gives a step of 2, and any total below 10 gives 0.
        TextMenu.progressStep = total / 10;
        // Adding zero still triggers a redraw, so the empty bar shows at once.
        addProgress(0);
    }

    /**
     * Advance progress indicator
     */
    public static void addProgress(int steps) {
        Game.progress += steps;
        // Clamped so fixed steps such as those in loadImages never push progress past progressMax.
        if (Game.progress > Game.progressMax) {
            Game.progress = Game.progressMax;
        }
        // game is set by the constructor; before one exists it is null and this call throws a
        // NullPointerException.
        game.redraw();
    }

    /**
     * Transition to new screen state
     */
    public static void setScreen(int newState, int rWidth, int rHeight) {
        // Only width and height are replaced; halfWidth, halfHeight, topMargin and headerHeight
        // keep the values from the last setScreenSize call, and paint centers the backdrop with
        // those.
        screenWidth = rWidth;
        screenHeight = rHeight;
        // The outgoing state becomes the default back target used by handleInput.
        prevState = state;
        state = newState;
        stateTimer = 0;
        // update returns 0 from now until something sets lastState again.
        lastState = 0;
        // instantiate screen based on tile type
        int tileType = LevelData.getScreenType(state);
        // Types 1, 3 and 7 are not matched here and get a MenuScreen, whereas the builder in
        // handleInput gives them an OptionsScreen or a SplashScreen.
        if (tileType == 10) {
            screen = new SplashScreen(state, "/publishsplash.png", splashDurations[splashIndex]);
        } else if (tileType == 12) {
            screen = new CreditsScreen(18);
        } else if (tileType == 4) {
            screen = new SlideMenu(state, screenHeight);
        } else if (tileType == 9 || tileType == 2) {
            screen = new OptionsScreen(state, 7);
        } else {
            screen = new MenuScreen(state);
        }
    }

    /**
     * State machine update. Called every frame.
     */
    public final int update() {
        // Returns the previous result unchanged while the display is not ready or no screen has
        // been built.
        if (!Game.display.ready) {
            return lastState;
        }
        if (screen == null) {
            return lastState;
        }
        int tileType = LevelData.getScreenType(state);
        // Timed screens advance on their own: once isTimeUp reports true, key 53 goes through
        // handleInput, which can rebuild the screen for the current state.
        if (tileType == 3 || tileType == 10 || tileType == 7) {
            if (screen.isTimeUp()) {
                handleInput(53);
            }
        } else if (ListNavigator.currentMenu == 15 && screen.isTimeUp()) {
            // For menu 15 the timeout answers with key -6 when Settings.soundOn is set and -7
            // otherwise.
            if (Settings.soundOn) {
                handleInput(-6);
            } else {
                handleInput(-7);
            }
        }
        // Runs after any synthetic key, so a screen rebuilt just above gets its first tick in this
        // same frame.
        screen.update();
        return lastState;
    }

    /**
     * Route input to current screen
     */
    public static void handleInput(int key) {
        int skip;
        if (!enabled)
            return;
        if (screen == null)
            return;
        // skip carries the screen's handleKey answer; it starts at 1 so the back-key path, which
        // never asks the screen, still reaches the rebuild.
        skip = 1;
        if (key == -7 && rightSoftKey == -1)
            return;
        // State 18 sees every key first: -1 swallows it, 34 is reported through lastState, and
        // anything else becomes key 8 so the rebuild branch below can run.
        if (state == 18) {
            skip = screen.handleKey(key);
            if (skip == -1) {
                return;
            } else if (skip == 34) {
                lastState = 34;
                return;
            }
            key = 8;
        }
        // Back navigation: each listed state has a fixed parent, state 18 stays put and any other
        // returns to prevState. The key then becomes 53 so the screen is rebuilt for the parent;
        // prevState itself is not updated here.
        if (key == -7 && rightSoftKey == 21) {
            switch (state) {
                case 1:
                case 5:
                case 6:
                case 19:
                case 26:
                    state = 0;
                    break;
                case 2:
                case 14:
                    state = 19;
                    break;
                case 3:
                    state = 1;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 25:
                    state = 6;
                    break;
                case 18:
                    break;
                case 22:
                    state = 6;
                    break;
                case 23:
                    state = 5;
                    break;
                default:
                    state = prevState;
                    break;
            }
            key = 53;
        } else if (skip != -2) {
            // In state 18 the screen is asked again, now with key 8, unless its first answer was
            // -2.
            skip = screen.handleKey(key);
        }
        // A pending redirect overrides the screen's answer: the state jumps to 20 and skip is
        // cleared, so a press of 53, 8, -6 or -7 builds the state-20 screen.
        if (WSC2008.redirectPending) {
            prevState = state;
            state = 20;
            skip = 0;
        }
        // Answers 27 and -1 keep the current screen, as do keys other than 53, 8, -6 and -7.
        if (skip == 27 || skip == -1) {
            return;
        } else if (key == 53 || key == 8 || key == -6 || key == -7) {
            // These result codes also block the rebuild and leave the current screen in place.
            if (lastState == 1 || lastState == 7 || lastState == 12 || lastState == 9 || lastState == 18) {
                return;
            }
            // Unlike setScreen, this rebuild leaves prevState, stateTimer and lastState untouched.
            switch (LevelData.getScreenType(state)) {
                case 0:
                    screen = new MenuScreen(state);
                    break;
                case 1:
                    screen = new OptionsScreen(state, 32);
                    break;
                case 2:
                    screen = new OptionsScreen(state, 7);
                    break;
                case 3:
                    screen = new SplashScreen(state, "/bladelogo.png", splashDurations[splashIndex]);
                    break;
                case 4:
                    screen = new SlideMenu(state, screenHeight);
                    break;
                case 7:
                    screen = new SplashScreen(state, "/splash.png", splashDurations[splashIndex]);
                    break;
                case 9:
                    screen = new OptionsScreen(state, 7);
                    break;
                case 10:
                    screen = new SplashScreen(state, "/publishsplash.png", splashDurations[splashIndex]);
                    break;
                case 12:
                    screen = new CreditsScreen(18);
                    break;
                default:
                    screen = new MenuScreen(state);
                    break;
            }
            System.gc();
            return;
        }
    }

    /**
     * Paint current screen
     */
    public static void paint(Graphics graphics) {
        // Layers back to front: white fill, backdrop centered on the cached half sizes, the active
        // screen, then the soft-key labels on top.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (images[39] != null) {
            graphics.drawImage(images[39], halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (screen != null) {
            screen.paint(graphics, screenWidth, screenHeight);
        }
        TextMenu.paintSoftKeys(graphics);
    }

    /**
     * Store the soft-key values and pass them on to TextMenu
     */
    public static final void setSoftKeys(int left, int right) {
        // handleInput reads rightSoftKey for its ignore and back rules.
        leftSoftKey = left;
        rightSoftKey = right;
        TextMenu.setSoftKeys(left, right);
    }

    /**
     * Save settings and reopen the current menu
     */
    public static final void saveAndReopenMenu() {
        // Settings are saved first; the menu is then rebuilt with the current selectedIndex so the
        // cursor stays on the same row, except in state 16.
        SaveData2.saveToStore();
        if (state != 16) {
            TextMenu.openMenu(state, topMargin, TextMenu.lineHeight, TextMenu.selectedIndex);
        }
    }
}
