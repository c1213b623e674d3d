/*
 * Robolectric tests of the about, features and open-source licence screens. Each screen is set up
 * through an ActivityController and checked for what it shows, which screen its clicks start, and
 * that Up finishes it. No camera or phone setup is needed.
 */
package com.huawei.healthdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    private final Application application = RuntimeEnvironment.getApplication();

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // with none queued this throws, so call it only where a start is expected.
        return shadowOf(application).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertUpLeaves(Activity activity) {
        // The home item stands for the action bar's Up button; it must be consumed and must finish
        // the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensLicenceAndFeatures() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        assertEquals("版本 1.0.0", about.versionText.getText().toString());

        Spanned licence = (Spanned) about.openSourceText.getText();
        // The licence link is the first ClickableSpan in the spanned text, and clicking it must
        // start the licence screen.
        licence.getSpans(0, licence.length(), ClickableSpan.class)[0].onClick(about.openSourceText);
        assertEquals(OpenSourceLicenseActivity.class.getName(), nextStarted());
        // The link stays disabled after a click and must be enabled again after a pause and
        // resume.
        assertFalse(about.openSourceText.isEnabled());
        controller.pause().resume();
        assertTrue(about.openSourceText.isEnabled());

        about.findViewById(R.id.list_item_features).performClick();
        assertEquals(FeaturesActivity.class.getName(), nextStarted());
        assertEquals(application.getString(R.string.features),
                ((TextView) about.findViewById(R.id.list_item_text)).getText().toString());
        about.findViewById(R.id.icon_launcher).performClick();
        // The two earlier starts were already taken from the queue, so null here shows that the
        // launcher icon starts nothing.
        assertNull(shadowOf(application).getNextStartedActivity());
        assertUpLeaves(about);
    }

    @Test
    public void featuresShowsItsTitleAndUpLeaves() {
        FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class).setup().get();
        assertEquals(application.getString(R.string.features), features.getActionBar().getTitle().toString());
        assertUpLeaves(features);
    }

    @Test
    public void licenceLoadsTheBundledPageWithEverythingOff() {
        OpenSourceLicenseActivity licence = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        // The page must come from the app's assets, and the settings checked below must keep
        // scripts, file access and DOM storage off and network images blocked.
        WebView webView = licence.findViewById(R.id.license_content);
        assertEquals("file:///android_asset/healthdetector_open_source_license.html",
                shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertFalse(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getDomStorageEnabled());
        assertTrue(settings.getBlockNetworkImage());

        // Up is sent through onMenuItemSelected on the options panel, the route the framework
        // takes for menu clicks, instead of straight to onOptionsItemSelected.
        licence.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(licence.isFinishing());
    }
}
