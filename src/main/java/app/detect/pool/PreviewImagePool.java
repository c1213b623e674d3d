/*
 * Provides the single process-wide pool, created when the class loads, that holds frames for
 * PreviewThread.
 */
package app.detect.pool;

/**
 * Frames for PreviewThread.
 */
public class PreviewImagePool extends ImagePool {
    private static final PreviewImagePool INSTANCE = new PreviewImagePool();

    public static PreviewImagePool getInstance() {
        return INSTANCE;
    }
}
