/*
 * Prepares the camera host to deliver frames. start creates or reuses one background looper
 * thread, gives the host a handler on it and hands over frameCallback; stop withdraws the callback
 * and ends the thread.
 */
package app.core.detect.capture;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.camera.callback.CameraHost;
import app.camera.device.CameraApiImpl;

/**
 * Connects frameCallback to the camera host and runs the host's callbacks on a background thread.
 */
public class CameraController {
    public final Context context;

    public final CameraHost host;

    public FrameCallback frameCallback;

    private HandlerThread thread;

    public CameraController(Context context, CameraHost host) {
        this.context = context;
        this.host = host;
    }

    public void start() {
        if (thread == null) {
            thread = new HandlerThread("CameraThread");
            thread.start();
        }
        // host must be a CameraApiImpl here and in stop, or the cast throws. Set frameCallback
        // before start, because it is copied into the host only here.
        CameraApiImpl device = (CameraApiImpl) host;
        device.handler = new Handler(thread.getLooper());
        device.frameCallback = frameCallback;
    }

    public void stop() {
        CameraApiImpl device = (CameraApiImpl) host;
        // Cleared only if it is still this controller's callback, so a callback that someone else
        // set on the shared host is left alone.
        if (device.frameCallback == frameCallback) {
            device.frameCallback = null;
        }
        if (thread != null) {
            // quitSafely lets messages that are already due run before the looper ends.
            thread.quitSafely();
            thread = null;
        }
    }
}
