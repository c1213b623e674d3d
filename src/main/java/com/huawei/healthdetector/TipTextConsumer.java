package com.huawei.healthdetector;

import io.reactivex.functions.Consumer;

/**
 * Writes a string into the heart rate view. It is used for both heart rate values and the "--"
 * placeholder.
 */
public class TipTextConsumer implements Consumer<String> {

    private final DetectorActivity activity;

    @Override
    public void accept(String value) {
        // Set text value to the heart rate TextView.
        if (DetectorActivity.getHeartRateView(activity) != null) {
            DetectorActivity.getHeartRateView(activity).setText(value);
        }
    }

    /**
     * Creates a consumer that updates the heart rate TextView.
     *
     * @param mainActivity The main activity of App.
     */
    public TipTextConsumer(DetectorActivity mainActivity) {
        activity = mainActivity;
    }
}
