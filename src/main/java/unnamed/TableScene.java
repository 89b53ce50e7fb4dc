/*
 * Draws a 3D pool table with the micro3d Graphics3D batch and drives the camera, shot animation
 * and replay that feed it, all through static state. loadResources builds models, textures and
 * effects once, and setBalls and initHistory must run before the per-frame calls. Each render call
 * first runs updateCamera, which eases between camera states queued by setState, onInput or
 * advanceFrame. It then draws the crucible, the figures, the table, depth-sorted ball sprites, aim
 * chevrons and cushions in an order that depends on the camera. During replay advanceFrame copies
 * recorded ball samples onto balls and fires camera and game events that scheduleHitEvents and
 * queueEvent scheduled, while startShot and updateShot step the player animation.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so there is a single scene, and its fields carry state from one frame's
 * call to the next.
 */
public final class TableScene {

    /**
     * Ball array shared with the game and set by setBalls. Index 0 is the ball that the camera,
     * the cue model and the aim chevrons follow, and the per-ball arrays below are sized 17 to
     * match it.
     */
    public static Puck[] balls;

    /**
     * Walking point for the aim chevrons: renderAim moves it one step per chevron, and getAimPoint
     * hands out this same object.
     */
    public static Vec3 aimPoint = new Vec3();
    /**
     * Direction used for the chevrons past an aimed ball; Game.traceAim fills it in renderAim, and
     * getCueTarget and getScaledCueTarget read it back.
     */
    public static Vec3 cueTarget = new Vec3();
    /**
     * Per-chevron step vector: the aim direction scaled to 10.9375 units in renderAim.
     */
    public static Vec3 chevronStep = new Vec3();
    /**
     * Reused result object of getScaledCueTarget; each call overwrites it.
     */
    public static ScoreRecord scaledCueTarget = new ScoreRecord();
    /**
     * Probe that advanceFrame places on a pocket to test whether the target ball overlaps it.
     */
    public static Puck pocketZone = new Puck();
    /**
     * Per-ball orientation vectors that rollBall rotates in place. Nothing here allocates them, so
     * they must exist before a rolling ball is replayed.
     */
    public static Vector3D[] ballAxes;
    public static Vector3D[] ballSpins;
    /**
     * The single micro3d batch used for all 3D drawing; render binds it to the frame's Graphics
     * and releases it at the end.
     */
    private static Graphics3D batch;
    /**
     * Screen width over height from setAspect; its only use is to feed focalY.
     */
    private static float scaleRatio;
    private static Light light = new Light(new Vector3D(0, 0, 4096), 3000, 1000);

    /**
     * Flag words passed unchanged to renderPrimitives, for ball tops, normal chevrons and the
     * highlighted chevron in that order.
     */
    private static int ballRenderFlags = 67121776;
    private static int chevronRenderFlags = 50334256;
    private static int highlightRenderFlags = 50334224;
    /**
     * Four quads of four x, y, z vertices each (48 values), drawn as 4 primitives by
     * renderBallTops.
     */
    private static final int[] ballPrimitives = new int[]{-43, 43, 0, -43, 0, 0, 0, 0, 0, 0, 43, 0, -43, -43, 0, 0, -43, 0, 0, 0, 0, -43, 0, 0, 43, -43, 0, 43, 0, 0, 0, 0, 0, 0, -43, 0, 43, 43, 0, 0, 43, 0, 0, 0, 0, 43, 0, 0};
    /**
     * One triangle of three x, y, z vertices, drawn once per chevron.
     */
    private static final int[] chevronVertices = new int[]{-43, 0, 0, 43, 0, 0, 0, 87, 0};
    private static final int[] legOffsets = new int[]{-44, 64, 0, 43, 64, 0, 0, 108, 0};
    private static final int[] shadowOffsets = new int[]{0, 0, -4096, 0, 4096, 0, 0, 0, 4096, 0, -4096, 0};
    /**
     * Four normals, all (0, 0, -4096), shared by the chevrons and the ball tops.
     */
    private static final int[] planeNormals = new int[]{0, 0, -4096, 0, 0, -4096, 0, 0, -4096, 0, 0, -4096};
    /**
     * Texture coordinates in u, v pairs, passed with each chevron and each ball top.
     */
    private static final int[] uvCoords = new int[]{128, 0, 128, 41, 169, 41, 169, 0, 128, 83, 169, 83, 169, 42, 128, 42, 211, 83, 211, 42, 170, 42, 170, 83, 211, 0, 170, 0, 170, 41, 211, 41};
    private static final int[] planeUvs = new int[]{0, 0, 0, 41, 41, 41, 41, 0, 0, 83, 41, 83, 41, 42, 0, 42, 83, 83, 83, 42, 42, 42, 42, 83, 83, 0, 42, 0, 42, 41, 83, 41};
    /**
     * One-entry colour array. renderAim rewrites entry 0 before each chevron, so the same array
     * serves every draw.
     */
    public static int[] colors = new int[]{16777215};
    /**
     * Fan draw list built by buildCommandList and drawn by renderShadow.
     */
    public static int[] commandList;
    private static Texture tableTexture;
    private static Effect3D effectFlat;
    private static Effect3D effectShadow;
    private static FigureLayout layout;
    private static AffineTrans modelTrans;
    private static Image[] ballImages;
    private static int[] pointBuffer = new int[3];
    /**
     * Index in commandList of the colour word, which renderShadow overwrites before drawing.
     */
    private static int commandListColorIndex;
    /**
     * How many of the four drawOrder entries go in layer 0, drawn before the aim and the upper
     * ball sprites; render sets it from the camera position.
     */
    private static int visibleCount = 0;
    /**
     * Indices into tableModels (3 to 6) of the cushions, in the order render chose.
     */
    private static int[] drawOrder = new int[4];
    private static FigureModel crucibleModel;
    /**
     * Slot 0 holds the legs, 1 the part below, 2 the baize, 3 and 4 the side cushions and 5 and 6
     * the bottom cushions, each from the file loaded into that slot.
     */
    private static FigureModel[] tableModels = new FigureModel[7];
    /**
     * Slot 0 is the body, 1 the legs and 2 the cue; startShot places all three the same way.
     */
    private static FigureModel[] bodyModels = new FigureModel[3];
    /**
     * Slot 0 is the player body, 1 the head (set by loadHeadTexture) and 2 the crucible and table
     * texture.
     */
    private static Texture[] textures = new Texture[3];
    private static String[] overlayNames = new String[]{"/8ball_overlay", "/lady_overlay", "/target_overlay", "/skull_overlay", "/tribal_overlay"};
    private static Texture headTexture;
    /**
     * Maps a player id to a head image number; ids 0 to 31 cycle through heads 0 to 7.
     */
    private static final int[] headIndexMap = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Player whose head is in textures[1]; -1 forces a load on first use.
     */
    private static int loadedHeadIndex = -1;
    private static boolean headLoaded = false;
    /**
     * Scratch matrix that rotateTrans and translateTrans post-multiply; updateCamera resets it to
     * identity before each build.
     */
    private static AffineTrans eyeTrans = new AffineTrans();
    /**
     * View matrix that updateCamera builds with lookAt; all drawing and projectPoint use it.
     */
    public static AffineTrans cameraTrans = new AffineTrans();
    private static Vector3D cameraPos = new Vector3D(0, 0, 0);
    private static Vector3D cameraTarget = new Vector3D(0, 0, -4096);
    private static Vector3D cameraUp = new Vector3D(0, 4096, 0);
    /**
     * Point the camera orbits, in model units (table units times 8).
     */
    private static Vector3D cameraPivot = new Vector3D(0, 0, 0);
    private static Vector3D cameraPivotFrom = new Vector3D(0, 0, 0);
    private static Vector3D cameraPivotTo = new Vector3D(0, 0, 0);
    /**
     * Offset from the pivot, applied after the orbit rotations.
     */
    private static Vector3D orbitOffset = new Vector3D(0, 0, 0);
    private static Vector3D orbitOffsetFrom = new Vector3D(0, 0, 0);
    private static Vector3D orbitOffsetTo = new Vector3D(0, 0, 0);
    /**
     * Orbit rotation in 4096ths of a turn: x is the rotation about the x axis and z the rotation
     * about the z axis.
     */
    private static Vector3D orbitAngles = new Vector3D(0, 0, 0);
    /**
     * The From and To copies hold the start and end pose of the transition that state 9 blends.
     */
    private static Vector3D orbitAnglesFrom = new Vector3D(0, 0, 0);
    private static Vector3D orbitAnglesTo = new Vector3D(0, 0, 0);
    private static boolean shakeActive = false;
    private static long shakeTime = 0L;
    private static float shakeOffset = 0.0F;
    public static AffineTrans aimTrans = new AffineTrans();
    /**
     * True while a transition is set up and easing; cleared when it ends.
     */
    private static boolean switchPending = false;
    /**
     * Set by setState. The next updateCamera then sets up the transition to cameraStates[1].
     */
    private static boolean transitionRequested = false;
    /**
     * Makes the pending transition finish on its first frame.
     */
    private static boolean transitionInstant = false;
    private static int transitionElapsed;
    /**
     * Remaining time of the lagged turn in rotateCamera, capped at 1500.
     */
    private static int turnTime;
    /**
     * Part of a rotateCamera turn not yet applied to orbitAngles.z, kept within plus or minus 256.
     */
    private static int turnLag = 0;
    private static int transitionDuration;
    /**
     * Value of turnTime when the last input arrived; it is the base for the decay fraction.
     */
    private static long turnTimeStart;
    private static int stateTicks = 0;
    /**
     * Used as the orbit y offset in camera state 7.
     */
    public static int tableAngle;
    private static boolean turnActive = false;

    /**
     * Eased share of the current transition, from 0 to 1.
     */
    private static float transitionProgress;
    /**
     * Orbit turn for the pocket view, set by setTargetAngle.
     */
    private static int targetAngle;
    /**
     * Shot camera pose set by startShot and used when state 1 is set up.
     */
    private static int shotCameraPivotX;
    private static int shotCameraPivotY;
    private static int shotCameraTurn;
    private static int shotCameraTilt;
    private static float shotCameraDistance;

    /**
     * Pocket that the state 10 camera looks at.
     */
    public static int pocketIndex = 0;
    /**
     * Game events recorded during a shot, each packed as id shifted left 16 OR frame; queueEvent
     * grows the array one slot at a time.
     */
    public static int[] eventQueue;
    /**
     * Write position while recording and read position while replaying; -1 means empty.
     */
    public static int eventIndex = 0;

    /**
     * Per-ball pocket number and pocketing frame, -1 when the ball is not pocketed; resetReplay
     * clears them.
     */
    public static int[] ballPocket = new int[17];
    public static int[] ballPocketTime = new int[17];
    /**
     * Ball speed that scheduleHitEvents records when it plans a pocket view; advanceFrame reads
     * it.
     */
    public static float[] ballPowers = new float[17];
    public static int[] ballLastSide = new int[17];

    /**
     * Number of recorded samples.
     */
    public static int frameCount = 0;
    /**
     * Sample currently shown in replay.
     */
    public static int frameIndex = 0;
    /**
     * Fractional progress between samples; advanceFrame steps one sample per whole unit.
     */
    public static float frameAccumulator = 1.0F;
    /**
     * Recorded positions: 100 samples for each of 17 balls. initHistory fills it with Sample
     * objects.
     */
    public static final Sample[][] ballHistory = new Sample[17][100];

    /**
     * Scratch arrays for the per-frame depth sort in renderBallSprites.
     */
    private static int[] sortIndex = new int[17];
    private static int[] sortDepth = new int[17];
    /**
     * View-space positions of the balls, written by projectBalls.
     */
    private static Vector3D[] projectedBalls = new Vector3D[17];
    /**
     * Slot 0 is the current camera state (9 while easing) and slot 1 the target (15 when there is
     * none). Slot 3 holds the state to restore after the camera sequence, and slot 4 the state to
     * restore after a switch to state 5.
     */
    private static int[] cameraStates = new int[5];

