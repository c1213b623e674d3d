/*
 * Static camera helpers: screen and density arithmetic for sizing a preview, a device check on
 * model name and platform type, tagged logging through HealthLogger, and opt-in event reporting.
 * imageToBytes flattens an Image's planes into one array, optionally in NV21 order, and rotateNv21
 * turns such an array by a quarter, half or three-quarter turn.
 */
package app.camera.device;

import app.detect.DeviceRuntimeInfoIml;
import app.logging.HealthLogger;
import app.remote.EventSender;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;

public class CameraUtils {

    public static Context appContext;
    public static void buildCameraTag(String tag, String msg){
        String classTag = "Camera_"+tag;
    }


    /**
     * Returns the larger of two ratios, screen width over image width and screen height over image
     * height, so the scaled image covers the screen. Example: a 1080x2340 screen and a 960x544
     * image give 1.125 and about 4.30, so 4.30 is returned. A null context makes both screen sizes
     * 0 and the result 0.
     */
    public static float computeScale(Context context, int imageWidth, int imageHeight){

        int screenWidth = getScreenWidth(context);

        float scale = (float) screenWidth / imageWidth;

        int screenHeight;
        if (null == context) {
            screenHeight = 0;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            Point point = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getRealMetrics(dm);
            defaultDisplay.getRealSize(point);
            screenHeight = dm.heightPixels;
        }
        float scaleY = (float) screenHeight/imageHeight;

        // use the larger of the two scales
        if(scale < scaleY) scale = scaleY;

        return scale;
    }
    public static int getScreenWidth(Context context) {
        if (null ==context ) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealMetrics(dm);
        defaultDisplay.getRealSize(point);
        return dm.widthPixels;
    }

    private static final float CONST_DENSITY = 1.5f;
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, and uses a fixed density of 1.5
     * without a context. Example: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density;
        if (null == context) {
            density = CONST_DENSITY;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return (int)(dp * density + 0.5f);
    }

    /**
     * True only when the model name does not start with "TAH" and the platform type is 2 or 4.
     */
    public static boolean isSupportedModel() {
        boolean isTahModel = Build.MODEL.startsWith("TAH");
        boolean isCambricon = DeviceRuntimeInfoIml.platformType == 2;
        boolean isOrlando = DeviceRuntimeInfoIml.platformType == 4;
        return !isTahModel && (isCambricon || isOrlando);
    }


