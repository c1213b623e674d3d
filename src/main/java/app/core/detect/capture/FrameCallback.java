/*
 * Declares the single method through which each converted camera frame reaches its consumer.
 */
package app.core.detect.capture;

/**
 * Receives each camera frame as NV21; source_id is the camera position (0 front, 1 back).
 */
public interface FrameCallback {
    void onFrame(byte[] data, int width, int height, int source_id);
}
