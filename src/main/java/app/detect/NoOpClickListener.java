/*
 * Click listener that holds a reference to the about activity but does nothing when a view is
 * clicked.
 */
package app.detect;

import android.view.View;

import com.huawei.healthdetector.AboutActivity;

public final class NoOpClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public NoOpClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }
}
