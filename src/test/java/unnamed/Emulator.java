package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.iplay.wsc2008.WSC2008;

/**
 * Starts the MIDlet in MicroEmulator's headless device, in this JVM, with the JAD the build makes;
 * then stops its frame loop so that a test runs the frames itself.
 */
final class Emulator {
    static Game game;

    static Game start() throws Exception {
        Headless headless = new Headless();
        // The emulator field is private, so it is reached by reflection.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(headless);
        List params = new ArrayList();
        // An in-memory record store, so saves do not carry over between runs.
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Method load = Common.class.getDeclaredMethod("loadJadProperties", String.class);
        load.setAccessible(true);
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        // Loads the JAD from target, so the build must make it first.
        jad.set(common, load.invoke(null, new File("target/WSC2008.jad").toURI().toString()));
        MIDletBridge.getMIDletAccess(new WSC2008()).startApp();
        // Waits at most 200 × 50 ms = 10 seconds for the display to be ready.
        for (int i = 0; i < 200 && (Game.display == null || !Game.display.ready); ++i) {
            Thread.sleep(50);
        }
        game = Game.display;
        // Stops the frame loop; the pause lets its last frame finish before tests call tick
        // themselves.
        game.stop();
        Thread.sleep(200);
        // Tests run 40 ms frames unless frames says otherwise.
        Game.frameDelta = 40;
        return game;
    }

    /** Presses a key and runs the frame that takes it */
    static void key(int key) {
        game.pressKey(key);
        game.tick();
    }

    static void keys(int... keys) {
        for (int i = 0; i < keys.length; ++i) {
            key(keys[i]);
        }
    }

    /** Runs count frames of ms milliseconds each */
    static void frames(int count, int ms) {
        Game.frameDelta = ms;
        for (int i = 0; i < count; ++i) {
            game.tick();
        }
        // Restores the 40 ms default for later key presses.
        Game.frameDelta = 40;
    }
}
