/*
 * Sends camera usage events through CameraUtils.reportEvent, each with a short braced message
 * naming the camera or the start result. Every method logs its call first and passes the stored
 * context, so nothing is sent when that context is null or the user has not opted in.
 */
package app.report;

import app.camera.device.CameraUtils;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class CameraReporter {

    public Context context;


    public CameraReporter(Context context) {
        this.context=context;
    }

    public void reportCameraSwitch(boolean isFront) {
        Log.i("Reporter", "reportCameraSwitch() called with: front = [" + isFront + "]");
        // The front camera maps to cam 0 and the back to 1, e.g. {cam:0}; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront ? 0 : 1);
        CameraUtils.reportEvent(context, 7, msg);
    }

    public void reportDetectComplete(boolean isFront) {
        Log.i("Reporter", "reportDetectComplete() called with: front = [" + isFront + "]");
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront ? 0 : 1);
        CameraUtils.reportEvent(context, 4, msg);
    }

    public void reportDetectStart(boolean isFront) {
        Log.i("Reporter", "reportDetectStart() called with: front = [" + isFront + "]");
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront ? 0 : 1);
        CameraUtils.reportEvent(context, 3, msg);
    }

    public void reportStartSuccess(boolean success) {
        Log.i("Reporter", "reportStartSuccess() called with: success = [" + success + "]");
        // Reported as chip 0 when success is true, otherwise chip 1.
        String msg = String.format(Locale.ENGLISH, "{chip:%d}", success ? 0 : 1);
        CameraUtils.reportEvent(context, 1, msg);
    }
}
