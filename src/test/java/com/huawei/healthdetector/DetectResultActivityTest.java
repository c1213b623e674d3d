/*
 * Checks how the result screen shows a heart rate passed in its launch intent: the number and its
 * verdict text, where the handle sits on a three-cell bar, the time line, and leaving by the up
 * button or back.
 */
package com.huawei.healthdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetectResultActivityTest {
    /**
     * setup() creates, starts and resumes the activity; window focus is given afterwards, because
     * the handle checks run on a focused window.
     */
    private static ActivityController<DetectResultActivity> show(int rate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectResultActivity.class)
                .putExtra("heart_detect_result", rate);
        return Robolectric.buildActivity(DetectResultActivity.class, intent).setup().windowFocusChanged(true);
    }

    /** Checks the number, the text and where the handle's centre stands on the bar. */
    private static void assertShown(int rate, String number, String text, float cells) {
        DetectResultActivity result = show(rate).get();
        assertEquals(number, result.heartRateNumber.getText().toString());
        assertEquals(text, result.heartRateDesc.getText().toString());
        // The bar is three equal cells. The handle's centre is expected that many cell widths from
        // the bar's left edge, within half a pixel.
        float cell = result.heartRateMark.getWidth() / 3.0F;
        assertTrue(cell > 0);
        float centre = result.heartRateHandle.getX() + result.heartRateHandle.getWidth() / 2.0F;
        assertEquals(result.heartRateMark.getX() + cells * cell, centre, 0.5F);
    }

    @Test
    public void ratesFallIntoLowNormalHighAndAbnormal() {
        // 45 sits three quarters into the first cell, 80 in the middle of the second, and 150 in
        // the middle of the third.
        assertShown(45, "45", "心率偏低", 0.75F);
        assertShown(80, "80", "心率正常", 1.5F);
        assertShown(150, "150", "心率偏高", 2.5F);

        // 0 counts as no reading: dashes, the abnormal text and a hidden handle.
        DetectResultActivity none = show(0).get();
        assertEquals("--", none.heartRateNumber.getText().toString());
        assertEquals("心率检测异常", none.heartRateDesc.getText().toString());
        assertEquals(View.INVISIBLE, none.heartRateHandle.getVisibility());
    }

    @Test
    public void aboveTwoHundredSitsAtTheBarsEnd() {
        DetectResultActivity result = show(250).get();
        assertEquals("心率偏高", result.heartRateDesc.getText().toString());
        float centre = result.heartRateHandle.getX() + result.heartRateHandle.getWidth() / 2.0F;
        // A rate above the bar's range is held at its right end, not drawn past it.
        assertEquals(result.heartRateMark.getX() + result.heartRateMark.getWidth(), centre, 0.5F);
    }

    @Test
    public void showsTheTimeAndUpAndBackLeave() {
        ActivityController<DetectResultActivity> controller = show(72);
        // Formatted in the China locale as year, month and day, the way the screen's time line
        // must begin; only that start of the text is compared.
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
        TextView time = controller.get().findViewById(R.id.detect_time);
        assertTrue(time.getText().toString().startsWith(today));
        // The home item stands for the up button; both it and back must finish the screen.
        assertTrue(controller.get().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        assertTrue(controller.get().isFinishing());
        DetectResultActivity other = show(72).get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
