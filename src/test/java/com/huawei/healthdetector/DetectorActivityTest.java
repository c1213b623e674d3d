/*
 * Drives the detection screen under Robolectric on the phone that TestPhone sets up. It covers
 * start-up with the front camera, the refusal dialogs, camera permission, switching camera, pause
 * and resume, the two frame loops, the face position rules and the about button. Several tests
 * replace heartDetector or the camera's frameCallback to observe calls. The pools, CameraApiImpl
 * and DeviceRuntimeInfoIml.platformType are static, so their state carries from one test to the
 * next.
 */
package com.huawei.healthdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import app.camera.device.CameraApiImpl;
import app.camera.device.CameraUtils;
import app.core.detect.engine.HeartDetector;
import app.detect.DetectThread;
import app.detect.DeviceRuntimeInfoIml;
import app.detect.PreviewThread;
import app.detect.pool.FaceImagePool;
import app.detect.pool.ImageFrame;
import app.detect.pool.PreviewImagePool;
import app.detect.result.DetectResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DetectorActivityTest {
    private Application application;

    private ActivityController<DetectorActivity> main;

    /**
     * Only builds the activity; each test chooses which lifecycle steps to run.
     */
    @Before
    public void setUp() {
        application = TestPhone.supported();
        main = Robolectric.buildActivity(DetectorActivity.class);
    }

    /**
     * Hands the controller to TestPhone.stop after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws InterruptedException {
        TestPhone.stop(main);
    }

    @Test
    public void startShowsThePageAndFilmsWithTheFrontCamera() throws InterruptedException {
        DetectorActivity activity = main.setup().get();
        // Idling the main looper runs any work queued during start-up before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.detectMainPage.getVisibility());
        assertEquals(application.getString(R.string.detect_tip_face_to_camera), activity.topTipsView.getText().toString());
        assertEquals("--", activity.heartRateView.getText().toString());
        assertTrue(activity.isFrontCamera());
        // On the test phone, the front lens has id "1" and the back lens id "0".
        assertEquals("1", CameraApiImpl.getInstance(application).cameraId);
        // The filmed face reaches the engine, which finds it near the upright frame's centre.
        assertTrue(TestPhone.filmUntil(() -> activity.latestResult.faces.length == 4, 5000));
        DetectResult.Point corner = activity.latestResult.faces[0];
        // The first point lies 60 pixels left of and above (272, 480) in the upright frame, within
        // 2 pixels.
        assertEquals(272 - 60, corner.x, 2);
        assertEquals(480 - 60, corner.y, 2);
        // State 1 is the same state the face rules reach for a centred face.
        assertEquals(1, activity.detectState.state);
    }

    @Test
    public void unsupportedDeviceAndFailingEngineShowADialogThatClosesTheScreen() {
        // With no NPU platform, the not-supported dialog must appear on setup.
        DeviceRuntimeInfoIml.platformType = 0;
        DetectorActivity activity = main.setup().get();
        assertDialogCloses(activity, R.string.compat_dialog_message_npu_not_support);

        DeviceRuntimeInfoIml.platformType = 4;
        // Only create() runs here, so the failing engine is in place before start and resume; the
        // test expects init to run after create.
        main = Robolectric.buildActivity(DetectorActivity.class).create();
        main.get().heartDetector = new HeartDetector() {
            @Override
            public int init() {
                return -1;
            }
        };
        main.start().resume();
        assertDialogCloses(main.get(), R.string.compat_dialog_message_npu_error);
    }

    /**
     * Pressing the positive button and then idling the main looper must leave the activity
     * finishing.
     */
    private void assertDialogCloses(DetectorActivity activity, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPermissionIsAskedForThenGrantedOrRefused() {
        // Without the permission the page stays hidden and the camera permission is requested.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        DetectorActivity activity = main.setup().get();
        assertEquals(View.GONE, activity.detectMainPage.getVisibility());
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The permission dialog pauses the screen; granted, the result and the resume after it
        // start detection once.
        main.pause();
        // Counts engine inits while still calling the real init.
        AtomicInteger inits = new AtomicInteger();
        activity.heartDetector = new HeartDetector() {
            @Override
            public int init() {
                inits.incrementAndGet();
                return super.init();
            }
        };
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // 10000 is the request code the activity is expected to use for the camera permission.
        activity.onRequestPermissionsResult(10000, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        main.resume();
        assertEquals(View.VISIBLE, activity.detectMainPage.getVisibility());
        assertTrue(activity.detecting);
        // Exactly one init, even though both the permission result and the resume could start
        // detection.
        assertEquals(1, inits.get());

        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        // A later refusal finishes the screen.
        activity.onRequestPermissionsResult(10000, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraSwitchFlipsSavesAndRelaunchesOnceASecond() {
        DetectorActivity activity = main.setup().get();
        View button = activity.findViewById(R.id.camera_switch_button);

        // The second click comes at once and is ignored, so the camera flips once, from front to
        // back.
        button.performClick();
        button.performClick();

        assertFalse(activity.isFrontCamera());
        assertEquals("0", CameraApiImpl.getInstance(application).cameraId);
        // The saved position is 1, the back lens.
        assertEquals(1, application.getSharedPreferences("share_health_detector_name", Context.MODE_PRIVATE)
                .getInt("share_camera_key", 0));
        Intent relaunch = shadowOf(application).getNextStartedActivity();
        assertEquals(DetectorActivity.class.getName(), relaunch.getComponent().getClassName());
        // SINGLE_TOP, so the relaunch reaches the instance on top instead of stacking a new one.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The ignored click caused no second relaunch.
        assertEquals(null, shadowOf(application).getNextStartedActivity());

        // The relaunch pauses and resumes the screen, which opens the saved back camera.
        main.pause().resume();
        // Thread.getAllStackTraces lists every live thread, so a loop left running from before the
        // pause would make the count below 2.
        assertFalse(activity.isFrontCamera());
        // The old detection loop has ended, so one runs.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("DetectThread")).count());
    }

    @Test
    public void pauseStopsDetectionAndResumeStartsItAgain() throws InterruptedException {
        DetectorActivity activity = main.setup().get();
        AtomicInteger frames = new AtomicInteger();
        CameraApiImpl camera = CameraApiImpl.getInstance(application);
        // Replaces the callback on the shared camera so delivered frames are counted.
        camera.frameCallback = (data, width, height, position) -> frames.incrementAndGet();
        assertTrue(TestPhone.filmUntil(() -> frames.get() > 0, 5000));

        main.pause();
        // Gives a frame already in flight time to finish before the count is taken.
        Thread.sleep(50);
        int filmed = frames.get();
        // The condition never holds, so this waits the full 500 ms, during which no frame may
        // arrive.
        TestPhone.filmUntil(() -> false, 500);
        // After a pause the state is 5, detection is off, and the face pool is empty.
        assertEquals(5, activity.detectState.state);
        assertFalse(activity.detecting);
        assertEquals(filmed, frames.get());
        assertEquals(0, FaceImagePool.getInstance().queue.size());

        main.resume();
        assertTrue(activity.detecting);
        // Resume restarts detection from state 0.
        assertEquals(0, activity.detectState.state);
    }

    @Test
    public void framesReachBothPoolsAndBothLoops() throws InterruptedException {
        // Only create() runs, so frames are pushed in by hand through the camera's callback.
        DetectorActivity activity = main.create().get();
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // Position 0 is the front lens and 1 is the back lens.
        activity.camera.frameCallback.onFrame(frame, 4, 2, 0);
        activity.camera.frameCallback.onFrame(frame, 4, 2, 1);

        ImageFrame preview = PreviewImagePool.getInstance().queue.peek();
        // The preview pool gets the front frame turned 180 degrees, and the face pool gets it
        // unchanged.
        assertArrayEquals(CameraUtils.rotateNv21(frame, 4, 2, 180), preview.data);
        assertArrayEquals(frame, FaceImagePool.getInstance().queue.peek().data);
        assertEquals(2, PreviewImagePool.getInstance().queue.size());
        assertEquals(2, FaceImagePool.getInstance().queue.size());
        // A front frame that gives no bitmap is dropped, and the preview loop goes on.
        PreviewImagePool.getInstance().add(new ImageFrame());
        activity.camera.frameCallback.onFrame(frame, 4, 2, 1);

        // The loops run while detecting is true; clearing it later is what lets the joins return.
        activity.detecting = true;
        Thread detect = new DetectThread(activity, "detect");
        Thread draw = new PreviewThread(activity, "preview");
        detect.start();
        draw.start();
        assertTrue(TestPhone.filmUntil(() -> FaceImagePool.getInstance().queue.isEmpty()
                && PreviewImagePool.getInstance().queue.isEmpty(), 5000));
        activity.detecting = false;
        detect.join();
        draw.join();
        // Runs anything queued on the main looper before latestResult is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The engine was not started, so the result says so.
        assertEquals(-1, activity.latestResult.errorCode);
    }

    @Test
    public void faceRulesRestartOffCentreTooLargeAndTooLowFaces() {
        DetectorActivity activity = main.create().get();
        DetectResult answer = new DetectResult();
        // The replacement returns the same answer object for every frame, so each step changes
        // only faces, with waitTime fixed at 5.
        activity.heartDetector = new HeartDetector() {
            @Override
            public DetectResult detect(int width, int height, byte[] nv21, boolean front) {
                return answer;
            }
        };
        answer.waitTime = 5;
        // An empty face counts as centred.
        assertStateAfter(activity, 1);
        // A 120-pixel box centred on (272, 384) is accepted as centred.
        answer.faces = box(212, 324, 332, 444);
        assertStateAfter(activity, 1);
        // Off centre, too large and too low each restart: state 4 for the frame, then 3.
        answer.faces = box(20, 20, 140, 140);
        // This box is centred on (80, 80), far from the middle.
        assertStateAfter(activity, 3);
        assertEquals(4, activity.detectState.previousState);
        // This box is 460 pixels wide, which is too large.
        answer.faces = box(40, 100, 500, 560);
        assertStateAfter(activity, 3);
        // Centred across at x 272 but down at y 510, which is too low.
        answer.faces = box(242, 440, 302, 580);
        assertStateAfter(activity, 3);
        assertEquals(4, activity.detectState.previousState);
    }

    /**
     * A face is given as two points: top-left, then bottom-right.
     */
    private static DetectResult.Point[] box(int left, int top, int right, int bottom) {
        return new DetectResult.Point[] {new DetectResult.Point(left, top), new DetectResult.Point(right, bottom)};
    }

    private static void assertStateAfter(DetectorActivity activity, int state) {
        // Each check starts from state 0 and feeds one empty frame, whose pixels the replaced
        // engine ignores.
        activity.detectState.changeState(0);
        activity.detectHeartRate(new ImageFrame());
        assertEquals(state, activity.detectState.state);
    }

    @Test
    public void aboutButtonOpensAboutAndStaysDisabledUntilResume() {
        DetectorActivity activity = main.setup().get();
        // The click opens the about screen, and the button stays disabled until the screen pauses
        // and resumes.
        activity.moreAboutButton.performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.moreAboutButton.isEnabled());
        main.pause().resume();
        assertTrue(activity.moreAboutButton.isEnabled());
    }
}
