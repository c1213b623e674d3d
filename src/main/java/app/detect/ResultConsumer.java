/*
 * Stores each detection result from an RxJava stream as the activity's latestResult, which
 * TimerConsumer reads when the countdown ends.
 */
package app.detect;

import app.detect.result.DetectResult;

import com.huawei.healthdetector.DetectorActivity;

import io.reactivex.functions.Consumer;

public class ResultConsumer implements Consumer<DetectResult> {
    public final DetectorActivity activity;

    public ResultConsumer(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(DetectResult result) {
        activity.latestResult = result;
    }
}
