/*
 * With an extra link set, item 35 opens confirm 218, and answering -6 leaves through state 18 back
 * to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.iplay.wsc2008.WSC2008;

public class LinkTest {
    @Test
    public void theLinkItemAsksThenLeavesForTheLink() throws Exception {
        Emulator.start();
        WSC2008.extraLink = "http://127.0.0.1:9/more";
        GameCore.setScreen(0, Game.screenWidth, Game.screenHeight);
        MenusTest.choose(35);
        assertEquals(17, GameCore.state);
        assertEquals(218, GameCore.confirmPrompt);
        Emulator.key(-6);
        assertEquals(18, GameCore.lastState);
        assertEquals(0, GameCore.state);
    }
}
