/*
 * Draws a tilt-shift focus control over a GPUImageView and feeds its position to a
 * TiltShiftFilter. On each size change the view recenters, blurs the whole bitmap once with
 * GaussianBlurFilter through FilterProcessor, and installs a TiltShiftFilter that blends that
 * blurred copy outside a horizontal band. A one-finger drag moves the band's center and a pinch
 * widens or narrows it. Both push new top and bottom focus levels, as fractions of the view
 * height, and request a render. setBitmap and setGPUImageView must be called before the first
 * layout, because onSizeChanged uses both.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mitador.customfilter.FilterProcessor;
import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.TiltShiftFilter;
import com.mitador.util.DensityUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TiltShiftView extends View implements View.OnTouchListener {
    private PointF center;
    private PointF lastTouch;
    private int viewWidth, viewHeight;
    private Paint linePaint, ringPaint, dotPaint;
    /**
     * Band half height at scaleFactor 1, as a fraction of the view height.
     */
    private float baseRatio = 0.2f;
    /**
     * Passed unchanged to the filter when it is built.
     */
    private float transitionRatio = 0.15f;
    /**
     * Current half height of the sharp band as a fraction of the view height. With viewHeight 1000
     * and center.y 500, a value of 0.2 gives focus levels 0.3 and 0.7 and guide lines at 300 and
     * 700 px.
     */
    private float bandHalfHeight;
    private PointF focusCenter = new PointF(0.5f, 0.5f);
    /**
     * Stays -1 until the first ACTION_DOWN records a pointer.
     */
    private int activePointerId = -1;
    /**
     * True from ACTION_DOWN until a second finger lands; while it is false, moves do not drag the
     * band.
     */
    private boolean singleTouch = false;
    /**
     * Read only when updateFilter(true) builds the blur, so a new radius takes effect on the next
     * size change.
     */
    private float blurRadius = 15.0f;
    private float strokeWidth;
    private float scaleFactor;
    /**
     * Guide lines are drawn only while a move is in progress.
     */
    private boolean showGuides = false;
    private Context context;
    private Bitmap blurredBitmap;
    private Bitmap bitmap;

    private GPUImageView gpuImageView;
    private GaussianBlurFilter blurFilter;
    private TiltShiftFilter tiltShiftFilter;

    public TiltShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        scaleFactor = 1f;
        bandHalfHeight = baseRatio;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaints();
    }

    private void initPaints() {
        strokeWidth = DensityUtil.dpToPx(context, 4);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.argb(255, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(255, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.argb(255, 0, 0, 255));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void applyEffect() {
        // Reinstalls the tilt-shift filter after something else has replaced it on the
        // GPUImageView; before the first layout there is no filter and it returns.
        if (gpuImageView == null || tiltShiftFilter == null)
            return;
        gpuImageView.setFilter(tiltShiftFilter);
        updateFilter(false);
    }

    public void updateFilter(boolean init) {
        // With true, it blurs the whole bitmap and builds a new filter; with false, it only moves
        // the focus levels, which needs a filter built by an earlier true call.
        if (init) {
            blurFilter = new GaussianBlurFilter();
            blurFilter.setBlurSize(blurRadius);

            blurredBitmap = FilterProcessor.getInstance().processBitmap(blurFilter, bitmap);

            tiltShiftFilter = new TiltShiftFilter();
            tiltShiftFilter.setBitmap(blurredBitmap);
            tiltShiftFilter.setTransitionRatio(transitionRatio);
            tiltShiftFilter.setTopFocusLevel(center.y / viewHeight - bandHalfHeight);
            tiltShiftFilter.setBottomFocusLevel(center.y / viewHeight + bandHalfHeight);

            gpuImageView.setFilter(tiltShiftFilter);
        } else {
            tiltShiftFilter.setTopFocusLevel(center.y / viewHeight - bandHalfHeight);
            tiltShiftFilter.setBottomFocusLevel(center.y / viewHeight + bandHalfHeight);

            gpuImageView.requestRender();
        }
    }

    @Override protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        int lineLength = canvas.getWidth();
        int lineHeight = canvas.getHeight();
        // Guide line positions in pixels are center.y ± bandHalfHeight × viewHeight.
        float topLine = center.y - (bandHalfHeight * viewHeight);
        float bottomLine = center.y + (bandHalfHeight * viewHeight);

        if (showGuides) {
            canvas.drawLine(0, topLine, viewWidth, topLine, linePaint);
            canvas.drawLine(0, bottomLine, viewWidth, bottomLine, linePaint);
        }

        // The focus dot stays at the horizontal middle of the canvas whatever center.x holds. Its
        // radius is canvas width / 50 in integer division, for example 20 px for a 1000 px canvas,
        // and the ring adds half the stroke width so it sits around the dot.
        canvas.drawCircle(lineLength / 2, this.center.y, lineLength / 50, dotPaint);
        canvas.drawCircle(lineLength / 2, this.center.y, (lineLength / 50) + strokeWidth / 2, ringPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        float verticalPadding = this.getPaddingTop() + this.getPaddingBottom();

        // Padding is subtracted so the focus levels are relative to the content area.
        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);
        center = new PointF(viewWidth / 2f, viewHeight / 2f);

        // Re-blurs the bitmap and rebuilds the filter on every size change.
        updateFilter(true);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the scale detector first, so pinches are seen even when the switch
        // below ignores the event.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                singleTouch = true;
                int index = event.getActionIndex();
                lastTouch = new PointF(event.getX(index), event.getY(index));
                activePointerId = event.getPointerId(index);
                break;
            case MotionEvent.ACTION_MOVE:
                showGuides = true;

                if (singleTouch) {
                    int pointerIndex = event.findPointerIndex(activePointerId);

                    // For a move event getActionIndex is 0, so the drag applies only while the
                    // tracked pointer is at index 0.
                    if (event.getActionIndex() == pointerIndex) {
                        int x = (int) event.getX(pointerIndex);
                        int y = (int) event.getY(pointerIndex);
                        float dx = x - lastTouch.x;
                        float dy = y - lastTouch.y;
                        // Both coordinates follow the finger, but only center.y reaches the filter
                        // and the drawing.
                        center.x += dx;
                        center.y += dy;
                        lastTouch = new PointF(x, y);

                        updateFilter(false);
                        break;
                    }
                }

                // Nothing moved, so no redraw
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns dragging off; it comes back only with ACTION_UP or a new
                // ACTION_DOWN.
                singleTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                showGuides = false;
                singleTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                singleTouch = false;
                showGuides = false;
                break;
        }

        invalidate();
        return true;
    }

    private ScaleGestureDetector scaleDetector;
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override public boolean onScale(ScaleGestureDetector detector) {
            // scaleFactor accumulates over pinches with no limit, and only the half height is
            // floored at 0.1. For example, scaleFactor 0.4 gives 0.08, which is raised to 0.1, and
            // spreading back from below 0.5 leaves the band at 0.1 until scaleFactor passes 0.5.
            scaleFactor *= detector.getScaleFactor();
            bandHalfHeight = baseRatio * scaleFactor;

            if (bandHalfHeight < .1f) bandHalfHeight = .1f;

            updateFilter(false);
            invalidate();
            return true;
        }

        @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBlurRadius(float radius) {
        this.blurRadius = radius;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