    /**
     * Always logs the event, but sends it only when a context is given and the secure setting
     * "user_experience_involved" reads 1; an absent setting counts as 0.
     */
    public static void reportEvent(Context context, int eventId, String eventMsg) {
        Log.d("BasicReporterUtil", "eventId:" + eventId + " eventMsg:" + eventMsg);
        boolean isInvolved = context != null
                && Settings.Secure.getInt(context.getContentResolver(), "user_experience_involved", 0) == 1;

        if (isInvolved) {
            EventSender.sendEvent(context, eventId, eventMsg, 15);
        }

    }
    /**
     * Each tag gains a "Camera_" or "Main_" prefix here and HealthLogger adds "Health_", so tag
     * "X" is logged as "Health_Camera_X".
     */
    public static void logCameraError(String tag, String msg){
        HealthLogger.logError("Camera_"+tag, msg);
    }
    public static void logMainError(String tag, String msg){
        HealthLogger.logError("Main_"+tag, msg);
    }
    public static void logCameraInfo(String tag, String msg){
        HealthLogger.logInfo("Camera_"+tag, msg);
    }
    public static void logMainInfo(String tag, String msg){
        HealthLogger.logInfo("Main_"+tag, msg);
    }
    /**
     * Rotates an NV21 frame clockwise by 90, 180 or 270 degrees into a new array of equal length:
     * a W by H luma plane, then H/2 rows of interleaved chroma pairs. For 90 and 270 the result is
     * H wide and W tall, and even dimensions are expected. Any other angle, including negatives
     * since % keeps the sign, returns the input array itself.
     */
    public static byte[] rotateNv21(byte[] data, int imageWidth, int imageHeight, int rotation) {
        int rotationDegree = rotation % 360;
        if(rotationDegree == 90) {
            byte[] dstData = new byte[data.length];
            int offset = 0;
            // y
            for (int x = 0; x < imageWidth; x++) {
                // Each output row is one source column read bottom to top; for a 4x2 image the
                // first row is data[4] then data[0].
                for (int y = imageHeight - 1; y >= 0; y--) {
                    dstData[offset++] = data[y*imageWidth+x];
                }
            }
            // u,v
            offset = 0;
            // Chroma moves in two-byte pairs, so each pair stays adjacent and in order.
            for (int x = 0; x < imageWidth; x=x+2) {
                for (int y = imageHeight/2 - 1; y >= 0; y--) {
                    dstData[imageWidth*imageHeight+offset] = data[imageWidth * imageHeight+y*imageWidth+x];
                    dstData[imageWidth*imageHeight+offset+1] = data[imageWidth * imageHeight+y*imageWidth+x+1];
                    offset+=2;
                }
            }
            return dstData;
        }else if(rotationDegree == 180){

            byte[] dstData = new byte[data.length];
            int offset = imageWidth*imageHeight-1;
            int offset1 = 0;
            // y
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    dstData[offset-offset1] = data[y*imageWidth+x];
                    offset1++;
                }
            }
            // u,v
            int inputOffset = imageWidth*imageHeight*3/2-1;
            int inputOffset1 = 0;
            for (int y = 0; y < imageHeight/2; y++) {
                for (int x = 0; x < imageWidth; x=x+2) {
                    dstData[inputOffset-inputOffset1-1] = data[imageWidth * imageHeight+y*imageWidth+x];
                    dstData[inputOffset-inputOffset1] = data[imageWidth * imageHeight+y*imageWidth+x+1];
                    inputOffset1+=2;
                }
            }
            return dstData;

        }else if(rotationDegree == 270){
            byte[] dstData = new byte[data.length];
            int offset = 0;
            // y
            for (int x = imageWidth-1; x >=0; x--) {
                for (int y = 0; y < imageHeight; y++) {
                    dstData[offset++] = data[y*imageWidth+x];
                }
            }
            // u,v
            offset = 0;
            for (int x = imageWidth-2; x >=0; x=x-2) {
                for (int y = 0; y < imageHeight/2; y++) {
                    dstData[imageWidth*imageHeight+offset] = data[imageWidth * imageHeight+y*imageWidth+x];
                    dstData[imageWidth*imageHeight+offset+1] = data[imageWidth * imageHeight+y*imageWidth+x+1];
                    offset+=2;
                }
            }
            return dstData;
        }
        return data;
    }
    /**
     * A JPEG image returns its first plane's bytes whole, with mark and reset leaving the buffer
     * position unchanged. Other formats are cut to the crop rectangle and sized from bits per
     * pixel: a 960x544 YUV_420_888 crop at 12 bits gives 783360 bytes.
     */
    public static byte[] imageToBytes(Image image, boolean flip) {
        byte[] data = null;
        Rect crop = image.getCropRect();

        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();


        if (format == ImageFormat.JPEG) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            data = new byte[buffer.remaining()];
            buffer.mark();
            buffer.get(data);
            buffer.reset();
            return data;
        }
        data = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int dataUOffset = 0;
        int dataVOffset = 0;
        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // Planes after the first are read at half width and height, with the crop origin
            // halved, matching 4:2:0 chroma.
            int shift = (i == 0) ? 0 : 1;
            int w = crop.width() >> shift;
            int h = crop.height() >> shift;
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                int length;
                // A pixel stride equal to the bytes per pixel means packed rows, copied straight
                // across; chroma planes packed this way are appended one after another.
                if (pixelStride == ImageFormat.getBitsPerPixel(format) / 8) {
                    length = ImageFormat.getBitsPerPixel(format) / 8 * w;
                    buffer.get(data,  channelOffset, length);
                    channelOffset += length;
                    // interleaved chroma starts right after the copied data
                    if (flip) {
                        // With flip true, V takes the first byte of each chroma pair, the NV21
                        // order rotateNv21 reads; otherwise U comes first.
                        dataVOffset = channelOffset;
                        dataUOffset = channelOffset + 1;
                    } else {
                        dataUOffset = channelOffset;
                        dataVOffset = channelOffset + 1;
                    }
                } else {
                    // Reading only up to the last pixel keeps within a final row that may lack
                    // trailing padding. Example: w 480 with pixel stride 2 reads 959 bytes.
                    length = (w - 1) * pixelStride + ImageFormat.getBitsPerPixel(format) / 8;
                    buffer.get(rowData, 0, length);
                    // In YUV_420_888 plane 1 is U and plane 2 is V; each sample lands on every
                    // other byte so the two interleave.
                    if (i == 1) {
                        for (int col = 0; col < w; col++) {
                            data[dataUOffset] = rowData[col * pixelStride];
                            dataUOffset += 2;
                        }
                    }
                    if (i == 2) {
                        for (int col = 0; col < w; col++) {
                            data[dataVOffset] = rowData[col * pixelStride];
                            dataVOffset += 2;
                        }
                    }
                }
                // No skip follows the last row, where the buffer may end before a full row stride.
                if (row < h - 1) {
                    int skipBytes = rowStride - length;
                    buffer.position(buffer.position() + skipBytes);
                }
            }
        }
        return data;
    }
}
