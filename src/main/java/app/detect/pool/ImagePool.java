/*
 * Holds frames in an unbounded queue shared between threads; clear and release both simply empty
 * it.
 */
package app.detect.pool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Frames filled by the camera thread and drained by one loop; the queue is safe across threads.
 */
public class ImagePool {
    /**
     * Unbounded, so add never blocks or drops a frame; a null frame is rejected with a
     * NullPointerException.
     */
    public final Queue<ImageFrame> queue = new ConcurrentLinkedQueue<>();

    public void add(ImageFrame frame) {
        queue.add(frame);
    }

    public void clear() {
        queue.clear();
    }

    public void release() {
        queue.clear();
    }
}
