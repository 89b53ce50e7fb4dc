package unnamed;

import com.iplay.wsc2008.WSC2008;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import java.util.Random;

/**
 * The game canvas: loads the game, runs the frame loop, hands keys to the menus
 * (GameCore) or to the table, and holds the state of the frame being played.
 */
public final class Game extends GameScreen implements Runnable {
    /**
     * Lengths are in table units; two balls touch when their centres are 2 * RADIUS = 10.9375
     * apart.
     */
    public static final float RADIUS = 5.46875F;
    /** Where a ball's centre stops at the cushions */
    public static final float EDGE_X = 107.6875F;
    public static final float EDGE_Y = 225.78125F;
    /** z of a ball off the table */
    public static final float OFF_TABLE = 27.34375F;
    public static final int MAX_POWER = 16;
    private static final int STEPS_PER_FRAME = 4;
    private static final int AIM_STEP = 12;

    public static Game display;
    public static Game messages;
    public boolean ready;

    public static int progress;
    public static int progressMax;
    /** 0 a tournament match, 3 and 4 the set-ups of rows 2 and 14 */
    public static int mode;
    /** 0 a new tournament, 1 one continued */
    public static int pendingMode;
    /** The tournament's current round */
    public static int round;
    public static boolean hintShown;
    public static boolean timerRunning;
    public static int frameDelta = 33;

    /** The match read back by Play > Continue: frames won, frames played, frames to win, players */
    public static int[] framesWon = new int[2];
    public static int framesPlayed;
    public static int framesToWin;
    public static int[] matchPlayers = new int[2];
    public static Vec3 chevronEnd = new Vec3();

    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /** Twice the distance the cue is drawn back */
    public static int cueDrawBack = 160;
    public static float zoom = 1.0F;
    public static boolean debugDraw;
    /** Set by fire during a replay: the replay runs fast */
    public static boolean fastReplay;
    public static int gameState;
    public static int aimedBall;
    public static int hitPhase;
    /** The shot's power, 1..MAX_POWER */
    public static int shotPower = MAX_POWER / 2;
    public static int cameraAngle;
    public static int cameraX = 2500;

    public static int ballCount = 17;
    /** The balls as the simulation moves them; TableScene.balls are the ones shown */
    public static Puck[] ballStates;
    /** Where the aimed cue ball meets a ball or a cushion, and its way on from there */
    public static Puck cueContact = new Puck();
    public static Vec3 cueOrigin = new Vec3();
    /** Yellow spot, green spot, D radius and baulk line, brown spot (centre of the D) */
    public static float[] boardPoints = {-37.9F, -135.75F, 37.9F, -135.75F, 37.9F, -135.75F, 0.0F, -135.75F};
    /** The pockets: bottom left, left middle, top left, bottom right, right middle, top right */
    public static Vec3[] pocketPositions;
    /** Which player is at the table: 0 the player, 1 the computer */
    public static int currentPlayer;
    /** Players at or above this index are played by the computer */
    public static int humanPlayers = 1;
    /** Player ids of the two players at the table */
    public static int[] playerIds = new int[2];
    public static boolean simpleMode;

    public static Image markerImage;
    public static int[] timers = new int[8];
    /** The last round of the draw that can be shown */
    public static int lastShownRound;
    public static int pendingReset;
    public static int[] bounds = new int[2];
    public static int[] startScores = new int[2];
    /** The balls on (bit b for ball b) with the phase bits 0x10000000 (colours in order) and 0x20000000 (reds) */
    public static int ballsOn;
    public static final int[] colorTable = {0xFFFFFF, 0xCC0000, 0xFFDD00, 0x008800, 0x884400, 0x0033CC, 0xFF88AA, 0x111111};
    public static int skipIndex = -1;
    public static int skipState;

    public static final int REDS_ON = 0x20000000;
    public static final int COLOURS_IN_ORDER = 0x10000000;
    /**
     * REDS is bits 1..10 (balls 1..10) and COLOURS is bits 11..16 (yellow to black); bit 0 is the
     * cue ball.
     */
    public static final int REDS = 0x7FE;
    public static final int COLOURS = 0x1F800;

    public static final int AIM = 1;
    public static final int COMPUTER = 2;
    public static final int ANIMATION = 4;
    public static final int STRIKE = 5;
    public static final int REPLAY = 6;
    public static final int RESULT = 7;

    /** The spots of the colours by colour index */
    private static final float[] SPOTS = {0, 0, 0, 0, -37.9F, -135.75F, 37.9F, -135.75F, 0, -135.75F, 0, 0, 0, 115.625F, 0, 189.25F};

    public static Vec3[] track;
    private static Vec3[] pocketOutline;
    public static int[] scores = new int[2];
    /** Spin chosen on the 7 x 7 grid, -3..3 */
    public static int spinX;
    public static int spinY;
    public static boolean cueInHand;
    public static int firstHit;
    public static int foul;
    public static int winner = -1;
    /** What the result shows: frame (59), match (60), tournament won (74) or lost (75) */
    public static int resultText;
    public static ShotPlanner planner;
    /** The shot's events for the built set-ups: (1, ball, ball) contact, (2, ball, cushion), (3, ball, pocket), (4, 0, zone the cue ball stops in) */
    public static CommandBuffer events = new CommandBuffer();
    public static LevelLayout levelLayout = new LevelLayout();
    private static int waitTime;

    private final WSC2008 midlet;
    private GameCore core;
    private boolean running;
    private boolean inMenu = true;
    private boolean loading;
    private final int[] keyQueue = new int[16];
    private int keyCount;
    private int heldKey;

