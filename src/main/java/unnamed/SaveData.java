/*
 * Holds one saved tournament match in static fields: the round, who is at the table, credits,
 * scores, frames won and the position of each of 17 balls. save writes these fields through
 * SaveData2 in a fixed order, and load must read them back in the same order. applyState copies
 * the live table into the fields and stores them at once, and reset zeroes everything while adding
 * up the serialized size.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

public final class SaveData {
  /**
   * The constructor's reset call replaces this start value with 184: 17 × (4 + 4 + 1) for the
   * balls, plus 4 + 1 + 1 + 8 + 8 + 1 + 4 + 4 for the other fields.
   */
  public static int byteCount = 11;

  public static int round = 0;
  public static int playerAtTable = 0;
  public static int credits = 0;
  public static int[] scores = new int[2];
  public static int[] framesWon = new int[2];
  public static int ballsOn = 2;
  public static boolean cueInHand = false;
  public static int frameInProgress = 0;
  public static int[] ballX = new int[17];
  public static int[] ballY = new int[17];
  public static boolean[] ballOff = new boolean[17];

  public SaveData() {
    reset();
  }

  public final void load() {
    // The order must match save exactly, because each read takes the next value from SaveData2's
    // sequence.
    this.round = SaveData2.readInt();
    this.playerAtTable = SaveData2.readByte();
    this.credits = SaveData2.readByte();
    this.scores[0] = SaveData2.readInt();
    this.scores[1] = SaveData2.readInt();
    this.framesWon[0] = SaveData2.readInt();
    this.framesWon[1] = SaveData2.readInt();
    this.cueInHand = SaveData2.readBoolean();
    this.ballsOn = SaveData2.readInt();
    this.frameInProgress = SaveData2.readInt();

    for (int i = 0; i < 17; i++) {
      this.ballX[i] = SaveData2.readInt();
      this.ballY[i] = SaveData2.readInt();
      this.ballOff[i] = SaveData2.readBoolean();
    }

    // In demo mode with build variant 0 the loaded values are thrown away after reading, so the
    // reads still move past this block.
    if (WSC2008.demoMode && WSC2008.buildVariant == 0) reset();
  }

  public static void save() {
    SaveData2.writeInt(round, false);
    SaveData2.writeByte((byte) playerAtTable, false);
    SaveData2.writeByte((byte) credits, false);
    SaveData2.writeInt(scores[0], false);
    SaveData2.writeInt(scores[1], false);
    SaveData2.writeInt(framesWon[0], false);
    SaveData2.writeInt(framesWon[1], false);
    SaveData2.writeBoolean(cueInHand, false);
    SaveData2.writeInt(ballsOn, false);
    SaveData2.writeInt(frameInProgress, false);

    for (int i = 0; i < 17; i++) {
      SaveData2.writeInt(ballX[i], false);
      SaveData2.writeInt(ballY[i], false);
      SaveData2.writeBoolean(ballOff[i], false);
    }
  }

  public static void applyState(Puck[] pucks, int newPlayerAtTable, int[] newScores, int[] newFramesWon, boolean newCueInHand, int newBallsOn, int newFrameInProgress, int newRound) {
    // Only mode 0, which is set by the tournament menu, is saved; other modes return without
    // touching anything.
    if (Game.mode != 0)
      return;

    boolean off = false;

    int i;
    for (i = 0; i < 17; i++) {
      // A ball counts as off when its anchor z is above -Game.RADIUS; off is reset each pass so
      // the value never carries over to the next ball.
      if (pucks[i].anchorPosition.z > -Game.RADIUS) off = true;

      // Positions are stored as fixed point × 128 and truncated toward zero, so x = 1.5 becomes
      // 192 and 0.999 becomes 127.
      ballX[i] = (int)(pucks[i].anchorPosition.x * 128.0F);
      ballY[i] = (int)(pucks[i].anchorPosition.y * 128.0F);
      ballOff[i] = off;
      off = false;
    }

    scores[0] = newScores[0];
    scores[1] = newScores[1];
    framesWon[0] = newFramesWon[0];
    framesWon[1] = newFramesWon[1];

    round = newRound;
    playerAtTable = newPlayerAtTable;
    cueInHand = newCueInHand;
    ballsOn = newBallsOn;
    frameInProgress = newFrameInProgress;

    // Saving to the store on every update keeps the stored match in step with the table.
    SaveData2.saveToStore();
  }

  // Resets all fields and returns the serialized size in bytes.
  public static int reset() {
    // Each field adds its byte size as it is cleared: 4 per int and 1 per byte or boolean.
    byteCount = 0;

    for (int i = 0; i < 17; i++) {
      ballX[i] = 0;
      byteCount += 4;

      ballY[i] = 0;
      byteCount += 4;

      // After a reset every ball is marked off, cue in hand is true and ballsOn is 2.
      ballOff[i] = true;
      byteCount++;
    }

    round = 0;
    byteCount += 4;

    playerAtTable = 0;
    byteCount++;

    credits = 0;
    byteCount++;

    scores[0] = 0;
    byteCount += 4;

    scores[1] = 0;
    byteCount += 4;

    framesWon[0] = 0;
    byteCount += 4;

    framesWon[1] = 0;
    byteCount += 4;

    cueInHand = true;
    byteCount++;

    ballsOn = 2;
    byteCount += 4;

    frameInProgress = 0;
    byteCount += 4;

    return byteCount;
  }
}
