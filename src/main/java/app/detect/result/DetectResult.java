/*
 * Carries one engine answer, with empty arrays by default so readers need no null checks.
 */
package app.detect.result;

/**
 * One answer of the heart-rate engine. faces are points in the upright frame; waveValues lie in
 * 0..1 and only the first waveCount (at most 300) are used.
 */
public class DetectResult {
    public int errorCode;

    public int waitTime;

    public int heartRate;

    /**
     * Filled from the engine's x,y pairs; stays empty when the answer has none.
     */
    public Point[] faces = new Point[0];

    public int waveCount;

    public float[] waveValues = new float[0];

    /**
     * Immutable point whose toString prints it as (x, y).
     */
    public static class Point {
        public final int x;

        public final int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }
}
