/*
 * Shows a static features page with an action bar title and an up button that acts like Back, and
 * keeps the screen on while it is open.
 */
package com.huawei.healthdetector;

import app.camera.device.CameraUtils;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

/**
 * Features display page
 */
public final class FeaturesActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_features);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            CameraUtils.logMainInfo("FeaturesActivity", "onCreate set actionBar");
            // Show the title and the up affordance.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            // Sets the title content
            actionBar.setTitle(getString(R.string.features));
            // Enable the home button
            actionBar.setHomeButtonEnabled(true);
            // To show return navigation button.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is handled as a Back press; other items go to the default handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
