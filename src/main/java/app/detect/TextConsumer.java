package app.detect;

import android.widget.TextView;

import com.huawei.healthdetector.DetectorActivity;

import io.reactivex.functions.Consumer;

public class TextConsumer implements Consumer<String> {
    public final DetectorActivity activity;


    public TextConsumer(DetectorActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void accept(String str) {
        TextView textView = this.activity.topTipsView;
        // A null topTipsView drops the text instead of failing.
        if (textView != null) {
            textView.setText(str);
        }
    }
}
