package unnamed;

import com.iplay.wsc2008.WSC2008;

public final class SaveData {
  public static int byteCount = 11;

  public static int currentLevel = 0;
  public static int lives = 0;
  public static int credits = 0;
  public static int[] startPos = new int[2];
  public static int[] endPos = new int[2];
  public static int speed = 2;
  public static boolean paused = false;
  public static int timer = 0;
  public static int[] spriteX = new int[17];
  public static int[] spriteY = new int[17];
  public static boolean[] spriteVisible = new boolean[17];

  public SaveData() {
    reset();
  }

  public final void load() {
    this.currentLevel = SaveData2.readInt();
    this.lives = SaveData2.readByte();
    this.credits = SaveData2.readByte();
    this.startPos[0] = SaveData2.readInt();
    this.startPos[1] = SaveData2.readInt();
    this.endPos[0] = SaveData2.readInt();
    this.endPos[1] = SaveData2.readInt();
    this.paused = SaveData2.readBoolean();
    this.speed = SaveData2.readInt();
    this.timer = SaveData2.readInt();

    for (int i = 0; i < 17; i++) {
      this.spriteX[i] = SaveData2.readInt();
      this.spriteY[i] = SaveData2.readInt();
      this.spriteVisible[i] = SaveData2.readBoolean();
    }

    if (WSC2008.demoMode && WSC2008.buildVariant == 0) reset();
  }

  public static void save() {
    SaveData2.writeInt(currentLevel, false);
    SaveData2.writeByte((byte) lives, false);
    SaveData2.writeByte((byte) credits, false);
    SaveData2.writeInt(startPos[0], false);
    SaveData2.writeInt(startPos[1], false);
    SaveData2.writeInt(endPos[0], false);
    SaveData2.writeInt(endPos[1], false);
    SaveData2.writeBoolean(paused, false);
    SaveData2.writeInt(speed, false);
    SaveData2.writeInt(timer, false);

    for (int i = 0; i < 17; i++) {
      SaveData2.writeInt(spriteX[i], false);
      SaveData2.writeInt(spriteY[i], false);
      SaveData2.writeBoolean(spriteVisible[i], false);
    }
  }

  public static void applyState(Puck[] pucks, int newLives, int[] newStartPos, int[] newEndPos, boolean newPaused, int newSpeed, int newTimer, int newLevel) {
    if (Game.mode != 0)
      return;

    boolean isVisible = false;

    int i;
    for (i = 0; i < 17; i++) {
      if (pucks[i].anchorPosition.z > -5.46875F) isVisible = true;

      spriteX[i] = (int)(pucks[i].anchorPosition.x * 128.0F);
      spriteY[i] = (int)(pucks[i].anchorPosition.y * 128.0F);
      spriteVisible[i] = isVisible;
      isVisible = false;
    }

    startPos[0] = newStartPos[0];
    startPos[1] = newStartPos[1];
    endPos[0] = newEndPos[0];
    endPos[1] = newEndPos[1];

    currentLevel = newLevel;
    lives = newLives;
    paused = newPaused;
    speed = newSpeed;
    timer = newTimer;

    SaveData2.saveToStore();
  }

  // Resets all fields and returns the serialized size in bytes.
  public static int reset() {
    byteCount = 0;

    for (int i = 0; i < 17; i++) {
      spriteX[i] = 0;
      byteCount += 4;

      spriteY[i] = 0;
      byteCount += 4;

      spriteVisible[i] = true;
      byteCount++;
    }

    currentLevel = 0;
    byteCount += 4;

    lives = 0;
    byteCount++;

    credits = 0;
    byteCount++;

    startPos[0] = 0;
    byteCount += 4;

    startPos[1] = 0;
    byteCount += 4;

    endPos[0] = 0;
    byteCount += 4;

    endPos[1] = 0;
    byteCount += 4;

    paused = true;
    byteCount++;

    speed = 2;
    byteCount += 4;

    timer = 0;
    byteCount += 4;

    return byteCount;
  }
}
