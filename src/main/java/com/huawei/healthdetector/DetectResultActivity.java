/*
 * Displays one heart-rate reading passed in the launching intent. onCreate binds the views and
 * stores the rate. Once the layout has real sizes, onWindowFocusChanged writes the number, places
 * a handle along a three-band scale image, picks a description and stamps the current time. The
 * screen stays on while shown, and both up and back close it.
 */
package com.huawei.healthdetector;

import app.logging.HealthLogger;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetectResultActivity extends Activity {

    public ImageView heartRateMark;

    public ImageView heartRateHandle;

    public TextView heartRateDesc;

    public TextView heartRateNumber;

    /**
     * Beats per minute from the intent. It is 0 when the extra is absent or unreadable, and the
     * display treats 0 as a failed reading.
     */
    public int heartRateValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthLogger.logInfo("DetectResultActivity", "onCreate");
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.detect_result_layout);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            HealthLogger.logInfo("DetectResultActivity", "onCreate set actionBar");

            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(getString(R.string.detect_result_title));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        heartRateMark = findViewById(R.id.heart_rate_mark);
        heartRateHandle = findViewById(R.id.heart_rate_handle);
        heartRateDesc = findViewById(R.id.heart_rate_desc);
        heartRateNumber = findViewById(R.id.heart_rate_number);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // If reading the extra throws, the field keeps its default of 0, and the screen
                // later shows the failure state.
                heartRateValue = intent.getIntExtra("heart_detect_result", 0);
            } catch (RuntimeException e) {
                HealthLogger.logError("DetectResultActivity", "getIntExtra error");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HealthLogger.logInfo("DetectResultActivity", "onWindowFocusChanged hasFocus: " + hasFocus);
        // Work runs only on gaining focus because view widths are still zero before layout
        // completes. It also reruns, and refreshes the time, whenever focus returns.
        if (!hasFocus) {
            return;
        }
        // The valid range is 1 to 300 inclusive. Any other value shows the placeholder string
        // instead of a number.
        boolean isNormalHeartRate = heartRateValue > 0 && heartRateValue <= 300;
        if (isNormalHeartRate) {
            heartRateNumber.setText("" + heartRateValue);
        } else {
            heartRateNumber.setText(getResources().getString(R.string.detect_result_heart_rate_default_value));
        }
        int heartRate = heartRateValue;
        int imageWidth = heartRateMark.getWidth();
        // The scale image is split into three equal cells: low, normal and high. For a 300 px
        // image each cell is 100 px wide.
        float cellWidth = imageWidth / 3.0F;
        float startX = heartRateMark.getX();
        if (heartRate > 0 && heartRate <= 300) {
            // Below 60, the range 0–60 maps onto the first cell. For example, 30 on a 300 px image
            // gives 30*100/60 = 50 px.
            if (heartRate < 60) {
                // set to LOW
                float location = heartRate * cellWidth / 60;
                HealthLogger.logInfo("DetectResultActivity", "setHeartRateHandle LOW: " + location);
                setHandlePosition(startX + location);
                heartRateDesc.setText("心率偏低");
            } else if (heartRate <= 100) {
                // set to NORMAL
                float location = (heartRate - 60) * cellWidth / 40;
                HealthLogger.logInfo("DetectResultActivity", "setHeartRateHandle NORMAL: " + location);
                // The normal band 60–100 fills the second cell. For example, 80 gives
                // (80-60)*100/40 = 50, so the handle is centred at startX+150.
                setHandlePosition(startX + cellWidth + location);
                heartRateDesc.setText("心率正常");
            } else if (heartRate <= 200) {
                // set to HIGH
                float location = (heartRate - 100) * cellWidth / 100;
                HealthLogger.logInfo("DetectResultActivity", "setHeartRateHandle HIGH: " + location);
                // The high band 101–200 spreads 100 beats across the third cell. For example, 150
                // gives 50 px, so the handle is centred at startX+250.
                setHandlePosition(startX + (cellWidth * 2) + location);
                heartRateDesc.setText("心率偏高");
            } else {
                // set to MAX
                setHandlePosition(startX + imageWidth);
                // Rates from 201 to 300 pin the handle to the image's right edge, startX +
                // imageWidth, and reuse the high-band text.
                heartRateDesc.setText("心率偏高");
            }
        } else {
            // For an invalid reading the handle is hidden instead of positioned.
            heartRateHandle.setVisibility(View.INVISIBLE);
            heartRateDesc.setText("心率检测异常");
        }

        TextView tvDetectTime = findViewById(R.id.detect_time);
        // Locale.CHINA fixes how the AM/PM marker is rendered. The time shown is when focus was
        // gained, not when the rate was measured.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 ahh:mm", Locale.CHINA);
        String detectTime = simpleDateFormat.format(new Date());
        tvDetectTime.setText(detectTime);
    }

    public final void setHandlePosition(float sourceX) {
        // Centres the handle on sourceX by subtracting half its own width. For example, a 40 px
        // handle aimed at 150 is placed at 130.
        heartRateHandle.setX(sourceX - heartRateHandle.getWidth() / 2.0F);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HealthLogger.logInfo("DetectResultActivity", "onBackPressed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        HealthLogger.logInfo("DetectResultActivity", "onOptionsItemSelected");

        int itemId = item.getItemId();
        // The up arrow acts like back, and the event is consumed.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
