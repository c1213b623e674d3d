/*
 * Each frame with a face adds one sample to a 10 s window. Until 10 s after the first sample, the
 * answer carries the seconds still missing, rounded up, and a rate of 0. Before DL_Algo_Init, or
 * after DL_Algo_Release, every call answers error -1.
 */
package standin;

import android.util.Size;

import app.logging.CameraConfig;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import valbeNor.FaceMobile;

/**
 * Stand-in for the vendor NPU library behind FaceMobile's native methods, which can't be had here.
 * It works from the frames: the face is the box of the pixels well above the frame's mean, and
 * its mean brightness over the last 10 s gives the heart rate as the strongest frequency between
 * 40 and 240 per minute. Frames are CameraConfig.getSize() turned upright.
 */
@Implements(FaceMobile.class)
public class ShadowFaceMobile {
    private static final long WINDOW_MS = 10000;

    private static final float ABOVE_MEAN = 48;

    private boolean ready;

    private long firstTime;

    private final List<Long> times = new ArrayList<>();

    private final List<Float> values = new ArrayList<>();

    @Implementation
    protected synchronized int DL_Algo_Init(String path) {
        ready = true;
        times.clear();
        values.clear();
        return 0;
    }

    @Implementation
    protected synchronized int DL_Algo_Release() {
        ready = false;
        times.clear();
        values.clear();
        return 0;
    }

    /**
     * Answers {errorCode, waitTime, heartRate, then x, y of the face box's four corners}.
     */
    @Implementation
    protected synchronized int[] DL_Algo_HeartRate_Test(long currentTime, float[] image) {
        if (!ready) {
            return new int[] {-1, 0, 0};
        }
        Size size = CameraConfig.getSize();
        int width = size.getHeight();
        float mean = 0;
        for (float v : image) {
            mean += v;
        }
        mean /= image.length;
        int left = width;
        int top = image.length;
        int right = -1;
        int bottom = -1;
        double sum = 0;
        int count = 0;
        for (int i = 0; i < image.length; i++) {
            if (image[i] > mean + ABOVE_MEAN) {
                int x = i % width;
                int y = i / width;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                sum += image[i];
                count++;
            }
        }
        if (count == 0) {
            return new int[] {-2, 0, 0};
        }
        if (times.isEmpty()) {
            firstTime = currentTime;
        }
        times.add(currentTime);
        values.add((float) (sum / count));
        while (currentTime - times.get(0) > WINDOW_MS) {
            times.remove(0);
            values.remove(0);
        }
        long missing = firstTime + WINDOW_MS - currentTime;
        int waitTime = missing > 0 ? (int) ((missing + 999) / 1000) : 0;
        int heartRate = waitTime > 0 ? 0 : strongestRate();
        return new int[] {0, waitTime, heartRate, left, top, right, top, left, bottom, right, bottom};
    }

    /**
     * Fills plot with the kept signal scaled to 0..1 (the newest 300 at most) and answers {count}.
     */
    @Implementation
    protected synchronized int[] DL_Algo_GetPlotData(float[] signal, float[] plot) {
        int count = Math.min(values.size(), plot.length);
        int from = values.size() - count;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = from; i < values.size(); i++) {
            min = Math.min(min, values.get(i));
            max = Math.max(max, values.get(i));
        }
        for (int i = 0; i < count; i++) {
            float v = values.get(from + i);
            signal[i] = v;
            plot[i] = max > min ? (v - min) / (max - min) : 0.5f;
        }
        return new int[] {count};
    }

    private int strongestRate() {
        double mean = 0;
        for (float v : values) {
            mean += v;
        }
        mean /= values.size();
        double best = -1;
        int bestRate = 0;
        for (int rate = 40; rate <= 240; rate++) {
            double omega = 2 * Math.PI * rate / 60000.0;
            double re = 0;
            double im = 0;
            for (int i = 0; i < values.size(); i++) {
                double v = values.get(i) - mean;
                long t = times.get(i) - times.get(0);
                re += v * Math.cos(omega * t);
                im += v * Math.sin(omega * t);
            }
            double power = re * re + im * im;
            if (power > best) {
                best = power;
                bestRate = rate;
            }
        }
        return bestRate;
    }
}
