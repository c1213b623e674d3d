/*
 * Plain holder for one frame; a new ImageFrame has null data and zero size and position.
 */
package app.detect.pool;

/**
 * One NV21 camera frame as the camera delivered it; position is the lens facing (0 front, 1 back).
 */
public class ImageFrame {
    public byte[] data;

    public int width;

    public int height;

    public int position;
}
