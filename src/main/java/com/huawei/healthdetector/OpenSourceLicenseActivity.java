/*
 * Shows the bundled open source license HTML in a WebView in a fullscreen window with an action
 * bar title. Scripting, storage, saving, geolocation and file access are turned off, and network
 * images are blocked, before the page loads. Fullscreen is applied again on configuration changes,
 * and a selection from the options panel goes back.
 */
package com.huawei.healthdetector;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Open source license display page
 */
public class OpenSourceLicenseActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also applied again in onConfigurationChanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.open_source_license);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(R.string.open_source_license);
        }

        WebView webView = findViewById(R.id.license_content);

        // disable debugging
        WebView.setWebContentsDebuggingEnabled(false);

        WebSettings settings = webView.getSettings();

        // disable features
        settings.setUseWideViewPort(false);
        settings.setJavaScriptEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(true);
        settings.setLoadsImagesAutomatically(false);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setDomStorageEnabled(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // The android_asset URL still loads with file access off, since asset URLs are exempt from
        // setAllowFileAccess.
        webView.loadUrl("file:///android_asset/healthdetector_open_source_license.html");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // An item from the options panel goes back and is then still passed to the default
        // handler.
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            onBackPressed();
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
