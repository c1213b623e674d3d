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

    public void reportCameraSwitch(boolean isFront0) {
        Log.i("Reporter", "reportCameraSwitch() called with: front = [" + isFront0 + "]");
        // Front camera is reported as cam 0 and any other camera as cam 1. Locale.ENGLISH keeps
        // the digits ASCII whatever the device locale is.
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront0 ? 0 : 1);
        CameraUtils.reportEvent(context, 7, msg);
    }

    public void reportDetectComplete(boolean isFront0) {
        Log.i("Reporter", "reportDetectComplete() called with: front = [" + isFront0 + "]");
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront0 ? 0 : 1);
        CameraUtils.reportEvent(context, 4, msg);
    }

    public void reportDetectStart(boolean isFront0) {
        Log.i("Reporter", "reportDetectStart() called with: front = [" + isFront0 + "]");
        String msg = String.format(Locale.ENGLISH, "{cam:%d}", isFront0 ? 0 : 1);
        CameraUtils.reportEvent(context, 3, msg);
    }

    public void reportStartSuccess(boolean isMode2) {
        Log.i("Reporter", "reportStartSuccess() called with: success = [" + isMode2 + "]");
        // Reported as chip 0 when isMode2 is true, otherwise chip 1.
        String msg = String.format(Locale.ENGLISH, "{chip:%d}", isMode2 ? 0 : 1);
        CameraUtils.reportEvent(context, 1, msg);
    }
}
