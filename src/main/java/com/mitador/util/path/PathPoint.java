/*
 * An integer point for SVG output, built by rounding a TimedPoint's floats, with value equality
 * and coordinate strings.
 */
package com.mitador.util.path;

/*package*/ class PathPoint {
    final Integer x;
    final Integer y;

    public PathPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public PathPoint(TimedPoint timedPoint) {
        this.x = Math.round(timedPoint.x);
        this.y = Math.round(timedPoint.y);
    }

    public String toCoordinateString() {
        return new StringBuilder().append(x).append(",").append(y).toString();
    }

    /**
     * Returns the offset from the given point as "dx,dy"; for example, (15,7) relative to (10,10)
     * gives "5,-3".
     */
    public String toRelativeString(PathPoint othePathPoint) {
        PathPoint relativePoint = new PathPoint(x - othePathPoint.x, y - othePathPoint.y);
        return relativePoint.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathPoint pathPoint = (PathPoint) o;

        // Compares rounded coordinates, so TimedPoints at (3.4, 7.6) and (2.6, 8.4) both become
        // (3, 8) and count as equal.
        return x.equals(pathPoint.x) && y.equals(pathPoint.y);
    }

    @Override
    public int hashCode() {
        int result = x.hashCode();
        result = 31 * result + y.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return toCoordinateString();
    }
}