    /**
     * Camera states cycled every 3000 time units while the game state is 11. An entry of 10 shows
     * the pocket whose number equals that entry's index.
     */
    public static final int[] cameraSequence = new int[]{11, 5, 10, 3, 6, 10};
    public static int sequenceIndex = 0;
    public static int sequenceTimer = 0;
    public static int chevronCount = 0;
    public static int pendingHitPocket;
    /**
     * Ball and pocket of the last predicted hit, with the recording frame taken by setPendingHit;
     * -1 when there is none.
     */
    public static int pendingHitTarget = -1;
    public static int pendingHitTime = 0;
    /**
     * Up to four camera events for replay: eventTimes holds the sample index and eventTypes the
     * camera state to set.
     */
    public static int[] eventTimes = new int[4];
    public static int[] eventTypes = new int[4];
    /**
     * Number of entries used in eventTimes and eventTypes.
     */
    public static int eventCount = 0;
    /**
     * Camera state used for input event 5; 15 means none.
     */
    public static int nextState = 0;
    /**
     * Next entry of eventTimes that advanceFrame waits for.
     */
    public static int eventIdx = 0;
    /**
     * Chevron drawn highlighted. render advances it and wraps it back to 0 after chevronCount.
     */
    public static int chevronIndex = 0;
    /**
     * Horizontal projection factor in projectPoint; focalY is the vertical one, from setAspect.
     */
    public static int focalX = 9124;
    public static int focalY = 0;
    public static int chevronTimer = 0;
    /**
     * Type passed to startShot; -1 when no shot animation is set.
     */
    public static int shotType = -1;
    /**
     * While true, updateReplaySpeed ramps replaySpeed down to replaySpeedMin, holds it there, then
     * clears the flag.
     */
    public static boolean slowMotion = false;
    public static float replaySpeed = 1.0F;
    public static float replaySpeedMin = 0.1F;
    /**
     * Ramp counter; replaySpeed is set to this counter divided by 500.
     */
    public static int replaySpeedRamp = 0;
    public static int replaySpeedElapsed = 0;
    /**
     * Animation frame range of the current shot; shotTimer counts 12 time units per frame.
     */
    public static int shotStartFrame;
    public static int shotEndFrame;
    public static int shotTimer = 0;
    /**
     * True when no shot animation is playing; updateShot returns at once while it holds.
     */
    public static boolean ready = true;
    /**
     * When false, render draws the player figure; setState and setBalls can set it back to true.
     */
    public static boolean cueAllowed = true;
    /**
     * False when startShot found the stand point or either side point not outside the bounds it
     * tests.
     */
    public static boolean standPointsClear;

