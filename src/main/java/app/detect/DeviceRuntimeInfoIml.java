/*
 * Classifies the device's NPU platform from Build.HARDWARE once, when the class is initialised.
 */
package app.detect;

import android.os.Build;

/**
 * The NPU platform, read from the hardware name when the class is first used: 2 for kirin980,
 * 4 for kirin990, 0 for any other.
 */
public class DeviceRuntimeInfoIml {
    /**
     * Public and not final, so it can be overwritten after start-up, as the tests do.
     */
    public static int platformType = platformOf(Build.HARDWARE);

    private static int platformOf(String hardware) {
        if ("kirin980".equals(hardware)) {
            return 2;
        }
        return "kirin990".equals(hardware) ? 4 : 0;
    }
}
