/*
 * Robolectric tests of DetectorActivity's measuring flow, with the countdown timer moved by hand
 * on a TestScheduler while the camera films in real time. The first test runs a full measurement
 * through to the result screen. The second ends a countdown that has no rate.
 */
package com.huawei.healthdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.detect.result.DetectResult;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {
    /**
     * Virtual clock for the countdown; nothing on it moves until tick advances it.
     */
    private final TestScheduler countdown = new TestScheduler();

    private final Application application = TestPhone.supported();

    private final ActivityController<DetectorActivity> main = Robolectric.buildActivity(DetectorActivity.class);

    @After
    public void tearDown() throws InterruptedException {
        TestPhone.stop(main);
        // Resetting the plugins keeps later tests from getting this test's scheduler as their
        // computation scheduler.
        RxJavaPlugins.reset();
    }

    private void tick(int seconds) {
        // Advancing runs the timer tasks now due, and idling then runs what they queued on the
        // main looper; tick(0) runs only tasks due at the current virtual time.
        countdown.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filmedFaceIsMeasuredThroughTheCountdownToTheResultScreen() throws InterruptedException {
        // The handler must be set before setup, so that timers the activity creates on the
        // computation scheduler run on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> countdown);
        DetectorActivity activity = main.setup().get();

        // Sixty frames of waiting start the countdown.
        assertTrue(TestPhone.filmUntil(() -> activity.heartRateTimer != null, 10000));
        assertEquals(1, activity.detectState.state);
        tick(0);
        assertEquals(6, activity.progressRing.getProgress());
        assertEquals(String.format(application.getString(R.string.detect_tip_prepare_to_detect), 15),
                activity.topTipsView.getText().toString());

        // With 10 s of the face's brightness the engine gives the rate, which the screen shows.
        assertTrue(TestPhone.filmUntil(() -> activity.heartRateView.getText().toString().matches("\\d+"), 15000));
        int shown = Integer.parseInt(activity.heartRateView.getText().toString());
        // The camera films a pulse of 72 per minute by default, and this form compares as doubles
        // with a delta of 3, so any rate from 69 to 75 passes.
        assertEquals(72, shown, 3);
        assertTrue(activity.lineSurfaceView.getDrawable() != null);

        // Sixteen virtual seconds run past the 15 s countdown, so the result screen must start
        // with the rate in its extra; getIntExtra gives 0 when the extra is missing, which fails
        // the check.
        tick(16);
        Intent result = shadowOf(application).getNextStartedActivity();
        assertEquals(DetectResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(72, result.getIntExtra("heart_detect_result", 0), 3);
    }

    @Test
    public void countdownEndingWithoutARateStartsOver() {
        // The activity is only created, and the timer is a do-nothing periodic task so that ending
        // the countdown has a live timer to clear.
        DetectorActivity activity = main.create().get();
        activity.heartRateTimer = countdown.schedulePeriodicallyDirect(() -> { }, 0, 1, TimeUnit.SECONDS);
        activity.latestResult = new DetectResult();
        activity.detectState.changeState(1);

        new app.detect.TimerConsumer(activity).accept(-1L);
        shadowOf(Looper.getMainLooper()).idle();

        // With no rate, the screen moves to state 3 and resets its views instead of opening the
        // result screen.
        assertEquals(3, activity.detectState.state);
        assertTrue(activity.heartRateTimer == null);
        assertEquals(0, activity.progressRing.getProgress());
        assertEquals("--", activity.heartRateView.getText().toString());
        assertEquals(null, shadowOf(application).getNextStartedActivity());
    }
}
