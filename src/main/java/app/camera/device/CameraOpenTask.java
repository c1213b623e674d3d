/*
 * Opens a camera as an RxJava Flowable source. On subscription it stores the system camera manager
 * and the preview size on the host, then asks the manager to open the host's camera id with the
 * host's state callback and handler. The open result therefore arrives through that callback, not
 * through the stream.
 */
package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class CameraOpenTask implements FlowableOnSubscribe<Boolean> {
    public CameraOpenTask(CameraApiImpl host, Size size){
        this.host = host;
        this.previewSize = size;
    }

    public final CameraApiImpl host;
    public final Size previewSize;
    @Override
    public void subscribe(FlowableEmitter<Boolean> e) {
        final CameraManager mgr = (CameraManager)host.context.getSystemService(Context.CAMERA_SERVICE);

        try {
            host.setCameraManager(mgr);
            host.setPreviewSize(previewSize);
            mgr.openCamera(host.cameraId, host.stateCallback, host.handler);
        } catch (CameraAccessException ex) {
            CameraUtils.logCameraError("CameraApiImpl", "OpenCamera - Camera Access Exception " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            CameraUtils.logCameraError("CameraApiImpl", "OpenCamera - Illegal Argument Exception " + ex.getMessage());
        } catch (SecurityException ex) {
            CameraUtils.logCameraError("CameraApiImpl", "OpenCamera - Security Exception " + ex.getMessage());
        }

        // Completion is signalled whether or not the open request threw; no item is ever emitted,
        // and the three caught failures are only logged.
        e.onComplete();
    }
}
