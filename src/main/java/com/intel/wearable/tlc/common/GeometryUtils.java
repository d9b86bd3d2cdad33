/*
 * Static math for taps on a round face: a distance check against a circle, the tap's clockwise
 * angle from the top, and the 30-degree sector that angle falls in. angleDegrees' result is the
 * input sectorIndex expects.
 */
package com.intel.wearable.tlc.common;

/**
 * Tap hit-testing on the round face.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    public static boolean isWithinRadius(float x, float y, float centerX, float centerY, float radius) {
        float dx = x - centerX;
        float dy = y - centerY;
        // Compares squared distances, so no square root is needed. A point exactly on the circle
        // counts as inside.
        return dx * dx + dy * dy <= radius * radius;
    }

    /** The angle of (x, y) around the centre, clockwise from 12 o'clock, in [0, 360). */
    public static double angleDegrees(float centerX, float centerY, float x, float y) {
        // x is passed first and the y difference is reversed because screen y grows downward,
        // giving a clockwise angle from 12 o'clock. A tap right of centre gives 90, and a tap
        // straight below gives 180.
        double angle = Math.toDegrees(Math.atan2(x - centerX, centerY - y));
        return angle < 0 ? angle + 360 : angle;
    }

    /** The hour sector (0 at 12 o'clock to 11) that an angle from angleDegrees falls in. */
    public static int sectorIndex(double angleDegrees) {
        // For example, 95 degrees gives 3. The modulo keeps any value of 360 or more inside 0 to
        // 11.
        return ((int) (angleDegrees / 30)) % 12;
    }
}
