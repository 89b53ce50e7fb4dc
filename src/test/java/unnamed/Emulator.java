package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.iplay.wsc2008.WSC2008;

/** Starts the game in MicroEmulator's headless device, in this JVM, with the JAD that the build makes. */
final class Emulator {
    static Game game;

    static Game start() throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(headless);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--propertiesjad");
        params.add("target/WSC2008.jad");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDlet midlet = new WSC2008();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return null;
    }
}
