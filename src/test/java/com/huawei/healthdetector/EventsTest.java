/*
 * Robolectric tests of the analytics events that the detector screen sends. Each test builds a
 * supported phone and binds AnalyticsStandIn as the analytics service. It then drives
 * DetectorActivity and checks the recorded events, and checks that no service connection is left
 * open.
 */
package com.huawei.healthdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import app.detect.TimerConsumer;
import app.detect.result.DetectResult;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Field initializers run in textual order, so the phone is prepared before the analytics
     * binding and the controller use the application.
     */
    private final Application application = TestPhone.supported();

    private final AnalyticsStandIn analytics = AnalyticsStandIn.bind(application);

    private final ActivityController<DetectorActivity> main = Robolectric.buildActivity(DetectorActivity.class);

    @After
    public void tearDown() throws InterruptedException {
        TestPhone.stop(main);
    }

    @Test
    public void optedInEventsReachTheAnalyticsService() {
        // Opting in through this secure setting is what lets events be sent; the second test
        // leaves it unset and expects none.
        Settings.Secure.putInt(application.getContentResolver(), "user_experience_involved", 1);
        DetectorActivity activity = main.setup().get();
        activity.findViewById(R.id.camera_switch_button).performClick();
        TimerConsumer countdown = new TimerConsumer(activity);
        countdown.accept(15L);
        // A result with a rate of 70 must exist before the countdown's ending value -1 is
        // accepted.
        activity.latestResult = new DetectResult();
        activity.latestResult.heartRate = 70;
        countdown.accept(-1L);
        // Idling runs whatever is still queued on the main looper. The four events must then be
        // recorded in exactly this order, and the empty list of bound connections shows that the
        // app unbinds after sending.
        shadowOf(Looper.getMainLooper()).idle();

        String app = application.getPackageName();
        assertEquals(Arrays.asList(app + " 1 {chip:0} 15", app + " 7 {cam:1} 15", app + " 3 {cam:1} 15",
                app + " 4 {cam:1} 15"), analytics.events);
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void nothingIsSentWithoutTheSetting() {
        main.setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.events.isEmpty());
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(application).getNextStartedService() == null);
    }
}
