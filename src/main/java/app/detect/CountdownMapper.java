/*
 * Turns RxJava tick counts into the seconds left in a countdown from 15.
 */
package app.detect;

import com.huawei.healthdetector.DetectorActivity;

import io.reactivex.functions.Function;

public class CountdownMapper implements Function<Long, Long> {
    public CountdownMapper(DetectorActivity activity) {
    }

    @Override
    public Long apply(Long tick) {
        // Tick 0 gives 15, tick 15 gives 0 and tick 16 gives -1.
        return 15 - tick;
    }
}
