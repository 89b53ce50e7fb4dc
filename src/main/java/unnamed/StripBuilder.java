/*
 * Collects vertices, each a position and a normal, then writes them as triangles fanned from the
 * first vertex into one int array with two header words at the front and three constant words at
 * the end. When flat, vertices fill slots in call order; otherwise even slots fill upward and odd
 * slots downward, optionally swapped in pairs. configure resets the count and must run before each
 * new set of vertices.
 */
package unnamed;

public final class StripBuilder {
	public int[] buffer;
	private int[] positions;
	private int[] normals;
	private int vertexCount;
	private int sequenceLength;
	private boolean mirrored;
	private boolean flat;

	public StripBuilder(int vertexCount) {
		positions = new int[(vertexCount + 1) * 3];
		normals = new int[(vertexCount + 1) * 3];
	}

	public final void configure(int sequenceLength, boolean mirrored, int normalX, int normalY, int normalZ, boolean flat) {
		this.sequenceLength = sequenceLength;
		this.mirrored = mirrored;
		this.flat = flat;
		this.vertexCount = 0;
	}

	public final void addVertex(int x, int y, int z, int nx, int ny, int nz) {
		int slot;

		if (flat) {
			slot = vertexCount;
		} else {
			// For sequenceLength 5 the calls fill slots 0, 2, 4, 3, 1; mirrored, pairs swap to
			// give 1, 3, 4, 2, 0, while the last slot of an odd length keeps its place.
			slot = vertexCount << 1;

			if (slot >= sequenceLength) {
				slot = sequenceLength + sequenceLength - 1 - slot;
			}

			if (mirrored && ((sequenceLength & 1) == 0 || slot != sequenceLength - 1)) {
				slot ^= 1;
			}
		}

		// Positions are stored divided by 16, rounded down by the shift; normals are stored as
		// given.
		positions[slot * 3 + 0] = x >> 4;
		positions[slot * 3 + 1] = y >> 4;
		positions[slot * 3 + 2] = z >> 4;
		normals[slot * 3 + 0] = nx;
		normals[slot * 3 + 1] = ny;
		normals[slot * 3 + 2] = nz;
		vertexCount++;
	}

	public final void addVertexIfChanged(int x, int y, int z, int nx, int ny, int nz) {
		int slot;

		if (flat) {
			slot = vertexCount;
		} else {
			slot = vertexCount << 1;

			if (slot >= sequenceLength) {
				slot = sequenceLength + sequenceLength - 1 - slot;
			}

			if (mirrored && ((sequenceLength & 1) == 0 || slot != sequenceLength - 1)) {
				slot ^= 1;
			}
		}

		// Stores only when x or y differs from the slot just below, which in flat mode holds the
		// previous vertex. A skipped vertex leaves the count unchanged, so the next call reuses
		// its slot. Stored values are cut to 16 bits, not shifted.
		if (x != positions[slot * 3 - 3] || y != positions[slot * 3 - 2]) {
			positions[slot * 3 + 0] = (short) x;
			positions[slot * 3 + 1] = (short) y;
			positions[slot * 3 + 2] = (short) z;
			normals[slot * 3 + 0] = nx;
			normals[slot * 3 + 1] = ny;
			normals[slot * 3 + 2] = nz;
			vertexCount++;
		}
	}

	public final int buildStrip() {
		// Each triangle takes 9 ints of positions and 9 of normals; with 4 vertices there are 3
		// triangles, so 2 header words, 27 position ints and 27 normal ints place the trailing
		// words at 56 in a buffer of 76.
		buffer = new int[18 * vertexCount - 1 + 5];

		int bufPos = 0;

		buffer[bufPos++] = -33554431;

		int triangleCount = vertexCount - 1;
		buffer[bufPos++] = 0x3000720 | triangleCount << 16;

		int vertexIndex = 0;

		// Positions: one triangle per vertex, fanned out from the first vertex
		for (vertexIndex = 1; vertexIndex < vertexCount - 1; ++vertexIndex) {
			buffer[bufPos++] = positions[0];
			buffer[bufPos++] = positions[1];
			buffer[bufPos++] = positions[2];
			buffer[bufPos++] = positions[vertexIndex * 3 + 0];
			buffer[bufPos++] = positions[vertexIndex * 3 + 1];
			buffer[bufPos++] = positions[vertexIndex * 3 + 2];
			buffer[bufPos++] = positions[vertexIndex * 3 + 3];
			buffer[bufPos++] = positions[vertexIndex * 3 + 4];
			buffer[bufPos++] = positions[vertexIndex * 3 + 5];
		}

		// The closing triangle joins the first, last and second vertex, bringing the total to
		// vertexCount - 1, the count shifted into the second header word.
		buffer[bufPos++] = positions[0];
		buffer[bufPos++] = positions[1];
		buffer[bufPos++] = positions[2];
		buffer[bufPos++] = positions[vertexIndex * 3 + 0];
		buffer[bufPos++] = positions[vertexIndex * 3 + 1];
		buffer[bufPos++] = positions[vertexIndex * 3 + 2];
		buffer[bufPos++] = positions[3];
		buffer[bufPos++] = positions[4];
		buffer[bufPos++] = positions[5];

		// Normals in the same order as the positions
		for (vertexIndex = 1; vertexIndex < vertexCount - 1; ++vertexIndex) {
			buffer[bufPos++] = normals[0];
			buffer[bufPos++] = normals[1];
			buffer[bufPos++] = normals[2];
			buffer[bufPos++] = normals[vertexIndex * 3 + 0];
			buffer[bufPos++] = normals[vertexIndex * 3 + 1];
			buffer[bufPos++] = normals[vertexIndex * 3 + 2];
			buffer[bufPos++] = normals[vertexIndex * 3 + 3];
			buffer[bufPos++] = normals[vertexIndex * 3 + 4];
			buffer[bufPos++] = normals[vertexIndex * 3 + 5];
		}

		buffer[bufPos++] = normals[0];
		buffer[bufPos++] = normals[1];
		buffer[bufPos++] = normals[2];
		buffer[bufPos++] = normals[vertexIndex * 3 + 0];
		buffer[bufPos++] = normals[vertexIndex * 3 + 1];
		buffer[bufPos++] = normals[vertexIndex * 3 + 2];
		buffer[bufPos++] = normals[3];
		buffer[bufPos++] = normals[4];
		buffer[bufPos++] = normals[5];

		int colorIndex = bufPos;
		buffer[bufPos++] = 16711680;
		buffer[bufPos++] = -2113929216;
		buffer[bufPos] = Integer.MIN_VALUE;

		return colorIndex;
	}
}
