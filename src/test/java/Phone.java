/*
 * Builds a MicroEmulator J2SE device with no display component and installs it as the current
 * device, so MIDP Image and Font calls in the tests work without a window. The anonymous context
 * supplies a display, a font manager and an input method; resource lookups return null and
 * platform requests are refused.
 */
import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** For the tests: MicroEmulator's device without its window, so that MIDP's Image and Font work (ImageSprite, fonts). */
final class Phone {
    static void device() {
        EmulatorContext context = new EmulatorContext() {
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            InputMethod input = new J2SEInputMethod();
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return null; }
            public boolean platformRequest(String url) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        // The device must be initialised with the context before DeviceFactory hands it out, and
        // device() must run before the game creates images or fonts.
        device.init(context);
        DeviceFactory.setDevice(device);
    }
}
