/*
 * Background loop that runs while the activity's detecting flag is set. It takes camera frames
 * from the preview pool, turns their NV21 data into an upright bitmap and draws it centered on the
 * activity's surface. Each frame is rotated 90 degrees, compressed to JPEG at quality 80 and
 * decoded to ARGB_8888. Front-camera frames are also mirrored. Drawing is skipped while the detect
 * state is 5. The loop sleeps 25 ms after a usable bitmap and 50 ms otherwise, and it releases the
 * preview pool once detecting turns false.
 */
package app.detect;

import app.camera.device.CameraUtils;
import app.detect.pool.ImageFrame;
import app.detect.pool.ImagePool;
import app.detect.pool.PreviewImagePool;
import app.util.StringUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

import com.huawei.healthdetector.DetectorActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PreviewThread extends Thread {
    public final DetectorActivity activity;

    public PreviewThread(DetectorActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is read once per pass, so clearing it ends the loop only after the current
        // frame and its sleep.
        while (activity.detecting) {
            ImagePool previewImagePool = PreviewImagePool.getInstance();
            ImageFrame imageFrame = previewImagePool.queue.poll();
            Bitmap bitmap = null;
            if (imageFrame != null) {
                byte[] nv21 = imageFrame.data;
                int w = imageFrame.width;
                int h = imageFrame.height;
                if (nv21 != null) {
                    // Rotate the NV21 frame and decode it to a bitmap via JPEG
                    byte[] nv21Data = CameraUtils.rotateNv21(nv21, w, h, 90);
                    // The YuvImage takes h as its width and w as its height to match the turned
                    // frame, so a 640x480 frame is compressed as 480x640.
                    YuvImage img = new YuvImage(nv21Data, ImageFormat.NV21, h, w, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The rectangle covers the whole turned frame, and 80 is the JPEG quality on
                    // the 0 to 100 scale.
                    img.compressToJpeg(new Rect(0, 0, h, w), 80, baos);
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full size, and ARGB_8888 stores four bytes per
                    // pixel.
                    bfo.inSampleSize = 1;
                    bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), bfo);
                    try {
                        // A failed close is only logged, so the bitmap that was already decoded is
                        // still drawn.
                        baos.close();
                    } catch (IOException e) {
                        Log.e("YUVUtil", String.format("closeSilently got exception: %s", e.getMessage()));
                    }
                }
                // Mirror front-camera frames horizontally; a frame that gave no bitmap is dropped
                if (bitmap != null && imageFrame.position == CameraCharacteristics.LENS_FACING_FRONT) {
                    Matrix m = new Matrix();
                    // Scaling x by -1 flips the picture left to right, and createBitmap builds a
                    // new filtered bitmap of the same size from it.
                    m.postScale(-1, 1);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
            }
            CameraUtils.logMainInfo("PreviewImagePool", StringUtils.startBuilder("image queue size after bitmap poll: ").append(previewImagePool.queue.size()).toString());
            // A frame with no data, a failed decode or an empty queue lands in the else branch and
            // waits 50 ms.
            if (bitmap != null && !bitmap.isRecycled()) {
                // In state 5 the bitmap is not drawn, but the loop still waits the shorter 25 ms.
                if (activity.detectState.state != 5) {
                    Log.i("DetectorActivity", "drawPreview");
                    Canvas canvas = activity.surfaceHolder.lockCanvas();
                    // lockCanvas returns null when the surface is not available, and in that case
                    // nothing is drawn or posted.
                    if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Rect bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                        // With a 1080x1920 canvas and a 480x640 bitmap, the destination is left
                        // 300, top 640, right 780 and bottom 1280. A bitmap larger than the canvas
                        // gets negative offsets and is clipped.
                        int destLeft = (canvas.getWidth() - bitmap.getWidth()) / 2;
                        int destTop = (canvas.getHeight() - bitmap.getHeight()) / 2;
                        int destRight = (canvas.getWidth() - bitmap.getWidth()) / 2 + bitmap.getWidth();
                        int destBottom = (canvas.getHeight() - bitmap.getHeight()) / 2 + bitmap.getHeight();
                        canvas.drawBitmap(bitmap, bitmapRect, new Rect(destLeft, destTop, destRight, destBottom), null);
                        // The canvas is posted only inside this branch, so each canvas that was
                        // locked is unlocked exactly once.
                        activity.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                CameraUtils.logMainInfo("DetectorActivity", "Preview loop wait: 25ms");
                try {
                    // An interrupt is only logged, and the loop keeps running until detecting
                    // turns false.
                    Thread.sleep(25L);
                } catch (InterruptedException e) {
                    CameraUtils.logMainError("DetectorActivity", "Preview loop interrupt");
                }
            } else {
                CameraUtils.logMainInfo("DetectorActivity", "Preview loop wait: 50ms");
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    CameraUtils.logMainError("DetectorActivity", "Preview loop interrupt");
                }
            }
        }
        // This runs once, on this thread, after the loop has stopped taking frames.
        PreviewImagePool.getInstance().release();
    }
}
