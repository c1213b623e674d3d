/*
 * Runs one camera2 device for the whole process and turns its preview images into NV21 frames for
 * a FrameCallback. Callers set handler, frameCallback and previewSize, choose a lens with
 * setPosition, and then call open. The device arrives in stateCallback.onOpened, which builds the
 * ImageReader and a capture session on the reader's surface. sessionCallback then starts a
 * repeating preview request into that reader, and each image runs onImageAvailable on handler's
 * thread. close and both setup callbacks lock the instance, so teardown never interleaves with
 * setup, and onConfigured gives up if close has already dropped the device.
 */
package app.camera.device;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

import app.camera.callback.CameraHost;
import app.core.detect.capture.FrameCallback;
import app.logging.CameraConfig;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Collections;

/**
 * The camera2 device: position is the lens facing (0 front, 1 back). Once opened, each image of a
 * YUV_420_888 reader of the preview size goes to frameCallback as NV21, on handler's thread.
 */
public class CameraApiImpl implements CameraHost {
    private static final String TAG = "CameraApiImpl";

    /**
     * Created lazily by getInstance and kept for the life of the process; it holds the first
     * context ever passed in.
     */
    private static CameraApiImpl instance;

    public final Context context;

    public String cameraId;

    /**
     * Must be set before the device opens, because onOpened hands it to both the reader listener
     * and the capture session.
     */
    public Handler handler;

    /**
     * Read once for each image in onImageAvailable; while it is null, converted frames are
     * dropped.
     */
    public FrameCallback frameCallback;

    /**
     * Also sent with every frame as its source id.
     */
    private int position;

    private CameraManager cameraManager;

    private Size previewSize;

    private CameraDevice cameraDevice;

    private CameraCaptureSession session;

    private ImageReader imageReader;

    private CameraApiImpl(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each create an instance; later calls ignore their context
     * argument.
     */
    public static synchronized CameraApiImpl getInstance(Context context) {
        if (instance == null) {
            instance = new CameraApiImpl(context);
        }
        return instance;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Picks the camera whose lens facing equals the position.
     */
    public void setPosition(int position) {
        // The position is stored even when no lens matches, and cameraId then keeps its earlier
        // value.
        this.position = position;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Ids come from the system camera service, not from the cameraManager field; if
            // several lenses match, the last one in the list wins.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // facing is boxed, and the null check keeps a missing value from being unboxed; in
                // camera2, facing 0 is front and 1 is back.
                if (facing != null && facing == position) {
                    cameraId = id;
                }
            }
        } catch (CameraAccessException e) {
            CameraUtils.logCameraError(TAG, "setPosition " + e.getMessage());
        }
    }

    public void open() {
        // subscribe() takes no handlers, so any emitted value is dropped and an error goes to
        // RxJava's global error handler.
        Flowable.create(new CameraOpenTask(this, CameraConfig.getSize()), BackpressureStrategy.LATEST).subscribe();
    }

    /**
     * Closes the session, then the device, then the reader, and nulls each one, so a second call
     * does nothing; the lock keeps it from running in the middle of onOpened or onConfigured.
     */
    public synchronized void close() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            synchronized (CameraApiImpl.this) {
                cameraDevice = device;
                // previewSize must be set before the device opens. maxImages 2 lets one image be
                // held while the camera writes the next.
                imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                        ImageFormat.YUV_420_888, 2);
                // Images arrive on handler's thread, the same one the session callbacks use.
                imageReader.setOnImageAvailableListener(CameraApiImpl.this::onImageAvailable, handler);
                try {
                    // The reader's surface is the only output, so every pixel passes through
                    // onImageAvailable.
                    device.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                            sessionCallback, handler);
                } catch (CameraAccessException e) {
                    CameraUtils.logCameraError(TAG, "createCaptureSession " + e.getMessage());
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            // Only the device is closed; the session and reader fields stay set until close()
            // runs.
            device.close();
        }

        @Override
        public void onError(CameraDevice device, int error) {
            CameraUtils.logCameraError(TAG, "camera error " + error);
            device.close();
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession captureSession) {
            synchronized (CameraApiImpl.this) {
                // close() may run between the request for a session and its configuration; in that
                // case the new session is left unused.
                if (cameraDevice == null) {
                    return;
                }
                session = captureSession;
                try {
                    // The repeating preview request keeps the camera writing into the reader until
                    // the session closes; the null capture callback means no per-frame results are
                    // reported.
                    CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    request.addTarget(imageReader.getSurface());
                    captureSession.setRepeatingRequest(request.build(), null, handler);
                } catch (CameraAccessException e) {
                    CameraUtils.logCameraError(TAG, "setRepeatingRequest " + e.getMessage());
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession captureSession) {
            // There is no retry, so no frames arrive until the device is opened again.
            CameraUtils.logCameraError(TAG, "capture session configure failed");
        }
    };

    private void onImageAvailable(ImageReader reader) {
        // acquireLatestImage drops any older queued image, so a slow consumer skips frames instead
        // of falling behind; null means no image was ready.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // The pixels are copied to NV21 with V before U in each chroma pair (true) before the
        // image is closed, because closing hands its buffers back to the reader.
        byte[] data = CameraUtils.imageToBytes(image, true);
        int width = image.getWidth();
        int height = image.getHeight();
        image.close();
        // The field is read into a local once, so a stop() that nulls it between the check and the
        // call cannot cause a NullPointerException.
        FrameCallback callback = frameCallback;
        if (callback != null) {
            callback.onFrame(data, width, height, position);
        }
    }
}
