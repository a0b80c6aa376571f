/*
 * Groups cubic curves into SVG path segments and appends each finished segment's markup to a
 * shared buffer. A segment continues while each new curve starts where the last one ended and has
 * the same rounded stroke width; otherwise the current segment is written out and a new one
 * begins.
 */
package com.mitador.util.path;

public class PathBuilder {
    private final StringBuilder path;
    private PathSegment segment;

    public PathBuilder() {
        path = new StringBuilder();
        segment = null;
    }

    private void startSegment(Integer strokeWidth, PathPoint startPoint) {
        segment = new PathSegment(startPoint, strokeWidth);
    }

    private void flushSegment() {
        path.append(segment);
    }

    private boolean hasSegment() {
        return segment != null;
    }

    public PathBuilder addCurve(CubicBezier curve, float strokeWidth) {
        // Widths are rounded to whole numbers, so widths of 2.4 and 2.6 become 2 and 3 and end up
        // in separate segments.
        Integer roundedStrokeWidth = Math.round(strokeWidth);

        PathPoint startPoint = new PathPoint(curve.startPoint);
        PathPoint controlPoint1 = new PathPoint(curve.controlPoint1);
        PathPoint controlPoint2 = new PathPoint(curve.controlPoint2);
        PathPoint endPoint = new PathPoint(curve.endPoint);

        if (!hasSegment()) {
            // On the first curve, the new segment's last point is this start point, so the check
            // below does not flush it.
            startSegment(roundedStrokeWidth, startPoint);
        }
        if (!startPoint.equals(segment.getLastPoint()) || !roundedStrokeWidth.equals(segment.getStrokeWidth())) {
            flushSegment();
            startSegment(roundedStrokeWidth, startPoint);
        }
        segment.addCurve(controlPoint1, controlPoint2, endPoint);
        return this;
    }

    public void reset() {
        path.setLength(0);
        segment = null;
    }

}
