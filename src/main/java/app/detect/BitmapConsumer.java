/*
 * Receives a bitmap from an RxJava stream and shows it in the activity's line surface view, scaled
 * to the screen width and to the height of the bitmap given at construction.
 */
package app.detect;

import android.graphics.Bitmap;

import app.camera.device.CameraUtils;

import com.huawei.healthdetector.DetectorActivity;

import io.reactivex.functions.Consumer;

public class BitmapConsumer implements Consumer<Bitmap> {
    public final DetectorActivity activity;

    public final Bitmap displayBitmap;

    public BitmapConsumer(DetectorActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.displayBitmap = bitmap;
    }

    @Override
    public void accept(Bitmap sourceBitmap) {
        // A 720-pixel-wide screen and a 300-pixel-tall display bitmap give a 720x300 result with
        // filtering on, whatever the source size.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, CameraUtils.getScreenWidth(activity), this.displayBitmap.getHeight(), true);
        activity.lineSurfaceView.setImageBitmap(resizedBitmap);
    }
}
