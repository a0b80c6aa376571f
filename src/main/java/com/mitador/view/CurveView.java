/*
 * Lets the user bend a tone curve for the composite RGB channel or for red, green or blue by
 * touching and dragging control points, and applies the result live through a GPUImage tone-curve
 * filter. Each channel has its own point list in view pixels, with y growing downward, and
 * curvePoints points at the list of the channel picked in the radio group. A touch down picks or
 * inserts a point near the curve, and each move drags it within edge and neighbour limits.
 * updateFilter then scales every list to 0..1 and pushes it to the filter while onDraw redraws the
 * active curve. getOverlappingView must run before layout, getPopulatedView before the first draw,
 * and setGPUImageView before the first edit or reset.
 */
package com.mitador.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The type Curve view.
 */
public class CurveView extends BaseToolView implements View.OnTouchListener {
    /**
     * Created by the first updateFilter call and reused after that; it stays null until the user
     * first moves a point or resets.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter curveFilter;
    private GPUImageView gpuImageView;
    private Filters filters;
    /**
     * Must hold at least four entries in RGB, red, green, blue order, because createControlView
     * reads indexes 0 to 3.
     */
    private ArrayList<Filters.Filter> filterList;
    /**
     * Drawing area in pixels that all point coordinates are relative to. getOverlappingView sets
     * it square to the screen width, and onSizeChanged replaces it with the padded content size.
     */
    private int viewWidth, viewHeight;
    private Paint curvePaint, gridPaint, redPaint, greenPaint, bluePaint, pointPaint;
    /**
     * Point lists in view pixels, sorted by x, with y = 0 at the top. curvePoints is not a
     * separate list but the list of the channel being edited, so edits through it change that
     * channel.
     */
    private ArrayList<PointF>
            curvePoints, rgbPoints, redPoints, greenPoints, bluePoints;
    /**
     * -1 for the composite curve and 0, 1, 2 for red, green, blue; it only chooses the paint in
     * onDraw.
     */
    private int channelIndex = -1;
    /**
     * Position of the last handled touch, so that each move applies only the delta since then.
     */
    private PointF lastTouchPoint;
    /**
     * Index in curvePoints of the point being dragged, or -1 when the touch missed the curve.
     */
    private int selectedIndex = 0;
    /**
     * Upper limit on points per curve: once a list is this long, touches only select existing
     * points.
     */
    private int pointCount = 5;
    /**
     * Touch tolerance in pixels, one tenth of the view diagonal as set in resetCurves.
     */
    private float hitRadius;
    private Bitmap bitmap;
    private boolean canDrag;
    private int curveFlag;
    private Callbacks.NoOpCallback overlapListener;
    private boolean isInitialized = false;
    private float aspectRatio = 1.0f;

    /**
     * Instantiates a new Curve view.
     *
     * @param context        the context
     * @param parentFragment the parent fragment
     */
    public CurveView(Context context, BaseFragment parentFragment) {
        super(context, parentFragment);
        setWillNotDraw(false);
        setOnTouchListener(this);
    }

