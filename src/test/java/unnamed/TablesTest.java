/*
 * Checks the game's lookup tables, vertex strip building and per-screen level flags against fixed
 * expected values. The tables are loaded first, a strip is checked to drop a repeated vertex and
 * keep its normals, and a hide flag is cleared, cleared again and then restored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TablesTest {
    @Test
    public void mathTablesGiveAnglesRootsAndSines() {
        // The lookups below read these tables, so they must be loaded first.
        MathTables.loadTables(MathTables.class);
        // From (100,0) giving 1024 and (100,100) giving 512, a quarter turn is 1024 units, and
        // (-100,100) shows results are signed.
        assertEquals(512, MathTables.computeAngle(100, 100));
        assertEquals(1024, MathTables.computeAngle(100, 0));
        assertEquals(2048, MathTables.computeAngle(0, -100));
        assertEquals(-512, MathTables.computeAngle(-100, 100));
        // 100 gives 160, sixteen times its root; the next check allows a 2% margin (96 of 4800).
        assertEquals(160, MathTables.sqrtLookup(100));
        assertEquals(16 * 300, MathTables.sqrtLookup(90000), 16 * 300 / 50);
        assertEquals(0, MathTables.sampleSine(0));
        // Sine peaks at 256 for input 256, so a quarter period is 256 input units and the
        // amplitude is 256.
        assertEquals(256, MathTables.sampleSine(256));
        assertEquals(-256, MathTables.sampleSine(768));
        assertEquals(256, MathTables.sampleCosine(0));
    }

    @Test
    public void aStripKeepsItsNormalsAndSkipsARepeatedPoint() {
        StripBuilder strip = new StripBuilder(4);
        strip.configure(4, false, 0, 0, 0, true);
        strip.addVertex(0, 0, 0, 0, 0, -4096);
        strip.addVertexIfChanged(100, 0, 0, -4096, 0, 0);
        // An identical repeat adds nothing, so the strip ends with three vertices.
        strip.addVertexIfChanged(100, 0, 0, -4096, 0, 0);
        strip.addVertexIfChanged(0, 100, 0, 0, -4096, 0);
        // three vertices: positions then normals, 18 values each after the two header words
        assertEquals(2 + 36, strip.buildStrip());
        // Offset 3 into the normals is x of the second vertex; offset 7 is y of the third.
        assertEquals(-4096, strip.buffer[2 + 18 + 3]);
        assertEquals(-4096, strip.buffer[2 + 18 + 7]);
    }

    @Test
    public void levelDataFlagsHideAndShowItems() {
        assertTrue(LevelData.hasFlag(2, 5, 0));
        assertTrue(LevelData.hasFlag(1, 5, 3));
        LevelData.setHidden(5, 2, false);
        assertFalse(LevelData.hasFlag(1, 5, 3));
        // Hiding twice stays hidden rather than toggling.
        LevelData.setHidden(5, 2, false);
        assertFalse(LevelData.hasFlag(1, 5, 3));
        LevelData.setHidden(5, 2, true);
        assertTrue(LevelData.hasFlag(1, 5, 3));
        assertEquals(312, LevelData.getStringId(LevelData.screens[5][5]));
        assertEquals(23, LevelData.getNextState(LevelData.screens[5][5]));
    }
}
