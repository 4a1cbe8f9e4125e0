package unnamed;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper, run in its own JVM: starts the emulator headless with the given arguments, waits
 * until the ad slip is the current screen and presses fire on it, as a user presses Return. With
 * -Dpause=true the MIDlet is first paused and resumed, as a phone does for an incoming call.
 */
public class HeadlessStart {

    public static void main(String[] args) throws Exception {
        Headless.main(args);
        for (int i = 0; i < 300; ++i) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            DisplayAccess display = access == null ? null : access.getDisplayAccess();
            if (display != null && display.getCurrent() != null
                    && display.getCurrent().getClass().getName().equals("unnamed.AdvertTorpedoLi")) {
                System.out.println("ad slip shown");
                if (Boolean.getBoolean("pause")) {
                    access.pauseApp();
                    access.startApp();
                }
                display.keyPressed(-5);
                display.keyReleased(-5);
                return;
            }
            Thread.sleep(100);
        }
        System.out.println("ad slip never shown");
        System.exit(1);
    }
}
