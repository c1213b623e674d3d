/*
 * Handles each countdown value, which is the seconds left. At 15 it reports the start of
 * detection. While the value is zero or more, it updates the progress and the prepare-to-detect
 * tip. Once the value goes negative, it either opens the result screen with the measured heart
 * rate or resets the detector and shows a placeholder.
 */
package app.detect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.detect.result.DetectResult;

import com.huawei.healthdetector.DetectResultActivity;
import com.huawei.healthdetector.DetectorActivity;
import com.huawei.healthdetector.R;

import io.reactivex.functions.Consumer;

public class TimerConsumer implements Consumer<Long> {
    public final DetectorActivity activity;

    public TimerConsumer(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Long secondsLeft) {
        int waitTime = secondsLeft.intValue();
        if (waitTime == 15) {
            activity.stateMonitor.reportDetectStart(activity.isFrontCamera());
        }
        Log.i("DetectorActivity", "UI wait time: " + waitTime);
        if (waitTime >= 0) {
            // If TIMER_MAX_TIME were 15, five seconds left would give (15 - 5) * 100 / 15 = 66
            // after integer division.
            int per = (DetectorActivity.TIMER_MAX_TIME - waitTime) * 100 / DetectorActivity.TIMER_MAX_TIME;
            DetectorActivity.setProgressPercentOf(activity, per);
            String tip = String.format(activity.getString(R.string.detect_tip_prepare_to_detect), waitTime);
            activity.topTipsView.setText(tip);
            return;
        }
        // Countdown finished: show the result if a heart rate was measured, otherwise reset
        DetectorActivity.setProgressPercentOf(activity, 100);
        String tip = activity.getString(R.string.detect_tip_in_detecting);
        activity.topTipsView.setText(tip);
        DetectResult detectResult = activity.latestResult;
        // A missing result or a heart rate of zero or below counts as a failed run, so the state
        // moves to 3, the timer stops and the status shows "--".
        if (detectResult == null || detectResult.heartRate <= 0) {
            DetectorActivity.getDetectState(activity).changeState(3);
            activity.resetHeartDetector();
            activity.stopTimer();
            activity.showTopTip();
            activity.showStatusText("--");
            return;
        }
        activity.stateMonitor.reportDetectComplete(activity.isFrontCamera());
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra("heart_detect_result", detectResult.heartRate);
        // The start goes through the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
