/*
 * Provides the single process-wide pool, created when the class loads, that holds frames for
 * DetectThread.
 */
package app.detect.pool;

/**
 * Frames for DetectThread.
 */
public class FaceImagePool extends ImagePool {
    private static final FaceImagePool INSTANCE = new FaceImagePool();

    public static FaceImagePool getInstance() {
        return INSTANCE;
    }
}
