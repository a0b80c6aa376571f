/*
 * Draws a histogram as vertical bars above a strip of arrow-shaped markers, three per colour
 * channel (combined, red, green, blue), and reports marker positions as level values.
 * onSizeChanged derives all geometry, builds the marker lists and rescales any stored histogram.
 * setHistogram turns the Mat into bar heights and picks which channel's markers are shown and
 * edited. Touch down selects the marker nearest in x and moves shift it; each change and each
 * reset converts every channel's markers into three floats via getLevels and passes all four lists
 * to the PathsCallback listener. The marker lists exist only after onSizeChanged or reset has run.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;

import java.util.ArrayList;

import org.opencv.core.Mat;

public class HistogramLevelView extends View implements View.OnTouchListener {

    /**
     * Chooses the channel in setHistogram: RED, GREEN and BLUE set selectedChannel to 0, 1 and 2,
     * and RGB sets it to -1.
     */
    public static enum HistType { HIST_RGB, HIST_RED, HIST_GREEN, HIST_BLUE };

    private int graphWidth;

    private int graphHeight;

    private int midX;

    private int leftX;

    private int rightX;

    private int binCount;

    private float barWidth;

    /**
     * Marker size comes from onSizeChanged: the height is one sixth of the padded view height and
     * the width two thirds of that, so 300 px gives 50 and 33.
     */
    private int markerHeight;
    private int markerWidth;

    /**
     * Both baseY and topY equal paddingTop plus graphHeight: bars grow upward from this line and
     * markers hang below it, filling the lower sixth.
     */
    private int baseY;

    private int topY;

    private Paint fillPaint;

    private Paint redPaint;

    private Paint greenPaint;

    private Paint bluePaint;

    private Paint markerStrokePaint;

    private Mat histogram;

    /**
     * Bin heights in pixels, already multiplied by graphHeight; recomputed whenever setHistogram
     * runs with a non-null Mat.
     */
    private ArrayList<Float> barHeights;

    private Callbacks.PathsCallback levelListener;

    /**
     * Refers to whichever of the four lists below matches selectedChannel; onTouch searches it for
     * the nearest marker.
     */
    private ArrayList<Point> activeMarkers;

    /**
     * Each list holds three markers (left, middle, right) whose x positions getLevels turns into
     * levels, while y stays at topY.
     */
    private ArrayList<Point> rgbMarkers;

    private ArrayList<Point> redMarkers;

    private ArrayList<Point> greenMarkers;

    private ArrayList<Point> blueMarkers;

    /**
     * Index from 0 to 2 into the current marker list, chosen on ACTION_DOWN and used by
     * moveMarker.
     */
    private int selectedIndex;

    private int selectedChannel;

    private Point lastTouch;

    private Context context;

    public HistogramLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        setOnTouchListener(this);
    }


    private void init() {
        initPaints();
        selectedChannel = -1; // Default RGB
        selectedIndex = 0; // First index of selected points
    }


    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255,255,255,255));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.argb(255,255,0,0));
        redPaint.setStyle(Paint.Style.FILL);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.argb(255,0,255,0));
        greenPaint.setStyle(Paint.Style.FILL);

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(Color.argb(255,0,0,255));
        bluePaint.setStyle(Paint.Style.FILL);

        markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerStrokePaint.setColor(Color.argb(255, 127, 127, 127));
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStrokeWidth(5);
    }


    /**
     * Replaces the lists rather than moving points, so every channel returns to left, middle and
     * right at the current geometry. activeMarkers is repointed at the end because it would
     * otherwise still reference a discarded list.
     */
    private void resetMarkers() {
        rgbMarkers = new ArrayList<Point>();
        redMarkers = new ArrayList<Point>();
        greenMarkers = new ArrayList<Point>();
        blueMarkers = new ArrayList<Point>();

        rgbMarkers.add(new Point(leftX,topY));
        rgbMarkers.add(new Point(midX,topY));
        rgbMarkers.add(new Point(rightX,topY));

        redMarkers.add(new Point(leftX,topY));
        redMarkers.add(new Point(midX,topY));
        redMarkers.add(new Point(rightX,topY));

        greenMarkers.add(new Point(leftX,topY));
        greenMarkers.add(new Point(midX,topY));
        greenMarkers.add(new Point(rightX,topY));

        blueMarkers.add(new Point(leftX,topY));
        blueMarkers.add(new Point(midX,topY));
        blueMarkers.add(new Point(rightX,topY));

        activeMarkers = selectedChannel == 0 ? redMarkers : selectedChannel == 1 ? greenMarkers
                : selectedChannel == 2 ? blueMarkers : rgbMarkers;
    }


    /**
     * With the default markers the listener receives 0, 1 and 1 for each of the four channels.
     */
    public void reset() {
        resetMarkers();

        // Adjust based on markers and send levels to listener
        if (levelListener != null) {
            ArrayList<Float> rgbLevels = getLevels(rgbMarkers);
            ArrayList<Float> redLevels = getLevels(redMarkers);
            ArrayList<Float> greenLevels = getLevels(greenMarkers);
            ArrayList<Float> blueLevels = getLevels(blueMarkers);
            levelListener.onPathsChanged(rgbLevels, redLevels, greenLevels, blueLevels);
        }
        invalidate();
    }


    /**
     * The outer markers map linearly to 0 to 1 across graphWidth, while the middle one maps to 2
     * at the left edge, 1 at the centre and 0 at the right edge. Example with leftX 0 and
     * graphWidth 600: a middle marker at 450 gives 1 - 150/600*2 = 0.5, and one at 150 gives 1.5.
     */
    private ArrayList<Float> getLevels(ArrayList<Point> levels) {
        float one = levels.get(0).x - leftX;
        float two = levels.get(1).x - midX;
        float three = levels.get(2).x - leftX;

        one = one / graphWidth;
        two = 1.0f - two / graphWidth * 2.0f;
        three = three / graphWidth;

        one = new Float(one);
        two = new Float(two);
        three = new Float(three);

        ArrayList<Float> ret = new ArrayList<Float>();
        ret.add(one);
        ret.add(two);
        ret.add(three);
        return ret;
    }


    /**
     * A null histogram leaves everything unchanged. Values in column 0 are scaled by graphHeight,
     * so with a 250 px graph a bin of 0.4 becomes a 100 px bar, and 256 rows across 600 px give
     * bars about 2.34 px wide. Before the first layout graphHeight is 0, so the bars stay flat
     * until onSizeChanged recomputes them from the stored Mat.
     */
    public void setHistogram(Mat histogram, HistogramLevelView.HistType histType) {
        if (histogram != null) {
            this.histogram = histogram;

            barHeights = new ArrayList<Float>();
            for (int i = 0; i < this.histogram.rows(); i++) {
                float height = (float) (this.histogram.get(i, 0)[0] * graphHeight);
                barHeights.add(height);
            }

            switch (histType) {
                case HIST_RED:
                    selectedChannel = 0;
                    activeMarkers = redMarkers;
                    break;
                case HIST_GREEN:
                    selectedChannel = 1;
                    activeMarkers = greenMarkers;
                    break;
                case HIST_BLUE:
                    selectedChannel = 2;
                    activeMarkers = blueMarkers;
                    break;
                case HIST_RGB:
                default:
                    selectedChannel = -1;
                    activeMarkers = rgbMarkers;
                    break;
            }

            binCount = this.histogram.rows();
            barWidth = graphWidth / (float) this.histogram.rows();
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and marker list come from selectedChannel; this local list hides the
        // activeMarkers field.
        Paint graphPaint = fillPaint;
        ArrayList<Point> activeMarkers = rgbMarkers;
        switch (selectedChannel) {
            case 0:
                graphPaint = redPaint;
                activeMarkers = redMarkers;
                break;
            case 1:
                graphPaint = greenPaint;
                activeMarkers = greenMarkers;
                break;
            case 2:
                graphPaint = bluePaint;
                activeMarkers = blueMarkers;
                break;
            case -1:
            default:
                graphPaint = fillPaint;
                activeMarkers = rgbMarkers;
                break;
        }

        // Draw histogram and markers
        float startX, startY, stopX, stopY;
        startY = baseY + graphHeight;
        int i;
        for (i=0; barHeights != null && i<barHeights.size(); i++) {
            // Bars shorter than 5 px are drawn at 5 px so empty bins stay visible; each bar is
            // barWidth wide, starts at leftX + i*barWidth and ends at baseY.
            float drawHeight = barHeights.get(i) < 5 ? 5 : barHeights.get(i);
            startX = (i * barWidth) + leftX;
            stopX = startX + barWidth;
            stopY = baseY;
            RectF barRect = new RectF(startX, stopY-drawHeight, stopX, stopY);
            canvas.drawRect(barRect, graphPaint);
        }

        // Draw markers below graph
        for (i=0; i<rgbMarkers.size(); i++) {
            // Each marker is a closed five-point outline with its apex at the marker point,
            // shoulders at half height and its base at topY plus markerHeight, markerWidth wide
            // and centred on x. The loop count comes from rgbMarkers, which holds three entries
            // like the other lists.
            Path mkr = new Path();
            Point startPt = activeMarkers.get(i);
            int left = startPt.x - markerWidth/2;
            mkr.moveTo(left, startPt.y+markerHeight);
            mkr.lineTo(left, startPt.y+markerHeight/2);
            mkr.lineTo(left+markerWidth/2, startPt.y);
            mkr.lineTo(left+markerWidth,startPt.y+markerHeight/2);
            mkr.lineTo(left+markerWidth, startPt.y+markerHeight);
            mkr.close();
            canvas.drawPath(mkr,markerStrokePaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int vPadding = getPaddingLeft() + getPaddingRight();
        int hPadding = getPaddingTop() + getPaddingBottom();

        // vPadding sums left and right padding and hPadding sums top and bottom. Example: a 600 by
        // 300 view with no padding gives graphWidth 600, graphHeight 250, leftX 0, midX 300 and
        // rightX 600.
        graphWidth = (int)((float)w - vPadding);
        graphHeight = (int)((float)h - hPadding) * 5/6;
        markerHeight = (int)((float) h - hPadding) / 6;
        markerWidth = markerHeight * 2/3;

        leftX = getPaddingLeft();
        midX = getPaddingLeft() + graphWidth / 2;
        rightX = getPaddingLeft() + graphWidth;
        baseY = getPaddingTop() + graphHeight;
        topY = getPaddingTop() + graphHeight;

        // Markers are rebuilt at the new geometry and the stored histogram is rescaled; this also
        // resets the displayed channel to RGB.
        resetMarkers();
        setHistogram(histogram, HistogramLevelView.HistType.HIST_RGB);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Picks the marker whose x is nearest the touch and ignores y. minDiff starts at
                // graphWidth, so if every marker is at least that far away, index 0 is selected.
                int curIndex = 0;
                int minDiff = graphWidth; // Initialize min width to max
                int i, widthDiff;
                for (i=0; i<activeMarkers.size(); i++) {
                    widthDiff = Math.abs(activeMarkers.get(i).x - x);
                    if (widthDiff < minDiff) {
                        minDiff = widthDiff;
                        curIndex = i;
                    }
                }
                selectedIndex = curIndex;
                lastTouch = new Point(x,y);
                break;

            case MotionEvent.ACTION_MOVE:
                // Drags by the change since the previous event, which is why lastTouch.x is
                // updated after each move. Returning true below keeps move events arriving after
                // ACTION_DOWN.
                moveMarker(x - lastTouch.x);
                lastTouch.x = x;
                break;
        }
        return true;
    }


    private void moveMarker(int dx) {
        ArrayList<Point> curMarkers = new ArrayList<Point>();
        switch (selectedChannel) {
            case 0:
                curMarkers = redMarkers;
                break;
            case 1:
                curMarkers = greenMarkers;
                break;
            case 2:
                curMarkers = blueMarkers;
                break;
            case -1:
            default:
                curMarkers = rgbMarkers;
                break;
        }

        Point marker = curMarkers.get(selectedIndex);
        int nextX = marker.x + dx;
        // A step that would leave the range leftX to rightX is discarded rather than clamped: with
        // rightX 600, a marker at 590 moved by 20 stays at 590.
        if (nextX < leftX || nextX > rightX) {
            nextX = marker.x;
        }
        // Setting a new Point replaces the list entry, which getLevels then reads.
        marker = new Point(nextX, marker.y);
        curMarkers.set(selectedIndex, marker);

        // Adjust based on markers and send levels to listener
        if (levelListener != null) {
            ArrayList<Float> rgbLevels = getLevels(rgbMarkers);
            ArrayList<Float> redLevels = getLevels(redMarkers);
            ArrayList<Float> greenLevels = getLevels(greenMarkers);
            ArrayList<Float> blueLevels = getLevels(blueMarkers);
            levelListener.onPathsChanged(rgbLevels, redLevels, greenLevels, blueLevels);
        }
        invalidate();
    }


    /**
     * The listener receives all four channels' levels on every marker move and on reset; null
     * stops the notifications.
     */
    public void setLevelChangeListener(Callbacks.PathsCallback listener) {
        levelListener = listener;
    }


}
