/*
 * Shared setup and teardown for the detector tests. supported prepares one phone, filmUntil lets
 * its camera deliver frames until a condition holds, and stop ends the detecting threads so that
 * the next test starts without them.
 */
package com.huawei.healthdetector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import app.detect.DeviceRuntimeInfoIml;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CameraStandIn;

/**
 * Test helper: a supported phone with both cameras and the camera permission.
 */
final class TestPhone {
    static Application supported() {
        Application application = RuntimeEnvironment.getApplication();
        // Static fields survive from one test to the next, so both are set afresh each time.
        DeviceRuntimeInfoIml.platformType = 4;
        DetectorActivity.lastCameraClickTime = 0;
        CameraStandIn.install(application);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        return application;
    }

    /** Pauses a detecting main screen and waits for its loops to end. */
    static void stop(ActivityController<DetectorActivity> main) throws InterruptedException {
        if (main.get().detecting) {
            main.pause();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DetectThread") || thread.getName().equals("RenderThread")) {
                // join has no timeout, so pausing must end both loops, or teardown waits forever.
                thread.join();
            }
        }
    }

    /** Lets the camera film, a frame each 33 ms of the looper clock, until done holds or ms pass. */
    static boolean filmUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each pass sleeps 30 ms of real time so the worker threads can run, then moves the
            // looper clock 33 ms, which is one camera frame; so ms=10000 allows at most about 333
            // frames.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        return true;
    }
}
