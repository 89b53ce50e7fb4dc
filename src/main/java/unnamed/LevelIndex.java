/*
 * Loads a table of records from a stream: a discarded header string, three ints, a record count,
 * and then for each record an int, a string, an int and a string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelIndex {
    public int width;
    public int playerRank;
    public int total;
    public int count;
    public String[] names;
    public int[] values;
    public int[] ids;
    public String[] details;

    /**
     * Returns the record count read, or -1 on any IOException, and the finally block closes the
     * stream in every case. Fields written before a failure keep their new values.
     */
    public final int readFrom(DataInputStream stream) {
        int index = 0;
        int readCount = 0;
        try {
            stream.readUTF();
            this.total = stream.readInt();
            this.width = stream.readInt();
            this.playerRank = stream.readInt();
            readCount = stream.readInt();
            // Arrays are only grown, never shrunk.
            if (readCount > this.count) {
                this.ids = new int[readCount];
                this.names = new String[readCount];
                this.values = new int[readCount];
                this.details = new String[readCount];
            }
            // count can be smaller than the arrays, and entries past it still hold older records.
            // A negative count allocates nothing and reads no records, but it is still returned.
            this.count = readCount;
            while (index < this.count) {
                this.ids[index] = stream.readInt();
                this.names[index] = stream.readUTF();
                this.values[index] = stream.readInt();
                this.details[index] = null;
                this.details[index] = stream.readUTF();
                ++index;
            }
        }
        catch (IOException ex) {
            readCount = -1;
        }
        finally {
            try {
                stream.close();
            }
            catch (IOException ex) {}
        }
        return readCount;
    }
}
