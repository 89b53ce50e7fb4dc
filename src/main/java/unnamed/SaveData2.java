/*
 * Serializes every saved section into one byte buffer and keeps it as a single record in a MIDP
 * record store. saveToStore rewinds bufferPos and has Settings, LevelInfo, Config, SaveData and
 * HighScores write in that order. loadFromStore reads them back in the same order, and all
 * sections share the buffer and the bufferPos cursor through the read and write methods. A
 * missing, empty or unreadable record is replaced with defaults sized by each section's reset
 * method.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SaveData2 {
    private static RecordStore store;
    /**
     * Set before an open attempt and cleared on close or failure. openStore refuses to run while
     * it is true.
     */
    private static boolean storeOpen;
    /**
     * Id of the one record that holds all the data, taken as the last id the store handed out.
     */
    private static int recordId = 1;
    private static byte[] buffer;
    public static int dataSize;
    public static int bufferPos;
    public static Settings settings;
    public static HighScores highScores;
    public static LevelInfo draw;
    public static SaveData frame;
    public static Config progress;

    static {
        dataSize = bufferPos = 0;
        settings = new Settings();
        highScores = new HighScores();
        draw = new LevelInfo();
        frame = new SaveData();
        progress = new Config();
    }

    /**
     * Creates the store with one empty record and closes it. It then fills the buffer with
     * defaults and writes them through saveToStore before reopening. Returns whether the final
     * open succeeded.
     */
    private static boolean createStore() {
        try {
            storeOpen = true;
            store = RecordStore.openRecordStore("WSC2008.rms", true);
            recordId = store.addRecord(null, 0, 0);
            closeStore();
            allocateBuffer();
            return openStore();
        } catch (RecordStoreException e) {
            storeOpen = false;
            return false;
        }
    }

    /**
     * Returns false when the store is already open. If an existing store cannot be opened it falls
     * back to createStore, so a first run creates and seeds the store. The record id is taken as
     * one below the next id to be issued.
     */
    private static synchronized boolean openStore() {
        if (storeOpen) {
            return false;
        } else {
            try {
                storeOpen = true;
                store = RecordStore.openRecordStore("WSC2008.rms", false);
                recordId = store.getNextRecordID() - 1;
                return true;
            } catch (RecordStoreException e) {
                storeOpen = false;
                if (createStore()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    // With skip set, the bytes are reserved but left unwritten.
    public static final void writeInt(int value, boolean skip) {
        // Big-endian, high byte first: 300 is written as 00 00 01 2C. Growing by 4 is enough
        // because writes only ever append at bufferPos.
        if (buffer.length < bufferPos + 4) {
            ensureCapacity(4);
        }

        if (skip) {
            bufferPos += 4;
        } else {
            buffer[bufferPos++] = (byte)(value >> 24 & 255);
            buffer[bufferPos++] = (byte)(value >> 16 & 255);
            buffer[bufferPos++] = (byte)(value >> 8 & 255);
            buffer[bufferPos++] = (byte)(value & 255);
        }
    }

    public static final void writeByte(byte value, boolean skip) {
        if (buffer.length <= bufferPos) {
            ensureCapacity(1);
        }

        if (skip) {
            ++bufferPos;
        } else {
            buffer[bufferPos++] = value;
        }
    }

    public static final void writeBoolean(boolean value, boolean skip) {
        if (buffer.length <= bufferPos) {
            ensureCapacity(1);
        }

        if (skip) {
            ++bufferPos;
        } else if (value) {
            buffer[bufferPos++] = 1;
        } else {
            buffer[bufferPos++] = 0;
        }
    }

    /**
     * Layout is one length byte, then the low 8 bits of each char. Lengths over 127 read back as
     * negative and come out empty, and characters above 255 lose their high bits. A null string is
     * stored as length 0 and reads back as an empty string.
     */
    public static final void writeString(String value) {
        int length = 0;
        if (value != null) {
            length = value.length();
        }

        if (buffer.length < bufferPos + length + 1) {
            ensureCapacity(length + 1);
        }

        buffer[bufferPos++] = (byte)length;

        for(int i = 0; i < length; ++i) {
            buffer[bufferPos++] = (byte)value.charAt(i);
        }

    }

    /**
     * Returns 0 without moving bufferPos when fewer than four bytes remain, so every later int in
     * a short record also reads as zero.
     */
    public static final int readInt() {
        return buffer.length < bufferPos + 4 ? 0 : (buffer[bufferPos++] & 255) << 24 | (buffer[bufferPos++] & 255) << 16 | (buffer[bufferPos++] & 255) << 8 | buffer[bufferPos++] & 255;
    }

    public static final byte readByte() {
        return buffer.length <= bufferPos ? 0 : buffer[bufferPos++];
    }

    /**
     * Only a stored 1 reads as true; any other byte is false.
     */
    public static final boolean readBoolean() {
        if (buffer.length <= bufferPos) {
            return false;
        } else {
            return buffer[bufferPos++] == 1 ? true : false;
        }
    }

    /**
     * The length byte is signed. A negative length runs the loop zero times and returns an empty
     * string after consuming only the length byte. A length that reaches past the buffer end also
     * gives an empty string.
     */
    public static final String readString() {
        if (buffer.length <= bufferPos) {
            return "";
        } else {
            byte length = buffer[bufferPos++];
            if (buffer.length < bufferPos + length) {
                return "";
            } else {
                StringBuffer text;
                (text = new StringBuffer()).setLength(0);

                int i;
                for(i = 0; i < length; ++bufferPos) {
                    text.append((char)buffer[bufferPos]);
                    ++i;
                }

                return text.length() == 0 ? "" : text.toString();
            }
        }
    }

    /**
     * Grows the buffer by exactly extra bytes and keeps its old contents. If the allocation
     * throws, the old buffer stays and dataSize still reports its length.
     */
    private static void ensureCapacity(int extra) {
        try {
            byte[] grown;
            System.arraycopy(buffer, 0, grown = new byte[buffer.length + extra], 0, buffer.length);
            buffer = grown;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        dataSize = buffer.length;
    }

    /**
     * Each section's reset restores its defaults and returns its byte count. The sum sizes a fresh
     * buffer, which saveToStore then tries to write.
     */
    public static void allocateBuffer() {
        dataSize = 0;
        dataSize += Settings.resetSettings();
        dataSize += draw.measure();
        dataSize += Config.measure();
        dataSize += HighScores.resetScores();
        dataSize += SaveData.reset();
        buffer = new byte[dataSize];
        saveToStore();
    }

    /**
     * Runs the same resets as allocateBuffer without allocating, which leaves every section at its
     * defaults before a load overwrites them.
     */
    private static void measureSize() {
        dataSize = 0;
        dataSize += Settings.resetSettings();
        dataSize += draw.measure();
        dataSize += Config.measure();
        dataSize += HighScores.resetScores();
        dataSize += SaveData.reset();
    }

    public static void resetProgress() {
        Config.reset();
    }

    private static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        } finally {
            storeOpen = false;
        }

    }

    /**
     * Returns false when saving is disabled or the store is already open or cannot be opened.
     * Sections write from position 0 in the order the load methods read them. A write failure
     * closes the store without storing anything, and a full store sets the global storageFull
     * flag.
     */
    public static synchronized boolean saveToStore() {
        if (!WSC2008.saveEnabled) {
            return false;
        } else if (!openStore()) {
            return false;
        } else {
            try {
                bufferPos = 0;
                Settings.save();
                draw.save();
                Config.save();
                SaveData.save();
                HighScores.save();
            } catch (Exception e) {
                closeStore();
                return false;
            }

            try {
                store.setRecord(recordId, buffer, 0, buffer.length);
                return true;
            } catch (RecordStoreFullException e) {
                closeStore();
                WSC2008.storageFull = true;
                storeOpen = false;
                return false;
            } catch (Exception e) {
            } finally {
                closeStore();
            }

            return true;
        }
    }

    /**
     * measureSize first puts every section at its defaults, so fields missing from a short record
     * keep their default values. getRecord returns null for a record with no data, and both that
     * case and any read failure reset the buffer to defaults. The store is closed on every path
     * after it has been opened.
     */
    public static void loadFromStore() {
        measureSize();
        if (!openStore()) {
            return;
        } else {
            try {
                buffer = store.getRecord(recordId);
                if (buffer == null) {
                    allocateBuffer();
                    return;
                }

                dataSize = buffer.length;
                bufferPos = 0;
                Settings.load();
                draw.load();
                Config.load();
                frame.load();
                HighScores.load();
            } catch (Exception e) {
                allocateBuffer();
                return;
            } finally {
                closeStore();
            }

        }
    }

    // Each bit of parts selects one section of the record to load.
    public static void loadParts(int parts) {
        // Bits: 2 settings, 4 level info, 16 config, 1 saved frame, 8 high scores. Sections are
        // read in record order from position 0, so a selected section lands on its own bytes only
        // when every earlier section is selected too. Does nothing while the store is already
        // open.
        if (!storeOpen) {
            openStore();

            try {
                buffer = store.getRecord(recordId);
                if (buffer == null) {
                    allocateBuffer();
                    return;
                }

                bufferPos = 0;
                if ((parts & 2) != 0) {
                    Settings.load();
                }

                if ((parts & 4) != 0) {
                    draw.load();
                }

                if ((parts & 16) != 0) {
                    Config.load();
                }

                if ((parts & 1) != 0) {
                    frame.load();
                }

                if ((parts & 8) != 0) {
                    HighScores.load();
                }
            } catch (Exception e) {
                allocateBuffer();
                return;
            } finally {
                closeStore();
            }

        }
    }
}
