/*
 * Boots MicroEmulator once per JVM with a headless display, in-memory record stores and a file
 * system rooted at a temporary folder, then puts the program's BookCanvas in Misanix.display.
 * start is synchronized and guarded by fsRoot, so test setUp methods can call it every time and
 * later callers see a fully started emulator. root() calls start itself, so it may be called
 * first. On failure the cause is rethrown unchecked and fsRoot stays null, so the next call tries
 * again.
 */
package misanix;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator once in the test JVM as org.microemu.app.Headless does (in-memory RMS, the
 * JSR-75 file system rooted at a temp folder), running only its launcher MIDlet, so RMS, Image,
 * Font and Connector work in tests, with the program's canvas. file:///c/ is the folder {@link #root()}.
 */
public final class EmulatorSetup
{
    /**
     * Null until start succeeds; it is set last, so it doubles as the started flag.
     */
    private static File fsRoot;

    private EmulatorSetup()
    {
    }

    public static synchronized void start()
    {
        if (fsRoot != null)
        {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try
        {
            // createTempFile yields a unique name; deleting that empty file frees the name so
            // mkdirs can make a folder there with "c" inside.
            File dir = File.createTempFile("misanix-fs", "");
            dir.delete();
            new File(dir, "c").mkdirs();
            dir.deleteOnExit();
            // Supplies the emulator with display, input and font parts that need no screen.
            EmulatorContext ctx = new EmulatorContext()
            {
                private final DisplayComponent dc = new NoUiDisplayComponent();
                private final InputMethod im = new J2SEInputMethod();
                private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                private final FontManager fm = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                public InputStream getResourceAsStream(String name)
                {
                    // Resources are looked up relative to the current MIDlet's class, so a MIDlet
                    // must be current when this runs.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            Common emulator = new Common(ctx);
            List<String> args = new ArrayList<String>();
            // "memory" keeps record stores in RAM for this JVM only, and "system" loads MIDlet
            // classes from the test classpath.
            args.add("--rms");
            args.add("memory");
            args.add("--appclassloader");
            args.add("system");
            emulator.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            Map<String, String> params = new HashMap<String, String>();
            // The trailing separator lets file paths be appended directly to the root.
            params.put("fsRoot", dir.getAbsolutePath() + File.separator);
            emulator.registerImplementation("org.microemu.cldc.file.FileSystem", params, false);
            emulator.initMIDlet(true);
            // Created only after initMIDlet, so the canvas is built against the running emulator.
            Misanix.display = new app.book.BookCanvas(false); // the program's one canvas, as startApp makes it
            // Set only after every step above succeeded.
            fsRoot = dir;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** The folder behind file:///c/, created by start(). */
    public static File root()
    {
        start();
        return new File(fsRoot, "c");
    }
}
