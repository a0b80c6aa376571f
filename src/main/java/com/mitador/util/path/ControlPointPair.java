/*
 * Holds two Bézier control points; setControls returns this, so one instance can be refilled and
 * passed on in a single expression.
 */
package com.mitador.util.path;

public class ControlPointPair {
    public TimedPoint controlPoint1;
    public TimedPoint controlPoint2;

    public ControlPointPair setControls(TimedPoint controlPoint1, TimedPoint controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        return this;
    }
}
