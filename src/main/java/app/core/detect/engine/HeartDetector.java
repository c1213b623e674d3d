/*
 * Wraps the native heart-rate library: init loads it with the app's files directory, detect turns
 * one NV21 frame into a DetectResult, and release frees it. detect rotates the frame upright,
 * copies its luma plane into floats, and passes them with the current time. It then unpacks the
 * returned int array and reads the plot buffer.
 */
package app.core.detect.engine;

import app.camera.device.CameraUtils;
import app.detect.result.DetectResult;

import valbeNor.FaceMobile;

/**
 * The heart-rate engine over the NPU library. Frames are turned upright as the preview shows them
 * before their luma goes to the library.
 */
public class HeartDetector {
    private static final int PLOT_SIZE = 300;

    private final FaceMobile faceMobile = new FaceMobile();

    /**
     * Returns 0 on success.
     */
    public int init() {
        // CameraUtils.appContext must be set before init is called.
        return faceMobile.DL_Algo_Init(CameraUtils.appContext.getFilesDir().getAbsolutePath());
    }

    public DetectResult detect(int width, int height, byte[] nv21, boolean front) {
        // Front frames are turned by 270 degrees and mirrored, back frames by 90 degrees; either
        // way the upright frame is height wide and width high.
        byte[] upright = CameraUtils.rotateNv21(nv21, width, height, front ? 270 : 90);
        int uprightWidth = height;
        float[] luma = new float[width * height];
        for (int i = 0; i < luma.length; i++) {
            int x = i % uprightWidth;
            // Front rows are read right to left. With uprightWidth 4, i = 5 gives x = 1 and source
            // 5 - 1 + 4 - 1 - 1 = 6. Only the first width*height bytes, the luma plane, are read.
            int source = front ? i - x + uprightWidth - 1 - x : i;
            luma[i] = upright[source] & 0xFF;
        }
        int[] answer = faceMobile.DL_Algo_HeartRate_Test(System.currentTimeMillis(), luma);
        DetectResult result = new DetectResult();
        result.errorCode = answer[0];
        result.waitTime = answer[1];
        result.heartRate = answer[2];
        // The answer holds the error, wait time and rate, then x,y pairs. A length of 11 gives (11
        // - 3) / 2 = 4 points, and a lone trailing value is ignored.
        result.faces = new DetectResult.Point[(answer.length - 3) / 2];
        for (int i = 0; i < result.faces.length; i++) {
            result.faces[i] = new DetectResult.Point(answer[3 + 2 * i], answer[4 + 2 * i]);
        }
        float[] plot = new float[PLOT_SIZE];
        // plot is handed to the library and kept as waveValues; the count is the first value of
        // the returned array.
        result.waveCount = faceMobile.DL_Algo_GetPlotData(new float[PLOT_SIZE], plot)[0];
        result.waveValues = plot;
        return result;
    }

    public int release() {
        return faceMobile.DL_Algo_Release();
    }
}
