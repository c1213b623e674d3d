/*
 * Shows each string from an RxJava stream as the activity's top tip text. When topTipsView is
 * null, the string is silently dropped.
 */
package app.detect;

import android.widget.TextView;

import com.huawei.healthdetector.DetectorActivity;

import io.reactivex.functions.Consumer;

public class TextConsumer implements Consumer<String> {
    public final DetectorActivity activity;


    public TextConsumer(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String text) {
        TextView textView = this.activity.topTipsView;
        if (textView != null) {
            textView.setText(text);
        }
    }
}