    public Game(WSC2008 midlet) {
        super(false);
        this.midlet = midlet;
        display = this;
        messages = this;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public void run() {
        load();
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Clamped to at least 1 ms, so a clock that has not moved never gives a zero or
            // negative delta.
            frameDelta = (int) (now - last);
            if (frameDelta <= 0) {
                frameDelta = 1;
            }
            last = now;
            tick();
            redraw();
            try {
                // Aims at one frame per 40 ms: 28 ms of work leaves a 12 ms sleep, and a slow
                // frame still sleeps 5 ms so the event thread can deliver keys.
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
    }

    /** Loads the font, the saved data, the strings and the tables, and opens the first screen */
    public final void load() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        core = new GameCore(screenWidth, screenHeight, this);
        TextMenu.initialize(this, screenWidth, screenHeight);
        SaveData2.loadFromStore();
        reload(6);
        MathTables.loadTables(getClass());
        core.loadImages();
        GameCore.setScreen(16, screenWidth, screenHeight);
        // ready is set last, so paint shows the black loading screen until everything is loaded.
        ready = true;
        timerRunning = true;
    }

    /** One frame: the queued keys, then the menus' or the table's update */
    public final void tick() {
        int key;
        // Every key queued since the last frame is handled before the update.
        while ((key = nextKey()) != 0) {
            if (inMenu) {
                GameCore.handleInput(key);
            } else {
                tableKey(key);
            }
        }
        if (inMenu) {
            int result = core.update();
            // 2 exits; 18 exits after opening the JAD's link; 1 goes to the table.
            if (result == 2 || result == 18) {
                running = false;
                midlet.exit(result == 18);
            } else if (result == 1) {
                startTable();
            }
        } else {
            updateTable();
        }
    }

    public final void redraw() {
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {
        if (!ready || loading) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (progressMax > 0) {
                g.setColor(0xFFFFFF);
                g.drawRect(screenWidth / 8, centerY - 4, screenWidth * 3 / 4, 8);
                // Multiplying before dividing keeps integer precision: on a 240-pixel screen the
                // bar is 180 wide from x 30, and 55 of 110 fills 90.
                g.fillRect(screenWidth / 8, centerY - 4, screenWidth * 3 / 4 * progress / progressMax, 8);
            }
        } else if (inMenu) {
            GameCore.paint(g);
        } else {
            paintTable(g);
        }
    }

    /** Soft keys and number keys as they are, the others as their game actions */
    protected void keyPressed(int keyCode) {
        int key = keyCode;
        // Soft keys (-6, -7) and digits '0'..'9' (48..57) pass through; other codes become game
        // actions, and a code with no action (0) is dropped.
        if (keyCode != -6 && keyCode != -7 && (keyCode < 48 || keyCode > 57)) {
            key = getGameAction(keyCode);
        }
        if (key != 0) {
            heldKey = key;
            pressKey(key);
        }
    }

    protected void keyReleased(int keyCode) {
        // Any release clears the held key, even if another key is still down.
        heldKey = 0;
    }

    /** Queues a key for the next frame */
    public final void pressKey(int key) {
        // Locked because keys arrive on the event thread while the game thread takes them.
        synchronized (keyQueue) {
            // At most 16 keys wait; further presses are dropped until the game thread catches up.
            if (keyCount < keyQueue.length) {
                keyQueue[keyCount++] = key;
            }
        }
    }

    private int nextKey() {
        synchronized (keyQueue) {
            if (keyCount == 0) {
                return 0;
            }
            int key = keyQueue[0];
            // Keys leave in the order pressed; the rest shift down one place.
            System.arraycopy(keyQueue, 1, keyQueue, 0, --keyCount);
            return key;
        }
    }

    /** Shows text id as the scrolling text page */
    public final void setText(int id, int maxWidth, int maxLines) {
        TextMenu.setStringById(id, maxWidth, maxLines);
    }

    /** Loads the strings of the chosen language: string ranges 0 to count - 1 */
    public final void reload(int count) {
        int[] ranges = new int[count];
        for (int i = 0; i < count; ++i) {
            ranges[i] = i;
        }
        TextMenu.loadLanguage(ranges);
    }

    /** Starts the menu sound when sound is on */
    public static void playMenuSound() {
        if (Settings.soundOn) {
            tone(72, 150);
        }
    }

    /** The menu sound is a short tone: there is nothing left to stop */
    public static void stopMenuSound() {
    }

    /** Sound of a table event: 2 is a ball dropping into a pocket */
    public static void playEvent(int event) {
        if (Settings.soundOn) {
            // Higher events give higher notes: event 2 plays note 56.
            tone(48 + event * 4, 80);
        }
    }

    private static void tone(int note, int duration) {
        try {
            // Any failure to play the tone is ignored, so sound never stops the game.
            Manager.playTone(note, duration, 60);
        } catch (Throwable e) {
        }
    }

    public static int arrowSize() {
        return 6;
    }

    public static void resetTimer(int index) {
        timers[index] = 0;
    }

    /** An arrow pointing left (1), up (2), right (3) or down (4), its tip at x, y */
    public static void drawMarker(Graphics g, int x, int y, int direction, Image image, int color) {
        int size = arrowSize();
        g.setColor(color);
        switch (direction) {
            case 1:
                // The arrow's tip is at x, y, with its base 6 pixels back and 12 wide.
                g.fillTriangle(x, y, x + size, y - size, x + size, y + size);
                break;
            case 2:
                g.fillTriangle(x, y, x - size, y + size, x + size, y + size);
                break;
            case 3:
                g.fillTriangle(x, y, x - size, y - size, x - size, y + size);
                break;
            default:
                g.fillTriangle(x, y, x - size, y - size, x + size, y - size);
                break;
        }
    }

    /** The power as a share of the full power */
    public static float powerShare(int power) {
        // For example, power 8 gives 0.5.
        return (float) power / MAX_POWER;
    }

    /** Which of count equal steps the power is in */
    public static int powerStep(int power, int count) {
        // Dividing by 17 keeps the top power inside the last step: with 4 steps, power 16 gives 64
        // / 17 = 3 and power 1 gives 0.
        return power * count / (MAX_POWER + 1);
    }

    /** True outside the rectangle of the given half sizes */
    public static boolean isOutside(Vec3 p, float halfWidth, float halfLength) {
        return p.x > halfWidth || p.x < -halfWidth || p.y > halfLength || p.y < -halfLength;
    }

    /** The nearest pocket */
    public static int nearestPocket(Vec3 p) {
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < 6; ++i) {
            float dx = pocketPositions[i].x - p.x;
            float dy = pocketPositions[i].y - p.y;
            // The strict less-than keeps the lower index on a tie.
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = i;
            }
        }
        return best;
    }

    /** Moves a pocket's outline to pocket index */
    public static void moveToPocket(Vec3[] outline, int index) {
        for (int i = 0; i < outline.length; ++i) {
            outline[i].add(pocketPositions[index]);
        }
    }

    public static void moveFromPocket(Vec3[] outline, int index) {
        for (int i = 0; i < outline.length; ++i) {
            outline[i].subtractTo(pocketPositions[index], outline[i]);
        }
    }

    /** Where the step from origin crosses the table's edge (cushions and pocket mouths), or null */
    public static Vec3 castRay(Vec3 origin, Vec3 step, boolean unused) {
        // Starts above 1 so that any crossing within the step (t in 0..1) replaces it; with no
        // crossing it stays at 2 and the result is null.
        float best = 2.0F;
        for (int i = 0; i < track.length - 1; ++i) {
            float ex = track[i + 1].x - track[i].x;
            float ey = track[i + 1].y - track[i].y;
            // t runs along the step and u along the edge piece; a zero cross product means they
            // are parallel, and the piece is skipped.
            float denom = step.x * ey - step.y * ex;
            if (denom != 0.0F) {
                float ox = track[i].x - origin.x;
                float oy = track[i].y - origin.y;
                float t = (ox * ey - oy * ex) / denom;
                float u = (ox * step.y - oy * step.x) / denom;
                if (t >= 0.0F && t <= 1.0F && u >= 0.0F && u <= 1.0F && t < best) {
                    best = t;
                }
            }
        }
        return best > 1.0F ? null : new Vec3(origin.x + step.x * best, origin.y + step.y * best, 0.0F);
    }

    /**
     * Follows the aim from the cue ball: returns the first ball it meets, with out its way on
     * and cueContact where the cue ball meets it and the cue ball's way on; or -1 with cueContact where
     * it meets the cushion and its rebound.
     */
    public static int traceAim(Vec3 out) {
        Puck cue = TableScene.balls[0];
        // Angle 0 aims along +y, in the units of the atan2 conversions elsewhere: 4096 to a turn.
        float dx = TableScene.sinDeg(cameraAngle);
        float dy = TableScene.cosDeg(cameraAngle);
        float bestT = Float.MAX_VALUE;
        int best = -1;
        for (int i = 1; i < ballCount; ++i) {
            Puck b = TableScene.balls[i];
            // Flag 2 marks a ball off the table; such balls cannot be hit.
            if ((b.flags & 2) == 0) {
                float px = b.anchorPosition.x - cue.anchorPosition.x;
                float py = b.anchorPosition.y - cue.anchorPosition.y;
                float along = px * dx + py * dy;
                // side is the squared distance of the ball's centre from the aim line; reach is
                // what remains of the squared contact distance (2 * RADIUS)^2 once that is taken
                // off.
                float side = px * px + py * py - along * along;
                float reach = 4.0F * RADIUS * RADIUS - side;
                // Only balls ahead of the cue ball and within contact distance of the line count;
                // along - sqrt(reach) is how far the cue ball travels before touching.
                if (along > 0.0F && reach >= 0.0F && along - (float) Math.sqrt(reach) < bestT) {
                    bestT = along - (float) Math.sqrt(reach);
                    best = i;
                }
            }
        }
        // The contact point sits at the height of a ball on the table.
        cueContact.anchorPosition.z = -RADIUS;
        if (best > 0) {
            float cx = cue.anchorPosition.x + dx * bestT;
            float cy = cue.anchorPosition.y + dy * bestT;
            out.x = TableScene.balls[best].anchorPosition.x - cx;
            out.y = TableScene.balls[best].anchorPosition.y - cy;
            out.z = 0.0F;
            // The object ball leaves along the line of centres at contact.
            out.normalize();
            float dot = dx * out.x + dy * out.y;
            cueContact.anchorPosition.x = cx;
            cueContact.anchorPosition.y = cy;
            // The cue ball's way on is the aim with its part along the line of centres removed, at
            // right angles to the object ball's path.
            cueContact.anchorVelocity.x = dx - out.x * dot;
            cueContact.anchorVelocity.y = dy - out.y * dot;
            cueContact.anchorVelocity.z = 0.0F;
            cueContact.anchorVelocity.normalize();
            return best;
        }
        // Travel to each cushion line along the aim; a zero component never reaches that pair of
        // cushions.
        float tx = dx > 0.0F ? (EDGE_X - cue.anchorPosition.x) / dx : dx < 0.0F ? (-EDGE_X - cue.anchorPosition.x) / dx : Float.MAX_VALUE;
        float ty = dy > 0.0F ? (EDGE_Y - cue.anchorPosition.y) / dy : dy < 0.0F ? (-EDGE_Y - cue.anchorPosition.y) / dy : Float.MAX_VALUE;
        float t = Math.min(tx, ty);
        cueContact.anchorPosition.x = cue.anchorPosition.x + dx * t;
        cueContact.anchorPosition.y = cue.anchorPosition.y + dy * t;
        // Reaching a side cushion first (tx < ty) flips the x part of the way on; an end cushion
        // flips the y part.
        cueContact.anchorVelocity.set(new Vec3(tx < ty ? -dx : dx, tx < ty ? dy : -dy, 0.0F));
        out.x = dx;
        out.y = dy;
        out.z = 0.0F;
        return -1;
    }

    /** The table's edge: 3 cushion pieces and 4 pocket-mouth pieces, six times round, closed */
    public static void buildTable() {
        // a hair outside where the balls stop, so that a ball placed against a cushion is on the table
        float x = EDGE_X + 0.05F;
        float y = EDGE_Y + 0.05F;
        // round from the top leftwards, so that Puck numbers the cushions as the set-ups name them:
        // 0 bottom, 1 left lower, 2 left upper, 3 top, 4 right upper, 5 right lower
        float[] ends = {x - 8, y, -x + 8, y, -x, y - 8, -x, 8, -x, -8, -x, -y + 8, -x + 8, -y, x - 8, -y, x, -y + 8, x, -8, x, 8, x, y - 8};
        // 6 cushions of 3 points, 2 middle pockets of 4 and 4 corner mouths of 4 give 42 points;
        // the 43rd repeats the first to close the edge.
        track = new Vec3[43];
        int n = 0;
        for (int side = 0; side < 12; ++side) {
            float ax = ends[side * 2];
            float ay = ends[side * 2 + 1];
            float bx = ends[(side + 1) % 12 * 2];
            float by = ends[(side + 1) % 12 * 2 + 1];
            // Even sides are cushions; sides 3 and 9 are the middle pockets, straight across in 4
            // pieces; the other odd sides are the corner mouths.
            if ((side & 1) == 0 || side == 3 || side == 9) {
                int pieces = (side & 1) == 0 ? 3 : 4;
                for (int p = 0; p < pieces; ++p) {
                    track[n++] = new Vec3(ax + (bx - ax) * p / pieces, ay + (by - ay) * p / pieces, 0.0F);
                }
            } else {
                // a corner pocket's mouth goes round the corner, 4 units out
                float cx = Math.abs(ax) > Math.abs(bx) ? ax : bx;
                float cy = Math.abs(ay) > Math.abs(by) ? ay : by;
                float sx = cx > 0 ? 4 : -4;
                float sy = cy > 0 ? 4 : -4;
                track[n++] = new Vec3(ax, ay, 0.0F);
                // The point 5/8 of the way to the corner is pushed 4 out from its own rail: out in
                // y on an end rail, out in x on a side rail.
                track[n++] = new Vec3(ax + (cx - ax) * 5 / 8 + (ay == cy ? 0 : sx), ay + (cy - ay) * 5 / 8 + (ay == cy ? sy : 0), 0.0F);
                track[n++] = new Vec3(cx + sx, cy + sy, 0.0F);
                track[n++] = new Vec3(bx + (cx - bx) * 5 / 8 + (by == cy ? 0 : sx), by + (cy - by) * 5 / 8 + (by == cy ? sy : 0), 0.0F);
            }
        }
        track[42] = new Vec3(track[0].x, track[0].y, 0.0F);
        float corner = 3.5F;
        // Corner pockets sit 3.5 out on each axis and middle ones 4 out in x, in the order given
        // in the field's comment.
        pocketPositions = new Vec3[]{new Vec3(-x - corner, -y - corner, 0), new Vec3(-x - 4, 0, 0), new Vec3(-x - corner, y + corner, 0),
            new Vec3(x + corner, -y - corner, 0), new Vec3(x + 4, 0, 0), new Vec3(x + corner, y + corner, 0)};
        Vec3[] openings = new Vec3[6];
        for (int i = 0; i < 6; ++i) {
            // Each opening is the unit direction from the pocket into the table: straight across
            // for the middle pockets, along the diagonal for the corners.
            openings[i] = new Vec3(-pocketPositions[i].x, -pocketPositions[i].y, 0.0F);
            if (i == 1 || i == 4) {
                openings[i].y = 0.0F;
            } else {
                openings[i].x = openings[i].x > 0 ? 1 : -1;
                openings[i].y = openings[i].y > 0 ? 1 : -1;
            }
            openings[i].normalize();
        }
        pocketOutline = new Vec3[9];
        for (int i = 0; i < 9; ++i) {
            // 512 units is an eighth of a turn, so the 9 points go once round a circle of radius
            // 13.5, with the last equal to the first.
            pocketOutline[i] = new Vec3(13.5F * TableScene.sinDeg(i * 512), 13.5F * TableScene.cosDeg(i * 512), 0.0F);
        }
        Puck.setTrackBoundaries(track, pocketOutline, pocketPositions, null);
        // The simulated balls and the shown balls are separate sets, so a shot can be run to its
        // end before it is shown.
        ballStates = new Puck[17];
        Puck[] shown = new Puck[17];
        for (int i = 0; i < 17; ++i) {
            ballStates[i] = new Puck();
            shown[i] = new Puck();
        }
        TableScene.setBalls(shown);
        planner = new ShotPlanner(17, 6, pocketPositions, openings, ballStates, RADIUS);
    }

    /** The 17 balls on their spots: reds in a triangle behind the pink */
    public static void rackBalls() {
        Puck[] balls = TableScene.balls;
        for (int i = 0; i < 17; ++i) {
            // All balls start off the table so that spot only sees the reds and the cue ball
            // already placed.
            balls[i].flags = 2;
            balls[i].radius = RADIUS;
            balls[i].setVelocity(0.0F, 0.0F, 0.0F);
            balls[i].setColorIndex(i == 0 ? 0 : value(i));
        }
        int red = 1;
        // Rows of 1 to 4 give the 10 reds, balls 1..10, set 2 * RADIUS + 0.1 = 11.04 apart across
        // and 9.5 apart between rows.
        for (int row = 0; row < 4; ++row) {
            for (int j = 0; j <= row; ++j) {
                balls[red].flags = 0;
                // The front red is at y 127.1, which is 11.475 from the pink spot at 115.625 and
                // so more than the 10.9375 contact distance.
                balls[red++].setPositionCoords((j - row * 0.5F) * (2 * RADIUS + 0.1F), 127.1F + row * 9.5F, -RADIUS);
            }
        }
        balls[0].flags = 0;
        balls[0].setPositionCoords(20.0F, -145.0F, -RADIUS);
        for (int i = 11; i < 17; ++i) {
            spot(i);
        }
        scores[0] = scores[1] = 0;
        ballsOn = REDS_ON | REDS;
        cueInHand = false;
        foul = 0;
        winner = -1;
    }

    /** Puts a colour back on its own spot, or the highest free one, or above its own */
    public static void spot(int ball) {
        // c is the colour index 2..7 (yellow to black); SPOTS holds its spot at 2 * c.
        int c = ball - 9;
        if (!isFree(SPOTS[c * 2], SPOTS[c * 2 + 1], ball)) {
            // When its own spot is taken, the highest free spot is used, from black down to
            // yellow; if none is free the ball goes back to its own spot and slides.
            c = 7;
            while (c >= 2 && !isFree(SPOTS[c * 2], SPOTS[c * 2 + 1], ball)) {
                --c;
            }
            if (c < 2) {
                c = ball - 9;
            }
        }
        float x = SPOTS[c * 2];
        float y = SPOTS[c * 2 + 1];
        // Moves toward the black end one unit at a time until clear, stopping at EDGE_Y.
        while (!isFree(x, y, ball) && y < EDGE_Y) {
            y += 1.0F;
        }
        TableScene.balls[ball].setPositionCoords(x, y, -RADIUS);
        TableScene.balls[ball].flags = 0;
    }

    private static boolean isFree(float x, float y, int self) {
        for (int i = 0; i < 17; ++i) {
            Puck b = TableScene.balls[i];
            if (i != self && (b.flags & 2) == 0) {
                float dx = b.anchorPosition.x - x;
                float dy = b.anchorPosition.y - y;
                // Free means no ball on the table within contact distance, 2 * RADIUS.
                if (dx * dx + dy * dy < 4 * RADIUS * RADIUS) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- the table ----

    private void startTable() {
        inMenu = false;
        GameCore.lastState = 0;
        core.unloadImages();
        // The table's resources, tables and edge are built only the first time.
        if (TableScene.balls == null) {
            loading = true;
            GameCore.startProgress(110);
            TableScene.loadResources();
            TableScene.initHistory();
            TableScene.setAspect(screenWidth, screenHeight);
            buildTable();
            TableScene.buildCommandList();
        }
        loading = false;
        currentPlayer = 0;
        // A match frame starts without the goal text; a set-up shows it until the first key.
        hintShown = mode == 0;
        startSetUp();
        beginTurn();
    }

    /** The balls as the mode sets them: a match's frame, a placed position (mode 3) or a built set-up (mode 4) */
    private static void startSetUp() {
        rackBalls();
        if (mode == 0) {
            startMatchFrame();
        } else if (mode == 3) {
            levelLayout.setupLevel(TableScene.balls, OptionsScreen.choice, 3);
            scores[0] = startScores[0];
            scores[1] = startScores[1];
            // The opponent in a placed set-up is the next player id, wrapping after 31.
            playerIds[1] = (playerIds[0] + 1) % 32;
        } else {
            // Every ball starts off the table, so only the balls the set-up places are played.
            for (int i = 0; i < ballCount; ++i) {
                TableScene.balls[i].flags = 2;
                TableScene.balls[i].anchorPosition.z = OFF_TABLE;
            }
            levelLayout.setupLevel(TableScene.balls, OptionsScreen.choice, 1);
        }
    }

    /** A built set-up judged from the shot's events: done, another shot, or failed */
    private static void judgeSetUp() {
        int result = levelLayout.checkLinks(CommandBuffer.count, CommandBuffer.commands);
        // 1 means another shot: the set-up is restored and the turn begins again.
        if (result == 1) {
            levelLayout.restartLevel(TableScene.balls);
            beginTurn();
            return;
        }
        if (result == 2) {
            setUpDone(OptionsScreen.choice);
        }
        // 73 shows the set-up done and 68 shows it failed; on 68 the next key restarts the set-up.
        resultText = result == 2 ? 73 : 68;
        winner = 0;
        gameState = RESULT;
    }

    /** Ticks a set-up in the records (the built ones first, then the positions) and opens row 14 after all positions */
    private static void setUpDone(int index) {
        Config.completed[index] = true;
        // Row 14 opens only once all the positions, 7..13, are ticked; every tick is saved at
        // once.
        Config.trickShotsOpen = true;
        for (int i = 7; i < 14; ++i) {
            Config.trickShotsOpen &= Config.completed[i];
        }
        SaveData2.saveToStore();
    }

    /** A frame of the player's match in the current round, or the saved one on Continue */
    public static void startMatchFrame() {
        LevelEntry entry = SaveData2.draw.getEntry(round, 0);
        for (int k = 0; k < 2; ++k) {
            playerIds[k] = entry.players[k];
            // A negative count in the draw is read as no frames won.
            framesWon[k] = Math.max(0, entry.framesWon[k]);
        }
        framesPlayed = framesWon[0] + framesWon[1];
        framesToWin = LevelInfo.framesToWin[round];
        Settings.tournamentInProgress = true;
        // Players take turns to break: after 3 frames, player 1 breaks the fourth.
        currentPlayer = framesPlayed & 1;
        if (pendingMode == 1 && SaveData.frameInProgress != 0) {
            for (int i = 0; i < ballCount; ++i) {
                boolean off = SaveData.ballOff[i];
                // Saved positions are in 128ths of a unit: 1280 is 10.0.
                TableScene.balls[i].setPositionCoords(SaveData.ballX[i] / 128.0F, SaveData.ballY[i] / 128.0F, off ? OFF_TABLE : -RADIUS);
                TableScene.balls[i].flags = off ? 2 : 0;
            }
            currentPlayer = SaveData.playerAtTable;
            scores[0] = SaveData.scores[0];
            scores[1] = SaveData.scores[1];
            cueInHand = SaveData.cueInHand;
            ballsOn = SaveData.ballsOn;
        }
        // From here on, a frame is restored only when the saved data holds one in progress.
        pendingMode = 1;
    }

    /** Keeps the frame in progress (or, with inProgress 0, none) and the match in the saved data */
    private static void saveFrame(int inProgress) {
        SaveData.applyState(TableScene.balls, currentPlayer, scores, framesWon, cueInHand, ballsOn, inProgress, round);
    }

    /** The frame's winner scores a frame; at the match's end the draw goes on or the tournament ends */
    private static void matchFrameOver() {
        LevelEntry entry = SaveData2.draw.getEntry(round, 0);
        ++framesWon[winner];
        ++framesPlayed;
        entry.framesWon[0] = framesWon[0];
        entry.framesWon[1] = framesWon[1];
        resultText = 59;
        if (framesWon[winner] == framesToWin) {
            resultText = 60;
            // The draw moves on with fresh randomness; losing the match or winning round 4 ends
            // the tournament, with 74 for won and 75 for lost.
            boolean through = SaveData2.draw.advance(round, new Random());
            if (!through || round == 4) {
                Settings.tournamentInProgress = false;
                resultText = through ? 74 : 75;
            } else {
                round = lastShownRound = round + 1;
            }
        }
        // Once a frame is over, the saved match holds no frame in progress.
        saveFrame(0);
    }

    /** Back to the menus, at the given row */
    public final void leaveTable(int row) {
        GameCore.lastState = 0;
        core.loadImages();
        GameCore.setScreen(row, screenWidth, screenHeight);
        inMenu = true;
    }

    private static void beginTurn() {
        fastReplay = false;
        spinX = spinY = 0;
        TableScene.resetReplaySpeed();
        TableScene.onInput(0, 4);
        waitTime = 0;
        if (cueInHand && currentPlayer < humanPlayers) {
            // behind the brown unless a point of the D has a ball on in line
            TableScene.balls[0].setPositionCoords(planner.aimPoints[4], planner.aimPoints[5], -RADIUS);
            TableScene.balls[0].flags = 0;
            placeCueBall();
            cueInHand = false;
        }
        gameState = currentPlayer < humanPlayers ? AIM : COMPUTER;
    }

    /** The player's cue ball in hand: the first free point of the D that the computer tries from which a ball on is hit first, aimed at it; else behind the brown, as the turn began */
    private static void placeCueBall() {
        Puck cue = TableScene.balls[0];
        int on = ballsOn & 0x1FFFF;
        int angle = cameraAngle;
        for (int p = 0; p < 10; p += 2) {
            float x = planner.aimPoints[p];
            float y = planner.aimPoints[p + 1];
            if (isFree(x, y, 0)) {
                cue.setPositionCoords(x, y, -RADIUS);
                for (int b = 1; b < ballCount; ++b) {
                    Puck ball = TableScene.balls[b];
                    if ((on & 1 << b) != 0 && (ball.flags & 2) == 0) {
                        cameraAngle = (int) Math.round(Math.atan2(ball.anchorPosition.x - x, ball.anchorPosition.y - y) * 2048.0 / Math.PI);
                        int hit = traceAim(new Vec3());
                        if (hit > 0 && (on & 1 << hit) != 0) {
                            return;
                        }
                    }
                }
            }
        }
        cue.setPositionCoords(planner.aimPoints[4], planner.aimPoints[5], -RADIUS);
        cameraAngle = angle;
    }

    private void tableKey(int key) {
        // The right soft key leaves the table at any time.
        if (key == -7) {
            if (gameState == REPLAY) {
                // the shot is played: its result stands, and is kept, as at the replay's end
                endOfShot();
            }
            leaveTable(0);
            return;
        }
        // The first key only dismisses the goal text.
        if (!hintShown) {
            hintShown = true;
        } else if (gameState == RESULT) {
            // Only fire, 5 or the left soft key go on from a result.
            if (key == -6 || key == 8 || key == 53) {
                // A failed set-up (68 or 69) is played again from its start.
                if (resultText == 68 || resultText == 69) {
                    hintShown = false;
                    currentPlayer = 0;
                    startSetUp();
                    beginTurn();
                } else if (mode != 0) {
                    leaveTable(mode == 3 ? 2 : 14);
                } else if (resultText == 74 || resultText == 75) {
                    leaveTable(0);
                } else if (resultText == 60) {
                    // Back from the draw goes to the Play menu, as when Continue opens it
                    GameCore.state = 1;
                    leaveTable(4);
                } else {
                    rackBalls();
                    startMatchFrame();
                    beginTurn();
                }
            }
        } else if (gameState == REPLAY) {
            if (key == 8 || key == 53) {
                fastReplay = true;
            }
        } else if (gameState == AIM) {
            // Up or 2 and down or 8 set the power within 1..16; 1 and 3 move the spin sideways, 7
            // and 9 up and down, and 0 centres it; the left soft key changes the camera; fire or 5
            // shoots.
            switch (key) {
                case 1:
                case 50:
                    shotPower = Math.min(MAX_POWER, shotPower + 1);
                    break;
                case 6:
                case 56:
                    shotPower = Math.max(1, shotPower - 1);
                    break;
                case 49:
                    moveSpin(-1, 0);
                    break;
                case 51:
                    moveSpin(1, 0);
                    break;
                case 55:
                    moveSpin(0, -1);
                    break;
                case 57:
                    moveSpin(0, 1);
                    break;
                case 48:
                    spinX = spinY = 0;
                    break;
                case -6:
                    TableScene.cycleCameraMode();
                    break;
                case 8:
                case 53:
                    gameState = TableScene.startShot(1);
                    break;
                default:
                    break;
            }
        }
    }

    /** Moves the spin point on the 7 x 7 grid, staying on the usable cells */
    private static void moveSpin(int dx, int dy) {
        int x = spinX + dx;
        int y = spinY + dy;
        // Each grid cell has 4 entries in spinTable; a nonzero fourth entry marks a cell the spin
        // may not move to. The centre cell (0, 0) is entry (3 * 7 + 3) * 4 + 3 = 99.
        if (x >= -3 && x <= 3 && y >= -3 && y <= 3 && MathTables.spinTable[((y + 3) * 7 + x + 3) * 4 + 3] == 0) {
            spinX = x;
            spinY = y;
        }
    }

    private void updateTable() {
        if (gameState == AIM) {
            // Left (game action or 4) and right (6) turn the aim while held, AIM_STEP units per
            // frame.
            if (heldKey == 2 || heldKey == 52) {
                TableScene.rotateCamera(-AIM_STEP);
            } else if (heldKey == 5 || heldKey == 54) {
                TableScene.rotateCamera(AIM_STEP);
            } else {
                TableScene.rotateCamera(0);
            }
            // The cue draws back further with more power: 192 at power 8, 224 at the full 16.
            cueDrawBack = 160 + shotPower * 4;
        } else if (gameState == COMPUTER) {
            waitTime += frameDelta;
            // The computer waits a second of frame time before it plays.
            if (waitTime > 1000) {
                computerAims();
                gameState = TableScene.startShot(1);
            }
        } else if (gameState == ANIMATION) {
            if (TableScene.updateShot() == STRIKE) {
                gameState = STRIKE;
            }
        } else if (gameState == REPLAY) {
            if (!TableScene.ready) {
                TableScene.updateShot();
            }
            if (TableScene.advanceFrame() == 0) {
                endOfShot();
            }
        }
        // Checked after the branches, so a shot that reaches STRIKE this frame is struck at once.
        if (gameState == STRIKE) {
            strike();
        }
    }

    /** The computer picks its shot and turns to it */
    private static void computerAims() {
        Puck[] balls = TableScene.balls;
        TableScene.resetReplay();
        int on = ballsOn & 0x1FFFF;
        // Harder with each round: 2 in round 0, 6 in round 4; set-ups play at 3.
        int difficulty = mode == 0 ? 2 + round : 3;
        if (cueInHand) {
            planner.planShot(0, on, 0, difficulty, 0);
            // The planner places the cue ball in its simulated set; the shown ball is moved to
            // match.
            balls[0].setPositionCoords(ballStates[0].position.x, ballStates[0].position.y, -RADIUS);
            balls[0].flags = 0;
            cueInHand = false;
        } else {
            planner.searchShot(0, on, difficulty);
        }
        Vec3 aim = new Vec3();
        planner.copyResult(new Vec3(), aim);
        // atan2(x, y) matches traceAim's angle 0 along +y; 2048 / PI gives 4096 units to a turn,
        // so an aim of (1, 0) gives 1024.
        cameraAngle = (int) (Math.atan2(aim.x, aim.y) * 2048.0 / Math.PI);
        // Uses the same 50 per step as the player's strike: a speed of 400 shows as power 8,
        // clamped to 1..16.
        shotPower = Math.max(1, Math.min(MAX_POWER, (int) (aim.power / 50.0F)));
    }

    /** Strikes the cue ball, simulates the shot to its end and starts the replay */
    public static void strike() {
        TableScene.resetReplay();
        if (currentPlayer < humanPlayers) {
            // Speeds are 50 per power step: 50 to 800.
            ballStates[0].strike(shotPower * 50, cameraAngle, spinX, spinY, 0);
        } else {
            planner.strikeCueBall();
        }
        simulate();
        TableScene.chooseNextState();
        TableScene.scheduleHitEvents();
        TableScene.onInput(5, 0);
        TableScene.frameIndex = 0;
        TableScene.eventIdx = 0;
        TableScene.frameAccumulator = 1.0F;
        // -1 when the shot produced no events.
        TableScene.eventIndex = TableScene.eventQueue[0] != 0 ? 0 : -1;
        gameState = REPLAY;
    }

    /** Runs the shot with the Puck simulation until every ball stops, keeping each frame */
    public static void simulate() {
        TableScene.clearEventQueue();
        CommandBuffer.reset();
        firstHit = -1;
        for (int i = 0; i < ballCount; ++i) {
            TableScene.ballPocket[i] = -1;
        }
        record(0);
        int steps = 0;
        boolean moving = true;
        // At most 4000 steps, so a shot that never settles still ends.
        while (moving && steps < 4000) {
            // Four steps make one kept frame, later steps overwriting earlier ones: steps 0..3 are
            // frame 1, step 10 is frame 3, and every step from 392 on is frame 99.
            TableScene.frameCount = Math.min(99, steps / STEPS_PER_FRAME + 1);
            step();
            record(TableScene.frameCount);
            moving = false;
            for (int i = 0; i < ballCount; ++i) {
                Puck b = ballStates[i];
                if (b.velocity.x != 0.0F || b.velocity.y != 0.0F || b.velocity.z != 0.0F) {
                    moving = true;
                }
            }
            ++steps;
        }
        // Balls potted in the shot are shown off the table in the last frame.
        for (int i = 0; i < ballCount; ++i) {
            if ((ballStates[i].flags & 2) != 0) {
                ballStates[i].position.z = OFF_TABLE;
            }
        }
        record(TableScene.frameCount);
        TableScene.frameCount++;
        TableScene.getCueTarget().set(ballStates[0].position);
        events.addTaggedCommand(0, TableScene.getScaledCueTarget());
        // The replay follows the first ball hit (or the cue ball, when nothing was hit) to the
        // pocket it went into, or else to its nearest pocket.
        int target = firstHit > 0 ? firstHit : 0;
        int pocket = TableScene.ballPocket[target] >= 0 ? TableScene.ballPocket[target] : nearestPocket(ballStates[target].position);
        TableScene.setPendingHit(target, pocket);
        hitPhase = firstHit > 0 ? 1 : 2;
    }

    private static void step() {
        // Every ball is updated against the others before any of them moves, so the result does
        // not depend on ball order.
        for (int i = 0; i < ballCount; ++i) {
            ballStates[i].reset();
        }
        for (int i = 0; i < ballCount; ++i) {
            ballStates[i].update(ballStates, track, i);
        }
        if (firstHit < 0 && ballStates[0].historyCount > 0) {
            // The cue ball's first contact, in the first step that has any, decides the first ball
            // hit.
            firstHit = ballStates[0].recentIndices[0];
        }
        for (int i = 0; i < ballCount; ++i) {
            Puck b = ballStates[i];
            for (int k = 0; k < b.historyCount; ++k) {
                events.addCommand(1, i, b.recentIndices[k]);
            }
            // Cushion events are kept only for balls not yet potted.
            if (b.hitSegment >= 0 && TableScene.ballPocket[i] < 0) {
                events.addCommand(2, i, b.hitSegment);
            }
        }
        for (int i = 0; i < ballCount; ++i) {
            Puck b = ballStates[i];
            b.position.set(b.predictedPosition);
            // The shown balls keep the shot's start until endOfShot, so a ball off in the
            // simulation but on there has just dropped; its pocket is noted only once.
            if ((b.flags & 2) != 0 && (TableScene.balls[i].flags & 2) == 0) {
                if (TableScene.ballPocket[i] < 0) {
                    events.addCommand(3, i, b.pocketIndex);
                    TableScene.ballPocket[i] = b.pocketIndex;
                    TableScene.ballPocketTime[i] = b.lastTick;
                }
                if (b.position.z >= OFF_TABLE) {
                    b.position.z = OFF_TABLE;
                    b.velocity.scale(0.0D);
                }
            }
            b.applyFriction();
            b.dampSpin();
            b.advance();
            // A ball that has stopped rolling and rests at table height also loses its vertical
            // speed, so it counts as stopped in simulate.
            if (b.velocity.x == 0.0F && b.velocity.y == 0.0F && b.position.z <= -RADIUS) {
                b.velocity.z = 0.0F;
            }
        }
    }

    private static void record(int frame) {
        for (int i = 0; i < ballCount; ++i) {
            TableScene.ballHistory[i][frame].x = ballStates[i].position.x;
            TableScene.ballHistory[i][frame].y = ballStates[i].position.y;
            TableScene.ballHistory[i][frame].z = ballStates[i].position.z;
        }
    }

    /** The value of a ball: 1 a red, 2..7 yellow to black */
    public static int value(int ball) {
        // Balls 1..10 are reds; balls 11..16 are yellow to black, worth 2..7.
        return ball <= 10 ? 1 : ball - 9;
    }

    private static int lowestColour() {
        for (int i = 11; i < 17; ++i) {
            if ((TableScene.balls[i].flags & 2) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The mask of the reds still on the table */
    private static int redsLeft() {
        int mask = 0;
        for (int i = 1; i <= 10; ++i) {
            if ((TableScene.balls[i].flags & 2) == 0) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /** After a foul or a miss: the reds while any remain, else the lowest colour */
    private static void nextBallOn() {
        int reds = redsLeft();
        int lowest = lowestColour();
        // With no ball left, nothing is on.
        ballsOn = reds != 0 ? REDS_ON | reds : lowest < 0 ? 0 : COLOURS_IN_ORDER | 1 << lowest;
    }

    /** Takes the shot's result from the simulation and applies the rules */
    public static void endOfShot() {
        Puck[] balls = TableScene.balls;
        if (mode == 4) {
            for (int i = 0; i < ballCount; ++i) {
                balls[i].anchorPosition.set(ballStates[i].position);
                balls[i].flags = ballStates[i].flags;
            }
            judgeSetUp();
            return;
        }
        int on = ballsOn & 0x1FFFF;
        int potted = 0;
        for (int i = 0; i < ballCount; ++i) {
            // Potted means off the table after the simulation but on before it.
            if ((ballStates[i].flags & 2) != 0 && (balls[i].flags & 2) == 0) {
                potted |= 1 << i;
            }
            balls[i].anchorPosition.set(ballStates[i].position);
            balls[i].flags = ballStates[i].flags;
        }
        foul = judge(on, potted);
        // True when only the black was on, in the colour sequence, before this shot.
        boolean blackLast = (ballsOn & COLOURS_IN_ORDER) != 0 && on == 1 << 16;
        int player = currentPlayer;
        // A foul gives its points and the turn to the opponent; a shot potting nothing (the cue
        // ball aside) passes the turn; otherwise the player scores each ball potted and plays on.
        if (foul > 0) {
            scores[1 - player] += foul;
            currentPlayer = 1 - player;
        } else if ((potted & ~1) == 0) {
            currentPlayer = 1 - player;
        } else {
            for (int i = 1; i < ballCount; ++i) {
                if ((potted & 1 << i) != 0) {
                    scores[player] += value(i);
                }
            }
        }
        for (int i = 11; i < ballCount; ++i) {
            // Checked before ballsOn changes: a colour potted after a foul, while reds remain, or
            // outside the colour sequence goes back on its spot; in the sequence it stays down.
            if ((potted & 1 << i) != 0 && (foul > 0 || redsLeft() != 0 || (ballsOn & COLOURS_IN_ORDER) == 0)) {
                spot(i);
            }
        }
        if ((potted & 1) != 0) {
            balls[0].flags = 2;
            balls[0].anchorPosition.z = OFF_TABLE;
            cueInHand = true;
        }
        if (foul == 0 && (potted & REDS) != 0) {
            // A fair red leaves every colour on, without the sequence bit.
            ballsOn = COLOURS;
        } else {
            nextBallOn();
        }
        if (blackLast && (foul > 0 || (potted & 1 << 16) != 0)) {
            // On level scores the black is spotted again and played for the frame.
            if (scores[0] == scores[1]) {
                spot(16);
                ballsOn = COLOURS_IN_ORDER | 1 << 16;
            } else {
                winner = scores[0] > scores[1] ? 0 : 1;
                gameState = RESULT;
                resultText = 59;
                if (mode == 0) {
                    matchFrameOver();
                } else if (winner == 0) {
                    // A placed set-up that is won is ticked among the positions, at 7 + choice.
                    setUpDone(7 + OptionsScreen.choice);
                    resultText = 72;
                } else {
                    resultText = 69;
                }
                return;
            }
        }
        beginTurn();
        if (mode == 0) {
            // A match is saved after every shot with the frame in progress.
            saveFrame(1);
        }
    }

    /**
     * The foul's points, or 0 for a fair shot: nothing hit, a ball not on hit first or potted,
     * two colours potted, or the cue ball potted; the highest of 4, the value of the ball on,
     * of the ball hit first and of any ball potted that was not on.
     */
    public static int judge(int on, int potted) {
        // With every colour on this ends as 2 (the lowest colour); with one colour on, it is that
        // colour's value. The floor of 4 below keeps every penalty at least 4.
        int valueOn = (on & REDS) != 0 ? 1 : 7;
        for (int i = 16; i > 10; --i) {
            if ((on & 1 << i) != 0) {
                valueOn = value(i);
            }
        }
        // firstHit stays -1 when nothing was hit.
        boolean foul = firstHit <= 0 || (on & 1 << firstHit) == 0 || (potted & 1) != 0;
        // For example, black on and a red hit first gives the larger of 4, 7 and 1, which is 7;
        // red on and the pink potted gives 6.
        int penalty = Math.max(4, valueOn);
        if (firstHit > 0) {
            penalty = Math.max(penalty, value(firstHit));
        }
        int colours = 0;
        for (int i = 1; i < ballCount; ++i) {
            if ((potted & 1 << i) != 0) {
                if ((on & 1 << i) == 0) {
                    foul = true;
                    penalty = Math.max(penalty, value(i));
                }
                if (i > 10 && ++colours > 1) {
                    // of two colours potted one was not on: the higher counts
                    foul = true;
                    penalty = Math.max(penalty, value(i));
                }
            }
        }
        return foul ? penalty : 0;
    }

    private void paintTable(Graphics g) {
        boolean aiming = gameState == AIM;
        TableScene.render(g, aiming, aiming);
        g.setClip(0, 0, screenWidth, screenHeight);
        int line = TextMenu.lineHeight;
        for (int p = 0; p < 2; ++p) {
            int x = p == 0 ? 2 : screenWidth - 2;
            // Anchors 20 (TOP | LEFT) and 24 (TOP | RIGHT) pin the players' names to the top
            // corners.
            int anchor = p == 0 ? 20 : 24;
            TextMenu.setUseSelectedFont(p == currentPlayer);
            TextMenu.drawStringId(g, 129 + playerIds[p] * 2 + 1, x, 2, anchor);
            TextMenu.setUseSelectedFont(p == currentPlayer);
            TextMenu.drawText(g, mode == 0 ? scores[p] + " (" + framesWon[p] + ")" : Integer.toString(scores[p]), x, 2 + line, anchor);
        }
        if (!hintShown) {
            TextMenu.drawStoredString(g, mode == 3 ? TextMenu.positionGoals[OptionsScreen.choice] : TextMenu.trickShotGoals[OptionsScreen.choice], centerX, centerY, 0, 3);
        } else if (gameState == RESULT) {
            TextMenu.drawFormatted(g, resultText, centerX, centerY, 3, new int[]{129 + playerIds[winner] * 2 + 1});
        } else if (foul > 0 && gameState != REPLAY) {
            // 17 is TOP | HCENTER.
            TextMenu.drawStringId(g, 50, centerX, 2 + line, 17);
        }
        if (aiming) {
            int barWidth = screenWidth / 3;
            g.setColor(0xFFFFFF);
            g.drawRect(2, screenHeight - line - 10, barWidth, 6);
            // For example, on a 240-pixel screen the bar is 80 wide and power 8 fills 40.
            g.fillRect(2, screenHeight - line - 10, barWidth * shotPower / MAX_POWER, 6);
            g.drawArc(screenWidth - 30, screenHeight - line - 32, 28, 28, 0, 360);
            // The 28-pixel circle is centred at screenWidth - 16, and with no spin the 3-pixel dot
            // is centred on it; each spin step moves the dot 4 pixels, so ±3 stays within the
            // 14-pixel radius.
            g.fillRect(screenWidth - 17 + spinX * 4, screenHeight - line - 19 + spinY * 4, 3, 3);
        }
        TextMenu.setSoftKeys(aiming ? 320 : -1, 21);
        TextMenu.paintSoftKeys(g);
    }
}
