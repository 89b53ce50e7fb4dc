/*
 * Records commands as flat triples of ints (a code and two arguments) in one static array shared
 * by every instance and by reset, so constructing an instance also clears it. The array starts
 * with room for 16 triples and grows by one triple when full. Tagged commands store code 4, the
 * tag and a zone from 0 to 7 computed from a point.
 */
package unnamed;

public final class CommandBuffer {
	public static int count;
	public static int[] commands;

	public CommandBuffer() {
		count = 0;
		commands = new int[48];
	}

	public final boolean addCommand(int command, int arg1, int arg2) {
		commands[count * 3 + 0] = command;
		commands[count * 3 + 1] = arg1;
		commands[count * 3 + 2] = arg2;
		count++;
		// Growing after the write leaves room for the next triple, which the next add writes
		// without checking.
		ensureCapacity();
		return true;
	}

	public final boolean addTaggedCommand(int tag, ScoreRecord point) {
		commands[count * 3 + 0] = 4;
		commands[count * 3 + 1] = tag;
		commands[count * 3 + 2] = zoneOf(point);
		count++;
		ensureCapacity();
		return true;
	}

	public static void reset() {
		commands = null;
		commands = new int[48];
		count = 0;
	}

	private static void ensureCapacity() {
		int capacity = commands.length;
		int newCapacity = capacity + 3;

		if (count * 3 >= capacity) {
			int[] grownBuffer = new int[newCapacity];
			System.arraycopy(commands, 0, grownBuffer, 0, commands.length);
			commands = null;
			commands = new int[newCapacity];
			System.arraycopy(grownBuffer, 0, commands, 0, grownBuffer.length);
		}
	}

	// Maps the sign of x and the sign/magnitude of y to a zone 0..7
	private static int zoneOf(ScoreRecord point) {
		// An x of zero falls with the negatives and a y of zero with the positives; e.g. x 5, y
		// -20000 gives zone 1.
		if (point.x > 0) {
			if (point.y < 0) {
				if (point.y < -12800) {
					return 1;
				}
				return 3;
			} else {
				if (point.y > 12800) {
					return 7;
				}
				return 5;
			}
		} else {
			if (point.y < 0) {
				if (point.y < -12800) {
					return 0;
				}
				return 2;
			} else {
				if (point.y > 12800) {
					return 6;
				}
				return 4;
			}
		}
	}
}
