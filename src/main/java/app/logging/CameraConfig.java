/*
 * Holds one process-wide preview size behind a shared lock; setSize may store null, and getSize
 * then answers with the 960x544 default instead.
 */
package app.logging;

import android.util.Size;

public class CameraConfig {
    public static final Size DEFAULT_SIZE = new Size(960, 544);

    public static final Object LOCK = new Object();
    public static Size currentSize =DEFAULT_SIZE;

    public static Size getSize() {
        synchronized (LOCK) {
            if(currentSize!=null){
                return currentSize;
            }
            return DEFAULT_SIZE;
        }
    }

    public static void setSize(Size size) {
        synchronized (LOCK) {
            currentSize = size;
        }
    }

}
