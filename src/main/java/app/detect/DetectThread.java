package app.detect;

import app.camera.device.CameraUtils;
import app.detect.pool.FaceImagePool;
import app.detect.pool.ImageFrame;
import app.detect.pool.ImagePool;
import app.detect.result.DetectResult;
import app.util.StringUtils;

import com.huawei.healthdetector.DetectorActivity;

public class DetectThread extends Thread {
    public final DetectorActivity activity;

    public DetectThread(DetectorActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    /**
     * Runs detectHeartRate on each polled face frame and waits 25 ms when the queue is empty.
     */
    @Override
    public void run() {
        while (activity.detecting) {
            ImagePool faceImagePool = FaceImagePool.getInstance();
            ImageFrame imageFrame = faceImagePool.queue.poll();
            CameraUtils.logMainInfo("FaceImagePool", StringUtils.startBuilder("image queue size after image poll: ").append(faceImagePool.queue.size()).toString());
            if (imageFrame != null) {
                activity.detectHeartRate(imageFrame);
            } else {
                CameraUtils.logMainInfo("DetectorActivity", "Detect loop wait: 25ms");
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException e) {
                    // Interruption is only logged, and polling continues while detecting holds.
                    CameraUtils.logMainError("DetectorActivity", "Detect loop interrupt");
                }
            }
        }
        // After detection stops, an empty DetectResult clears the face points once, before the face
        // pool is released.
        activity.drawKeyPoints(new DetectResult());
        FaceImagePool.getInstance().release();
    }
}
