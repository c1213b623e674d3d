/*
 * Runs the app once as a JUnit test under Robolectric, with cameras, permission, analytics binding
 * and the opt-in setting prepared. It keeps the main looper in step with real time for at most 30
 * s and prints each change of the screen, batched restart logs, the result screen and the events
 * received. main exits 0 only when the run succeeded.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.huawei.healthdetector.DetectResultActivity;
import com.huawei.healthdetector.DetectorActivity;
import com.huawei.healthdetector.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app in Robolectric as a phone would (hardware kirin990, both cameras filming,
 * camera permission held, the analytics stand-in bound, user experience opted in), lets the main
 * looper run in step with the clock, and prints what the screens show and the events sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    private static final long LIMIT_MS = 30000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PhoneStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        ShadowBuild.setHardware("kirin990");
        CameraStandIn.install(application);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        AnalyticsStandIn analytics = AnalyticsStandIn.bind(application);
        Settings.Secure.putInt(application.getContentResolver(), "user_experience_involved", 1);
        System.out.println("camera.bpm=" + System.getProperty("camera.bpm") + " camera.face=" + System.getProperty("camera.face"));

        ActivityController<DetectorActivity> main = Robolectric.buildActivity(DetectorActivity.class).setup();
        DetectorActivity activity = main.get();
        long start = System.currentTimeMillis();
        long clockStart = SystemClock.uptimeMillis();
        long last = start;
        long lastRestartPrint = start;
        int restartsSeen = 0;
        String shown = "";
        Intent result = null;
        while (result == null && last - start < LIMIT_MS) {
            Thread.sleep(10);
            last = System.currentTimeMillis();
            // The looper's clock is kept in step with the real one, which the countdown runs on.
            long behind = last - start - (SystemClock.uptimeMillis() - clockStart);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
            String screen = "tip: " + activity.topTipsView.getText() + " | progress: "
                    + activity.progressRing.getProgress() + " | heart rate: " + activity.heartRateView.getText();
            if (!screen.equals(shown)) {
                shown = screen;
                print(last - start, screen);
            }
            List<String> restarts = ShadowLog.getLogsForTag("DetectorActivity").stream()
                    .map(log -> log.msg).filter(msg -> msg.endsWith("restart")).collect(Collectors.toList());
            if (restarts.size() > restartsSeen && last - lastRestartPrint >= 1000) {
                print(last - start, (restarts.size() - restartsSeen) + " x " + restarts.get(restarts.size() - 1));
                restartsSeen = restarts.size();
                lastRestartPrint = last;
            }
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started != null && DetectResultActivity.class.getName().equals(started.getComponent().getClassName())) {
                result = started;
            }
        }
        main.pause().stop();
        if (result == null) {
            print(last - start, "no result screen");
        } else {
            DetectResultActivity screen = Robolectric.buildActivity(DetectResultActivity.class, result)
                    .setup().windowFocusChanged(true).get();
            print(last - start, "result screen: " + screen.heartRateNumber.getText() + " | "
                    + screen.heartRateDesc.getText() + " | " + ((TextView) screen.findViewById(R.id.detect_time)).getText());
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("events received by the analytics service:");
        for (String event : analytics.events) {
            System.out.println("  " + event);
        }
    }

    private static void print(long ms, String line) {
        System.out.printf("[%5.1fs] %s%n", ms / 1000.0, line);
    }
}