    /**
     * Compute second derivatives array list.
     *
     * @param n the n
     * @return the array list
     */
    private ArrayList<Double> computeSecondDerivatives(Point[] n) {
        // Solves the tridiagonal system of a natural cubic spline and returns the second
        // derivative at each point. It returns null for fewer than two points and needs strictly
        // increasing x, because equal x values divide by zero and give infinite or NaN doubles.
        ArrayList<Double> secondDerivatives = null;
        if (n.length <= 1) return secondDerivatives;
        double[][] matrix = new double[n.length][3];
        double[] result = new double[n.length];
        // The first and last rows are the natural end conditions, which fix the second derivative
        // at zero.
        matrix[0][1] = 1;
        matrix[0][0] = 0;
        matrix[0][2] = 0;
        for (int i = 1; i < n.length - 1; i++) {
            Point P1 = n[i - 1];
            Point P2 = n[i];
            Point P3 = n[i + 1];
            // Each inner row holds the sub-, main and super-diagonal of h1/6*M[i-1] +
            // (h1+h2)/3*M[i] + h2/6*M[i+1] = change in slope. Example: for (0,0), (50,100),
            // (100,100) the row is 50/6, 100/3, 50/6 with right side 0/50 - 100/50 = -2, so M1 =
            // -2 / (100/3) = -0.06.
            matrix[i][0] = (double) (P2.x - P1.x) / 6.0;
            matrix[i][1] = (double) (P3.x - P1.x) / 3.0;
            matrix[i][2] = (double) (P3.x - P2.x) / 6.0;
            result[i] = (double) (P3.y - P2.y) / (double) (P3.x - P2.x) -
                    (double) (P2.y - P1.y) / (double) (P2.x - P1.x);
        }
        result[0] = 0.0;
        result[n.length - 1] = 0.0;
        matrix[matrix.length - 1][1] = 1;
        matrix[matrix.length - 1][0] = 0;
        matrix[matrix.length - 1][2] = 0;
        // The forward sweep clears the sub-diagonal by subtracting a multiple of the previous row.
        for (int i = 1; i < n.length; i++) {
            double k = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] -= k * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= k * result[i - 1];
        }
        // The backward sweep clears the super-diagonal. The sub-diagonal is already zero, so the
        // main diagonal keeps its value and only the right side changes.
        for (int i = n.length - 2; i >= 0; i--) {
            double k = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] -= k * matrix[i + 1][0];
            matrix[i][2] = 0;
            result[i] -= k * result[i + 1];
        }
        // Only the main diagonal remains, so each second derivative is a single division.
        secondDerivatives = new ArrayList<Double>(n.length);
        for (int i = 0; i < n.length; i++) {
            secondDerivatives.add(result[i] / matrix[i][1]);
        }
        return secondDerivatives;
    }

    private void onClick2() {
        // The filter list is built first because createControlView reads it; onSecond then creates
        // the paints that onDraw needs.
        filters = FilterCreater.createCurveFilters(context);
        filterList = filters.getFilters();
        rootView = createControlView();
        onSecond();
    }

    /**
     * Select channel.
     *
     * @param filterType the filter type
     */
    private void selectChannel(FilterCreater.FilterType filterType) {
        // Switches both the list that touches edit and the channel whose paint is used. A filter
        // type other than these four leaves both unchanged but still redraws.
        switch (filterType) {
            case CURVE_RGB:
                channelIndex = -1;
                curvePoints = rgbPoints;
                break;
            case CURVE_R:
                channelIndex = 0;
                curvePoints = redPoints;
                break;
            case CURVE_G:
                channelIndex = 1;
                curvePoints = greenPoints;
                break;
            case CURVE_B:
                channelIndex = 2;
                curvePoints = bluePoints;
                break;
        }
        invalidate();
    }

    private void addDefaultPoints(ArrayList<PointF> points) {
        // These are the two end points, bottom-left and top-right. toCurvePoints maps them to
        // (0,0) and (1,1), which is the identity curve.
        points.add(new PointF(0, viewHeight));
        points.add(new PointF(viewWidth, 0));
    }

    private void onSecond() {
        // All curve strokes and the frame share a 4 dp width, while the points use a filled paint.
        float lineWidth = DensityUtil.dpToPx(context, 4);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.argb(0xFF, 0x7F, 0x7F, 0x7F));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(lineWidth);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        pointPaint.setStyle(Paint.Style.FILL);
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.argb(0xFF, 0xFF, 0x00, 0x00));
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(lineWidth);
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(0xFF, 0x00, 0xFF, 0x00));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(lineWidth);
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.argb(0xFF, 0x00, 0x00, 0xFF));
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(lineWidth);
    }

    private void selectOrAddPoint(PointF p) {

        canDrag = true;
        // The search radius starts at five hit radii, and the loop narrows it to the distance of
        // the nearest point. Afterwards neighborDis holds that distance and index holds its
        // position, or -1 if no point was that close.
        float neighborDis = hitRadius * pointCount;
        int index = -1;
        int pSize = curvePoints.size();
        for (int i = 0; i < curvePoints.size(); i++) {
            float dis = (float) Math.sqrt((curvePoints.get(i).x - p.x) * (curvePoints.get(i).x - p.x) + (curvePoints.get(i).y - p.y) * (curvePoints.get(i).y - p.y));
            if (dis < neighborDis) {
                neighborDis = dis;
                index = i;
            }
        }
        // A touch more than 0.7 hit radii from the spline neither selects nor adds a point, and it
        // blocks dragging until the next touch down. Example: a 1080 by 1080 view has hitRadius of
        // about 152.7, so the limit is about 106.9 px.
        if (distanceToCurve(p) > hitRadius * 0.7) {
            selectedIndex = -1;
            canDrag = false;
        } else if (pSize == pointCount) {
            selectedIndex = index;
            canDrag = true;
        } else {
            // A touch near the curve that is more than one hit radius from every point becomes a
            // new point; otherwise the nearest point is taken.
            if (neighborDis > hitRadius) {
                curvePoints.add(new PointF(p.x, p.y));
                // Sorting by x keeps the list ordered for drawing, for the spline and for the
                // neighbour limits in movePoint. The new point's index is then found by its exact
                // coordinates.
                Collections.sort(curvePoints, new Comparator() {

                    @Override
                    public int compare(Object obj1, Object obj2) {
                        PointF o1 = (PointF) obj1;
                        PointF o2 = (PointF) obj2;
                        int flag = 0;
                        if (o1.x < o2.x) {
                            flag = -1;
                        } else if (o1.x > o2.x) {
                            flag = 1;
                        }
                        return flag;
                    }
                });
                int i = 0;
                for (; i < curvePoints.size(); i++) {
                    if (curvePoints.get(i).x == p.x && curvePoints.get(i).y == p.y) {
                        selectedIndex = i;
                        canDrag = true;
                        break;
                    }
                }
            } else {
                selectedIndex = index;
            }
        }
    }

    /**
     * Maps view pixels to the filter's unit square and flips y. Example: in a 1000 by 1000 view,
     * (250, 750) becomes (0.25, 0.25).
     */
    private PointF[] toCurvePoints(ArrayList<PointF> sourcePoints) {
        PointF[] tempPoints = new PointF[sourcePoints.size()];
        for (int i = 0; i < sourcePoints.size(); i++) {
            tempPoints[i] = new PointF(sourcePoints.get(i).x / viewWidth, (viewHeight - sourcePoints.get(i).y) / viewHeight);
        }
        return tempPoints;
    }

    private void movePoint(PointF moveP) {

        // Inner points move freely by the delta. The first point may only slide along the bottom
        // or left edge and the last along the right or top edge, so the curve always spans the
        // full input range.
        PointF curPoint = curvePoints.get(selectedIndex);
        if (selectedIndex == 0 || selectedIndex == (curvePoints.size() - 1)) {
            if (selectedIndex == 0) {
                // While off the corner, the first point stays on the bottom edge and moves in x.
                // At x = 0 it moves along the left edge, except that a rightward drag from the
                // exact bottom-left corner puts it back on the bottom edge.
                if (curPoint.x > 0) {
                    curPoint.x += moveP.x;
                    curPoint.y = viewHeight;
                    if (curPoint.x < 0) {
                        curPoint.x = 0;
                    }
                } else if (curPoint.x == 0) {
                    if ((curPoint.y == viewHeight) && (moveP.x > 0)) {
                        curPoint.x += moveP.x;
                        curPoint.y = viewHeight;
                    } else {
                        curPoint.y += moveP.y;
                        if (curPoint.y > viewHeight) {
                            curPoint.y = viewHeight;
                        }
                    }
                }
            } else {
                // The last point mirrors this: on the right edge it moves in y. Once at the top it
                // moves in x, and a downward drag from the top-right corner returns it to the
                // right edge.
                if (curPoint.y > 0) {
                    curPoint.x = viewWidth;
                    curPoint.y += moveP.y;
                    if (curPoint.y < 0) {
                        curPoint.y = 0;
                    }
                } else if (curPoint.x == viewWidth && moveP.y > 0) {
                    curPoint.y += moveP.y;
                    curPoint.x = viewWidth;
                } else {
                    curPoint.x += moveP.x;
                    if (curPoint.x > viewWidth) {
                        curPoint.x = viewWidth;
                    }
                }
            }
        } else {
            curPoint.x += moveP.x;
            curPoint.y += moveP.y;
        }
        // Every point is clamped to the drawing area.
        curPoint.x = curPoint.x < 0 ? 0 : curPoint.x;
        curPoint.x = curPoint.x > viewWidth ? viewWidth : curPoint.x;
        curPoint.y = curPoint.y < 0 ? 0 : curPoint.y;
        curPoint.y = curPoint.y > viewHeight ? viewHeight : curPoint.y;
        int prev = (selectedIndex - 1) < 0 ? -1 : selectedIndex - 1;
        int next = (selectedIndex + 1) > (curvePoints.size() - 1) ? -1 : selectedIndex + 1;
        // Keeps at least 10 px in x between neighbours. This keeps x strictly increasing, as
        // computeSecondDerivatives needs, and stops a drag from crossing the sorted order.
        float border = 10;
        if (prev != -1 && curPoint.x <= (curvePoints.get(prev).x + border)) {
            curPoint.x = curvePoints.get(prev).x + border;
        }
        if (next != -1 && curPoint.x >= (curvePoints.get(next).x - border)) {
            curPoint.x = curvePoints.get(next).x - border;
        }
        curvePoints.set(selectedIndex, curPoint);
        // The filter is updated on every move, so the image follows the drag.
        updateFilter();
        invalidate();
    }

    private void resetCurves() {
        // New lists replace the old ones, so all channel edits are dropped and each list holds
        // only the two corner points.
        rgbPoints = new ArrayList<PointF>();
        redPoints = new ArrayList<PointF>();
        greenPoints = new ArrayList<PointF>();
        bluePoints = new ArrayList<PointF>();

        addDefaultPoints(rgbPoints);
        addDefaultPoints(redPoints);
        addDefaultPoints(greenPoints);
        addDefaultPoints(bluePoints);

        curvePoints = rgbPoints;

        selectedIndex = 0;
        pointCount = 5;
        // hitRadius is the view diagonal divided by pointCount times 2. Example: 1080 by 1080
        // gives sqrt(2332800) / 10, about 152.7 px.
        float bili = 2.0f;
        hitRadius = (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) / (pointCount * bili);
        canDrag = true;
        curveFlag = 0;
    }

    private void updateFilter() {
        // The first call creates the filter and installs it on gpuImageView, which must already be
        // set. Later calls only refresh the points and request a render. All four lists are sent
        // each time, not only the active one.
        if (curveFilter == null) {
            curveFilter = new jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter();
            curveFilter.setRgbCompositeControlPoints(toCurvePoints(rgbPoints));
            curveFilter.setRedControlPoints(toCurvePoints(redPoints));
            curveFilter.setGreenControlPoints(toCurvePoints(greenPoints));
            curveFilter.setBlueControlPoints(toCurvePoints(bluePoints));
            gpuImageView.setFilter(curveFilter);
        } else {
            curveFilter.setRgbCompositeControlPoints(toCurvePoints(rgbPoints));
            curveFilter.setRedControlPoints(toCurvePoints(redPoints));
            curveFilter.setGreenControlPoints(toCurvePoints(greenPoints));
            curveFilter.setBlueControlPoints(toCurvePoints(bluePoints));
            gpuImageView.requestRender();
        }
    }

    private View createControlView() {
        View view = inflater.inflate(R.layout.view_level_curve, null);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(parentParams);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        RadioButton rgbRadioButton = (RadioButton) radioGroup.findViewById(R.id.rgb);
        RadioButton rRadioButton = (RadioButton) radioGroup.findViewById(R.id.red);
        RadioButton gRadioButton = (RadioButton) radioGroup.findViewById(R.id.green);
        RadioButton bRadioButton = (RadioButton) radioGroup.findViewById(R.id.blue);

        // Each radio button carries the filter type found at the matching filterList index.
        rgbRadioButton.setTag(filterList.get(0).getType());
        rRadioButton.setTag(filterList.get(1).getType());
        gRadioButton.setTag(filterList.get(2).getType());
        bRadioButton.setTag(filterList.get(3).getType());

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // This local index into filterList is not the field of the same name. Any id other
                // than red, green or blue falls back to 0, the composite curve.
                int selectedIndex = 0;
                switch (checkedId) {
                    case R.id.red:
                        selectedIndex = 1;
                        break;
                    case R.id.green:
                        selectedIndex = 2;
                        break;
                    case R.id.blue:
                        selectedIndex = 3;
                        break;
                }
                FilterCreater.FilterType filterType = filterList.get(selectedIndex).getType();
                selectChannel(filterType);

            }
        });

        View resetRadioGroup = view.findViewById(R.id.resetRadioGroup);
        View btnReset = resetRadioGroup.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The reset button drops the edits of every channel, not just the one shown.
                resetAll();
            }
        });
        return view;
    }

    private void resetAll() {
        // After the reset, both the view and the filter are refreshed so that the drawn curve and
        // the image agree.
        resetCurves();
        invalidate();
        updateFilter();
    }

    float distanceToCurve(PointF p) {
        float step;
        // Estimates the shortest distance from p to the active spline by sampling it. The minimum
        // starts at the squared view diagonal, so the result never exceeds the diagonal.
        float pixelDis = viewWidth * viewWidth + viewHeight * viewHeight;
        Point[] tempPoints = new Point[curvePoints.size()];
        for (int i = 0; i < curvePoints.size(); i++) {
            final PointF partCurvePoint = curvePoints.get(i);
            // Coordinates are cut to whole pixels for computeSecondDerivatives, which takes int
            // points.
            tempPoints[i] = new Point((int) partCurvePoint.x, (int) partCurvePoint.y);

        }
        ArrayList<Double> derivatives = computeSecondDerivatives(tempPoints);
        int size = derivatives.size();
        if (size < 1) {
            return 0;
        }
        double[] s2 = new double[size];
        for (int i = 0; i < size; i++) {
            s2[i] = derivatives.get(i);
        }
        // Samples every viewWidth / 100 pixels in x. This is integer division, so a 1080 px view
        // steps 10 px.
        step = viewWidth / 100;
        int index = 0;
        while (index < size - 1) {
            Point p1 = tempPoints[index];
            Point p2 = tempPoints[index + 1];
            for (int i = p1.x; i < p2.x; i += step) {
                float t = (float) (i - p1.x) / (p2.x - p1.x);
                // This is the natural cubic spline's value at fraction t between p1 and p2, using
                // the second derivatives at both ends.
                double y = p1.y * (1 - t) + p2.y * t + ((p2.x - p1.x) * (p2.x - p1.x) / 6.0f) * ((t * t * t - t) * s2[index + 1] + ((1 - t) * (1 - t) * (1 - t) - (1 - t)) * s2[index]);
                // Squared distances are compared, and the square root is taken once at the end.
                float pixel = (p.x - i) * (p.x - i) + (p.y - (float) y) * (p.y - (float) y);
                if (pixel < pixelDis) {
                    pixelDis = pixel;
                }
            }
            index++;
        }
        return (float) Math.sqrt(pixelDis);
    }

    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            // A plain GPUImageFilter replaces the curve filter, so the image renders without the
            // curve; onReady puts the curve filter back.
            jp.co.cyberagent.android.gpuimage.GPUImageFilter defaultFilter = new jp.co.cyberagent.android.gpuimage.GPUImageFilter();
            gpuImageView.setFilter(defaultFilter);
        }

    }

    @Override
    public void onReady() {
        // Before the first edit or reset there is no curve filter, so nothing changes.
        if (gpuImageView != null && curveFilter != null) {
            gpuImageView.setFilter(curveFilter);
        }

    }

    public View getOverlappingView() {
        // The system display metrics give the full screen width.
        final Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // The view starts square at full screen width, then fills the photo's frame, and
        // onSizeChanged scales the curves to it. This must run before resetCurves, which derives
        // hitRadius and the default points from these sizes.
        viewWidth = displayMetrics.widthPixels;
        viewHeight = viewWidth;
        LinearLayout.LayoutParams parentParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
        parentParams.weight = 1;

        setLayoutParams(parentParams);
        resetCurves();
        return this;
    }

    @Override
    public View getPopulatedView() {
        // Each call rebuilds the filters, the control view and the paints.
        onClick2();
        return rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_protools_curve);
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // After the base cleanup, the curve tutorial dialog is shown; the context must be a
        // BaseActivity for the cast.
        TutorialsFragment dialog = new TutorialsFragment();
        dialog.setType(context, TutorialsManager.Type.CURVE);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Draws the frame, then the active curve as cubic Bezier segments, then a 15 px dot on
        // each point.
        super.onDraw(canvas);
        Canvas canvas2 = canvas;
        int width = canvas2.getWidth();
        int height = canvas2.getHeight();
        float left, top, right, bottom;
        left = 0;
        top = 0;
        right = width;
        bottom = height;
        canvas2.drawRect(new RectF(left, top, right, bottom), gridPaint);
        Paint channelPaint = curvePaint;
        // A channelIndex of -1 keeps the white composite paint.
        switch (channelIndex) {
            case 0:
                channelPaint = redPaint;
                break;
            case 1:
                channelPaint = greenPaint;
                break;
            case 2:
                channelPaint = bluePaint;
                break;
        }

        Path curve = new Path();
        int count = curvePoints.size();
        for (int i = 0; i < curvePoints.size() - 1; i++) {
            PointF firstPoint = curvePoints.get(i);
            if (i == 0) {
                curve.moveTo(curvePoints.get(0).x, curvePoints.get(0).y);
            }
            // Indexes wrap with modulo, but the loop stops before the last point and the i == 0
            // case replaces the wrapped previous point. So no segment ever uses the far end of the
            // list.
            int nextIndex = (i + 1) % count;
            int prevIndex = (i - 1) < 0 ? count - 1 : i - 1;
            PointF prev = curvePoints.get(prevIndex);
            PointF next = curvePoints.get(nextIndex);
            // The tangent at a point is half the span from its previous to its next point, or half
            // the step to the next point at the first point. Each control point lies a third of
            // the tangent away. Example: for (0,900), (450,450), (900,0) the tangents are
            // (225,-225) and (450,-450), giving controls (75,825) and (300,600).
            float xc = (next.x - firstPoint.x) * 0.5f + (firstPoint.x - prev.x) * 0.5f;
            float yc = (next.y - firstPoint.y) * 0.5f + (firstPoint.y - prev.y) * 0.5f;
            if (i == 0) {
                xc = (next.x - firstPoint.x) * 0.5f;
                yc = (next.y - firstPoint.y) * 0.5f;
            }
            PointF ctr1 = new PointF(firstPoint.x + xc / 3.0f, firstPoint.y + yc / 3.0f);
            PointF mPoint = curvePoints.get(nextIndex);
            nextIndex = (nextIndex + 1) % count;
            firstPoint = curvePoints.get(i);
            PointF nextNext = curvePoints.get(nextIndex);
            // On the last segment, the end tangent is instead half the step from the previous
            // point.
            if (i < (count - 1 - 1)) {
                xc = (mPoint.x - firstPoint.x) * 0.5f + (nextNext.x - mPoint.x) * 0.5f;
                yc = (mPoint.y - firstPoint.y) * 0.5f + (nextNext.y - mPoint.y) * 0.5f;
            } else {
                xc = (mPoint.x - firstPoint.x) * 0.5f;
                yc = (mPoint.y - firstPoint.y) * 0.5f;
            }
            PointF ctr2 = new PointF(mPoint.x - xc / 3.0f, mPoint.y - yc / 3.0f);
            curve.cubicTo(ctr1.x, ctr1.y, ctr2.x, ctr2.y, next.x, next.y);
        }
        canvas2.drawPath(curve, channelPaint);
        for (int i = 0; i < curvePoints.size(); i++) {
            canvas.drawCircle(curvePoints.get(i).x, curvePoints.get(i).y, 15, pointPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final float paddingWidth = getPaddingLeft() + getPaddingRight();
        final float paddingHeight = getPaddingTop() + getPaddingBottom();
        // The points are in view pixels, so the curves are scaled with the view.
        float scaleX = (w - paddingWidth) / viewWidth, scaleY = (h - paddingHeight) / viewHeight;
        // Points are scaled from the stored size before it is overwritten, so these steps must
        // stay in this order, and the lists must already exist from resetCurves. Example: going
        // from 1080 by 1080 to 1080 by 1440 gives scaleY 4/3, so (540, 540) becomes (540, 720).
        // hitRadius is not recomputed here.
        for (ArrayList<PointF> points : Arrays.asList(rgbPoints, redPoints, greenPoints, bluePoints)) {
            for (PointF point : points) {
                point.set(point.x * scaleX, point.y * scaleY);
            }
        }
        viewWidth = (int) (w - paddingWidth);
        viewHeight = (int) (h - paddingHeight);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are cut to whole pixels.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                selectOrAddPoint(new PointF(x, y));
                lastTouchPoint = new PointF(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchPoint only moves forward while dragging, so after a rejected touch down
                // the rest of the gesture changes nothing.
                float dx = x - lastTouchPoint.x;
                float dy = y - lastTouchPoint.y;
                if (canDrag) {
                    movePoint(new PointF(dx, dy));
                    lastTouchPoint = new PointF(x, y);
                }
                break;
            default:
                break;
        }
        // Returning true for every event makes the view keep receiving the move events of a
        // gesture.
        return true;
    }

    /**
     * Sets bitmap.
     *
     * @param bitmap the bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resets the paint to the composite colour. The aspect ratio is width over height, so 4000
        // by 3000 gives about 1.333.
        channelIndex = -1;
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    }

    /**
     * Sets gpu image view.
     *
     * @param gpuImageView the gpu image view
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Sets overlap view listener.
     *
     * @param listener the listener
     */
    public void setOverlapViewListener(Callbacks.NoOpCallback listener) {
        this.overlapListener = listener;
    }

}
