/*
 * Frames keep coming every 33 ms of looper time until close. Each acquire builds a new image from
 * the wall clock, so the pulse follows real time, not the looper clock.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

/**
 * Stand-in for the phone's cameras (a device): install() registers a back ("0") and a front ("1")
 * camera, and as the shadow of ImageReader it hands an open reader a YUV_420_888 image (U and V
 * interleaved, pixel stride 2) each 33 ms of the looper clock, filming a face: a dark background
 * and a bright square whose brightness pulses in real time at -Dcamera.bpm (72), placed by
 * -Dcamera.face = center | corner | none.
 */
@Implements(ImageReader.class)
public class CameraStandIn extends ShadowImageReader {
    private static final long FRAME_MS = 33;

    private static final int FACE_SIDE = 120;

    @RealObject
    private ImageReader reader;

    private volatile boolean filming = true;

    public static void install(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(manager).addCamera(String.valueOf(1 - facing), characteristics);
        }
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (filming) {
                    listener.onImageAvailable(reader);
                    handler.postDelayed(this, FRAME_MS);
                }
            }
        }, FRAME_MS);
    }

    @Implementation
    protected Image acquireLatestImage() {
        return new FilmImage(reader.getWidth(), reader.getHeight(), System.currentTimeMillis());
    }

    @Override
    @Implementation
    protected void close() {
        filming = false;
        super.close();
    }

    private static class FilmImage extends Image {
        private final int width;

        private final int height;

        private final long timestamp;

        private final Plane[] planes;

        FilmImage(int width, int height, long timeMs) {
            this.width = width;
            this.height = height;
            this.timestamp = timeMs * 1000000L;
            mIsImageValid = true;
            byte[] luma = new byte[width * height];
            Arrays.fill(luma, (byte) 16);
            String face = System.getProperty("camera.face", "center");
            if (!face.equals("none")) {
                double bpm = Double.parseDouble(System.getProperty("camera.bpm", "72"));
                int brightness = (int) Math.round(190 + 20 * Math.sin(2 * Math.PI * bpm * timeMs / 60000.0));
                int left = face.equals("corner") ? 20 : (width - FACE_SIDE) / 2;
                int top = face.equals("corner") ? 20 : (height - FACE_SIDE) / 2;
                for (int y = top; y < top + FACE_SIDE; y++) {
                    Arrays.fill(luma, y * width + left, y * width + left + FACE_SIDE, (byte) brightness);
                }
            }
            byte[] chroma = new byte[width * height / 2];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {
                new FilmPlane(ByteBuffer.wrap(luma), width, 1),
                new FilmPlane(ByteBuffer.wrap(chroma, 0, chroma.length - 1).slice(), width, 2),
                new FilmPlane(ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice(), width, 2),
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static class FilmPlane extends Image.Plane {
        private final ByteBuffer buffer;

        private final int rowStride;

        private final int pixelStride;

        FilmPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
