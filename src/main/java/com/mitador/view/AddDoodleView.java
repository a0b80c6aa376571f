/*
 * Lets the user draw doodle strokes over an image and previews the chosen brush style on a sample
 * curve. For shape-type styles, onTouch feeds each touch point to addPoint. For DOODLE_STYLE7 that
 * means velocity-weighted Bezier segments; for the other shape types it means triangles, diamonds,
 * circles or hearts stamped at a fixed spacing, all drawn straight into mDoodleBitmap through
 * doodleCanvas. Other styles build currentPath, which onDraw renders with a mask filter, path
 * effect or shader. Each ACTION_UP appends one entry to nine parallel history lists; undo drops
 * the last entry and onDraw replays the rest. setBitmap must precede setDoodleBitmap, and a setter
 * or preview draw must have run updatePaint before the first touch, since brushPaint starts out
 * null.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.path.ControlPointPair;
import com.mitador.util.path.CubicBezier;
import com.mitador.util.path.PathBuilder;
import com.mitador.util.path.TimedPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as its own touch listener. As a thumbnail filter source it supplies no GPUImage filter.
 */
public class AddDoodleView extends View implements
        View.OnTouchListener, HorizScrollView.ThumbnailFilterSource {

    /**
     * For shape types this is set on ACTION_DOWN; for path styles it is set on ACTION_UP. While it
     * is set, onDraw commits currentPath into the doodle bitmap; a history replay clears it.
     */
    private boolean isDrawing=false;
    /**
     * True only between ACTION_DOWN and ACTION_UP of a path-style stroke, so that onDraw redraws
     * the unfinished currentPath on every frame.
     */
    private boolean hasCurrentPath=false;
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.DOODLE_STYLE1;
    /**
     * Kept in dp for the stroke width, which updatePaint converts. Shape stamps use the same
     * number directly as a pixel size or radius.
     */
    private int mDoodleSize=10;
    private int doodleAlpha=255;
    /**
     * Pixel distance along the stroke between stamps. drawPreviewShape sets it to 1, and it stays
     * 1 until setDoodleDistanceShape changes it.
     */
    float spacing = 40;
    private int spacingTemp = 0;
    private float dropSensitivity=0.5f;
    private float lastTouchX, lastTouchY;
    private Context context;
    private Paint brushPaint;
    private float scale=1;
    private int doodleColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    /**
     * The history lists are parallel: index i of each list describes stroke i. ACTION_UP appends
     * to all nine and undo removes the last entry from all nine, so their sizes must stay equal.
     */
    private ArrayList<Path> pathHistory = new ArrayList<Path>();
    private ArrayList<Paint> paintHistory = new ArrayList<Paint>();
    private ArrayList<FilterCreater.FilterType> filterType_historyList = new ArrayList<FilterCreater.FilterType>();
    private ArrayList<Integer> size_historyList = new ArrayList<Integer>();
    private ArrayList<Integer> alpha_historyList = new ArrayList<Integer>();
    private ArrayList<Float> spacing_historyList = new ArrayList<Float>();
    /**
     * Holds the same value as filterType_historyList. The replay in onDraw uses it to choose
     * between point stamping and path drawing.
     */
    private ArrayList<FilterCreater.FilterType> shape_historyList = new ArrayList<FilterCreater.FilterType>();
    /**
     * Stamp centres or sampled curve points of each shape-type stroke. The matching pathHistory
     * entry for such a stroke is null.
     */
    private ArrayList<ArrayList<org.opencv.core.Point>> points_historyList = new ArrayList<ArrayList<org.opencv.core.Point>>();
    /**
     * Points of the stroke in progress. ACTION_DOWN clears it for shape types only, and ACTION_UP
     * stores a copy in history.
     */
    private ArrayList<org.opencv.core.Point> currentPoints = new ArrayList<org.opencv.core.Point>();
    private ArrayList<ArrayList<Float>> width_historyList = new ArrayList<ArrayList<Float>>();
    /**
     * One width per entry of currentPoints, at the same index.
     */
    private ArrayList<Float> currentWidths = new ArrayList<Float>();
    private ArrayList<FilterCreater.FilterType> types = new ArrayList<FilterCreater.FilterType>();
    private Bitmap mBitmap;
    /**
     * Transparent stroke layer the same size as mBitmap. onDraw copies it onto the screen canvas.
     */
    private Bitmap mDoodleBitmap;
    private Paint mBitmapPaint;
    /**
     * Once startDrawing sets this, onDraw only draws the style preview and never the user's
     * strokes.
     */
    private Boolean isStart = false;
    private Boolean isDoodleTouch = true;
    private Boolean isDoodleAndShapePreview = true;
    private Bitmap myCanvasBitmap = null;
    private Canvas beizerCanvas = null;
    /**
     * Set by undo to make onDraw replay the history. The next ACTION_DOWN clears it.
     */
    private boolean needRedraw;
    /**
     * 0 leaves measuring to the parent's specs; setBitmap sets it to the image's width divided by
     * its height.
     */
    private float aspectRatio = 0;
    float strokeWidth;

    private final float smoothFactor = 0.8f;
    /**
     * Memory of the exponential velocity smoothing in addSmoothedPoint. resetDoodle sets it back
     * to 0.
     */
    private float lastVelocity;
    /**
     * Width at the end of the last Bezier segment. The next segment starts at this width, so
     * joined segments have the same thickness.
     */
    private float lastWidth;
    private final boolean isLocked =false;

    private final PathBuilder curveSampler = new PathBuilder();

    /**
     * Sliding window of smoothed-stroke points. It stays null until resetDoodle runs, and
     * addSmoothedPoint trims it back to three points after each segment.
     */
    private List<TimedPoint> recentPoints;
    /**
     * Free list of TimedPoint objects. recyclePoint adds to it and obtainPoint takes from its end.
     */
    private List<TimedPoint> pointPool = new ArrayList<TimedPoint>();
    /**
     * computeControlPoints goes through this one shared instance on every call. addSmoothedPoint
     * therefore takes the control point it needs from one result before making the next call.
     */
    private ControlPointPair controlPointSolver = new ControlPointPair();
    private CubicBezier curveBuilder= new CubicBezier();
    /**
     * minWidth and maxWidth are pixel bounds for the velocity-based width. updatePaint sets
     * maxWidth from three times the doodle size.
     */
    private int minWidth;
    private int maxWidth;
    private float velocityWeight;



    ArrayList<Float> sampledWidths = new ArrayList<Float>();
    ArrayList<org.opencv.core.Point> sampledPoints = new ArrayList<org.opencv.core.Point>();
    ArrayList<org.opencv.core.Point> shapePoints = new ArrayList<org.opencv.core.Point>();

    /**
     * Length gathered along segmentPath since the last stamping. addPoint adds the full current
     * segment length on each call and subtracts the stamped distance afterwards.
     */
    float pathRemainder = 0;
    /**
     * 50 px drawn and 10 px skipped, started at phase 100. DOODLE_STYLE5 and DOODLE_STYLE6 use
     * these values.
     */
    float[] dashIntervals = { 50, 10 };
    float dashPhase = 100;
    float cornerRadius = 10;
    private CornerPathEffect cornerEffect= new CornerPathEffect(cornerRadius);
    private DashPathEffect dashEffect = new DashPathEffect(dashIntervals,
            dashPhase);

    private DiscretePathEffect discreteEffect = new DiscretePathEffect(5.0f,
            5.0f);

    /**
     * Rebuilt on each preview frame from the current view size.
     */
    private Path previewPath;

    /**
     * Path of the current path-style stroke. After ACTION_UP the same object is also held in
     * pathHistory.
     */
    private Path currentPath;
    private Path tempPath;
    /**
     * Dithering paint used only to copy mDoodleBitmap onto the screen canvas.
     */
    private Paint overlayPaint;
    private ArrayList<org.opencv.core.Point> pointList;

    /**
     * Setting setWillNotDraw(false) makes sure onDraw runs. Registering itself as its own touch
     * listener routes every touch through onTouch.
     */
    public AddDoodleView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
        setWillNotDraw(false);
        setOnTouchListener(this);
        tempPath = new Path();
        overlayPaint = new Paint(Paint.DITHER_FLAG);
        pointList = new ArrayList<org.opencv.core.Point>();
    }


    /**
     * The width grows linearly with smoothed velocity from minWidth and is capped at maxWidth. For
     * example, with minWidth 30 and maxWidth 90, a velocity of 0.5 gives 45, while a velocity of 3
     * gives 120, which is capped to 90.
     */
    private float getNewWidth(float c) {
        Log.d("velocity1",Float.toString(c));
        Log.d("mMinWidth1",Float.toString(minWidth));
        Log.d("mMaxWidth1",Float.toString(maxWidth));

        return Math.min(minWidth * (1 + c), maxWidth);
    }

    /**
     * Finds two Bezier control points around the middle point p2. It takes the midpoints m1 of
     * p1–p2 and m2 of p2–p3, picks the point on m2→m1 at ratio |p2p3|/(|p1p2|+|p2p3|), and shifts
     * both midpoints so that point lands on p2. Example: for p1 (0,0), p2 (10,0) and p3 (10,10),
     * the ratio is 0.5 and the picked point is (7.5,2.5). The shift is (2.5,-2.5), giving controls
     * (7.5,-2.5) and (12.5,2.5).
     */
    private ControlPointPair computeControlPoints(TimedPoint paramPoint1,
                                                  TimedPoint paramPoint2, TimedPoint paramPoint3) {
        float f1 = paramPoint1.x - paramPoint2.x;
        float f2 = paramPoint1.y - paramPoint2.y;
        float f3 = paramPoint2.x - paramPoint3.x;
        float f4 = paramPoint2.y - paramPoint3.y;
        float f5 = (paramPoint1.x + paramPoint2.x) / 2.0F;
        float f6 = (paramPoint1.y + paramPoint2.y) / 2.0F;
        float f7 = (paramPoint2.x + paramPoint3.x) / 2.0F;
        float f8 = (paramPoint2.y + paramPoint3.y) / 2.0F;
        float f9 = (float) Math.sqrt(f1 * f1 + f2 * f2);
        float f10 = (float) Math.sqrt(f3 * f3 + f4 * f4);
        float f11 = f10 / (f10 + f9);

        // When all three points coincide, the ratio is 0/0, which is NaN. Using 0 keeps the
        // control points finite, on top of p2.
        if (Float.isNaN(f11))
            f11 = 0f;
        float f12 = f5 - f7;
        float f13 = f6 - f8;
        float f14 = f7 + f11 * f12;
        float f15 = f8 + f11 * f13;
        float f16 = paramPoint2.x - f14;
        float f17 = paramPoint2.y - f15;
        return controlPointSolver.setControls(obtainPoint(f5 + f16, f6 + f17),
                obtainPoint(f7 + f16, f8 + f17));
    }

    /**
     * Reuses the most recently pooled point if there is one, so a fast stroke does not allocate a
     * new object for each control point.
     */
    private TimedPoint obtainPoint(float paramFloat1, float paramFloat2) {
        TimedPoint localTimedPoint;
        if (this.pointPool.size() == 0)
            localTimedPoint = new TimedPoint();
        else
            localTimedPoint = (TimedPoint) this.pointPool.remove(-1
                    + this.pointPool.size());
        localTimedPoint.set(paramFloat1, paramFloat2);
        return localTimedPoint;
    }

    /**
     * Records every sampled point and width in currentPoints and currentWidths so that undo can
     * replay the segment. curveSampler receives the curve with the mean of the start and end
     * widths. The dots are drawn through doodleCanvas, so setDoodleBitmap must have run first.
     */
    private void drawCurveSegment(CubicBezier paramBezier,
                                  float paramFloat1, float paramFloat2) {
        this.curveSampler.addCurve(paramBezier,
                (paramFloat1 + paramFloat2) / 2.0F);
        ensurePreviewCanvas();

        // The base stroke width is saved here because the loop changes it for every dot.
        float d = brushPaint.getStrokeWidth();

        float f2 = paramFloat2 - paramFloat1;
        // About one dot per pixel of curve length. A segment shorter than 1 px gives 0 steps and
        // draws nothing.
        float i = (float) Math.floor(paramBezier.approximateLength());

        // sample the cubic curve and draw one point per step, growing the width along the segment
        for (int j=0;j<i;j++){
            float f3 = j / i;
            float f4 = f3 * f3;
            float f5 = f4 * f3;
            float f6 = 1.0F - f3;
            float f7 = f6 * f6;
            float f8 = f7 * f6;
            float f9 = f8 * paramBezier.startPoint.x + 3.0F * f7 * f3
                    * paramBezier.controlPoint1.x + 3.0F * f6 * f4
                    * paramBezier.controlPoint2.x + f5 * paramBezier.endPoint.x;
            float f10 = f8 * paramBezier.startPoint.y + 3.0F * f7 * f3
                    * paramBezier.controlPoint1.y + 3.0F * f6 * f4
                    * paramBezier.controlPoint2.y + f5 * paramBezier.endPoint.y;

            // The width follows t³, so it stays near the start width for most of the segment and
            // catches up near the end. Example: going from 30 to 60, t = 0.5 gives 30 + 0.125·30 =
            // 33.75.
            brushPaint.setStrokeWidth(paramFloat1 + f5 * f2);
            currentPoints.add(new org.opencv.core.Point(f9, f10));
            currentWidths.add(paramFloat1 + f5 * f2);
            doodleCanvas.drawPoint(f9, f10, brushPaint);
        }

        // Restoring the width keeps later draws with brushPaint at the base stroke width.
        brushPaint.setStrokeWidth(d);
    }

    /**
     * Runs after addPoint has appended the new point. With four or more points, it draws the curve
     * from window point 1 to point 2, using control points from the triples (0,1,2) and (1,2,3),
     * so each segment is drawn only once the points on both sides are known. When a stroke's first
     * point is alone, it is duplicated; after that, each new point brings the window to four and
     * yields one segment.
     */
    private void addSmoothedPoint(TimedPoint paramPoint){

        int i = this.recentPoints.size();
        if (i>3){
            ControlPointPair controlPointPair = computeControlPoints(this.recentPoints.get(0),
                    this.recentPoints.get(1), this.recentPoints.get(2));
            TimedPoint localTimedPoint1 = controlPointPair.controlPoint2;
            // Only the second control point of the first triple is used. The first one goes
            // straight back to the pool.
            recyclePoint(controlPointPair.controlPoint1);

            controlPointPair = computeControlPoints(this.recentPoints.get(1),
                    this.recentPoints.get(2), this.recentPoints.get(3));
            TimedPoint localTimedPoint2 = controlPointPair.controlPoint1;
            recyclePoint(controlPointPair.controlPoint2);

            CubicBezier localBezier = this.curveBuilder.setPoints(
                    (TimedPoint) this.recentPoints.get(1), localTimedPoint1,
                    localTimedPoint2, this.recentPoints.get(2));

            Path localPath = new Path();
            localPath.moveTo(((TimedPoint) this.recentPoints.get(1)).x,
                    ((TimedPoint) this.recentPoints.get(1)).y);
            localPath.cubicTo(localTimedPoint1.x, localTimedPoint1.y,
                    localTimedPoint2.x, localTimedPoint2.y,
                    ((TimedPoint) this.recentPoints.get(2)).x,
                    ((TimedPoint) this.recentPoints.get(2)).y);

            // stroke width follows the smoothed drawing velocity
            TimedPoint partPoint = localBezier.startPoint;
            // A NaN velocity, for example when the two points carry the same time, is treated as
            // no movement.
            float v = localBezier.endPoint.velocityFrom(partPoint);
            v = (Float.isNaN(v)) ? 0.0f: v;
            // 90 % new velocity and 10 % previous velocity, since updatePaint sets velocityWeight
            // to 0.9. Example: a new velocity of 2 with a previous value of 1 gives 1.9.
            v = this.velocityWeight * v + (1.0f - this.velocityWeight) * this.lastVelocity;
            float t = getNewWidth(v);

            Log.d("WidthVelocity",Float.toString(v)+ " width "+Float.toString(t));
            drawCurveSegment(localBezier, this.lastWidth,t);

            lastVelocity = v;
            lastWidth = t;

            // Drops the oldest window point and returns the used control points to the pool. This
            // is done only after drawCurveSegment has read them.
            recyclePoint(recentPoints.remove(0));
            recyclePoint(localTimedPoint1);
            recyclePoint(localTimedPoint2);

        }
        else if (i==1)
        {
            TimedPoint part1 = this.recentPoints.get(0);
            this.recentPoints.add(obtainPoint(part1.x, part1.y));

        }

    }

    /**
     * Every point goes into recentPoints, but only DOODLE_STYLE7 uses it to draw. The other shape
     * types build segmentPath and stamp shapes along it.
     */
    private void addPoint(TimedPoint point, FilterCreater.FilterType filterType){

        recentPoints.add(point);

        if (this.filterType == FilterCreater.FilterType.DOODLE_STYLE7) {
            addSmoothedPoint(point);

        }

        if (this.filterType != FilterCreater.FilterType.DOODLE_STYLE7) {

        // The new coordinates are truncated to ints, while prevX and prevY keep the float values.
        int i = (int) point.x;
        int j = (int) point.y;

        if (isFirstPoint) {
            segmentPath = new Path();
            segmentPath.moveTo(point.x, point.y);
            isFirstPoint = false;
            prevX = point.x;
            prevY = point.y;
        }
        else {
            float absI = Math.abs(i - prevX);
            float absJ = Math.abs(j - prevY);

            // Moves under 5 px on both axes add nothing to the path. prevX and prevY advance only
            // when a segment is added, so the next move is measured from the last added point.
            if ((absI >= 5.0F) || (absJ >= 5.0F)) {
                // Using the previous point as control and the midpoint as the end rounds off
                // corners, the same way onTouch builds currentPath.
                segmentPath.quadTo(prevX, prevY, (i + prevX) / 2.0F, (j + prevY) / 2.0F);
                pointList.add(new org.opencv.core.Point(i, j));
                prevX = point.x;
                prevY = point.y;
            }

            PathMeasure pathMeasure = new PathMeasure(segmentPath, false);
            float pathlen = pathMeasure.getLength();
            float[] points = new float[2];
            ArrayList<org.opencv.core.Point> segmentPoints = new ArrayList<org.opencv.core.Point>();

            pathRemainder += pathlen;

            // once enough length has accumulated, stamp a shape every "spacing" pixels along the segment
            if (pathRemainder > spacing) {

                // A spacing of 0 would give an infinite stamp count. The field itself is raised to
                // 1, so later strokes also use 1.
                if (spacing == 0) {
                    spacing = 1;
                }

                // Stamps fall at 0, spacing, 2·spacing and so on along the segment; 0 is skipped
                // once the stroke has a stamp, since the segment starts on it. A 100 px first
                // segment with spacing 40 gets 3 stamps, at 0, 40 and 80.
                int p = (int) (pathlen / spacing) + 1;

                // Pre-fills points with the segment start. If the loop below draws nothing,
                // segmentPath then restarts where it already began.
                pathMeasure.getPosTan(0, points, null);
                for (int k = currentPoints.isEmpty() ? 0 : 1; k < p; k++) {
                    pathMeasure.getPosTan(spacing * k, points, null);
                    org.opencv.core.Point currentPoint = new org.opencv.core.Point(
                            points[0], points[1]);
                    currentPoints.add(new org.opencv.core.Point(
                            currentPoint.x, currentPoint.y));
                    // Stamped points record the base strokeWidth, not a per-point width.
                    currentWidths.add(strokeWidth);

                    FilterCreater.FilterType filterType1 = filterType;

                    // Each helper sets FILL style itself, except drawCircle, which is why this
                    // case sets it here.
                    switch (filterType1) {

                        case DOODLE_TRIANGLE: {
                            drawTriangle(doodleCanvas, brushPaint,
                                    (float) currentPoint.x,
                                    (float) currentPoint.y, mDoodleSize, 0);
                            break;
                        }


                        case DOODLE_RECTANGLE:
                            drawDiamond(doodleCanvas, brushPaint,
                                    (int) currentPoint.x,
                                    (int) currentPoint.y,
                                    mDoodleSize);

                            break;


                        case DOODLE_CIRCLE:
                            brushPaint.setStyle(Paint.Style.FILL);
                            doodleCanvas.drawCircle((float) currentPoint.x,
                                    (float) currentPoint.y, mDoodleSize,
                                    brushPaint);
                            break;
                        case DOODLE_HEART:
                            drawHeart(doodleCanvas, brushPaint,
                                    (int) currentPoint.x,
                                    (int) currentPoint.y,
                                    mDoodleSize);
                            break;
                    }
                }


                // The next segment starts at the last stamp position, so the gap to the following
                // stamp is measured from there.
                segmentPath.reset();
                segmentPath.moveTo(points[0], points[1]);

                // Example: after a first segment of 100 px with spacing 40, p is 3 and the
                // remainder becomes 100 − 120 = −20. Only the integer part of spacing is
                // subtracted.
                pathRemainder -= p * (int) spacing;

            }
        }

    }

    }

    /**
     * Set on ACTION_UP so that the next stamped stroke begins a new segmentPath.
     */
    Boolean isFirstPoint = true;
    /**
     * prevX and prevY are the last point added to segmentPath. Smaller moves do not update them.
     */
    private float prevX;
    private float prevY;
    /**
     * blurFilter and embossFilter are rebuilt by updatePaint whenever size, colour, spacing or
     * alpha changes.
     */
    private MaskFilter blurFilter;
    /**
     * Draws into mDoodleBitmap. setDoodleBitmap creates it, and undo creates it again for the
     * fresh bitmap.
     */
    private Canvas doodleCanvas;
    private MaskFilter embossFilter;
    private Path segmentPath;
    /**
     * Offscreen target for the DOODLE_STYLE2 and DOODLE_STYLE3 previews. createPreviewBitmap
     * replaces it on each preview frame.
     */
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;

    /**
     * Sets a mask filter, transfer mode, path effect or shader on the given paint and leaves it
     * there. Because brushPaint is also stored in paintHistory, these settings stay on that object
     * until updatePaint creates a new Paint. Shape types have no case here, so nothing is drawn
     * for them.
     */
    protected void drawStylePath(Canvas canvas, Path path, Paint paint,
                               org.opencv.core.Point point,
                               FilterCreater.FilterType shape,
                               float strokeWidth1, float curSize, int alpha) {
        ArrayList<org.opencv.core.Point> localArrayList1 = new ArrayList<org.opencv.core.Point>();
        switch (shape) {
            case DOODLE_STYLE1: {
                canvas.drawPath(path, paint);


                break;
            }

            case DOODLE_STYLE2: {
                // CLEAR first erases the pixels under the stroke. SRC then replaces them with the
                // filtered stroke, so the result does not blend with what was there before.
                paint.setMaskFilter(embossFilter);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(path, paint);
                canvas.drawPath(path, paint);

                break;
            }


            case DOODLE_STYLE3: {
                paint.setMaskFilter(blurFilter);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(path, paint);
                canvas.drawPath(path, paint);

                break;
            }

            case DOODLE_STYLE4: {
                // Splits the path into 1 px pieces, each shifted by up to 1 px, which gives a
                // slightly rough line.
                paint.setPathEffect(new DiscretePathEffect(1, 1));
                canvas.drawPath(path, paint);
                break;
            }

            case DOODLE_STYLE5: {

                // ComposePathEffect applies its inner effect first, so corners are rounded before
                // the 50/10 dash cuts the path.
                PathEffect effects = new ComposePathEffect(
                        dashEffect, cornerEffect);
                paint.setPathEffect(effects);
                canvas.drawPath(path, paint);

                break;
            }

            case DOODLE_STYLE6: {
                float[] intervals = new float[]{10, 5};
                // Dashes the already 50/10-dashed path again with a 10/5 pattern, breaking each
                // long dash into short ones.
                DashPathEffect effect1 = new DashPathEffect(intervals, dashPhase);
                PathEffect effects2 = new ComposePathEffect(
                        effect1, dashEffect);
                paint.setPathEffect(effects2);
                canvas.drawPath(path, paint);
                break;
            }


            case DOODLE_STYLE8: {

                // Only the first and last sample points are used; they fix the gradient's axis.
                // MIRROR repeats the red-to-green ramp backwards beyond the ends.
                localArrayList1 = samplePath(path, spacing);

                shapePoints.size();
                org.opencv.core.Point startPoint = localArrayList1.get(0);
                org.opencv.core.Point endPoint = localArrayList1.get(localArrayList1.size() - 1);

                int color1 = Color.rgb(255, 0, 0);
                int color2 = Color.rgb(0, 255, 0);
                int color3 = Color.rgb(0, 0, 255);
                Shader shader = null;

                shader = new LinearGradient(( float ) startPoint.x, ( float ) startPoint.y,
                        ( float ) endPoint.x, ( float ) endPoint.y,
                        new int[] { color1, color2 }, null, Shader.TileMode.MIRROR);


                paint.setShader(shader);

                canvas.drawPath(path, paint);
                break;
            }

        }

    }

    /**
     * Creates a new Paint rather than changing the old one, so strokes already in paintHistory
     * keep their own paint. The blur radius is a third of the stroke width. Adding 0.001 keeps it
     * above zero, which BlurMaskFilter requires. The emboss light comes from direction (1,1,1),
     * with ambient 0.6, specular 6 and blur 6.
     */
    protected void updatePaint() {

        strokeWidth= DensityUtil.dpToPx(context, mDoodleSize);
        brushPaint = new Paint();
        brushPaint.setColor(doodleColor);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setAlpha(doodleAlpha);
        brushPaint.setStrokeWidth(strokeWidth);

        minWidth = DensityUtil.dpToPx(context, mDoodleSize);
        maxWidth = DensityUtil.dpToPx(context, mDoodleSize*3);
        velocityWeight= 0.9f;
        embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.6f, 6f, 6f );
        blurFilter = new BlurMaskFilter(
                (float) ((strokeWidth + 0.001) / 3), BlurMaskFilter.Blur.NORMAL);

    }
    /**
     * Returns floor(length / step) + 1 points spread evenly from the start of the path to its end.
     * Both ends are always included, so the actual gap is at least the step. Example: a 100 px
     * path with step 40 gives 3 points, at 0, 50 and 100.
     */
    protected ArrayList<org.opencv.core.Point> samplePath(Path paramPath,
                                                                     float paramFloat) {
        PathMeasure localPathMeasure = new PathMeasure(paramPath, false);
        float f1 = localPathMeasure.getLength();
        int j =(int)( f1 / paramFloat) + 1;


        float[] arrayOfFloat = new float[2];
        ArrayList<org.opencv.core.Point> localArrayList = new ArrayList<org.opencv.core.Point>();

        for (int i = 0; i < j; i++) {
            float f2 = f1 * i/(j-1);
            localPathMeasure.getPosTan(f2, arrayOfFloat, null);
            org.opencv.core.Point p = new org.opencv.core.Point(arrayOfFloat[0], arrayOfFloat[1]);
            localArrayList.add(p);
        }

        return localArrayList;
    }

    /**
     * Supplies no GPUImage filter; callers get null.
     */
    @Override
    public jp.co.cyberagent.android.gpuimage.GPUImageFilter createFilter(FilterCreater.FilterType paramFilterType) {
        return null;
    }

    /**
     * Switches onDraw into preview mode. No code here sets it back to drawing mode.
     */
    public void startDrawing() {
        this.isStart = true;

    }

    /**
     * Draws the DOODLE_STYLE7 preview as one dot per pixel of the wave. The dot width rises
     * linearly from the size to twice the size over each quarter and falls back over the next
     * quarter. With size 10, the width goes 10, 20, 10, 20, 10. Points left over when j is not a
     * multiple of 4 fall into a fifth block, i / (j / 4) = 4, and keep the last width. For
     * example, with j = 10, points 8 and 9 keep the width of point 7.
     */
    public void drawPreviewShape(Canvas paramCanvas) {

        spacing= 1;
        float s2=mDoodleSize;
        float s3=mDoodleSize*2;
        float e1 =s3-s2;

        float e2=s2;


        ArrayList<org.opencv.core.Point> localArrayList = samplePath(previewPath, spacing);
        int j = localArrayList.size();

        float e= 9;

        // the point width swells and shrinks over the four quarters of the preview curve
        for (int i = 0; i < j; i++) {

            int i1 = i / (j / 4);

            if (i1 == 0) {
                e= i * 4 * e1 / j + e2;

            }

            if (i1 == 1) {

                e = 2 * s3-s2-(i * 4 * e1 / j);
            }

            if (i1 == 2) {
                e= -(2*s3)+3*s2+(i * 4 * e1 / j);
            }

            if (i1 == 3) {
                e =4*s3-3*s2-(i * 4 * e1 / j);
            }

            org.opencv.core.Point localPoint2 = localArrayList.get(i);
            brushPaint.setStyle(Paint.Style.FILL);
            brushPaint.setStrokeWidth(e);
            paramCanvas.drawPoint((float) localPoint2.x, (float) localPoint2.y, brushPaint);
        }

    }

    /**
     * For DOODLE_STYLE7 it draws a single dot at the paint's current stroke width, which the
     * history replay sets per point first. The rectangle style is drawn as a diamond with the size
     * truncated to an int.
     */
    protected void drawShapeAt(Canvas paramCanvas, Path paramPath,
                               Paint paramPaint, org.opencv.core.Point paramPoint,
                               FilterCreater.FilterType shapeName,
                               float paramFloat2, float sizeNew) {
        ArrayList<org.opencv.core.Point> localArrayList = new ArrayList<org.opencv.core.Point>();
        switch (shapeName) {

            case DOODLE_STYLE7: {
                paramCanvas.drawPoint((float) paramPoint.x,
                        (float) paramPoint.y, paramPaint);
                break;
            }

            case DOODLE_TRIANGLE: {
                drawTriangle(paramCanvas, paramPaint, (float) paramPoint.x,
                        (float) paramPoint.y, sizeNew, 0);
                break;
            }

            case DOODLE_RECTANGLE: {

                drawDiamond(paramCanvas, paramPaint, (int) paramPoint.x,
                        (int) paramPoint.y, (int) sizeNew);
                break;
            }

            case DOODLE_CIRCLE: {

                paramCanvas.drawCircle((float) paramPoint.x,
                        ( float ) paramPoint.y, sizeNew, paramPaint);
                break;
            }

            case DOODLE_HEART: {
                drawHeart(paramCanvas, paramPaint, ( int ) paramPoint.x,
                        ( int ) paramPoint.y, sizeNew);
                break;
            }

        }

    }

    /**
     * Draws a filled heart whose bottom tip is at (x, y). At π/4, sine and cosine are equal, so
     * sina and cosa have the same value. Each lobe is an arc over a square box of side s. For s =
     * 10, the left box spans x−8.54 to x+1.46 and y−15.61 to y−5.61. The arc starts at 135° for
     * the left lobe and at 225° for the right, and sweeps 180°. arcTo adds a line from the current
     * point to each arc's start.
     */
    public void drawHeart(Canvas paramCanvas, Paint paramPaint, float paramFloat1,
                          float paramFloat2, float paramFloat3) {

        Path heartPath = new Path();
        Random random = new Random();

        float angle = (float)Math.PI / 4;

        float sina = (float)Math.cos(angle);
        float cosa = (float)Math.sin(angle);

        heartPath.moveTo(paramFloat1, paramFloat2);

        // two half circles forming the lobes, joined back at the bottom tip
        heartPath.arcTo(new RectF(paramFloat1 - ((1 + sina) / 2 * (paramFloat3)), paramFloat2
                - ((1 / cosa + (1 + sina)) * paramFloat3 / 2),  paramFloat1
                + (1 - sina) / 2 * paramFloat3, paramFloat2 - ((1/cosa - (1 - sina)) * paramFloat3 / 2))
                , 180 * angle / (float) Math.PI + 90, 180);

        heartPath.arcTo( new RectF(paramFloat1 - ((1 - sina) / 2 * (paramFloat3)), paramFloat2
                - ((1 / cosa + (1 + sina)) * paramFloat3 / 2),  paramFloat1
                + (1 + sina) / 2 * paramFloat3, paramFloat2 - ((1/cosa - (1 - sina)) * paramFloat3 / 2))
                , 180 + 180 * angle / (float) Math.PI, 180);

        heartPath.lineTo(paramFloat1, paramFloat2);
        heartPath.close();

        paramPaint.setStyle(Paint.Style.FILL);
        paramCanvas.drawPath(heartPath, paramPaint);
    }

    /**
     * Draws a filled triangle with its apex at (x, y−s) and its base corners at (x−s, y+s) and
     * (x+s, y+s). The base corners come from length = √2·s at 45°, since √2·sin 45° = 1.
     */
    public void drawTriangle(Canvas paramCanvas, Paint paramPaint, float paramFloat1,
                             float paramFloat2, float paramFloat3, float angle) {

        float length = (float)Math.sqrt(2)*paramFloat3;

        Path trianglePath = new Path();

        // the angle argument is not applied; the triangle is always drawn upright
        trianglePath.moveTo(paramFloat1 - (float) Math.sin(0) * paramFloat3,
                paramFloat2 - (float) Math.cos(0) * paramFloat3);

        trianglePath.lineTo(paramFloat1 - (float) Math.sin(Math.PI / 4) * length,
                (float) Math.cos(Math.PI / 4) * length + paramFloat2);

        trianglePath.lineTo((float) Math.cos(-Math.PI / 4) * length + paramFloat1,
                paramFloat2 - length * (float) Math.sin(-Math.PI / 4));

        trianglePath.lineTo(paramFloat1 - (float) Math.sin(0) * paramFloat3,
                paramFloat2 - (float) Math.cos(0) * paramFloat3);

        trianglePath.close();

        paramPaint.setStyle(Paint.Style.FILL);
        paramCanvas.drawPath(trianglePath, paramPaint);
    }


    /**
     * Integer division already floors, so the half-diagonal for size 9 is 4, making a diamond 8 px
     * across. The vertices run bottom, left, top, right and back to bottom.
     */
    public void drawDiamond(Canvas paramCanvas, Paint paramPaint, int paramFloat1,
                            int paramFloat2, int paramFloat3) {
        int diamondAxe = (int) Math.floor(paramFloat3 / 2);
        Path diamondPath = new Path();

        diamondPath.moveTo((int) paramFloat1,
                (int) paramFloat2 + diamondAxe);

        diamondPath.lineTo((int) paramFloat1 - diamondAxe,
                (int) paramFloat2);
        diamondPath.lineTo((int) paramFloat1,
                (int) paramFloat2 - diamondAxe);
        diamondPath.lineTo((int) paramFloat1 + diamondAxe,
                (int) paramFloat2);
        diamondPath.lineTo((int) paramFloat1,
                (int) diamondAxe + paramFloat2);
        diamondPath.close();

        paramPaint.setStyle(Paint.Style.FILL);
        paramCanvas.drawPath(diamondPath, paramPaint);
    }


    /**
     * The point may be handed out again by the next obtainPoint call, so the caller must stop
     * using it.
     */
    private void recyclePoint(TimedPoint paramPoint) {
        this.pointPool.add(paramPoint);
    }

    /**
     * These five styles are drawn by stamping or sampling points. The history stores their points;
     * for all other styles it stores a Path.
     */
    private boolean isShapeType (FilterCreater.FilterType type) {
        return type == FilterCreater.FilterType.DOODLE_STYLE7 ||
                type==FilterCreater.FilterType.DOODLE_TRIANGLE ||
                type==FilterCreater.FilterType.DOODLE_CIRCLE ||
                type==FilterCreater.FilterType.DOODLE_HEART ||
                type==FilterCreater.FilterType.DOODLE_RECTANGLE;
    }

    /**
     * Builds a wave through the middle of the view using integer coordinates. For an 800×200 view
     * it runs from (0,100) up to (100,50) and (300,50), down through (500,150) to (700,150), and
     * ends at (800,100).
     */
    private void buildPreviewPath(){
        previewPath=new Path();
        int i=this.getWidth();
        int j=this.getHeight();


        previewPath.moveTo(0, j/2);
        previewPath.quadTo(0, j / 2, i / 8, j / 4);
        previewPath.quadTo(i / 4, 0, i * 3 / 8, j / 4);

        previewPath.quadTo(i / 2, j / 2,i * 5 / 8, j * 3 / 4);

        previewPath.quadTo(i * 3 / 4, j , i * 7 / 8, j * 3 / 4);

        previewPath.quadTo(i * 7 / 8, j * 3 / 4, i, j / 2);

    }

    /**
     * Allocates a new transparent bitmap the size of the view on every call, so each preview frame
     * starts empty.
     */
    private void createPreviewBitmap(){
        strokeBitmap=Bitmap.createBitmap(this.getWidth() , this.getHeight(), Bitmap.Config.ARGB_8888 );
        strokeCanvas=new Canvas(strokeBitmap);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Creates the bitmap once, on the first curve segment, at the view's size at that moment.
     */
    private void ensurePreviewCanvas(){
        if (myCanvasBitmap == null) {
            myCanvasBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
                    Bitmap.Config.ARGB_8888);
            beizerCanvas = new Canvas(myCanvasBitmap);
        }
    }

    public View getOverlappingView() {
        return this;
    }

    public Bitmap getmDoodleBitmap() {
        return mDoodleBitmap;
    }


    /**
     * In preview mode, the path, bitmap and paint are rebuilt on every frame, so setter changes
     * show at once. In drawing mode, an unfinished path stroke is drawn each frame. A history
     * replay runs while needRedraw is set, and a finished stroke is committed into the doodle
     * bitmap. The doodle bitmap is then copied onto the screen.
     */
    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);

        if (isStart) {
            if (isDoodleAndShapePreview) {

                buildPreviewPath();
                createPreviewBitmap();
                updatePaint();

                if (isShapeType(filterType)) {

                    if (filterType == FilterCreater.FilterType.DOODLE_STYLE7) {
                        drawPreviewShape(paramCanvas);
                    } else {
                        // Other shape types are stamped at the current spacing, using the raw
                        // doodle size as the shape size.
                        ArrayList<org.opencv.core.Point> localArrayList = samplePath(previewPath, spacing);


                        if (localArrayList.size() > 0) {
                            for (int k = 0; k < localArrayList.size(); k++) {

                                org.opencv.core.Point localPoint2 = localArrayList.get(k);

                                brushPaint.setStyle(Paint.Style.FILL);

                                drawShapeAt(paramCanvas, previewPath, brushPaint, localPoint2, filterType, spacing, mDoodleSize);
                            }

                        }


                    }

                } else {

                    // DOODLE_STYLE3 and DOODLE_STYLE2 are drawn in the offscreen strokeBitmap, so
                    // the CLEAR pass erases only that bitmap and not the screen canvas.
                    if (filterType == FilterCreater.FilterType.DOODLE_STYLE3) {

                        brushPaint.setMaskFilter(blurFilter);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        strokeCanvas.drawPath(previewPath, brushPaint);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        strokeCanvas.drawPath(previewPath, brushPaint);

                        paramCanvas.drawBitmap(strokeBitmap, 0.0F, 0.0F,
                                mBitmapPaint);
                    } else if (filterType == FilterCreater.FilterType.DOODLE_STYLE2) {
                        brushPaint.setMaskFilter(embossFilter);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        strokeCanvas.drawPath(previewPath, brushPaint);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        strokeCanvas.drawPath(previewPath, brushPaint);
                        paramCanvas.drawBitmap(strokeBitmap, 0.0F, 0.0F,
                                mBitmapPaint);
                    } else {
                        drawStylePath(paramCanvas, previewPath, brushPaint, null, filterType, spacing, mDoodleSize, doodleAlpha);

                    }

                }

            }
        }
        else{


            if (this.isDoodleTouch) {
                if (hasCurrentPath) {
                    // For DOODLE_STYLE3 and DOODLE_STYLE2, the stroke in progress is drawn into
                    // the doodle bitmap on every frame. Other path styles draw it only on the
                    // screen canvas, under the doodle bitmap, until it is committed.
                    if (filterType == FilterCreater.FilterType.DOODLE_STYLE3) {

                        brushPaint.setMaskFilter(blurFilter);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        doodleCanvas.drawPath(currentPath, brushPaint);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        doodleCanvas.drawPath(currentPath, brushPaint);

                        paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, overlayPaint);
                    } else if (filterType == FilterCreater.FilterType.DOODLE_STYLE2) {
                        brushPaint.setMaskFilter(embossFilter);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        doodleCanvas.drawPath(currentPath, brushPaint);
                        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        doodleCanvas.drawPath(currentPath, brushPaint);
                        paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F,
                                overlayPaint);
                    } else {
                        drawStylePath(paramCanvas, currentPath, brushPaint, null, filterType, spacing, mDoodleSize, doodleAlpha);
                        paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, overlayPaint);

                    }
                }

                // replay the whole history onto the doodle bitmap after an undo
                if (needRedraw) {

                    // Shape strokes are replayed point by point with their recorded widths. Path
                    // strokes are redrawn through drawStylePath with their stored paint. The
                    // replay runs on every onDraw until the next ACTION_DOWN clears needRedraw.
                    if (shape_historyList.size() > 0) {
                        for (int i = 0; i < shape_historyList.size(); i++) {
                            if (isShapeType(shape_historyList.get(i))) {
                                for (int j = 0; j < points_historyList.get(i).size(); j++) {
                                    paintHistory.get(i).setStrokeWidth(width_historyList.get(i).get(j));
                                    drawShapeAt(doodleCanvas, pathHistory.get(i), paintHistory.get(i),
                                            points_historyList.get(i).get(j),
                                            filterType_historyList.get(i), spacing_historyList.get(i), size_historyList.get(i));
                                }

                            } else {
                                drawStylePath(doodleCanvas, pathHistory.get(i), paintHistory.get(i), null,
                                        filterType_historyList.get(i), spacing_historyList.get(i), size_historyList.get(i), alpha_historyList.get(i));
                            }
                        }
                    }
                    paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, overlayPaint);
                    // After an undo, currentPath can still point to the most recent path stroke.
                    // Clearing isDrawing stops the block below from drawing that stroke back in.
                    isDrawing = false;

                }

                // Commits a finished path stroke into the doodle bitmap. DOODLE_STYLE2 and
                // DOODLE_STYLE3 were already drawn there while the finger moved, so they only need
                // the copy.
                if (isDrawing) {
                    if (filterType == FilterCreater.FilterType.DOODLE_STYLE2 || filterType == FilterCreater.FilterType.DOODLE_STYLE3) {
                        paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, overlayPaint);
                    } else {
                        drawStylePath(doodleCanvas, currentPath, brushPaint, null, filterType, spacing, mDoodleSize, doodleAlpha);
                        paramCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, overlayPaint);
                    }

                }

            }
        }
    }

    /**
     * Fits the view inside the given size while keeping the image's aspect ratio. 1073741824 is
     * MeasureSpec.EXACTLY. Example: with a ratio of 1.5 and a 900×800 spec, the view measures
     * 900×600. With a 900×500 spec, it measures 750×500.
     */
    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        if (aspectRatio != 0)
        {
            int i = View.MeasureSpec.getSize(paramInt1);
            int j = View.MeasureSpec.getSize(paramInt2);
            float f = i / aspectRatio;

            if (f < j)
                j = Math.round(f);
            else
                i = Math.round(aspectRatio * j);

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(i, 1073741824),
                    View.MeasureSpec.makeMeasureSpec(j, 1073741824));
        }
        else {
            super.onMeasure(paramInt1, paramInt2);
        }
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramEvent) {
        boolean localBoolean = false;
        if (isDoodleTouch) {
            int i = (int) paramEvent.getX();
            int j = (int) paramEvent.getY();


            // Masking with 0xFF removes the pointer-index bits, so secondary pointer events do not
            // match DOWN, MOVE or UP.
            switch (0xFF & paramEvent.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    if (isShapeType(this.filterType)) {

                        isDrawing = true;
                        needRedraw = false;

                        // Only shape types clear the working lists here, so the new stroke's
                        // points and widths start empty.
                        recentPoints.clear();
                        currentPoints.clear();
                        currentWidths.clear();
                        addPoint(obtainPoint(i, j), filterType);


                    } else {
                        isDrawing = false;
                        hasCurrentPath = true;
                        needRedraw = false;
                        currentPath = new Path();
                        currentPath.moveTo(i, j);
                        pointList.add(new org.opencv.core.Point(i, j));
                    }


                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    float f1 = Math.abs(i - this.lastTouchX);
                    float f2 = Math.abs(j - this.lastTouchY);


                    // Shape types pass every move on, because addPoint applies its own 5 px
                    // filter. Path styles only extend the path when the finger has moved at least
                    // 5 px from the last stored touch.
                    if (isShapeType(this.filterType)) {

                        addPoint(obtainPoint(i, j), filterType);

                    } else {

                        if ((f1 >= 5.0F) || (f2 >= 5.0F)) {
                            currentPath.quadTo(this.lastTouchX, this.lastTouchY, (i + this.lastTouchX) / 2.0F, (j + this.lastTouchY) / 2.0F);
                            pointList.add(new org.opencv.core.Point(i, j));
                        }

                    }


                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (isShapeType(this.filterType)) {

                        addPoint(obtainPoint(i, j), filterType);
                        // Resetting isFirstPoint makes the next stamped stroke start a new
                        // segmentPath.
                        isFirstPoint = true;

                        shape_historyList.add(this.filterType);
                        // null holds this stroke's place in pathHistory so that all history lists
                        // keep the same indices.
                        pathHistory.add(null);
                        // The paint is stored by reference. Later setters create a new brushPaint,
                        // so they do not change this one.
                        paintHistory.add(this.brushPaint);
                        filterType_historyList.add(filterType);
                        size_historyList.add(this.mDoodleSize);
                        spacing_historyList.add(this.spacing);

                        alpha_historyList.add(this.doodleAlpha);

                    } else {

                        isDrawing = true;
                        hasCurrentPath = false;
                        pathHistory.add(currentPath);
                        paintHistory.add(this.brushPaint);
                        filterType_historyList.add(this.filterType);
                        size_historyList.add(this.mDoodleSize);
                        spacing_historyList.add(this.spacing);
                        shape_historyList.add(this.filterType);
                        alpha_historyList.add(this.doodleAlpha);
                    }
                    // Copies are stored, so clearing the working lists on the next ACTION_DOWN
                    // does not change the history.
                    points_historyList.add(new ArrayList<org.opencv.core.Point>(this.currentPoints));
                    width_historyList.add(new ArrayList<Float>(this.currentWidths));

                    break;
                }
            }



                // The last touch moves on every non-move event and on moves of 5 px or more. It
                // therefore matches the last point actually added to currentPath.
                if ((0xFF & paramEvent.getAction()) != MotionEvent.ACTION_MOVE
                        || Math.abs(i - this.lastTouchX) >= 5.0F || Math.abs(j - this.lastTouchY) >= 5.0F) {
                    this.lastTouchX = i;
                    this.lastTouchY = j;
                }


                // Returning true only when touch drawing is allowed makes this view receive the
                // rest of the gesture; otherwise the event passes on.
                invalidate();
                localBoolean = true;


        }
        return localBoolean;
    }



    /**
     * The image size also sets the size of the doodle bitmap, so this must run before
     * setDoodleBitmap or undo.
     */
    public void setBitmap(Bitmap paramBitmap) {
        mBitmap = paramBitmap;

        aspectRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
    }

    /**
     * The bitmap passed in is replaced by a new transparent bitmap the size of mBitmap, and
     * doodleCanvas draws into that new bitmap.
     */
    public void setDoodleBitmap(Bitmap paramBitmap) {

        mDoodleBitmap = paramBitmap;
        this.mDoodleBitmap = Bitmap.createBitmap(this.mBitmap.getWidth(),this.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.doodleCanvas = new Canvas(mDoodleBitmap);


        Paint localPaint = new Paint();
        localPaint.setAlpha(0);
        localPaint.setColor(Color.argb(0, 0, 0, 0));
        this.doodleCanvas.drawBitmap(mDoodleBitmap, 0.0F, 0.0F, localPaint);
        // resetDoodle creates recentPoints, which addPoint needs before the first stroke.
        resetDoodle();
    }

    /**
     * Each setter rebuilds brushPaint and its filters. The view redraws at once only in preview
     * mode; otherwise the change applies from the next stroke.
     */
    public void setDoodleColor(int paramInt) {
        this.doodleColor = paramInt;
        updatePaint();
        if (isStart) {
            invalidate();
        }
    }

    /**
     * The spacing is the pixel distance along the path between stamps, and the same value is used
     * to sample preview points.
     */
    public void setDoodleDistanceShape(int paramInt) {
        float d= paramInt;
        this.spacing = d;
        updatePaint();
        if (isStart) {
            invalidate();
        }
    }

    public void setDoodleSize(int paramInt) {
        this.mDoodleSize = paramInt;
        updatePaint();
        if (isStart) {
            invalidate();
        }
    }

    public void setDoodleTransparency(int paramInt) {
        this.doodleAlpha = paramInt;
        updatePaint();
        if (isStart) {
            invalidate();
        }
    }

    /**
     * When false, onTouch returns false and onDraw draws nothing in drawing mode.
     */
    public void setIsDrawAllowable(Boolean paramBoolean) {
        this.isDoodleTouch = paramBoolean;
    }

    public void setIsPreviewDrawAllowable(Boolean paramBoolean) {
        this.isDoodleAndShapePreview = paramBoolean;
    }


    /**
     * Nothing is redrawn here; the new style applies at the next onDraw or touch.
     */
    public void setSubFilterType(FilterCreater.FilterType paramFilterType) {
        this.filterType = paramFilterType;
    }

    /**
     * The starting width is the integer midpoint of the width range. For example, 30 and 90 give
     * 60. Before updatePaint has run, both bounds are 0, so the width starts at 0.
     */
    public void resetDoodle(){

        this.curveSampler.reset();
        this.recentPoints= new ArrayList<TimedPoint>();
        this.lastVelocity = 0;
        this.lastWidth =  (this.minWidth + this.maxWidth) / 2;
        invalidate();
    }

    /**
     * Replaces the doodle bitmap with a new transparent one and removes the last entry from every
     * history list. It then sets needRedraw so onDraw replays the remaining strokes. Nothing
     * happens when the history is empty.
     */
    public void undo() {

        if (shape_historyList.size() > 0) {

            if (this.mDoodleBitmap != null) {
                this.mDoodleBitmap = Bitmap.createBitmap(this.mBitmap.getWidth(), this.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                this.doodleCanvas = new Canvas(mDoodleBitmap);
            }

            this.shape_historyList.remove(this.shape_historyList.size() - 1);
            this.pathHistory.remove(this.pathHistory.size() - 1);
            this.paintHistory.remove(this.paintHistory.size() - 1);

            this.filterType_historyList.remove(this.filterType_historyList.size() - 1);
            this.size_historyList.remove(this.size_historyList.size() - 1);
            this.spacing_historyList.remove(this.spacing_historyList.size() - 1);
            this.points_historyList.remove(this.points_historyList.size() - 1);
            this.width_historyList.remove(this.width_historyList.size() - 1);
            this.alpha_historyList.remove(this.alpha_historyList.size() - 1);
            needRedraw = true;
            invalidate();


        }

        if (shape_historyList.size() == 0) {

        }

    }

}
