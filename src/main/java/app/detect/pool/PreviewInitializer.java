/*
 * Empties both shared frame pools, so a new screen never draws or detects frames left over from an
 * earlier one; the activity argument is not used.
 */
package app.detect.pool;

import com.huawei.healthdetector.DetectorActivity;

/**
 * Starts the activity with empty pools.
 */
public class PreviewInitializer {
    public static void attach(DetectorActivity activity) {
        PreviewImagePool.getInstance().clear();
        FaceImagePool.getInstance().clear();
    }
}
