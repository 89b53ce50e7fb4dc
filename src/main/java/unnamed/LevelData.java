/*
 * Keeps a shared static menu table plus bit helpers over it. Each row describes one screen: column
 * 0 holds its type, column 1 an item count, and each later column one packed word. A packed word
 * keeps flag bits from bit 18 up, a string id in bits 6 to 17 and a next-state value in bits 0 to
 * 5. The getters unpack those fields, and setHidden flips flag bit 1 inside the array itself, so
 * the change is seen by every later reader.
 */
package unnamed;

public final class LevelData {
  /**
   * Rows are indexed by menu id, and column 2 carries flag 2; for example pack(2, 8, 0) = 2<<18 |
   * 8<<6 = 524288 + 512 = 524800.
   */
  public static final int[][] screens = {
    { 0, 9, pack(2, 8, 0), pack(0, 39, 1), pack(1, 113, 19), pack(1, 206, 26), pack(1, 245, 18), pack(1, 36, 18), pack(0, 33, 5), pack(1, 35, 17), pack(0, 28, 6) }, 
    { 0, 3, pack(2, 39, 0), pack(1, 78, 4), pack(0, 79, 17) }, 
    { 2, 2, pack(2, 267, 0), pack(0, 267, 7) }, 
    { 1, 2, pack(2, 84, 0), pack(0, 0, 4) }, 
    { 4, 2, pack(2, 85, 0), pack(0, 85, 7) }, 
    { 0, 5, pack(2, 33, 0), pack(0, 30, 27), pack(1, 118, 27), pack(1, 312, 23), pack(0, 114, 17) }, 
    { 0, 7, pack(2, 28, 0), pack(0, 128, 24), pack(0, 91, 22), pack(1, 215, 10), pack(0, 40, 11), pack(0, 200, 25), pack(0, 32, 13) }, 
    { 0, 0 }, 
    { 3, 1, pack(0, 0, 9) }, 
    { 7, 1, 
    pack(0, 0, 0) }, 
    { 0, 2, pack(2, 215, 0), pack(0, 216, 27) }, 
    { 0, 2, pack(2, 40, 0), pack(0, 198, 27) }, 
    { 0, 1, pack(2, 91, 0) }, 
    { 0, 2, pack(2, 32, 0), pack(0, 32, 27) }, 
    { 9, 2, pack(2, 104, 0), pack(0, 104, 7) }, 
    { 0, 1, pack(2, 2, 0) }, 
    { 10, 1, pack(0, 0, 23) }, 
    { 0, 1, pack(2, 115, 0) }, 
    { 12, 1, 
    pack(2, 36, 18) }, 
    { 0, 3, pack(2, 113, 0), pack(0, 267, 2), pack(1, 104, 14) }, 
    { 0, 1, pack(2, 32, 0), pack(0, 9, 0) }, 
    { 0, 2, pack(2, 35, 0), pack(0, 219, 0) }, 
    { 0, 2, pack(2, 91, 0), pack(0, 197, 27) }, 
    { 0, 6, pack(2, 312, 0), pack(1, 313, 17), pack(1, 314, 17), pack(1, 315, 17), pack(1, 316, 17), pack(1, 317, 17) }, 
    { 0, 2, pack(2, 128, 0), pack(0, 303, 27) }, 
    { 0, 2, pack(2, 200, 0), pack(0, 217, 27) }, 
    { 0, 15, pack(2, 206, 0), pack(0, 287, 27), pack(0, 288, 27), pack(0, 289, 27), pack(0, 290, 27), pack(0, 291, 27), pack(0, 292, 27), pack(0, 293, 27), pack(0, 294, 27), pack(0, 295, 27), pack(0, 296, 27), pack(0, 297, 27), pack(0, 299, 27), pack(0, 298, 27), pack(0, 300, 27) } };

  // Packs flags into bits 18+, a string id into bits 6..17 and a next state into bits 0..5.
  private static int pack(int flags, int stringId, int nextState) {
    // Clamping negative ids to 0 stops sign bits from the shift landing in the flag field.
    if (stringId < 0) stringId = 0;

    return flags << 18 | stringId << 6 | nextState << 0;
  }

  public static final int getScreenType(int row) {
    return screens[row][0];
  }

  public static final int getItemCount(int row) {
    return screens[row][1];
  }

  public static final boolean hasFlag(int mask, int row, int item) {
    // Columns 0 and 1 are the row header, so item n lives in column n + 2.
    int column = item + 2;

    if ((screens[row][column] >> 18 & mask) != 0) return true;

    return false;
  }

  public static final void setHidden(int row, int item, boolean hidden) {
    // This index is one higher than in hasFlag, so item 0 maps to column 3 and column 2 is never
    // touched; setHidden(0, 6, false) works on row 0 column 9, pack(1, 35, 17).
    int index = item + 1;

    if (hasFlag(1, row, index) == hidden) return;

    // 262144 is 1 << 18, flag bit 1; XOR is correct here only because the check above ensures the
    // bit currently differs from the wanted value.
    screens[row][(index + 2)] ^= 262144;
  }

  public static final int getNextState(int packed) {
    // Returns the low 6 bits, range 0 to 63.
    return packed >> 0 & 0x3F;
  }

  public static final int getStringId(int packed) {
    // Returns 12 bits, range 0 to 4095.
    return packed >> 6 & 0xFFF;
  }
}
