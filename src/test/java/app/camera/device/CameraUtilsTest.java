/*
 * Checks CameraUtils' NV21 rotation and YUV_420_888 conversion on tiny hand-built frames, the
 * supported-device rule, and DetectState's repeat counting, all under Robolectric. The conversion
 * tests build a fake Image whose planes wrap fixed byte arrays, so every expected output can be
 * traced byte by byte.
 */
package app.camera.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.media.Image;

import app.detect.DetectState;
import app.detect.DeviceRuntimeInfoIml;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {
    // A 4x2 NV21 frame: luma 0..7, then one row of V,U pairs.
    private static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 20, 30, 21, 31};

    @Test
    public void rotatesNv21ByQuarterTurnsAndLeavesOtherAngles() {
        // A quarter turn clockwise makes the 4x2 luma 2x4, with rows (4,0), (5,1), (6,2), (7,3);
        // the single row of two chroma pairs becomes a column in the same order.
        assertArrayEquals(new byte[] {4, 0, 5, 1, 6, 2, 7, 3, 20, 30, 21, 31}, CameraUtils.rotateNv21(FRAME, 4, 2, 90));
        // A half turn reverses the luma and the order of the chroma pairs, but keeps each pair's
        // bytes in place.
        assertArrayEquals(new byte[] {7, 6, 5, 4, 3, 2, 1, 0, 21, 31, 20, 30}, CameraUtils.rotateNv21(FRAME, 4, 2, 180));
        // Three quarters gives rows (3,7), (2,6), (1,5), (0,4), and the chroma pairs come out
        // reversed.
        assertArrayEquals(new byte[] {3, 7, 2, 6, 1, 5, 0, 4, 21, 31, 20, 30}, CameraUtils.rotateNv21(FRAME, 4, 2, 270));
        // Any other angle returns the input array itself, not a copy.
        assertSame(FRAME, CameraUtils.rotateNv21(FRAME, 4, 2, 45));
    }

    /**
     * Builds a 4x2 image: luma 0..7 with row stride 4, plus U and V planes with the given pixel
     * stride and bytes.
     */
    private static Image image(int pixelStride, byte[] u, byte[] v) {
        byte[][] data = {{0, 1, 2, 3, 4, 5, 6, 7}, u, v};
        int[] strides = {1, pixelStride, pixelStride};
        Image.Plane[] planes = new Image.Plane[3];
        for (int i = 0; i < 3; i++) {
            int plane = i;
            planes[i] = new Image.Plane() {
                // One buffer per plane, created once, so every getBuffer call returns the same
                // object.
                private final ByteBuffer buffer = ByteBuffer.wrap(data[plane]);

                @Override
                public int getRowStride() {
                    return 4;
                }

                @Override
                public int getPixelStride() {
                    return strides[plane];
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
        return new Image() {
            {
                // Set so the fake image counts as valid.
                mIsImageValid = true;
            }

            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 4; }
            @Override public int getHeight() { return 2; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
    }

    @Test
    public void imageToBytesInterleavesChromaVFirstWhenFlipped() {
        // Pixel stride 2: U and V share one interleaved buffer, as phones give them.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 30, 20, 31, 21};
        // With stride 2, the U bytes 20,21 and the V bytes 30,31 sit at the even offsets of their
        // buffers; flip true writes each pair V first, giving 30,20,31,21.
        assertArrayEquals(nv21, CameraUtils.imageToBytes(image(2, new byte[] {20, 30, 21}, new byte[] {30, 21, 31}), true));
        // Without the flip the pairs come out U first: 20,30,21,31. With planar chroma below, the
        // flip changes nothing.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 20, 30, 21, 31},
                CameraUtils.imageToBytes(image(2, new byte[] {20, 30, 21}, new byte[] {30, 21, 31}), false));
        // Pixel stride 1: planar chroma is copied as it stands, one plane after the other.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 20, 21, 30, 31},
                CameraUtils.imageToBytes(image(1, new byte[] {20, 21}, new byte[] {30, 31}), true));
    }

    @Test
    public void supportedModelsAreNpuPlatformsButNotTablets() {
        // platformType is static, so each assignment carries into the later checks; the model is
        // reset before the last one.
        DeviceRuntimeInfoIml.platformType = 2;
        assertTrue(CameraUtils.isSupportedModel());
        DeviceRuntimeInfoIml.platformType = 4;
        assertTrue(CameraUtils.isSupportedModel());
        // A known tablet model is refused even on a supported platform.
        ShadowBuild.setModel("TAH-AN00");
        assertFalse(CameraUtils.isSupportedModel());
        ShadowBuild.setModel("phone");
        DeviceRuntimeInfoIml.platformType = 0;
        assertFalse(CameraUtils.isSupportedModel());
    }

    @Test
    public void detectStateCountsRepeatsOfTheSameState() {
        DetectState state = new DetectState();
        // Three equal states in a row count 3; a different state restarts the count at 1 and
        // remembers the state it replaced.
        state.changeState(2);
        state.changeState(2);
        state.changeState(2);
        assertEquals(3, state.repeatCount);
        state.changeState(3);
        assertEquals(1, state.repeatCount);
        assertEquals(2, state.previousState);
    }
}
