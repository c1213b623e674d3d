/*
 * Runs live heart rate detection on camera frames and shows the tip, progress ring, heart rate
 * value, face key points and a waveform. The camera callback copies each frame into a preview pool
 * and a face pool, and startDetection starts PreviewThread and DetectThread to work on them.
 * detectHeartRate turns each detector result into a numeric DetectState code, which then drives
 * restarts, the countdown timer and the shown values. Every view update goes through
 * AndroidSchedulers.mainThread(). onResume starts detection; onPause closes the camera, releases
 * the detector, joins both threads and clears the pools. A camera switch is saved in
 * SharedPreferences and applied when the camera reopens.
 */
package com.huawei.healthdetector;

import app.detect.BitmapConsumer;
import app.detect.CountdownMapper;
import app.detect.DetectState;
import app.detect.DetectThread;
import app.detect.PreviewThread;
import app.detect.ResultConsumer;
import app.detect.TextConsumer;
import app.detect.TimerConsumer;
import app.camera.callback.CameraHost;
import app.logging.CameraConfig;
import app.camera.device.CameraApiImpl;
import app.camera.device.CameraUtils;
import app.core.detect.capture.CameraController;
import app.core.detect.capture.FrameCallback;
import app.ui.dialog.DialogClickListener;
import app.detect.result.DetectResult;
import app.core.detect.engine.HeartDetector;
import app.detect.pool.FaceImagePool;
import app.detect.pool.ImageFrame;
import app.detect.pool.PreviewImagePool;
import app.detect.pool.PreviewInitializer;
import app.report.CameraReporter;
import app.util.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class DetectorActivity extends Activity {

    private static final String TAG = "DetectorActivity";

    /**
     * Matched in onRequestPermissionsResult; a denial that arrives under another request code does
     * not finish the activity.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;

    /**
     * Static, so the switch button's debounce time is shared by every instance and survives the
     * relaunch a switch starts.
     */
    public static long lastCameraClickTime = 0;

    /**
     * The countdown takes TIMER_MAX_TIME + 1 ticks, so with 16 it emits 17 values, one per second,
     * the first at once.
     */
    public static final int TIMER_MAX_TIME = 16;

    public TextView topTipsView;

    public ProgressBar progressRing;

    public TextView heartRateView;

    public CameraController camera;

    public SurfaceView previewSurfaceView;

    public SurfaceHolder surfaceHolder;

    public ImageView lineSurfaceView;

    public ImageView keyPointsView;

    public ImageView moreAboutButton;

    public CameraHost cameraDevice;

    public HeartDetector heartDetector = new HeartDetector();

    /**
     * Set only when repeatCount reaches 60 in state 1; stopTimer disposes it and sets it back to
     * null.
     */
    public Disposable heartRateTimer;

    public RelativeLayout detectMainPage;

    /**
     * These state codes are set in this class: 0 after start, 1 while the result asks to wait, 2
     * with a heart rate, 3 on error or restart, 4 for an off-center face, 5 when paused.
     */
    public DetectState detectState = new DetectState();

    /**
     * Volatile, so a write is seen by the worker threads without locking. It is set true just
     * before they start and false in onPause before they are joined.
     */
    public volatile boolean detecting = false;

    public Thread previewThread;

    public Thread detectThread;

    public DetectResult latestResult = new DetectResult();

    public CameraReporter stateMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + this);

        // Created before the model check so that an unsupported start can be reported as well.
        stateMonitor = new CameraReporter(this);

        // On an unsupported model this returns before the layout and camera objects are set up, so
        // the views, camera and cameraDevice stay null. onResume and onPause test the same
        // condition to avoid touching them.
        if (!CameraUtils.isSupportedModel()) {

            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
                    getString(R.string.compat_dialog_message_npu_not_support))
                    .setCancelable(false)
                    .setPositiveButton(R.string.compat_dialog_confirm, new DialogClickListener(this::finish))
                    .create();
            dialog.show();
            stateMonitor.reportStartSuccess(false);
            return;
        }

        stateMonitor.reportStartSuccess(true);

        setContentView(R.layout.detector_main);
        // remove surface window background
        getWindow().setBackgroundDrawable(null);

        detectMainPage = findViewById(R.id.detect_main_page);
        // Stays hidden until camera permission is known to be granted, either below or in
        // onRequestPermissionsResult.
        detectMainPage.setVisibility(View.GONE);

        PreviewInitializer.attach(this);

        topTipsView = findViewById(R.id.top_tips);
        // showFailTip still holds its initial value here; startDetection later clears it.
        topTipsView.setText(getString(detectState.showFailTip ? R.string.detect_tip_face_to_camera_fail : R.string.detect_tip_face_to_camera));

        previewSurfaceView = findViewById(R.id.preview_surface);
        surfaceHolder = previewSurfaceView.getHolder();
        lineSurfaceView = findViewById(R.id.line_surface);
        keyPointsView = findViewById(R.id.key_points);
        progressRing = findViewById(R.id.detect_progress_ring);
        heartRateView = findViewById(R.id.heart_rate);

        // Height is passed as width and width as height, so the views are scaled for the camera
        // frame in portrait. A size of width 640 and height 480 is scaled as 480 wide by 640 tall.
        setSurfaceViewSize(previewSurfaceView, CameraConfig.getSize().getHeight(), CameraConfig.getSize().getWidth());
        setSurfaceViewSize(keyPointsView, CameraConfig.getSize().getHeight(), CameraConfig.getSize().getWidth());

        ImageView cameraSwitch = findViewById(R.id.camera_switch_button);
        cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUtils.logMainInfo(TAG, "camera button onClick");

                long currentTime = System.currentTimeMillis();
                // A click less than 1000 ms after the last accepted one is ignored and does not
                // move the reference time. If a click is accepted at t, one at t+800 is dropped
                // and one at t+1000 is accepted.
                if (currentTime - lastCameraClickTime < 1000) {
                    CameraUtils.logMainInfo(TAG, "camera button onClick too frequently, ignore");
                    return;
                }
                lastCameraClickTime = currentTime;

                // Position 0, which isFrontCamera treats as front, becomes 1, and any other
                // position becomes 0. switchCameraPosition also saves the choice.
                switchCameraPosition(isFrontCamera() ? 1 : 0);

                // This runs after the flip, so it reports the new position.
                stateMonitor.reportCameraSwitch(isFrontCamera());

                // Starting this same activity with FLAG_ACTIVITY_SINGLE_TOP while it is on top
                // sends onNewIntent to this instance, and Android wraps that call in onPause and
                // onResume. The pause closes the camera, and the resume reopens it at the position
                // just saved.
                Intent relaunch = new Intent(DetectorActivity.this, DetectorActivity.class);
                relaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DetectorActivity.this.startActivity(relaunch);
            }
        });

        moreAboutButton = findViewById(R.id.more_about_button);
        moreAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUtils.logMainInfo(TAG, "about button onClick");
                openAbout();
                // Disabled so repeated taps don't open several About screens; onResume enables it
                // again.
                moreAboutButton.setEnabled(false);
            }
        });

        // initialize camera
        Context applicationContext = getApplicationContext();
        cameraDevice = applicationContext != null ? CameraApiImpl.getInstance(applicationContext) : null;
        // The same cameraDevice is given to CameraController. It is also the object cast to
        // CameraApiImpl below to set the position, open and close.
        camera = new CameraController(getApplicationContext(), cameraDevice);

        // Called once per camera frame. Each frame becomes two separate copies, so the preview and
        // face pools never share a buffer.
        camera.frameCallback = new FrameCallback() {

            @Override
            public void onFrame(byte[] data, int width, int height, int source_id) {
                Log.i(TAG, "onFrame" + " position: " + source_id + ", data size: " + data.length);
                // onPause sets state 5, so frames that arrive after a pause are dropped rather
                // than refilling the pools onPause clears.
                if (detectState.state == 5) {
                    return;
                }

                // Only frames from position 0 are rotated by 180 degrees, and only for the preview
                // pool. The face pool gets the frame as delivered, and detectHeartRate tells the
                // detector the position instead.
                byte[] rotateData = source_id == 0 ? CameraUtils.rotateNv21(data, width, height, 180)
                    : data;
                ImageFrame previewImage = new ImageFrame();
                // Copied because, for any position other than 0, rotateData is the callback's own
                // data array.
                previewImage.data = rotateData.clone();
                previewImage.width = width;
                previewImage.height = height;
                previewImage.position = source_id;
                PreviewImagePool.getInstance().add(previewImage);
                ImageFrame faceImage = new ImageFrame();
                faceImage.data = data.clone();
                faceImage.width = width;
                faceImage.height = height;
                faceImage.position = source_id;
                FaceImagePool.getInstance().add(faceImage);

            }
        };

        // request camera permission
        int permission = checkNecessaryPermission();
        CameraUtils.logMainInfo(TAG, "checkNecessaryPermission: " + permission);
        // If permission is already granted the page shows now. Otherwise the system dialog is
        // requested, and the page stays hidden until onRequestPermissionsResult sees the grant.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            detectMainPage.setVisibility(View.VISIBLE);
        } else {
            String[] permissions = {Manifest.permission.CAMERA};
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }

        // camera.start runs whether or not permission is held yet; onRequestPermissionsResult
        // calls it again after a grant.
        camera.start();
    }

    private int checkNecessaryPermission() {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, for the camera
        // permission only.
        return checkSelfPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume " + this);

        // Views and cameraDevice are null here on an unsupported model.
        if (!CameraUtils.isSupportedModel()) {
            return;
        }
        // Runs on every resume, including the one that wraps a camera switch relaunch.
        startDetection();

        // Turns back on the About button that its click handler disabled.
        moreAboutButton.setEnabled(true);
    }

    /**
     * Order matters here. Stale frames are cleared before the threads start. The camera opens only
     * if detector init returns 0. Detecting is set to true before the threads that depend on it
     * start. A start while detecting runs (the resume after a granted permission) does nothing.
     */
    public final void startDetection() {
        if (detecting) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PreviewImagePool.getInstance().clear();
        FaceImagePool.getInstance().clear();

        // On failure the camera is not opened, detecting stays false, and the dialog's confirm
        // button finishes the activity.
        if (heartDetector.init() != 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.compat_dialog_message_npu_error))
                    .setCancelable(false)
                    .setPositiveButton(R.string.compat_dialog_confirm, new DialogClickListener(this::finish))
                    .create();
            dialog.show();
            stateMonitor.reportStartSuccess(false);
            return;
        }
        SharedPreferences sharedPref = getApplicationContext()
                .getSharedPreferences("share_health_detector_name", Context.MODE_PRIVATE);
        // This is the position switchCameraPosition saved. It is 0 when nothing is stored or the
        // preferences are unavailable.
        int position = sharedPref == null ? 0 : sharedPref.getInt("share_camera_key", 0);
        ((CameraApiImpl) cameraDevice).setPosition(position);
        ((CameraApiImpl) cameraDevice).open();

        detectState.changeState(0);
        // Cleared before showTopTip below, so the tip starts in its normal variant.
        detectState.showFailTip = false;

        // start test
        showStatusText("--");
        // stopTimer also sets the progress ring back to 0.
        stopTimer();
        showTopTip();
        latestResult = new DetectResult();
        detecting = true;
        previewThread = new PreviewThread(this, "RenderThread");
        previewThread.start();
        detectThread = new DetectThread(this, "DetectThread");
        detectThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause " + this);

        if (!CameraUtils.isSupportedModel()) {
            return;
        }
        // Set first, so onFrame and detectHeartRate stop acting on frames while the camera closes
        // and the detector is released.
        detectState.changeState(5);
        ((CameraApiImpl) cameraDevice).close();
        heartDetector.release();
        // Cleared before either worker thread is joined.
        detecting = false;
        // The loops end before onPause returns, so the quick resume of a camera switch cannot
        // leave the old ones running beside the new.
        try {
            // Both threads are created together in startDetection. A null detectThread means
            // detection never started, for example after a failed detector init, so there is
            // nothing to join.
            if (detectThread != null) {
                previewThread.join();
                detectThread.join();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the cleanup below still runs.
            Thread.currentThread().interrupt();
        }
        stopTimer();
        // The pools are emptied after the threads stop, so the next resume starts with no old
        // frames.
        PreviewImagePool.getInstance().clear();
        FaceImagePool.getInstance().clear();
    }

    public final void showTopTip() {
        // Uses the fail variant when showFailTip is set, and posts the text to the main thread
        // through TextConsumer.
        String tip = detectState.showFailTip ? getString(R.string.detect_tip_face_to_camera_fail)
                : getString(R.string.detect_tip_face_to_camera);
        Flowable.just(tip)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TextConsumer(this));
    }

    public final void detectHeartRate(ImageFrame frame) {
        Log.i(TAG, "Heart detect start");
        // The last argument tells the detector whether the frame came from position 0.
        DetectResult result = heartDetector.detect(frame.width, frame.height, frame.data,
                frame.position == 0);
        Log.i(TAG, "Heart detect end");

        Log.i(TAG, "errorCode: " + result.errorCode);
        Log.i(TAG, "waitTime: " + result.waitTime);
        // While paused in state 5, no state change is made, but the result is still posted and
        // drawn below.
        if (detectState.state != 5) {
            // Starts true, so a result with null faces never counts as off-center.
            boolean faceInCenter = true;
            if (result.faces != null) {
                int height = CameraConfig.getSize().getHeight();
                int width = CameraConfig.getSize().getWidth();
                // The target circle is centered at half the camera height across and two fifths of
                // the width down, with a radius of a quarter of the height. Here x is measured
                // against height and y against width. With height 480 and width 640, the center is
                // (240, 256) and the radius is 120.
                int centerX = height / 2;
                int centerY = width * 2 / 5;
                int radius = height / 4;
                int minX = height;
                int minY = width;
                int maxX = 0;
                int maxY = 0;
                // Takes the bounding box of all face points. An empty array leaves minX at height
                // and maxX at 0, which puts the center at (height/2, width/2). With the example
                // size that is (240, 320), which counts as centered.
                for (DetectResult.Point point : result.faces) {
                    minX = minX > point.x ? point.x : minX;
                    maxX = maxX < point.x ? point.x : maxX;
                    minY = minY > point.y ? point.y : minY;
                    maxY = maxY < point.y ? point.y : maxY;
                }

                DetectResult.Point faceCenter = new DetectResult.Point((minX + maxX) / 2, (minY + maxY) / 2);
                // a center on the edge or outside the frame is not counted as off-center
                if (faceCenter.x != 0 && faceCenter.y != 0 && faceCenter.x <= height
                        && faceCenter.y <= width) {
                    // The face is off-center when the box is wider or taller than height − 100
                    // (380 in the example), or when its bottom lies below three fifths of the
                    // width (384).
                    if ((maxX - minX) > (height - 100)
                            || (maxY - minY) > (height - 100)
                            || (maxY > width * 3 / 5)) {
                        faceInCenter = false;
                    } else {
                        Log.i(TAG, "Face center: " + faceCenter);
                        // Otherwise the squared distance is compared with the squared radius. A
                        // center of (300, 300) gives 60² + 44² = 5536 ≤ 14400 and stays centered;
                        // (400, 256) gives 25600 > 14400 and is off-center.
                        if ((faceCenter.x - centerX)*(faceCenter.x - centerX) + (faceCenter.y - centerY)*(faceCenter.y - centerY)
                                > radius*radius) {
                            faceInCenter = false;
                        }
                    }
                }
            }
            // Checks run in order: an off-center face wins over waiting and heart rate, and error
            // codes are read only when neither waitTime nor heartRate is positive.
            if (!faceInCenter) {
                detectState.changeState(4);
            } else if (result.waitTime > 0) {
                detectState.changeState(1);
                // Once repeatCount reaches 60 in state 1, showFailTip switches the top tip to its
                // fail variant.
                if (detectState.repeatCount >= 60) {
                    detectState.showFailTip = true;
                }
            } else if (result.heartRate > 0) {
                detectState.changeState(2);
            } else if (result.errorCode == -1) {
                CameraUtils.logMainInfo(TAG, "result error not init");
                // An error of −1 right after state 0 keeps the current state instead of moving to
                // 3.
                if (detectState.previousState != 0) {
                    detectState.changeState(3);
                } else {
                    detectState.changeState(detectState.state);
                }
            } else if (result.errorCode == -2) {
                CameraUtils.logMainInfo(TAG, "result error no face");
                detectState.changeState(3);
            } else {
                // Any other result re-enters the current state.
                detectState.changeState(detectState.state);
            }
        }

        // The result reaches the main thread through ResultConsumer even while paused.
        Flowable.just(result)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResultConsumer(this));

        // In state 3, repeatCount values of 1, 81, 161 and so on trigger a restart. It re-inits
        // the detector, stops the countdown, refreshes the tip and sets the heart rate text back
        // to "--".
        if (detectState.state == 3 && detectState.repeatCount % 80 == 1) {
            Log.e(TAG, "face heart detect timeout, restart");
            detectState.changeState(3);
            resetHeartDetector();
            stopTimer();
            showTopTip();
            Flowable.just("--")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TipTextConsumer(this));
        }

        // Runs when state is 4 and previousState is not 4, not on every repeat of state 4. After
        // the same restart steps it moves to state 3.
        if (detectState.state == 4 && detectState.previousState != 4) {
            Log.e(TAG, "face too far from center, restart");
            detectState.changeState(4);
            resetHeartDetector();
            stopTimer();
            showTopTip();
            Flowable.just("--")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TipTextConsumer(this));
            detectState.changeState(3);
        }

        // Runs only on the frame where repeatCount equals 60, not on later ones. The ticks at 0
        // through 16 seconds pass through CountdownMapper to TimerConsumer on the main thread.
        if (detectState.state == 1 && detectState.repeatCount == 60) {
            heartRateTimer = Flowable.interval(0, 1, TimeUnit.SECONDS)
                    .take(TIMER_MAX_TIME + 1)
                    .map(new CountdownMapper(this))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new TimerConsumer(this));
        }

        if (detectState.state == 2) {
            // State 2 can carry over through the fallback branches, so "--" is shown when this
            // result has no heart rate.
            String heartRate = result.heartRate > 0 ? StringUtils.appendInt("", result.heartRate)
                    : "--";
            Flowable.just(heartRate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TipTextConsumer(this));
        }

        drawKeyPoints(result);

        // The waveform bitmap is the screen width by 74 dp, split into 300 slots. At 1080 px wide
        // the stride is 3.6 px.
        int lineWidth = CameraUtils.getScreenWidth(this);
        int lineHeight = CameraUtils.dpToPx(this, 74);
        Bitmap bitmap = Bitmap.createBitmap(lineWidth, lineHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(this.getColor(R.color.heart_rate_value_line));
        paint.setStrokeWidth(CameraUtils.dpToPx(this, 2));
        float xStride = (lineWidth * 1.0f) / 300.0F;
        float x = 0;
        // Starts at mid height, where the flat part is drawn.
        float y = lineHeight / 2;

        // The first 300 − waveCount slots are a flat line, so the wave sits at the right edge.
        // With waveCount 100 at 1080 px, the flat part ends at x = 720.
        for (float i = 0.0F; i < (300 - result.waveCount); i++) {
            canvas.drawLine(x, y, x + xStride, y, paint);
            x += xStride;
        }

        // A value of 0 maps to the bottom and 1 to the top. Each segment starts at the previous y,
        // so the first one joins the flat line. waveValues must hold at least waveCount entries.
        for (int i = 0; i < result.waveCount; i++) {
            canvas.drawLine(x, y, x + xStride, lineHeight - (int)(result.waveValues[i]*lineHeight), paint);
            y = lineHeight - (int) (result.waveValues[i] * lineHeight);
            x += xStride;
        }

        Flowable.just(bitmap)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BitmapConsumer(this, bitmap));

        Log.i(TAG, "Heart detect show end");
    }

    public final void drawKeyPoints(DetectResult result) {
        // Nothing is drawn without faces, so the previous key points image stays on screen.
        if (result == null || result.faces == null) {
            return;
        }

        Flowable.just(result.faces)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<DetectResult.Point[]>() {

                @Override
                public void accept(DetectResult.Point[] points) {
                    // Uses the same portrait scale as setSurfaceViewSize, so points in camera
                    // coordinates land on the scaled view. Each call builds a new bitmap that
                    // replaces the old one.
                    float scale = CameraUtils.computeScale(DetectorActivity.this,
                            CameraConfig.getSize().getHeight(), CameraConfig.getSize().getWidth());

                    Bitmap bitmap = Bitmap.createBitmap((int) (CameraConfig.getSize().getHeight() * scale),
                            (int) (CameraConfig.getSize().getWidth() * scale), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(5);
                    paint.setColor(Color.WHITE);
                    for (DetectResult.Point point : points) {
                        canvas.drawPoint(point.x * scale, point.y * scale, paint);
                    }
                    keyPointsView.setImageBitmap(bitmap);
                }
            });
    }

    private void setSurfaceViewSize(View view, int width, int height) {
        if (view != null) {
            // Only the scale changes: the layout size stays as it is, and both axes get the same
            // factor.
            float scale = CameraUtils.computeScale(DetectorActivity.this, width, height);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    public final void showStatusText(String text) {
        Flowable.just(text)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new TipTextConsumer(this));
    }

    public final void setProgressPercent(int percent) {
        Log.i(TAG, "setProgressPercent: " + percent);
        // Posted to the main thread because progressRing is a view; the true argument animates the
        // change.
        Flowable.just(percent)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Integer>() {

                @Override
                public void accept(Integer value) {
                    progressRing.setProgress(value, true);
                }
            });
    }

    /**
     * Sets the position on the device now and stores it so startDetection applies it again on the
     * next open. commit writes synchronously, and a missing or failed store is only logged.
     */
    public final void switchCameraPosition(int position) {
        ((CameraApiImpl) cameraDevice).setPosition(position);

        SharedPreferences sharedPref = getApplicationContext()
                .getSharedPreferences("share_health_detector_name", Context.MODE_PRIVATE);
        boolean save = false;
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("share_camera_key", position);
            save = editor.commit();
        }
        if (!save) {
            CameraUtils.logMainError(TAG, "switchCameraPosition fail to save sharePref");
        }
    }

    /**
     * These static forwarders expose this activity's members to other classes; TipTextConsumer
     * reads heartRateView through getHeartRateView.
     */
    public static void openAbout(DetectorActivity activity) {
        activity.openAbout();
    }

    public static void setProgressPercentOf(DetectorActivity activity, int percent) {
        activity.setProgressPercent(percent);
    }

    public static TextView getHeartRateView(DetectorActivity activity) {
        return activity.heartRateView;
    }

    public static DetectState getDetectState(DetectorActivity activity) {
        return activity.detectState;
    }

    public final boolean isFrontCamera() {
        // Position 0 counts as front, and onFrame rotates preview frames only for that position.
        return ((CameraApiImpl) cameraDevice).getPosition() == 0;
    }

    /**
     * Release followed by init restarts the detector between frames.
     */
    public final void resetHeartDetector() {
        heartDetector.release();
        heartDetector.init();
    }

    public final void stopTimer() {
        // Disposing stops the remaining countdown ticks. The progress ring is reset to 0 even when
        // no timer ran.
        if (heartRateTimer != null && !heartRateTimer.isDisposed()) {
            heartRateTimer.dispose();
            heartRateTimer = null;
        }
        setProgressPercent(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy " + this);

        // camera is null when onCreate returned early on an unsupported model.
        if (camera != null) {
            camera.stop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the camera switch takes effect through the onPause and onResume around this
        // call.
        Log.i(TAG, "intent");
    }

    public final void openAbout() {
        Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(aboutIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraUtils.logMainInfo(TAG, "onRequestPermissionsResult requestCode: " + requestCode);

        // Reads the current permission instead of grantResults. On a grant the page shows, the
        // camera starts and detection begins; startDetection returns early if it is already
        // running.
        int permission = checkNecessaryPermission();
        if (permission == PackageManager.PERMISSION_GRANTED) {
            detectMainPage.setVisibility(View.VISIBLE);
            camera.start();
            startDetection();
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            CameraUtils.logMainError(TAG, "onRequestPermissionsResult camera permission not granted");
            finish();
        }
    }

}
