/*
 * Click listener for the about screen that starts the features screen with an explicit intent,
 * using the about activity it holds as the context.
 */
package app.detect;

import android.content.Intent;
import android.view.View;

import com.huawei.healthdetector.AboutActivity;
import com.huawei.healthdetector.FeaturesActivity;

public final class FeaturesOpener implements View.OnClickListener {
    public final AboutActivity activity;

    public FeaturesOpener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, FeaturesActivity.class));
    }
}
