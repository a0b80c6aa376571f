/*
 * Accumulates one SVG path: an absolute move to the start point, followed by relative cubic curves
 * that are each measured from the previous curve's end. The stroke width is fixed, and toString
 * renders the whole path as a path element.
 */
package com.mitador.util.path;

public class PathSegment {
    public static final Character MOVE_COMMAND = 'M';
    public static final Character RELATIVE_CURVE_COMMAND = 'c';
    private final Integer strokeWidth;
    private final PathPoint startPoint;
    private PathPoint lastPoint;
    private final StringBuilder data;

    public PathSegment(PathPoint startPoint, Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.startPoint = startPoint;
        this.lastPoint = startPoint;
        data = new StringBuilder();
        data.append(RELATIVE_CURVE_COMMAND);
    }

    /**
     * With lastPoint at (10,10) and points (12,10), (14,12) and (16,16), the result is "2,0 4,2
     * 6,6 ".
     */
    private String formatCurve(PathPoint controlPoint1, PathPoint controlPoint2, PathPoint endPoint) {
        String segment = controlPoint1.toRelativeString(lastPoint) + " " +
                controlPoint2.toRelativeString(lastPoint) + " " +
                endPoint.toRelativeString(lastPoint) + " ";
        // A curve whose three points all round onto the current point adds nothing to the path.
        if ("0,0 0,0 0,0 ".equals(segment)) {
            return "";
        } else {
            return segment;
        }
    }


    public PathSegment addCurve(PathPoint controlPoint1, PathPoint controlPoint2, PathPoint endPoint) {
        data.append(formatCurve(controlPoint1, controlPoint2, endPoint));
        // Later curves, and PathBuilder's continuity check, both read this endpoint.
        lastPoint = endPoint;
        return this;
    }

    public final Integer getStrokeWidth() {
        return strokeWidth;
    }

    public final PathPoint getLastPoint() {
        return lastPoint;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("<path ");
        b.append("stroke-width=\"").append(strokeWidth).append("\" ");
        b.append("d=\"").append(MOVE_COMMAND).append(startPoint).append(data).append("\"/>");
        return b.toString();
    }
}
