/*
 * A point with a capture time in milliseconds, used to work out drawing speed between points.
 */
package com.mitador.util.path;

public class TimedPoint {
    public float x;
    public float y;
    public long timestamp;

    public float velocityFrom(TimedPoint start) {
        float velocity = distanceTo(start) / (timestamp - start.timestamp);
        // When timestamps and positions are equal, the 0/0 result becomes 0; a nonzero distance
        // covered in zero time stays Infinity.
        if ((""+velocity).equals("NaN")) return 0F;
        return velocity;
    }

    public TimedPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
        return this;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.x - x, 2) +  Math.pow(point.y - y, 2));
    }
}