    /**
     * Must run once before render or startShot, which use batch, layout and the models. Each load
     * is followed by System.gc and a progress step of 5, so garbage from one load can be collected
     * before the next large allocation.
     */
    public static final void loadResources() {
        batch = new Graphics3D();
        crucibleModel = new FigureModel("/mascotcrucible.mbac");
        GameCore.addProgress(5);
        tableModels[0] = new FigureModel("/mascotlegs.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[1] = new FigureModel("/mascotbelow.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[2] = new FigureModel("/mascotbaize.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[3] = new FigureModel("/mascotsidecush.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[4] = new FigureModel("/mascotsidecush.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[5] = new FigureModel("/mascotbottomcush.mbac");
        System.gc();
        GameCore.addProgress(5);
        tableModels[6] = new FigureModel("/mascotbottomcush.mbac");
        System.gc();
        GameCore.addProgress(5);
        bodyModels[0] = new FigureModel("/body.mbac");
        System.gc();
        GameCore.addProgress(5);
        // Body and legs take pool.mtra as their action table and the cue takes cue.mtra;
        // updateShot sets the same frame on all three.
        bodyModels[0].loadActionTable("/pool.mtra");
        System.gc();
        GameCore.addProgress(5);
        bodyModels[1] = new FigureModel("/legs.mbac");
        System.gc();
        GameCore.addProgress(5);
        bodyModels[1].loadActionTable("/pool.mtra");
        System.gc();
        GameCore.addProgress(5);
        bodyModels[2] = new FigureModel("/cue.mbac");
        System.gc();
        GameCore.addProgress(5);
        bodyModels[2].loadActionTable("/cue.mtra");
        System.gc();
        GameCore.addProgress(5);

        // A texture that fails to load is only printed; its slot stays null and drawing goes on
        // with it.
        try {
            textures[0] = new Texture("/playerbody.bmp", true);
            System.gc();
            textures[2] = new Texture("/crucibletex.bmp", true);
            System.gc();
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
        }

        GameCore.addProgress(5);
        // Table parts get their own effect, with the light at the full 4096 strength.
        Effect3D tableEffect = new Effect3D();
        tableEffect.setShadingType(0);
        tableEffect.setSemiTransparentEnabled(true);
        tableEffect.setLight(new Light(new Vector3D(0, 0, 4096), 4096, 4096));

        int i;
        for (i = 0; i < 7; ++i) {
            tableModels[i].setEffect(tableEffect);
            // Slots 0, 2, 4 and 5 turn -90 about z and slots 1, 3 and 6 turn +90. Each cushion
            // file is loaded twice, so its two copies come out mirrored.
            if (i != 5 && i != 4 && i != 2 && i != 0) {
                tableModels[i].rotateBy(0.0F, 0.0F, 90.0F);
            } else {
                tableModels[i].rotateBy(0.0F, 0.0F, -90.0F);
            }

            tableModels[i].rotateBy(0.0F, 180.0F, 0.0F);
            tableModels[i].scale(27.0F, 27.0F, 27.0F);
        }

        GameCore.addProgress(5);
        // The crucible and all three figure models share this effect; effectFlat reuses its light
        // for chevrons and ball tops.
        Effect3D modelEffect = new Effect3D();
        modelEffect.setShadingType(0);
        modelEffect.setSemiTransparentEnabled(true);
        Light modelLight = new Light(new Vector3D(0, 0, 4096), 1000, 2400);
        modelEffect.setLight(modelLight);
        crucibleModel.setEffect(modelEffect);

        for (i = 0; i < 3; ++i) {
            bodyModels[i].setEffect(modelEffect);
        }

        layout = new FigureLayout();
        effectFlat = new Effect3D();
        effectFlat.setLight(modelLight);
        effectFlat.setTransparency(true);
        effectFlat.setShadingType(0);
        modelTrans = new AffineTrans();
        modelTrans.setIdentity();
        effectShadow = new Effect3D();
        effectShadow.setLight(light);
        effectShadow.setTransparency(true);
        effectShadow.setShadingType(0);
        // layout reads modelTrans, so rewriting modelTrans before each renderPrimitives call
        // places that primitive.
        layout.setAffineTrans(modelTrans);
        layout.setPerspective(80, 32766, 550);
        layout.setCenter(Game.screenWidth / 2, Game.screenHeight / 2);
        crucibleModel.rotateBy(0.0F, 0.0F, -90.0F);
        crucibleModel.rotateBy(0.0F, 180.0F, 0.0F);
        crucibleModel.scale(25.0F, 25.0F, 25.0F);
        GameCore.addProgress(5);
        // Ball sprite sheets solid0.png to solid7.png, indexed by each ball's colorIndex.
        ballImages = new Image[8];

        i = 0;
        try {
            for (; i < 8; ++i) {
                ballImages[i] = Image.createImage(new StringBuffer().append("/solid").append(i).append(".png").toString());
                System.gc();
            }
        } catch (IOException e) {
            // A read error drops every sheet; any other exception keeps the sheets loaded before
            // it.
            ballImages = null;
        } catch (Exception e) {
            // keep the images loaded so far
        }

        GameCore.addProgress(5);

        GameCore.addProgress(5);
    }

    /**
     * Allocates every sample once. resetReplay and advanceFrame only write and read the fields, so
     * this must run first.
     */
    public static void initHistory() {
        for (int ball = 16; ball >= 0; --ball) {
            for (int frame = 99; frame >= 0; --frame) {
                ballHistory[ball][frame] = new Sample();
            }
        }
    }

    /**
     * Setting all five camera slots to 2 makes state 2 both current and target, and also the state
     * restored from either saved slot.
     */
    public static void setBalls(Puck[] newBalls) {
        balls = newBalls;
        ready = true;
        cueAllowed = true;

        for (int i = 0; i < 5; ++i) {
            cameraStates[i] = 2;
        }

    }

    /**
     * focalY grows with the aspect ratio. Example: for 176 by 208 the ratio is 0.846; divided by
     * 0.4487869760951 it gives 1.885, and times 4096 it gives 7722.
     */
    public static void setAspect(int width, int height) {
        scaleRatio = (float) width / height;
        focalY = (int) (scaleRatio / 0.4487869760951 * 4096.0);
    }

    /**
     * Takes the present ball layout as sample 0 and copies it into Game.ballStates so the shot can
     * be recorded from it. Then it clears the pocket markers and the camera event list.
     */
    public static void resetReplay() {
        for (int i = Game.ballCount - 1; i >= 0; --i) {
            ballHistory[i][0].x = balls[i].anchorPosition.x;
            ballHistory[i][0].y = balls[i].anchorPosition.y;
            ballHistory[i][0].z = balls[i].anchorPosition.z;
            Game.ballStates[i].anchorPosition.set(balls[i].anchorPosition);
            Game.ballStates[i].anchorVelocity.set(balls[i].anchorVelocity);
            Game.ballStates[i].flags = balls[i].flags;
            Game.ballStates[i].resetToAnchor();
            Game.ballStates[i].radius = Game.RADIUS;
            ballPocket[i] = -1;
            ballPocketTime[i] = -1;
            ballLastSide[i] = -1;
        }

        for (int i = 0; i < 4; ++i) {
            eventTimes[i] = -1;
            eventTypes[i] = -1;
        }

        eventCount = 0;
        pendingHitPocket = -1;
        pendingHitTarget = -1;
    }

    /**
     * Starts a fresh event queue and sets up Game.ballStates for a second run. Only ball 0, and
     * the aimed ball when its index is above 0, stay in play.
     */
    public static void prepareReplay() {
        clearEventQueue();

        for (int i = Game.ballCount - 1; i >= 0; --i) {
            if (i != 0 && (i != Game.aimedBall || Game.aimedBall <= 0)) {
                // every ball but the cue ball and the hit ball is lifted off the table
                Game.ballStates[i].anchorPosition.z = Game.OFF_TABLE;
                // Flag bit 2 is added along with the off-table height; the ball's other flags are
                // kept.
                Game.ballStates[i].flags |= 2;
            } else {
                // Kept balls are restored from balls and given the standard radius.
                Game.ballStates[i].anchorPosition.set(balls[i].anchorPosition);
                Game.ballStates[i].flags = balls[i].flags;
                Game.ballStates[i].resetToAnchor();
                Game.ballStates[i].radius = Game.RADIUS;
            }
        }
    }

    /**
     * Leaves one spare slot and an index of -1, so the first queueEvent writes slot 0 without
     * growing the array.
     */
    public static void clearEventQueue() {
        eventQueue = new int[1];
        eventIndex = -1;
    }

    /**
     * frameCount is the recording frame at the time of the call; scheduleHitEvents uses it as the
     * base time of the state 3 event.
     */
    public static void setPendingHit(int target, int pocket) {
        pendingHitPocket = pocket;
        pendingHitTarget = target;
        pendingHitTime = frameCount;
    }

    /**
     * Game.powerStep(shotPower, 9) picks the camera state. A step below 4 gives state 5 when
     * startShot found the stand points clear and state 6 otherwise; a step of 4 or more gives
     * state 3. Example: step 2 with clear points gives 5.
     */
    public static void chooseNextState() {
        int slot = Game.powerStep(Game.shotPower, 9);
        if (slot < 4 && standPointsClear) {
            nextState = 5;
            return;
        }

        if (slot < 4) {
            nextState = 6;
            return;
        }

        nextState = 3;
    }

    /**
     * Turns a predicted hit into replay camera events once the shot is recorded. A hit phase above
     * 1 cancels the hit, phase 1 adds a state 10 pocket view followed by a state 3 event, and
     * phase 0 adds nothing. eventTimes and eventTypes are kept as a list of eventCount pairs in
     * time order.
     */
    public static void scheduleHitEvents() {
        if (Game.hitPhase > 1) {
            pendingHitTarget = -1;
            pendingHitPocket = -1;
        } else if (Game.hitPhase != 0) {
            // The target ended in the predicted pocket, so the pocket view is timed at its
            // pocketing frame.
            if (ballPocket[pendingHitTarget] == pendingHitPocket && Game.hitPhase == 1) {
                if (eventCount == 0) {
                    eventTimes[eventCount] = ballPocketTime[pendingHitTarget];
                    eventTypes[eventCount] = 10;
                    ++eventCount;
                    eventTimes[eventCount] = pendingHitTime + 5;
                    eventTypes[eventCount] = 3;
                    ++eventCount;
                } else if (eventTypes[eventCount - 1] == 3 && ballPocketTime[pendingHitTarget] <= eventTimes[eventCount - 1]) {
                    // The list already ends with a state 3 event at or after the pocketing frame.
                    // That event is turned into the pocket view and a new state 3 event goes at
                    // the hit time, which keeps the two in time order.
                    eventTimes[eventCount - 1] = ballPocketTime[pendingHitTarget];
                    eventTypes[eventCount - 1] = 10;
                    eventTimes[eventCount] = pendingHitTime;
                    eventTypes[eventCount] = 3;
                    ++eventCount;
                } else {
                    eventTimes[eventCount] = ballPocketTime[pendingHitTarget];
                    eventTypes[eventCount] = 10;
                    ++eventCount;
                    eventTimes[eventCount] = pendingHitTime + 5;
                    eventTypes[eventCount] = 3;
                    ++eventCount;
                }
            } else if (Game.hitPhase == 1) {
                // The target was not pocketed there, so the pocket view uses the ball's lastTick
                // and stores its speed for advanceFrame. pendingHitTime - (pendingHitTime >> 1) is
                // the hit time halved and rounded up. Example: for 41 it is 21, so a final state 3
                // event at or after sample 21 is replaced.
                if (eventCount != 0 && eventTypes[eventCount - 1] == 3 && pendingHitTime - (pendingHitTime >> 1) <= eventTimes[eventCount - 1]) {
                    eventTimes[eventCount - 1] = Game.ballStates[pendingHitTarget].lastTick;
                    ballPowers[pendingHitTarget] = Game.ballStates[pendingHitTarget].speed;
                    eventTypes[eventCount - 1] = 10;
                    eventTimes[eventCount] = pendingHitTime + 5;
                    eventTypes[eventCount] = 3;
                    ++eventCount;
                } else {
                    eventTimes[eventCount] = Game.ballStates[pendingHitTarget].lastTick;
                    ballPowers[pendingHitTarget] = Game.ballStates[pendingHitTarget].speed;
                    eventTypes[eventCount] = 10;
                    ++eventCount;
                    eventTimes[eventCount] = pendingHitTime + 5;
                    eventTypes[eventCount] = 3;
                    ++eventCount;
                }
            }
        }

        // A first event at sample 0 makes nextState the state 3 camera.
        if (eventTimes[0] == 0) {
            nextState = 3;
        }

    }

    /**
     * Dropping the reference lets the sprite sheets be collected.
     */
    public static void releaseBallImages() {
        if (ballImages != null) {
            ballImages = null;
        }

    }

    /**
     * Appends an event stamped with the current frameCount. Example: after clearEventQueue, the
     * first call makes eventIndex 0 and writes slot 0. The second makes it 1, grows the array to 2
     * and writes slot 1, so the array length equals the number of events.
     */
    public static final void queueEvent(int eventId) {
        ++eventIndex;
        if (eventIndex >= eventQueue.length) {
            int[] grown = new int[eventQueue.length + 1];
            System.arraycopy(eventQueue, 0, grown, 0, eventQueue.length);
            eventQueue = grown;
        }

        // event id in the high half, frame number in the low half
        int packed = eventId << 16 | frameCount;
        // The low half only holds frames below 65536; advanceFrame reads the frame back with
        // 0xffff and the id with >> 16.
        eventQueue[eventQueue.length - 1] = packed;
    }

    /**
     * startShot stores the result in headLoaded; false stops shot animations from playing.
     */
    private static boolean ensureHeadLoaded() {
        return loadHeadTexture();
    }

    /**
     * Reloads only when the current player differs from the one loaded. On failure loadedHeadIndex
     * is left as it was, so the next call tries again, and textures[1] keeps its previous texture.
     */
    private static boolean loadHeadTexture() {
        if (Game.currentPlayer != loadedHeadIndex || loadedHeadIndex == -1) {
            headTexture = null;
            System.gc();

            try {
                // The player id goes through headIndexMap, so /head0.bmp to /head7.bmp are the
                // only names built.
                headTexture = new Texture(new StringBuffer().append("/head").append(headIndexMap[Game.playerIds[Game.currentPlayer]]).append(".bmp").toString(), true);
                System.gc();
                System.gc();
            } catch (Throwable e) {
                return false;
            }

            textures[1] = headTexture;
            System.gc();
            loadedHeadIndex = Game.currentPlayer;
        }

        return true;
    }

    /**
     * Builds an X then Y then Z rotation, each angle masked to 0..4095, and post-multiplies
     * eyeTrans, so successive calls apply in call order within the product.
     */
    private static void rotateTrans(int angleX, int angleY, int angleZ) {
        AffineTrans rotation = new AffineTrans();
        int x = angleX & 4095;
        int y = angleY & 4095;
        int z = angleZ & 4095;
        AffineTrans rotationX = new AffineTrans();
        rotationX.setIdentity();
        rotationX.rotationX(x);
        AffineTrans rotationY = new AffineTrans();
        rotationY.setIdentity();
        rotationY.rotationY(y);
        AffineTrans rotationZ = new AffineTrans();
        rotationZ.setIdentity();
        rotationZ.rotationZ(z);
        rotation.setIdentity();
        rotation.mul(rotationX);
        rotation.mul(rotationY);
        rotation.mul(rotationZ);
        eyeTrans.mul(rotation);
    }

    /**
     * The diagonal of 4096 is 1.0 in the matrix's fixed point, which makes this a pure translation
     * appended to eyeTrans.
     */
    private static void translateTrans(int m03, int m13, int m23) {
        AffineTrans translation = new AffineTrans();
        translation.m00 = 4096;
        translation.m01 = 0;
        translation.m02 = 0;
        translation.m03 = m03;
        translation.m10 = 0;
        translation.m11 = 4096;
        translation.m12 = 0;
        translation.m13 = m13;
        translation.m20 = 0;
        translation.m21 = 0;
        translation.m22 = 4096;
        translation.m23 = m23;
        eyeTrans.mul(translation);
    }

    /**
     * Steps the chosen camera mode from 2 to 8 to 5 to 7 and back to 2. It matches on either the
     * current or the target state, so a press mid-transition still advances; any other state
     * leaves the mode unchanged. The choice goes to Settings.cameraMode, which onInput uses for
     * human players.
     */
    public static final void cycleCameraMode() {
        if (cameraStates[0] != 2 && cameraStates[1] != 2) {
            if (cameraStates[0] == 8 || cameraStates[1] == 8) {
                setState(5, true);
                Settings.cameraMode = 5;
                return;
            }

            if (cameraStates[0] != 5 && cameraStates[1] != 5) {
                if (cameraStates[0] == 7 || cameraStates[1] == 7) {
                    setState(2, true);
                    Settings.cameraMode = 2;
                }

                return;
            }

            setState(7, true);
            Settings.cameraMode = 7;
            return;
        }

        setState(8, true);
        Settings.cameraMode = 8;
    }

    /**
     * Turns the aim by delta and lets the orbit follow with lag. cameraAngle moves at once, while
     * turnLag holds the orbit turn still owed, opposite in sign because the orbit uses 2048 -
     * cameraAngle. Each input stretches the decay time by delta squared, from 300 up to 1500.
     */
    public static final void rotateCamera(int delta) {
        if (delta != 0) {
            if (!turnActive) {
                turnActive = true;
                turnTime = 300;
            }

            turnTime += delta * delta;
            if (turnTime > 1500) {
                turnTime = 1500;
            }

            turnTimeStart = turnTime;
            Game.cameraAngle += delta;
            turnLag -= delta;
        }

        // Lag beyond 256 in either direction is paid into the orbit at once, so the view never
        // trails the aim by more than 256 units.
        if (turnLag > 256) {
            orbitAngles.z += turnLag - 256;
            turnLag = 256;
        } else if (turnLag < -256) {
            orbitAngles.z += turnLag + 256;
            turnLag = -256;
        } else if (delta == 0 && turnTime >= 0) {
            // With no input, each frame pays the share of lag for the time that has passed.
            // Example: lag 200, start 500 and turnTime decayed to 400 give remaining 0.8 and step
            // 200 - 160 = 40, leaving lag 160 and adding 40 to the orbit.
            turnTime -= Game.frameDelta;
            if (turnTime < 0) {
                turnTime = 0;
            }

            float remaining = (float) turnTime / turnTimeStart;
            int step = turnLag - (int) (turnLag * remaining);
            turnLag -= step;
            orbitAngles.z += step;
        }

        if (turnTime == 0) {
            turnActive = false;
        }

        // Both angles are kept within -2048 to 2048 by adding or removing one full turn.
        if (Game.cameraAngle >= 2048) {
            Game.cameraAngle += -4096;
        } else if (Game.cameraAngle <= -2048) {
            Game.cameraAngle += 4096;
        }

        if (orbitAngles.z >= 2048) {
            orbitAngles.z += -4096;
            return;
        }

        if (orbitAngles.z <= -2048) {
            orbitAngles.z += 4096;
        }

    }

    /**
     * Runs once per render. It advances the camera sequence, sets up or continues a transition,
     * applies the current state's pose and builds cameraTrans with lookAt. It returns the game
     * state as read on entry, except when a state 12 turn ends, where it returns updateShot's
     * result.
     */
    private static int updateCamera() {
        int result = Game.gameState;
        // In game state 11 the camera moves to the next cameraSequence entry every 3000 time
        // units, wrapping after the last.
        if (Game.gameState == 11) {
            sequenceTimer += Game.frameDelta;
            if (sequenceTimer > 3000) {
                ++sequenceIndex;
                if (sequenceIndex >= cameraSequence.length) {
                    sequenceIndex = 0;
                }

                // The index doubles as the pocket number, so the 10s at indices 2 and 5 view
                // pockets 2 and 5.
                if (cameraSequence[sequenceIndex] == 10) {
                    setTargetAngle(sequenceIndex);
                }

                setState(cameraSequence[sequenceIndex], false);
                sequenceTimer = 0;
            }
        }

        // A new request during a running transition clears switchPending, so the setup runs again
        // from the camera's present pose.
        if (transitionRequested || switchPending) {
            if (transitionRequested && switchPending) {
                switchPending = false;
            }

            // Each case stores the current pose as From and the state's pose as To. Angles touch
            // only x and z, and offsets only y and z.
            if (!switchPending) {
                transitionProgress = 0.0F;
                transitionElapsed = 0;
                transitionRequested = false;
                switchPending = true;
                switch (cameraStates[1]) {
                    case 1:
                        // Without clear stand points, state 1 snaps instead of easing, landing on
                        // the To values left from the previous setup.
                        if (!standPointsClear) {
                            transitionInstant = true;
                            break;
                        }

                        transitionDuration = 500;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = shotCameraTilt;
                        orbitAnglesTo.z = shotCameraTurn;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        orbitOffsetTo.y = 0;
                        orbitOffsetTo.z = (int) shotCameraDistance;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = shotCameraPivotX;
                        cameraPivotTo.y = shotCameraPivotY;
                        cameraPivotTo.z = 0;
                        break;
                    // Follow state: it pivots on ball 0 (table units times 8), tilts by
                    // Game.cameraX and turns by 2048 - cameraAngle, so an angle of 0 gives a
                    // half-turn orbit. State 8 below is the same at a closer offset.
                    case 2:
                        transitionDuration = 700;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = Game.cameraX;
                        orbitAnglesTo.z = 2048 - Game.cameraAngle;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = (int) (balls[0].anchorPosition.x * 8.0F);
                        cameraPivotTo.y = (int) (balls[0].anchorPosition.y * 8.0F);
                        cameraPivotTo.z = (int) (balls[0].anchorPosition.z * 8.0F);
                        orbitOffsetTo.y = 300;
                        orbitOffsetTo.z = 1000;
                        break;
                    case 3:
                        transitionDuration = 500;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2350;
                        orbitAnglesTo.z = 0;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        orbitOffsetTo.y = -500;
                        orbitOffsetTo.z = 3500;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = 0;
                        cameraPivotTo.y = 0;
                        cameraPivotTo.z = 0;
                        break;
                    case 5:
                        transitionDuration = 1000;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2048;
                        orbitAnglesTo.z = 0;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = 0;
                        cameraPivotTo.y = 0;
                        cameraPivotTo.z = 0;
                        orbitOffsetTo.y = 0;
                        orbitOffsetTo.z = 3500;
                        break;
                    case 7:
                        transitionDuration = 500;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2048;
                        orbitAnglesTo.z = 0;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = 0;
                        cameraPivotTo.y = 0;
                        cameraPivotTo.z = 0;
                        orbitOffsetTo.y = tableAngle;
                        orbitOffsetTo.z = 2350;
                        break;
                    case 8:
                        transitionDuration = 500;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = Game.cameraX;
                        orbitAnglesTo.z = 2048 - Game.cameraAngle;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = (int) (balls[0].anchorPosition.x * 8.0F);
                        cameraPivotTo.y = (int) (balls[0].anchorPosition.y * 8.0F);
                        cameraPivotTo.z = (int) (balls[0].anchorPosition.z * 8.0F);
                        orbitOffsetTo.y = 100;
                        orbitOffsetTo.z = 500;
                        break;
                    // Pocket view: it pivots on the pocket chosen by setTargetAngle, turns to
                    // targetAngle and lasts 2000 time units.
                    case 10:
                        transitionDuration = 2000;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2800;
                        orbitAnglesTo.z = targetAngle;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        orbitOffsetTo.y = 350;
                        orbitOffsetTo.z = 1000;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = (int) (Game.pocketPositions[pocketIndex].x * 8.0F);
                        cameraPivotTo.y = (int) (Game.pocketPositions[pocketIndex].y * 8.0F);
                        cameraPivotTo.z = 0;
                        break;
                    case 11:
                        transitionDuration = 700;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2350;
                        orbitAnglesTo.z = 2048;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = 0;
                        cameraPivotTo.y = 0;
                        cameraPivotTo.z = 0;
                        orbitOffsetTo.y = -300;
                        orbitOffsetTo.z = 3500;
                        break;
                    // While the shot animation runs, the quarter-turn lasts until its last frame:
                    // shotEndFrame * 12 minus shotTimer. Example: end 642 and timer 6480 give
                    // 1224.
                    case 12:
                        if (!ready) {
                            transitionDuration = shotEndFrame * 12 - shotTimer;
                        } else {
                            transitionDuration = 500;
                        }

                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = orbitAngles.x;
                        orbitAnglesTo.z = orbitAngles.z - 1024;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        orbitOffsetTo.y = orbitOffset.y;
                        orbitOffsetTo.z = orbitOffset.z;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = cameraPivot.x;
                        cameraPivotTo.y = cameraPivot.y;
                        cameraPivotTo.z = cameraPivot.z;
                        break;
                    case 14:
                        transitionDuration = 500;
                        orbitAnglesFrom.x = orbitAngles.x;
                        orbitAnglesFrom.z = orbitAngles.z;
                        orbitAnglesTo.x = 2350;
                        orbitAnglesTo.z = 0;
                        orbitAnglesTo.z = 2048;
                        orbitOffsetFrom.y = orbitOffset.y;
                        orbitOffsetFrom.z = orbitOffset.z;
                        orbitOffsetTo.y = -500;
                        orbitOffsetTo.z = 3500;
                        cameraPivotFrom.x = cameraPivot.x;
                        cameraPivotFrom.y = cameraPivot.y;
                        cameraPivotFrom.z = cameraPivot.z;
                        cameraPivotTo.x = 0;
                        cameraPivotTo.y = 0;
                        cameraPivotTo.z = 0;
                        break;
                    default:
                        break;
                }
            }

            // Runs on every transition frame, so follow states keep tracking the aim as it
            // changes. Any lagged rotateCamera turn is dropped, because the target already
            // includes it.
            switch (cameraStates[1]) {
                case 2:
                case 8:
                    orbitAnglesTo.x = Game.cameraX;
                    orbitAnglesTo.z = 2048 - Game.cameraAngle;
                    turnActive = false;
                    turnTime = 0;
                    turnLag = 0;
                    break;
                case 7:
                    orbitOffsetTo.y = tableAngle;
                    break;
                default:
                    break;
            }

            // The target turn is first brought into the range -2048 to 2048.
            if (orbitAnglesTo.z > 2048) {
                orbitAnglesTo.z += -4096;
            } else if (orbitAnglesTo.z < -2048) {
                orbitAnglesTo.z += 4096;
            }

            // turn the short way round
            if (orbitAnglesFrom.z - orbitAnglesTo.z > 2048) {
                // Example: going from 1900 to -1900 differs by 3800, so the target becomes 2196
                // and the turn is 296 units instead of 3800.
                orbitAnglesTo.z += 4096;
            } else if (orbitAnglesFrom.z - orbitAnglesTo.z < -2048) {
                orbitAnglesTo.z += -4096;
            }

            // Clamped so that the progress never passes 1.
            transitionElapsed += Game.frameDelta;
            if (transitionElapsed >= transitionDuration) {
                transitionElapsed = transitionDuration;
            }

            // cosine ease from 0 to 1
            transitionProgress = (float) transitionElapsed / transitionDuration;
            // Example: at a quarter of the duration cos(pi/4) = 0.707, giving 1 - 0.854 = 0.146;
            // at half it is 0.5. The ease starts and ends slowly.
            transitionProgress = 1.0F + (float) Math.cos(transitionProgress * 3.141592653589793);
            transitionProgress *= 0.5F;
            transitionProgress = 1.0F - transitionProgress;
            // Finishing step: the target becomes current, 15 marks that no target is pending, and
            // the pose snaps to the To values, so an instant transition lands in one frame.
            if (transitionInstant || transitionElapsed >= transitionDuration) {
                transitionInstant = false;
                switchPending = false;
                cameraStates[0] = cameraStates[1];
                cameraStates[1] = 15;
                orbitOffset.y = orbitOffsetTo.y;
                orbitOffset.z = orbitOffsetTo.z;
                cameraPivot.x = cameraPivotTo.x;
                cameraPivot.y = cameraPivotTo.y;
                cameraPivot.z = cameraPivotTo.z;
                orbitAngles.x = orbitAnglesTo.x;
                orbitAngles.z = orbitAnglesTo.z;
                switch (cameraStates[0]) {
                    case 2:
                        // Follow states mask cameraAngle to 0..4095 once they have settled.
                        Game.cameraAngle &= 4095;
                        orbitAnglesTo.z = 2048 - Game.cameraAngle;
                        break;
                    case 8:
                        Game.cameraAngle &= 4095;
                        orbitAnglesTo.z = 2048 - Game.cameraAngle;
                        break;
                    // A finished turn ends the shot animation and returns here, so cameraTrans
                    // keeps the previous frame's matrix for this frame.
                    case 12:
                        resetShot();
                        return updateShot();
                    default:
                        break;
                }
            }
        }

        // Per-frame pose of the current state; states not listed keep the pose the transition
        // left.
        stateTicks += Game.frameDelta;
        switch (cameraStates[0]) {
            case 2:
                orbitAngles.x = Game.cameraX;
                cameraPivot.x = (int) (balls[0].anchorPosition.x * 8.0F);
                cameraPivot.y = (int) (balls[0].anchorPosition.y * 8.0F);
                cameraPivot.z = (int) (balls[0].anchorPosition.z * 8.0F);
                break;
            case 5:
                orbitAngles.x = 2048;
                orbitAngles.z = 0;
                break;
            // Close view behind ball 0 at a fixed tilt, tracking the aim turn.
            case 6:
                orbitAngles.x = 2800;
                orbitAngles.z = 2048 - Game.cameraAngle;
                cameraPivot.x = (int) (balls[0].anchorPosition.x * 8.0F);
                cameraPivot.y = (int) (balls[0].anchorPosition.y * 8.0F);
                cameraPivot.z = (int) (balls[0].anchorPosition.z * 8.0F);
                orbitOffset.x = 0;
                orbitOffset.y = 80;
                orbitOffset.z = 750;
                break;
            case 7:
                orbitOffset.y = tableAngle;
                orbitAngles.x = 2048;
                orbitAngles.z = 0;
                break;
            case 8:
                orbitAngles.x = Game.cameraX;
                cameraPivot.x = (int) (balls[0].anchorPosition.x * 8.0F);
                cameraPivot.y = (int) (balls[0].anchorPosition.y * 8.0F);
                cameraPivot.z = (int) (balls[0].anchorPosition.z * 8.0F);
                break;
            // State 9 is the transition itself. Pivot and offset use (1 - p)(From - To) + To,
            // which is the same blend as the angles written another way.
            case 9:
                orbitAngles.x = (int) (orbitAnglesFrom.x + transitionProgress * (orbitAnglesTo.x - orbitAnglesFrom.x));
                orbitAngles.z = (int) (orbitAnglesFrom.z + transitionProgress * (orbitAnglesTo.z - orbitAnglesFrom.z));
                cameraPivot.x = (int) ((1.0F - transitionProgress) * (cameraPivotFrom.x - cameraPivotTo.x) + cameraPivotTo.x);
                cameraPivot.y = (int) ((1.0F - transitionProgress) * (cameraPivotFrom.y - cameraPivotTo.y) + cameraPivotTo.y);
                cameraPivot.z = (int) ((1.0F - transitionProgress) * (cameraPivotFrom.z - cameraPivotTo.z) + cameraPivotTo.z);
                orbitOffset.x = 0;
                orbitOffset.y = (int) ((1.0F - transitionProgress) * (orbitOffsetFrom.y - orbitOffsetTo.y) + orbitOffsetTo.y);
                orbitOffset.z = (int) ((1.0F - transitionProgress) * (orbitOffsetFrom.z - orbitOffsetTo.z) + orbitOffsetTo.z);
                break;
            default:
                break;
        }

        // Forward and up are reset each frame because the transforms below replace them; without
        // the reset the rotation would compound from frame to frame.
        cameraTarget.x = 0;
        cameraTarget.y = 0;
        cameraTarget.z = -4096;
        cameraUp.x = 0;
        cameraUp.y = 4096;
        cameraUp.z = 0;
        // A running shake follows a sine of the elapsed time with amplitude 15 and stops after
        // 2000 time units.
        if (shakeActive) {
            shakeTime += Game.frameDelta;
            shakeOffset = (float) Math.sin(shakeTime * 90.0F / 250.0F);
            shakeOffset *= 15.0F;
            if ((int) shakeTime > 2000) {
                shakeActive = false;
                shakeTime = 0L;
                shakeOffset = 0.0F;
            }
        }

        // Eye position: start at the pivot, turn about z, tilt about x, then move out by the
        // offset. The translation column of the product is the eye point.
        eyeTrans.setIdentity();
        translateTrans(cameraPivot.x, cameraPivot.y, cameraPivot.z);
        rotateTrans(0, 0, orbitAngles.z);
        rotateTrans(orbitAngles.x, 0, 0);
        translateTrans(orbitOffset.x, orbitOffset.y, orbitOffset.z);
        if (shakeActive) {
            translateTrans((int) (shakeOffset * 100.0F), 0, 0);
            rotateTrans(0, 0, (int) (shakeOffset * 4096.0F / 360.0F));
        }

        cameraPos.x = eyeTrans.m03;
        cameraPos.y = eyeTrans.m13;
        cameraPos.z = eyeTrans.m23;
        // The same rotations without the translations give the view direction and the up vector.
        eyeTrans.setIdentity();
        rotateTrans(0, 0, orbitAngles.z);
        rotateTrans(orbitAngles.x, 0, 0);
        if (shakeActive) {
            rotateTrans(0, 0, (int) (shakeOffset * 4096.0F / 360.0F));
        }

        cameraTarget = eyeTrans.transform(cameraTarget);
        cameraUp = eyeTrans.transform(cameraUp);
        cameraTrans.lookAt(cameraPos, cameraTarget, cameraUp);
        return result;
    }

    /**
     * Starts a move to the given state. Current becomes 9 so that updateCamera blends, and the
     * target is stored for setup on the next frame. A non-smooth request lands in one frame and,
     * when no shot is playing, sets cueAllowed so the player figure is hidden. It always returns
     * true.
     */
    public static final boolean setState(int state, boolean smooth) {
        stateTicks = 0;
        cameraStates[0] = 9;
        cameraStates[1] = state;
        transitionRequested = true;
        if (!smooth) {
            if (ready) {
                cueAllowed = true;
            }

            transitionInstant = true;
        }

        return true;
    }

    public static final int getStateCurrent() {
        return cameraStates[0];
    }

    public static final int getStateNext() {
        return cameraStates[1];
    }

    /**
     * Replaces the target without requesting a transition.
     */
    public static final void setStateNext(int state) {
        cameraStates[1] = state;
    }

    public static int getTableAngle() {
        return tableAngle;
    }

    /**
     * Maps a game event and context to a camera state. Context 8 returns to the state saved in
     * slot 4. Context 11 goes to state 2 or 11, or to the state saved in slot 3. Otherwise the
     * event decides.
     */
    public static final void onInput(int event, int context) {
        if (context == 8) {
            setState(cameraStates[4], false);
            return;
        }

        if (context == 11) {
            if (event == 0) {
                setState(2, false);
            } else {
                if (event != 6) {
                    setState(cameraStates[3], false);
                    return;
                }

                setState(11, false);
            }
            return;
        }

        switch (event) {
            case 0:
                // Event 0 gives human players (index below Game.humanPlayers) their chosen mode
                // and other players state 3. In contexts 9, 2, 1 and 3 it does nothing.
                if (context == 4) {
                    if (Game.currentPlayer < Game.humanPlayers) {
                        setState(Settings.cameraMode, false);
                        return;
                    }

                    setState(3, false);
                    return;
                }

                if (context != 9 && context != 2 && context != 1 && context != 3) {
                    if (Game.currentPlayer < Game.humanPlayers) {
                        setState(Settings.cameraMode, false);
                        return;
                    }

                    setState(3, false);
                    return;
                }
                break;
            case 4:
                setState(1, false);
                return;
            case 5:
                if (nextState != 15) {
                    setState(nextState, false);
                    return;
                }
                break;
            case 6:
                setState(11, true);
                return;
            // Saves the state in use, or the target when mid-transition, so context 8 can restore
            // it after the switch to state 5.
            case 8:
                if (cameraStates[0] == 9) {
                    cameraStates[4] = cameraStates[1];
                } else {
                    cameraStates[4] = cameraStates[0];
                }

                setState(5, false);
                return;
            // Saves the state the same way into slot 3, then starts the camera sequence at its
            // present index.
            case 11:
                if (cameraStates[0] == 9) {
                    cameraStates[3] = cameraStates[1];
                } else {
                    cameraStates[3] = cameraStates[0];
                }

                setState(cameraSequence[sequenceIndex], false);
                return;
            case 12:
                setState(11, true);
                break;
            default:
                break;
        }
    }

    /**
     * Pockets 0 to 5 face turns in steps of 512 units. Any other number updates pocketIndex but
     * keeps the old angle.
     */
    private static void setTargetAngle(int pocket) {
        pocketIndex = pocket;
        switch (pocket) {
            case 0:
                targetAngle = 1536;
                return;
            case 1:
                targetAngle = 1024;
                return;
            case 2:
                targetAngle = 512;
                return;
            case 3:
                targetAngle = -1536;
                return;
            case 4:
                targetAngle = -1024;
                return;
            case 5:
                targetAngle = -512;
                break;
            default:
                break;
        }

    }

    /**
     * Sets up the figure for shot type 1 at the cue ball, or for types 2, 3 and 4 at a fixed spot,
     * and returns the game state to use. It returns 4 when the animation will play, 5 when type 1
     * cannot, and the current state otherwise. The head texture load decides, together with
     * Settings.animationsOn, whether the animation plays.
     */
    public static final int startShot(int type) {
        int result = Game.gameState;
        standPointsClear = true;
        shotType = type;
        headLoaded = ensureHeadLoaded();
        FigureModel.renderPass = 0;
        if (type == 1) {
            shotStartFrame = 50;
            Vec3 standPoint = new Vec3();
            Vec3 leftPoint = new Vec3();
            Vec3 rightPoint = new Vec3();
            int angle = Game.cameraAngle & 4095;
            float ballX = balls[0].anchorPosition.x;
            float ballY = balls[0].anchorPosition.y;
            float sin = sinDeg(Game.cameraAngle);
            float cos = cosDeg(Game.cameraAngle);
            int posX = (int) (balls[0].anchorPosition.x * 8.0F);
            int posY = (int) (balls[0].anchorPosition.y * 8.0F);
            int posZ = (int) (balls[0].anchorPosition.z * 8.0F);
            // The stand point lies 231.25 units behind ball 0, against the aim. Example:
            // cameraAngle 0 gives direction (0, -1) and stand point (ballX, ballY - 231.25), with
            // side points at (ballX ± 56.578125, ballY - 231.25).
            Vec3 direction = new Vec3(-sin, -cos, 0.0F);
            direction.normalize();
            direction.scale(231.25F);
            standPoint.x = ballX + direction.x;
            standPoint.y = ballY + direction.y;
            leftPoint.x = -direction.y;
            leftPoint.y = direction.x;
            leftPoint.normalize();
            leftPoint.scale(56.578125F);
            leftPoint.add(standPoint);
            rightPoint.x = direction.y;
            rightPoint.y = -direction.x;
            rightPoint.normalize();
            rightPoint.scale(56.578125F);
            rightPoint.add(standPoint);
            // If any of the three points is not outside these bounds, the stand is marked blocked;
            // this also decides chooseNextState.
            if (!Game.isOutside(standPoint, 156.90625F, 275.0F) || !Game.isOutside(leftPoint, 156.90625F, 275.0F) || !Game.isOutside(rightPoint, 156.90625F, 275.0F)) {
                standPointsClear = false;
            }

            // The figures face 3072 minus the masked aim angle, the same turn the cue gets in the
            // figure passes.
            int turn = 3072 - angle;

            // All three figures get one placement: at the ball in model units, turned, flipped
            // half a turn about x, moved 150 along and scaled by 3.5.
            for (int i = 2; i >= 0; --i) {
                bodyModels[i].worldTrans.setIdentity();
                bodyModels[i].translate(posX, posY, posZ);
                bodyModels[i].rotateByUnits(0, 0, turn);
                bodyModels[i].rotateBy(180.0F, 0.0F, 0.0F);
                bodyModels[i].translate(150, 0, 0);
                bodyModels[i].scale(3.5F, 3.5F, 3.5F);
            }

            if (standPointsClear && Settings.animationsOn && headLoaded) {
                shotCameraPivotX = (int) (ballX * 8.0F);
                shotCameraPivotY = (int) (ballY * 8.0F);
                // The shot camera faces turn 0 or 2048, depending on which side of y = 0 the ball
                // is on.
                if (posY < 0) {
                    shotCameraTurn = 0;
                } else {
                    shotCameraTurn = 2048;
                }

                // The tilt is 240 degrees plus 20 per unit of Game.powerShare, converted to
                // 4096ths of a turn; a share of 0 gives 2730 units.
                shotCameraTilt = (int) ((240.0F + Game.powerShare(Game.shotPower) * 20.0F) * 4096.0F / 360.0F);
                shotCameraDistance = 5000.0F + Game.powerShare(Game.shotPower) * 200.0F;
                shotEndFrame = 440;
                // The timer starts at frame 50 of the animation, with 12 time units per frame.
                shotTimer = shotStartFrame * 12;
                ready = false;
                result = 4;
            } else {
                result = 5;
            }
        } else if (type == 2) {
            // Types 2, 4 and 3 play the consecutive stretches 440-642, 879-1100 and 642-879 of the
            // same timeline, with a fixed figure spot and a fixed camera. Without animation, the
            // state and ready are left unchanged.
            shotStartFrame = 440;
            shotEndFrame = 642;
            shotTimer = shotStartFrame * 12;

            for (int i = 2; i >= 0; --i) {
                bodyModels[i].worldTrans.setIdentity();
                bodyModels[i].translate(1000, 0, 0);
                bodyModels[i].rotateBy(180.0F, 0.0F, 0.0F);
                bodyModels[i].scale(3.5F, 3.5F, 3.5F);
            }

            shotCameraPivotX = 3000;
            shotCameraPivotY = 200;
            shotCameraTurn = 1536;
            shotCameraTilt = (int) ((240.0F + Game.powerShare(Game.shotPower) * 20.0F) * 4096.0F / 360.0F);
            shotCameraDistance = 3000.0F + Game.powerShare(Game.shotPower) * 200.0F;
            if (Settings.animationsOn && headLoaded) {
                result = 4;
                ready = false;
                cueAllowed = false;
            }
        } else if (type == 4) {
            shotStartFrame = 879;
            shotEndFrame = 1100;
            shotTimer = shotStartFrame * 12;

            for (int i = 2; i >= 0; --i) {
                bodyModels[i].worldTrans.setIdentity();
                bodyModels[i].translate(1000, 0, 0);
                bodyModels[i].rotateBy(180.0F, 0.0F, 0.0F);
                bodyModels[i].scale(3.5F, 3.5F, 3.5F);
            }

            shotCameraPivotX = 3000;
            shotCameraPivotY = 200;
            shotCameraTurn = 1536;
            shotCameraTilt = (int) ((240.0F + Game.powerShare(Game.shotPower) * 20.0F) * 4096.0F / 360.0F);
            shotCameraDistance = 3000.0F + Game.powerShare(Game.shotPower) * 200.0F;
            if (Settings.animationsOn && headLoaded) {
                ready = false;
                cueAllowed = false;
                result = 4;
            }
        } else if (type == 3) {
            shotStartFrame = 642;
            shotEndFrame = 879;
            shotTimer = shotStartFrame * 12;

            for (int i = 2; i >= 0; --i) {
                bodyModels[i].worldTrans.setIdentity();
                bodyModels[i].translate(1000, 0, 0);
                bodyModels[i].rotateBy(180.0F, 0.0F, 0.0F);
                bodyModels[i].scale(3.5F, 3.5F, 3.5F);
            }

            shotCameraPivotX = 3000;
            shotCameraPivotY = 200;
            shotCameraTurn = 1536;
            shotCameraTilt = (int) ((240.0F + Game.powerShare(Game.shotPower) * 20.0F) * 4096.0F / 360.0F);
            shotCameraDistance = 3000.0F + Game.powerShare(Game.shotPower) * 200.0F;
            if (Settings.animationsOn && headLoaded) {
                result = 4;
                ready = false;
                cueAllowed = false;
            }
        }

        return result;
    }

    /**
     * Moves the timer to the last frame, so the updateShot call that follows ends the animation.
     */
    public static final void resetShot() {
        shotTimer = shotEndFrame * 12;
        updateShot();
    }

    /**
     * Advances the shot animation by frameDelta scaled by replaySpeed and returns the game state
     * to use. When the frame reaches shotEndFrame, or animations are off, or replay is fast, it
     * marks the shot done.
     */
    public static final int updateShot() {
        int result = Game.gameState;
        if (ready) {
            return result;
        }

        shotTimer += (int) (Game.frameDelta * replaySpeed);
        int frame = shotTimer / 12;
        if (frame < shotEndFrame && Settings.animationsOn && !Game.fastReplay) {
            cueAllowed = false;
            switch (shotType) {
                case 1:
                    // From frame 150 the camera moves once, to state 3 or 14 depending on which
                    // side the pivot is on. The state and switchPending checks stop the move from
                    // being requested again.
                    if (frame >= 150 && cameraStates[0] != 3 && cameraStates[0] != 14 && !switchPending && Game.gameState != 5) {
                        if (cameraPivot.y < 0) {
                            setState(3, true);
                        } else {
                            setState(14, true);
                        }
                    }

                    // From frame 306 onward the caller gets state 5 back.
                    if (frame >= 306 && Game.gameState != 5) {
                        result = 5;
                    }

                    // Frames 69 to 409 use render pass 2, where the legs go in the first figure
                    // pass and the body and cue in the second. Pass 0 puts the body, cue and legs
                    // in the first pass.
                    if (frame >= 69) {
                        FigureModel.renderPass = 2;
                    }

                    if (frame >= 410) {
                        FigureModel.renderPass = 0;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    // 100 frames after the start, the camera begins the state 12 quarter-turn,
                    // whose duration reaches to shotEndFrame.
                    if (frame >= shotStartFrame + 100 && !switchPending) {
                        setState(12, true);
                    }
                    break;
                default:
                    break;
            }

            if (!ready) {
                // Animation frames 0 to 1220 map onto the model's numFrames, so frame 610 shows
                // the middle frame.
                int animFrame = (int) (shotTimer / 12 / 1220.0F * FigureModel.numFrames);
                bodyModels[0].setFrame(animFrame);
                bodyModels[2].setFrame(animFrame);
                bodyModels[1].setFrame(animFrame);
            }

            return result;
        }

        // Only type 1 returns state 5 at the end; types 2 to 4 keep the current state.
        ready = true;
        if (shotType != 2 && shotType != 3 && shotType != 4 && shotType == 1) {
            result = 5;
        }

        shotTimer = shotEndFrame;
        shotType = -1;
        return result;
    }

    public static final void resetReplaySpeed() {
        slowMotion = false;
        replaySpeed = 1.0F;
    }

    /**
     * replaySpeed tracks replaySpeedRamp / 500, so a ramp of 500 is full speed. Slowing counts the
     * ramp down to replaySpeedMin and then zeroes it. At the minimum the ramp counts up through a
     * hold of 1000 time units; then slowMotion clears and the speed climbs back from the zeroed
     * ramp until it is capped at 1.
     */
    private static void updateReplaySpeed() {
        replaySpeedElapsed += Game.frameDelta;
        if (slowMotion && replaySpeed > replaySpeedMin) {
            replaySpeedRamp -= Game.frameDelta;
            replaySpeed = replaySpeedRamp / 500.0F;
            if (replaySpeed <= replaySpeedMin) {
                replaySpeed = replaySpeedMin;
                replaySpeedRamp = 0;
                return;
            }
        } else if (!slowMotion && replaySpeed < 1.0F) {
            replaySpeedRamp += Game.frameDelta;
            replaySpeed = replaySpeedRamp / 500.0F;
            if (replaySpeed > 1.0F) {
                replaySpeed = 1.0F;
                return;
            }
        } else if (slowMotion && replaySpeed == replaySpeedMin) {
            replaySpeedRamp += Game.frameDelta;
            if (replaySpeedRamp >= 1000) {
                replaySpeedRamp = 0;
                slowMotion = false;
            }
        }

    }

    public static final Vec3 getCueTarget() {
        return cueTarget;
    }

    public static final Vec3 getAimPoint() {
        return aimPoint;
    }

    public static final ScoreRecord getScaledCueTarget() {
        // Scaled by 128 to integers; the returned object is shared and overwritten on the next
        // call.
        scaledCueTarget.x = (int) (cueTarget.x * 128.0F);
        scaledCueTarget.y = (int) (cueTarget.y * 128.0F);
        return scaledCueTarget;
    }

    // angle in 4096ths of a turn
    public static final float cosDeg(int angle) {
        // 0.087890625 is 360 / 4096, so angle 1024 gives 90 degrees.
        float degrees = angle * 0.087890625F;
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static final float sinDeg(int angle) {
        float degrees = angle * 0.087890625F;
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /**
     * Projects a table point to screen space. The point is scaled by 8 into model units, moved
     * into view space by cameraTrans, then divided by its view z. width and height act as the
     * screen centre: a projected 0 lands on width, and ±4096 on 0 and 2 × width.
     */
    public static final void projectPoint(Vec3 point, ScoreRecord out, int width, int height) {
        Vector3D world = new Vector3D();
        world.x = (int) (point.x * 8.0F);
        world.y = (int) (point.y * 8.0F);
        world.z = (int) (point.z * 8.0F);
        Vector3D view = cameraTrans.transform(world);
        // A z of 0 is raised to 1 so that the divisions below cannot fail.
        if (view.z == 0) {
            view.z = 1;
        }

        int projX = view.x * focalX / view.z;
        int projY = view.y * focalY / view.z;
        // projSize shrinks with view distance and is scaled to the screen like x; it becomes the
        // sprite size.
        int projSize = 793788 / view.z;
        int screenX = (projX + 4096) * width >> 12;
        int screenY = (projY + 4096) * height >> 12;
        int screenSize = projSize * width >> 12;
        out.x = screenX;
        out.y = screenY;
        out.size = screenSize;
    }

    /**
     * Passing -1 transforms all balls and any other value only that ball. z is fixed at -43 for
     * every ball rather than taken from its position.
     */
    private static void projectBalls(int ball) {
        Vector3D point = new Vector3D();
        int first;
        int end;
        if (ball != -1) {
            first = ball;
            end = ball + 1;
        } else {
            first = 0;
            end = Game.ballCount;
        }

        for (int i = first; i < end; ++i) {
            point.x = (int) (balls[i].anchorPosition.x * 8.0F);
            point.y = (int) (balls[i].anchorPosition.y * 8.0F);
            point.z = -43;
            projectedBalls[i] = cameraTrans.transform(point);
        }

    }

    /**
     * Steps the replay forward by replaySpeed samples, copies them onto balls and fires the events
     * that are due. It returns 1 when it advanced and 0 at the last sample or on any error.
     */
    public static int advanceFrame() {
        if (frameIndex < frameCount - 1) {
            if (Game.fastReplay) {
                replaySpeed = 8.0F;
                slowMotion = false;
            }

            updateReplaySpeed();

            try {
                frameAccumulator += replaySpeed;
                // Example: at speed 0.25 the accumulator reaches 1 every fourth call, giving one
                // sample per four calls. At 8 it moves up to eight samples per call, stopping at
                // the last.
                while (frameAccumulator >= 1.0F && frameIndex < frameCount - 1) {
                    ++frameIndex;
                    frameAccumulator -= 1.0F;
                }

                for (int i = Game.ballCount - 1; i >= 0; --i) {
                    balls[i].anchorPosition.x = ballHistory[i][frameIndex].x;
                    balls[i].anchorPosition.y = ballHistory[i][frameIndex].y;
                    balls[i].anchorPosition.z = ballHistory[i][frameIndex].z;
                    // Balls in state 1 turn their orientation vectors by the distance they rolled.
                    if (balls[i].state == 1) {
                        rollBall(i);
                    }
                }

                if (!Game.fastReplay) {
                    // eventTimes is kept in time order, so only the next entry is checked.
                    if (eventTimes[eventIdx] == frameIndex) {
                        if (eventTypes[eventIdx] != 10) {
                            setState(eventTypes[eventIdx], false);
                        } else {
                            // The pocket view eases in only when the target is not already
                            // touching the pocket probe and its recorded speed is at most 5;
                            // otherwise it snaps.
                            pocketZone.setPosition(Game.pocketPositions[pendingHitPocket]);
                            pocketZone.radius = 82.03125F;
                            float power = ballPowers[pendingHitTarget];
                            if (balls[pendingHitTarget].overlaps(pocketZone) == 0 && !(power > 5.0F)) {
                                setState(eventTypes[eventIdx], true);
                            } else {
                                setState(eventTypes[eventIdx], false);
                            }

                            // Setting the pocket after setState is enough, because the transition
                            // is set up on the next updateCamera.
                            setTargetAngle(pendingHitPocket);
                        }

                        ++eventIdx;
                    }

                    // Fires the queued event recorded one frame before the shown sample. Below
                    // speed 0.9 the event is skipped but still consumed, so later events stay in
                    // step; at most one event is handled per call.
                    if (eventIndex != -1 && eventIndex < eventQueue.length && (eventQueue[eventIndex] & 0xffff) == frameIndex - 1) {
                        if (replaySpeed >= 0.9F) {
                            Game.playEvent(eventQueue[eventIndex] >> 16);
                            ++eventIndex;
                        } else {
                            ++eventIndex;
                        }
                    }
                } else {
                    // Fast replay keeps the camera on state 3 and fires no events.
                    setState(3, false);
                }

                return 1;
            } catch (Throwable e) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * The rotation angle is distance / radius in radians, times 2048 / pi to give 4096ths of a
     * turn; a roll of one radius gives 651. The axis is the roll direction turned a quarter turn
     * in the plane.
     */
    private static void rollBall(int ball) {
        if (balls[ball].rolledX == 0.0F && balls[ball].rolledY == 0.0F) {
            return;
        }

        float offsetX = balls[ball].rolledX;
        float offsetY = balls[ball].rolledY;
        float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        float turns = distance / Game.RADIUS;
        int angle = (int) (turns * 2048.0F / 3.1415927F);
        int axisX = (int) (balls[ball].rolledY * 8.0F);
        int axisY = (int) (-balls[ball].rolledX * 8.0F);
        AffineTrans rotation = new AffineTrans();
        rotation.setIdentity();
        Vector3D axis = new Vector3D(axisX, axisY, 0);
        axis.unit();
        rotation.setRotation(axis, angle);
        ballAxes[ball] = rotation.transform(ballAxes[ball]);
        // unit renormalises the vector after each integer rotation, so length errors do not build
        // up.
        ballAxes[ball].unit();
        ballSpins[ball] = rotation.transform(ballSpins[ball]);
        ballSpins[ball].unit();
        // Clearing the roll means each distance is applied once.
        balls[ball].rolledY = 0.0F;
        balls[ball].rolledX = 0.0F;
    }

    /**
     * Builds a 33-vertex fan: a centre at the origin and 32 rim points at angle steps of 32 around
     * Game.cueOrigin, with radius RADIUS times zoom. Coordinates use 128 per table unit with y
     * negated. Rim points are clamped to ±15184 by ±30300, then stored relative to the origin and
     * divided by 16, with normals pointing back toward the centre.
     */
    public static void buildCommandList() {
        commandList = new int[1157];
        StripBuilder builder = new StripBuilder(32);
        GameCore.addProgress(4);
        int originX = (int) (Game.cueOrigin.x * 128.0F);
        int originY = (int) (-Game.cueOrigin.y * 128.0F);
        int radius = (int) (Game.RADIUS * Game.zoom * 128.0F);
        builder.configure(33, false, 0, 0, -4096, true);
        builder.addVertex(0, 0, 0, 0, 0, -4096);

        for (int i = 0; i <= 31; ++i) {
            int angle = i * 1024 / 32;
            int sin = MathTables.sampleSine(angle);
            int cos = MathTables.sampleCosine(angle);
            int pointX = (sin * radius >> 8) + originX;
            int pointY = (cos * radius >> 8) + originY;
            if (pointX > 15184) {
                pointX = 15184;
            } else if (pointX < -15184) {
                pointX = -15184;
            }

            if (pointY > 30300) {
                pointY = 30300;
            } else if (pointY < -30300) {
                pointY = -30300;
            }

            builder.addVertexIfChanged(pointX - originX >> 4, pointY - originY >> 4, 0, -(sin * 4096) >> 8, -(cos * 4096) >> 8, 0);
        }

        // The builder returns where the colour word sits; commandList then becomes the builder's
        // own buffer.
        commandListColorIndex = builder.buildStrip();
        commandList = builder.buffer;
    }

    private static void renderCrucible() {
        if (crucibleModel != null) {
            crucibleModel.render(batch, cameraTrans, textures[2]);
        }

    }

    private static void renderLegs() {
        if (tableModels != null) {
            tableModels[0].render(batch, cameraTrans, textures[2]);
        }

    }

    /**
     * Flushing between the two sends the baize out in a separate batch after the part below it.
     */
    private static void renderBelow() {
        if (tableModels != null) {
            tableModels[1].render(batch, cameraTrans, textures[2]);
            batch.flush();
            tableModels[2].render(batch, cameraTrans, textures[2]);
        }

    }

    /**
     * Layer 0 draws drawOrder from visibleCount - 1 down to 0, and layer 1 from 3 down to
     * visibleCount. Example: visibleCount 3 with order 5, 3, 6, 4 draws 6, 3, 5 in layer 0 and 4
     * in layer 1.
     */
    private static void renderLayer(int layer) {
        if (layer == 0) {
            for (int i = visibleCount - 1; i >= 0; --i) {
                tableModels[drawOrder[i]].render(batch, cameraTrans, textures[2]);
            }
            return;
        }

        for (int i = 3; i >= visibleCount; --i) {
            tableModels[drawOrder[i]].render(batch, cameraTrans, textures[2]);
        }

    }

    /**
     * Draws 2D ball sprites over the 3D scene, largest view z first. Layer 1 takes balls with z
     * below -3.828125, and layer 0 balls with z below 5.46875.
     */
    private static void renderBallSprites(Graphics graphics, int layer) {
        ScoreRecord screen = new ScoreRecord();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int visible = 1;
        projectBalls(-1);

        for (int i = 0; i < Game.ballCount; ++i) {
            sortDepth[i] = projectedBalls[i].z;
            sortIndex[i] = i;
        }

        // Bubble sort of the ball indices by view z, ascending; the draw loop then runs from the
        // end so that larger z comes first.
        for (int pass = 0; pass < Game.ballCount - 1; ++pass) {
            for (int i = 0; i < Game.ballCount - 1; ++i) {
                if (sortDepth[i] > sortDepth[i + 1]) {
                    int depth = sortDepth[i + 1];
                    int index = sortIndex[i + 1];
                    sortDepth[i + 1] = sortDepth[i];
                    sortIndex[i + 1] = sortIndex[i];
                    sortDepth[i] = depth;
                    sortIndex[i] = index;
                }
            }
        }

        for (int i = Game.ballCount - 1; i >= 0; --i) {
            int ball = sortIndex[i];
            if (layer == 1 && balls[ball].anchorPosition.z < -3.828125F || layer == 0 && balls[ball].anchorPosition.z < 5.46875F) {
                projectPoint(balls[ball].anchorPosition, screen, Game.centerX, Game.centerY);
                int colorIndex = balls[ball].colorIndex;
                int x = screen.x;
                int y = screen.y;
                int size = screen.size;
                // A sprite whose square lies fully outside the screen is skipped.
                if (x + size < 0 || x - size > Game.screenWidth || y + size < 0 || y - size > Game.screenHeight) {
                    visible = 0;
                }

                if (visible != 0 && screen.size > 0) {
                    // Sizes are clamped to between 3 and 72 for sheets taller than 88 pixels, and
                    // between 3 and 56 otherwise.
                    int maxSize = ballImages[colorIndex].getHeight() > 88 ? 72 : 56;
                    if (size < 3) {
                        size = 3;
                    }

                    if (size > maxSize) {
                        size = maxSize;
                    }

                    int spare = 32 - size;
                    int left = x - (size >> 1);
                    int top = y - (size >> 1);

                    try {
                        graphics.translate(left, top);
                        graphics.setClip(0, 0, size, size);
                        // the sheet holds one cell per sprite size, laid out in rows
                        int frameX;
                        int frameY;
                        // Sizes over 56 use the row at y 88 with even cells from 58 to 72; size 61
                        // becomes 62 and starts at x 58 + 60 = 118. Sizes 33 to 56 use the row at
                        // y 32 with even cells from 34; size 40 starts at 34 + 36 + 38 = 108.
                        // Smaller sizes use row 0 with a cell for every size from 2; size 5 starts
                        // at 2 + 3 + 4 = 9.
                        if (size > 56) {
                            if ((size & 1) != 0) {
                                ++size;
                            }

                            frameX = 0;
                            frameY = 88;
                            for (int cell = 58; cell <= 72 && cell != size; cell += 2) {
                                frameX += cell;
                            }
                        } else if (size > 32) {
                            if ((size & 1) != 0) {
                                ++size;
                            }

                            frameX = 0;
                            frameY = 32;
                            for (int cell = 34; cell <= 56 && cell != size; cell += 2) {
                                frameX += cell;
                            }
                        } else {
                            frameX = 0;
                            frameY = 0;
                            for (int cell = 2; cell <= 32 && cell != size; ++cell) {
                                frameX += cell;
                            }
                        }

                        // With the clip set to the cell and the origin at the sprite's corner,
                        // shifting the sheet by the cell offset shows only that cell. Anchor 20 is
                        // top left.
                        graphics.drawImage(ballImages[colorIndex], -frameX, -frameY, 20);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.out.println(new StringBuffer().append("ball coords out of bounds: ").append(spare).toString());
                        System.out.println(new StringBuffer().append("Size of ball is: ").append(size).toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The translation and clip are restored for the next sprite.
                    graphics.translate(-left, -top);
                    graphics.setClip(0, 0, clipWidth, clipHeight);
                    pointBuffer[0] = (int) (balls[i].anchorPosition.x * 8.0F);
                    pointBuffer[1] = (int) (balls[i].anchorPosition.y * 8.0F);
                    pointBuffer[2] = (int) (balls[i].anchorPosition.z * 8.0F);
                    modelTrans.setIdentity();
                    modelTrans.mul(cameraTrans);
                }

                visible = 1;
            }
        }

    }

    /**
     * Draws up to five chevrons from ball 0 along (dirX, dirY), then up to five more past what
     * they reach, with Game.traceAim picking aimedBall and cueTarget. The first run starts half a
     * step behind the ball, so the first chevron sits half a step ahead. The run stops at a cast
     * hit or once the aimed ball is reached.
     */
    private static void renderAim(float dirX, float dirY) {
        int drawn = 0;
        int highlightColor = 13421772;
        int lineColor = 13421772;
        AffineTrans trans = new AffineTrans();
        int blocked = 0;
        boolean skipDeflection = false;
        aimPoint.x = balls[0].anchorPosition.x;
        aimPoint.y = balls[0].anchorPosition.y;
        aimPoint.z = 0.0F;
        Vec3 toBall = new Vec3();
        Vec3 toCursor = new Vec3();
        Game.aimedBall = Game.traceAim(cueTarget);
        chevronStep.x = dirX;
        chevronStep.y = dirY;
        chevronStep.scale(10.9375F);
        aimPoint.x -= chevronStep.x * 0.5F;
        aimPoint.y -= chevronStep.y * 0.5F;
        // A hit already on the first step means no chevrons are drawn.
        if (Game.castRay(aimPoint, chevronStep, false) != null) {
            blocked = 1;
        }

        int step;
        for (step = 0; step < 5; ++step) {
            aimPoint.x += chevronStep.x;
            aimPoint.y += chevronStep.y;
            Game.chevronEnd.set(aimPoint);
            Game.chevronEnd.x += chevronStep.x;
            Game.chevronEnd.y += chevronStep.y;
            Vec3 hit = Game.castRay(aimPoint, chevronStep, false);
            if (Game.aimedBall > 0) {
                // stop once the chevron reaches the ball it points at
                balls[Game.aimedBall].anchorPosition.subtractTo(aimPoint, toBall);
                Game.chevronEnd.subtractTo(aimPoint, toCursor);
                // along is the aimed ball's position projected onto the chevron's step and clamped
                // to 0..1. Below 1, the ball lies no farther along than the step's end, so the
                // line stops.
                float along = Math.min(Math.max(toBall.dot(toCursor) / (toCursor.x * toCursor.x + toCursor.y * toCursor.y), 0.0F), 1.0F);
                if (along < 1.0F) {
                    blocked = 1;
                }
            }

            if (hit != null) {
                blocked = 1;
                // A hit outside these bounds also cancels the second run.
                skipDeflection = Game.isOutside(hit, 113.15625F, 231.25F);
            }

            if (blocked != 0) {
                break;
            }

            int flags;
            if (step == chevronIndex) {
                colors[0] = highlightColor;
                flags = highlightRenderFlags;
            } else {
                colors[0] = lineColor;
                flags = chevronRenderFlags;
            }

            // Each chevron is turned to the step direction and placed at aimPoint in model units.
            // modelTrans, read through layout, then carries the camera times the placement.
            int angle = MathTables.computeAngle((int) (chevronStep.x * 128.0F), (int) (chevronStep.y * 128.0F));
            pointBuffer[0] = (int) (aimPoint.x * 8.0F);
            pointBuffer[1] = (int) (aimPoint.y * 8.0F);
            pointBuffer[2] = (int) (aimPoint.z * 8.0F);
            modelTrans.setIdentity();
            trans.setIdentity();
            aimTrans.setIdentity();
            aimTrans.rotationZ(-angle);
            trans.mul(aimTrans);
            trans.m03 = pointBuffer[0];
            trans.m13 = pointBuffer[1];
            trans.m23 = pointBuffer[2];
            modelTrans.mul(cameraTrans, trans);
            batch.renderPrimitives(tableTexture, 0, 0, layout, effectFlat, flags, 1, chevronVertices, planeNormals, uvCoords, colors);
            ++drawn;
        }

        int outOfBounds = 0;
        // When no ball is aimed and the cue contact is off the table, there is nothing to continue
        // from.
        if (Game.aimedBall < 0 && Game.cueContact.anchorPosition.z == Game.OFF_TABLE) {
            skipDeflection = true;
        }

        if (Game.aimedBall != 0 && !skipDeflection) {
            int deflectColor;
            // For -1 the line continues from the cue contact along its velocity, in ball 0's
            // colour. For a ball above 0 it continues from that ball along cueTarget, in that
            // ball's colour.
            if (Game.aimedBall == -1) {
                aimPoint.x = Game.cueContact.anchorPosition.x;
                aimPoint.y = Game.cueContact.anchorPosition.y;
                aimPoint.z = 0.0F;
                chevronStep.set(Game.cueContact.anchorVelocity);
                chevronStep.scale(10.9375F);
                aimPoint.x -= chevronStep.x;
                aimPoint.y -= chevronStep.y;
                deflectColor = balls[0].argbColor;
            } else {
                aimPoint.x = balls[Game.aimedBall].anchorPosition.x;
                aimPoint.y = balls[Game.aimedBall].anchorPosition.y;
                aimPoint.z = 0.0F;
                chevronStep.set(cueTarget);
                chevronStep.normalize();
                chevronStep.scale(10.9375F);
                aimPoint.x -= chevronStep.x * 0.5F;
                aimPoint.y -= chevronStep.y * 0.5F;
                deflectColor = balls[Game.aimedBall].argbColor;
                if (balls[Game.aimedBall].colorIndex == 3) {
                    System.out.println("Changing chevron colour");
                    // Masking with 0x7f7f7f clears the alpha byte and the top bit of each colour
                    // byte, giving a darker line.
                    deflectColor &= 0x7f7f7f;
                }

                // If the path from the aimed ball meets something, the line continues from just
                // before the hit. A hit outside the bounds means no second run is drawn.
                Vec3 hit = Game.castRay(aimPoint, chevronStep, false);
                if (hit != null) {
                    if (hit.x > 113.15625F || hit.x < -113.15625F || hit.y > 231.25F || hit.y < -231.25F) {
                        outOfBounds = 1;
                    }

                    aimPoint.set(hit);
                    aimPoint.x -= chevronStep.x * 0.5F;
                    aimPoint.y -= chevronStep.y * 0.5F;
                }
            }

            // Counting on from step keeps chevronIndex running across both runs, so the highlight
            // moves from one run into the other.
            for (int i = step; i < step + 5; ++i) {
                aimPoint.x += chevronStep.x;
                aimPoint.y += chevronStep.y;
                Vec3 hit = Game.castRay(aimPoint, chevronStep, false);
                if (hit != null && (hit.x > 113.15625F || hit.x < -113.15625F || hit.y > 231.25F || hit.y < -231.25F)) {
                    outOfBounds = 1;
                }

                if (outOfBounds != 0) {
                    break;
                }

                int flags;
                if (i == chevronIndex) {
                    colors[0] = highlightColor;
                    flags = highlightRenderFlags;
                } else {
                    colors[0] = deflectColor;
                    flags = chevronRenderFlags;
                }

                int angle = MathTables.computeAngle((int) (chevronStep.x * 128.0F), (int) (chevronStep.y * 128.0F));
                pointBuffer[0] = (int) (aimPoint.x * 8.0F);
                pointBuffer[1] = (int) (aimPoint.y * 8.0F);
                pointBuffer[2] = (int) (aimPoint.z * 8.0F);
                modelTrans.setIdentity();
                trans.setIdentity();
                aimTrans.setIdentity();
                aimTrans.rotationZ(-angle);
                trans.mul(aimTrans);
                trans.m03 = pointBuffer[0];
                trans.m13 = pointBuffer[1];
                trans.m23 = pointBuffer[2];
                modelTrans.mul(cameraTrans, trans);
                batch.renderPrimitives(tableTexture, 0, 0, layout, effectFlat, flags, 1, chevronVertices, planeNormals, uvCoords, colors);
                ++drawn;
            }
        }

        // render wraps chevronIndex at this count.
        chevronCount = drawn;
    }

    /**
     * Draws the fan from buildCommandList flat at the cue origin, turned half a turn about x, in
     * grey 0x505050. render calls it only when Game.debugDraw is set.
     */
    private static void renderShadow() {
        AffineTrans trans = new AffineTrans();
        pointBuffer[0] = (int) (Game.cueOrigin.x * 8.0F);
        pointBuffer[1] = (int) (Game.cueOrigin.y * 8.0F);
        pointBuffer[2] = 0;
        modelTrans.setIdentity();
        trans.setIdentity();
        trans.rotationX(2048);
        trans.m03 = pointBuffer[0];
        trans.m13 = pointBuffer[1];
        trans.m23 = pointBuffer[2];
        modelTrans.mul(cameraTrans, trans);
        commandList[commandListColorIndex] = 5263440;
        batch.drawCommandList(tableTexture, 0, 0, layout, effectShadow, commandList);
    }

    /**
     * Draws four textured quads for each ball whose z is exactly -RADIUS, placed at its x and y
     * with z 0.
     */
    private static void renderBallTops() {
        AffineTrans trans = new AffineTrans();

        for (int i = Game.ballCount - 1; i >= 0; --i) {
            if (balls[i].anchorPosition.z == -Game.RADIUS) {
                pointBuffer[0] = (int) (balls[i].anchorPosition.x * 8.0F);
                pointBuffer[1] = (int) (balls[i].anchorPosition.y * 8.0F);
                pointBuffer[2] = 0;
                modelTrans.setIdentity();
                trans.setIdentity();
                trans.rotationX(2048);
                trans.m03 = pointBuffer[0];
                trans.m13 = pointBuffer[1];
                trans.m23 = pointBuffer[2];
                modelTrans.mul(cameraTrans, trans);
                batch.renderPrimitives(textures[0], 0, 0, layout, effectFlat, ballRenderFlags, 4, ballPrimitives, planeNormals, uvCoords, colors);
            }
        }

    }

    /**
     * First figure pass, drawn before the table. Pass 0 draws the body; when showCue is set it
     * places the cue at ball 0, moved out along its own x by cueDrawBack / 2 - 80, and sets
     * renderPass to 1. The cue model is drawn whenever either flag is set. The legs follow when
     * showPlayer is set, in passes 0 and 2; pass 1 draws nothing here.
     */
    private static void renderBodyFirst(boolean showCue, boolean showPlayer) {
        switch (FigureModel.renderPass) {
            case 0:
                if (!showPlayer && !showCue) {
                    break;
                }

                if (showPlayer) {
                    bodyModels[0].renderWithTextureSet(batch, cameraTrans, textures);
                }

                if (showCue) {
                    FigureModel.renderPass = 1;
                    bodyModels[2].worldTrans.setIdentity();
                    bodyModels[2].translate((int) (balls[0].anchorPosition.x * 8.0F), (int) (balls[0].anchorPosition.y * 8.0F), (int) (balls[0].anchorPosition.z * 8.0F));
                    bodyModels[2].rotateByUnits(0, 0, 3072 - Game.cameraAngle);
                    bodyModels[2].rotateByUnits(2048, 0, 0);
                    bodyModels[2].translate((Game.cueDrawBack >> 1) - 80, 0, 0);
                    bodyModels[2].scale(3.5F, 3.5F, 3.5F);
                    // The cue holds a fixed pose at 0.17213115 of its frame count.
                    bodyModels[2].setFrame((int) (0.17213115F * bodyModels[2].getFrameCount()));
                }

                bodyModels[2].render(batch, cameraTrans, textures[0]);
                break;
            case 2:
                break;
            default:
                return;
        }

        if (showPlayer) {
            bodyModels[1].render(batch, cameraTrans, textures[0]);
        }
    }

    /**
     * Second figure pass, drawn after the table, the aim and the upper ball sprites. Pass 1 draws
     * the legs, then, like pass 2, the body and cue; pass 0 draws nothing here.
     */
    private static void renderBodySecond(boolean showCue, boolean showPlayer) {
        switch (FigureModel.renderPass) {
            case 1:
                if (showPlayer) {
                    bodyModels[1].render(batch, cameraTrans, textures[0]);
                }
                // fall through
            case 2:
                if (showPlayer || showCue) {
                    if (showPlayer) {
                        bodyModels[0].renderWithTextureSet(batch, cameraTrans, textures);
                    }

                    if (showCue) {
                        FigureModel.renderPass = 1;
                        bodyModels[2].worldTrans.setIdentity();
                        bodyModels[2].translate((int) (balls[0].anchorPosition.x * 8.0F), (int) (balls[0].anchorPosition.y * 8.0F), (int) (balls[0].anchorPosition.z * 8.0F));
                        bodyModels[2].rotateByUnits(0, 0, 3072 - Game.cameraAngle);
                        bodyModels[2].rotateByUnits(2048, 0, 0);
                        bodyModels[2].translate((Game.cueDrawBack >> 1) - 80, 0, 0);
                        bodyModels[2].scale(3.5F, 3.5F, 3.5F);
                        bodyModels[2].setFrame((int) (0.17213115F * bodyModels[2].getFrameCount()));
                    }

                    bodyModels[2].render(batch, cameraTrans, textures[0]);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws one frame and returns updateCamera's game state. The camera updates first, so every
     * part uses this frame's cameraTrans. Parts then go out in flushed batches: crucible, first
     * figure pass, legs, under-table part and baize, lower ball sprites, ball tops, layer 0
     * cushions, aim, upper ball sprites, layer 1 cushions and second figure pass.
     */
    public static int render(Graphics graphics, boolean showAim, boolean showCue) {
        float sin = sinDeg(Game.cameraAngle);
        float cos = cosDeg(Game.cameraAngle);
        int result = updateCamera();
        // The figure shows whenever cueAllowed is false, which startShot and updateShot arrange
        // during a shot animation.
        boolean showPlayer = !cueAllowed;
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int clipY = graphics.getClipY();
        // When the clip starts below the top, the full-screen clip is restored and the 3D viewport
        // centre is raised by that offset.
        if (clipY > 0) {
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            FigureModel.setViewport(Game.screenWidth >> 1, (Game.screenHeight >> 1) - clipY);
        } else {
            FigureModel.setViewport(Game.screenWidth >> 1, Game.screenHeight >> 1);
        }

        try {
            try {
                batch.bind(graphics);
                renderCrucible();
                batch.flush();
                renderBodyFirst(showCue, showPlayer);
                batch.flush();
                // cushion draw order depends on where the camera stands over the table
                if (cameraPos.x < 905 && cameraPos.x > -905 && cameraPos.y < 1850 && cameraPos.y > -1850) {
                    // Inside the middle region all four cushions go in layer 0. Beside a side,
                    // three do, and past a corner, two, with the rest drawn in layer 1 after the
                    // balls. If no region matches, as with x exactly 905, the previous frame's
                    // order stays.
                    visibleCount = 4;
                    drawOrder[0] = 5;
                    drawOrder[1] = 4;
                    drawOrder[2] = 3;
                    drawOrder[3] = 6;
                } else if (cameraPos.x < -905 && cameraPos.y > -1850 && cameraPos.y < 1850) {
                    visibleCount = 3;
                    drawOrder[0] = 5;
                    drawOrder[1] = 3;
                    drawOrder[2] = 6;
                    drawOrder[3] = 4;
                } else if (cameraPos.x > 905 && cameraPos.y < 1850 && cameraPos.y > -1850) {
                    visibleCount = 3;
                    drawOrder[0] = 5;
                    drawOrder[1] = 4;
                    drawOrder[2] = 6;
                    drawOrder[3] = 3;
                } else if (cameraPos.y > 1850 && cameraPos.x < 905 && cameraPos.x > -905) {
                    visibleCount = 3;
                    drawOrder[0] = 4;
                    drawOrder[1] = 6;
                    drawOrder[2] = 3;
                    drawOrder[3] = 5;
                } else if (cameraPos.y < -1850 && cameraPos.x < 905 && cameraPos.x > -905) {
                    visibleCount = 3;
                    drawOrder[0] = 4;
                    drawOrder[1] = 3;
                    drawOrder[2] = 5;
                    drawOrder[3] = 6;
                } else if (cameraPos.x < -905 && cameraPos.y > 1850) {
                    visibleCount = 2;
                    drawOrder[0] = 6;
                    drawOrder[1] = 3;
                    drawOrder[2] = 5;
                    drawOrder[3] = 4;
                } else if (cameraPos.x < -905 && cameraPos.y < -1850) {
                    visibleCount = 2;
                    drawOrder[0] = 5;
                    drawOrder[1] = 3;
                    drawOrder[2] = 6;
                    drawOrder[3] = 4;
                } else if (cameraPos.x > 905 && cameraPos.y > 1850) {
                    visibleCount = 2;
                    drawOrder[0] = 6;
                    drawOrder[1] = 4;
                    drawOrder[2] = 5;
                    drawOrder[3] = 3;
                } else if (cameraPos.x > 905 && cameraPos.y < -1850) {
                    visibleCount = 2;
                    drawOrder[0] = 5;
                    drawOrder[1] = 4;
                    drawOrder[2] = 6;
                    drawOrder[3] = 3;
                }

                renderLegs();
                batch.flush();
                renderBelow();
                renderBallSprites(graphics, 0);
                batch.flush();
                if (Game.debugDraw) {
                    renderShadow();
                }

                // Ball tops are left out in camera states 5 and 7.
                if (cameraStates[0] != 5 && cameraStates[0] != 7) {
                    renderBallTops();
                }

                batch.flush();
                renderLayer(0);
                batch.flush();
                // With the aim shown, the highlight moves one chevron whenever more than 1 time
                // unit has passed, wrapping past chevronCount back to 0.
                if (showAim) {
                    chevronTimer += Game.frameDelta;
                    if (chevronTimer > 1) {
                        chevronTimer = 0;
                        ++chevronIndex;
                        if (chevronIndex > chevronCount) {
                            chevronIndex = 0;
                        }
                    }

                    renderAim(sin, cos);
                }

                batch.flush();
                renderBallSprites(graphics, 1);
                batch.flush();
                renderLayer(1);
                batch.flush();
                renderBodySecond(showCue, showPlayer);
                batch.flush();
            } catch (Throwable e) {
                // Any failure while drawing is printed and the rest of the frame is abandoned; the
                // batch is still released below.
                e.printStackTrace();
                System.gc();
            }
        } catch (Throwable e) {
            // a failure while reporting the error is ignored
        }

        // Releasing the Graphics each frame pairs with the bind at the start of the draw.
        batch.release(graphics);
        return result;
    }

    /**
     * One recorded ball position in table units; the fields start at 0.
     */
    static final class Sample {
        public float x;
        public float y;
        public float z;

        private Sample() {
            this.x = 0.0F;
            this.y = 0.0F;
            this.z = 0.0F;
        }
    }
}
