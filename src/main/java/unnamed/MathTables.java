/*
 * Holds fixed-point lookup tables read once from a bundled resource, and uses them for sine,
 * cosine, square root and the angle of a vector. loadTables must run before any sampling method,
 * since each one indexes the tables directly. Sine works on a 1024-step turn built from a
 * 256-entry quarter wave, and computeAngle combines sqrtLookup with the arc table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MathTables {
    public static short[] sqrtTable;
    public static short[] sineTable;
    public static short[] arcTable;
    public static short[] spinTable;

    /**
     * Resource layout: one int that is skipped, then four tables, each a short count followed by
     * that many shorts, in the order spin, sqrt, sine, arc. Reading in any other order scrambles
     * them. Read errors are swallowed, so the tables can be left null or only partly filled.
     */
    public static final void loadTables(Class owner) {
        InputStream stream = null;

        try {
            stream = owner.getResourceAsStream("/misc.bin");
            DataInputStream in;
            (in = new DataInputStream(stream)).readInt();
            int count;
            spinTable = new short[count = in.readShort()];

            int i;
            for(i = 0; i < count; ++i) {
                spinTable[i] = in.readShort();
            }

            sqrtTable = new short[count = in.readShort()];

            for(i = 0; i < count; ++i) {
                sqrtTable[i] = in.readShort();
            }

            sineTable = new short[count = in.readShort()];

            for(i = 0; i < count; ++i) {
                sineTable[i] = in.readShort();
            }

            arcTable = new short[count = in.readShort()];

            for(i = 0; i < count; ++i) {
                arcTable[i] = in.readShort();
            }
        } catch (IOException e) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }

        }

        System.gc();
    }

    /**
     * Bits 0-7 index the quarter wave, bit 8 mirrors it and bit 9 negates it, so one turn is 1024
     * steps and higher bits wrap. Example: 300 gives index 44, mirrored to sineTable[211],
     * positive. -1 gives -sineTable[0].
     */
    public static final int sampleSine(int angle) {
        int index = angle & 255;
        int value;
        if ((angle & 256) != 0){
            value = sineTable[255 - index];
        }else{
            value = sineTable[index];
        }

        if ((angle & 512) != 0) {
            value = -value;
        }

        return value;
    }

    public static final int sampleCosine(int angle) {
        return sampleSine(angle + 256);
    }

    /**
     * Takes angles on a 4096-step turn by dropping the two low bits. The cosine variant below adds
     * a quarter turn after the shift.
     */
    public static final int sampleQuarterSine(int angle) {
        return sampleSine(angle >> 2);
    }

    public static final int sampleQuarterCosine(int angle) {
        return sampleSine((angle >> 2) + 256);
    }

    /**
     * Takes the length term sqrtLookup((x*x + y*y) >> 8), gives it the sign of y and passes it
     * with x to atanRatio. x*x + y*y must fit in an int, so each coordinate should stay within
     * about ±32767.
     */
    public static final int computeAngle(int x, int y) {
        return y < 0 ? atanRatio(x, -sqrtLookup(x * x + y * y >> 8)) : atanRatio(x, sqrtLookup(x * x + y * y >> 8));
    }

    /**
     * Scales |x| / y by 256 and caps the result at 256, so arcTable needs 257 entries. The signs
     * of x and y then place the result in its quadrant. A zero y yields 1024 for positive x and
     * 3072 otherwise.
     */
    private static int atanRatio(int x, int y) {
        if (y == 0) {
            return x > 0 ? 1024 : 3072;
        } else {
            int ratio;
            if ((ratio = x * 256 / y) < 0) {
                ratio = -ratio;
            }

            if (ratio > 256) {
                ratio = 256;
            }

            int angle = arcTable[ratio];
            if (x < 0) {
                if (y < 0) {
                    angle -= 2048;
                } else {
                    angle = -angle;
                }
            } else if (y < 0) {
                angle = 2048 - angle;
            }

            return angle;
        }
    }

    /**
     * Keeps the table index under 256 by shifting out 2k bits and scaling the entry by 2^k, since
     * sqrt(v) = 2^k·sqrt(v / 4^k). Example: 5000 falls in the under-16384 band, so the result is 8
     * * sqrtTable[78], and the shifted-out bits are lost. Negative input gives 0.
     */
    public static final int sqrtLookup(int value) {
        if (value < 0) {
            return 0;
        }
        if (value < 256) {
            return sqrtTable[value];
        }
        if (value < 1024) {
            return 2 * sqrtTable[value >> 2];
        }
        if (value < 4096) {
            return 4 * sqrtTable[value >> 4];
        }
        if (value < 16384) {
            return 8 * sqrtTable[value >> 6];
        }
        if (value < 65536) {
            return 16 * sqrtTable[value >> 8];
        }
        if (value < 262144) {
            return 32 * sqrtTable[value >> 10];
        }
        if (value < 1048576) {
            return 64 * sqrtTable[value >> 12];
        }
        if (value < 4194304) {
            return 128 * sqrtTable[value >> 14];
        }
        if (value < 16777216) {
            return 256 * sqrtTable[value >> 16];
        }
        if (value < 67108864) {
            return 512 * sqrtTable[value >> 18];
        }
        if (value < 268435456) {
            return 1024 * sqrtTable[value >> 20];
        }
        if (value < 1073741824) {
            return 2048 * sqrtTable[value >> 22];
        }
        return 4096 * sqrtTable[value >> 24];
    }

    /**
     * Integer.MIN_VALUE comes back negative because its negation overflows.
     */
    public static final int absValue(int value) {
        return value >= 0 ? value : -value;
    }
}
