/*
 * Shows an about screen with a license text that is clickable as a whole, the installed version
 * string, and two tappable views. Each of those views hands its clicks to a listener object built
 * with this activity. Both the action bar's up arrow and the back key close the screen through
 * onBackPressed.
 */
package com.huawei.healthdetector;

import app.detect.OpenSourceSpan;
import app.detect.FeaturesOpener;
import app.detect.NoOpClickListener;
import app.logging.HealthLogger;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public final class AboutActivity extends Activity {

    public TextView openSourceText;

    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        openSourceText = findViewById(R.id.open_source_license);
        String text = getString(R.string.open_source_license);

        // The span runs from 0 to the text's length, so a tap anywhere in the string reaches
        // OpenSourceSpan. Without the LinkMovementMethod set below, the span would get no clicks.
        SpannableString ss = new SpannableString(text);
        // 设置TextView文本可点击部分的响应事件
        ss.setSpan(new OpenSourceSpan(this), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        openSourceText.setText(ss);
        // 开始响应点击事件
        openSourceText.setMovementMethod(LinkMovementMethod.getInstance());

        versionText = findViewById(R.id.app_version_name);
        // This stays null if the package lookup throws. In that case the version view keeps its
        // layout text instead of showing a partial string.
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HealthLogger.logError("PackageUtil", "NameNotFoundException:" + e.getMessage());
        }
        if (version != null) {
            // Fills the app_full_version template with two arguments: the app label string and the
            // package's versionName.
            versionText.setText(getString(R.string.app_full_version, getString(R.string.app_version), version));
        }

        findViewById(R.id.icon_launcher).setOnClickListener(new NoOpClickListener(this));

        TextView listItemText = findViewById(R.id.list_item_text);
        listItemText.setText(this.getString(R.string.features));
        findViewById(R.id.list_item_features).setOnClickListener(new FeaturesOpener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item falls through to the superclass. Only the home (up) item is handled here,
        // and returning true marks it as consumed.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the license view is enabled again if it was
        // switched off while the screen was away.
        openSourceText.setEnabled(true);
    }
}
