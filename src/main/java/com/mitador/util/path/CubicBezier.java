/*
 * Holds a cubic Bézier curve of four timed points and measures its length by sampling.
 */
package com.mitador.util.path;

public class CubicBezier {
    public TimedPoint startPoint;
    public TimedPoint controlPoint1;
    public TimedPoint controlPoint2;
    public TimedPoint endPoint;

    public CubicBezier setPoints(TimedPoint startPoint, TimedPoint controlPoint1,
                        TimedPoint controlPoint2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
        return this;
    }

    /**
     * Evaluates one coordinate of the curve at parameter c using cubic Bernstein weights; c = 0
     * gives a, c = 1 gives l, and c = 0.5 gives (a + 3b + 3k + l) / 8.
     */
    public double interpolate(float c, float a, float b, float k, float l) {
        return a*(1.0-c)*(1.0-c)*(1.0-c) + b*3.0*(1.0-c)*(1.0-c)*c + k*3.0*(1.0-c)*c*c + l*c*c*c;
    }

    public float approximateLength() {
        float distance = 0;
        double lastX = 0;
        double lastY = 0;
        // Samples 1001 points at t = 0, 0.001, …, 1 and sums the 1000 chord lengths; a straight
        // curve from (0,0) to (30,40) gives about 50.
        for (int i = 0; i <= 1000; i++) {
            float t = (float) i/1000;
            double x = interpolate(t, startPoint.x, controlPoint1.x, controlPoint2.x, endPoint.x);
            double y = interpolate(t, startPoint.y, controlPoint1.y, controlPoint2.y, endPoint.y);
            if (i > 0) {
                distance += Math.sqrt( (x-lastX)*(x-lastX) + (y-lastY)*(y-lastY) );
            }
            lastX = x;
            lastY = y;
        }
        return distance;
    }
}
