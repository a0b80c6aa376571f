/*
 * Draws a draggable, pinch-resizable focus marker over a GPUImageView and keeps a
 * TiltShiftBlurFilter's clear circle in step with it. setBitmap blurs the bitmap once with a
 * GaussianBlurFilter through FilterProcessor and hands the result to a new TiltShiftBlurFilter.
 * After that, drags and pinches only change the filter's centre, radius and fade width and request
 * a render. onTouch passes every event to the ScaleGestureDetector before it handles one-finger
 * drags, and onDraw turns minScale and maxScale into pixel radii. setGPUImageView must come before
 * setBitmap, and setBitmap before any drag or pinch, since both update paths use imageView and
 * tiltFilter.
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
import com.mitador.customfilter.base.TiltShiftBlurFilter;
import com.mitador.util.DensityUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BrushCursorView extends View implements View.OnTouchListener {

    private boolean showCircle;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint strokePaint;

    private PointF center;
    private boolean isCentered = false;
    /**
     * Centre in filter coordinates: x as a fraction of view width, y as a fraction rescaled by
     * aspectRatio around 0.5 (worked in onTouch).
     */
    private PointF normalizedCenter;

    private int outerRadius;
    private int innerRadius;
    /**
     * Fractions of the shorter view side; maxScale gives the drawn ring and the filter's clear
     * radius, and maxScale minus minScale gives the filter's fade width.
     */
    private float minScale;
    private float maxScale;

    /**
     * Bitmap height divided by width, set in setBitmap.
     */
    private float aspectRatio;

    private boolean isDragging = false;
    private PointF lastTouch;

    private float strokeWidth;

    /**
     * Id of the finger that started the drag; -1 until the first ACTION_DOWN.
     */
    private int pointerId = -1;
    private int secondPointerId = -1;
    private int viewHeight;
    private int viewWidth;
    /**
     * Read only when updateFilter(true) rebuilds the blur, so setBlurRadius changes nothing on
     * screen until setBitmap runs again.
     */
    private float blurRadius = 15.0f;
    private GPUImageView imageView;
    private Bitmap bitmap;
    private Bitmap blurredBitmap;
    private TiltShiftBlurFilter tiltFilter;
    private GaussianBlurFilter blurFilter;

    private Context context;

    /**
     * Scales at scaleFactor 1; pinches multiply these base values rather than the current ones, so
     * the factor is applied once.
     */
    private float baseMinScale;
    private float baseMaxScale;

    private float scaleFactor;
    private ScaleGestureDetector scaleDetector;

    public BrushCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        minScale = 0.3f;
        maxScale = 0.5f;
        baseMinScale = minScale;
        baseMaxScale = maxScale;
        scaleFactor = 1;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        initPaints();
    }

    private void initPaints() {
        strokeWidth = DensityUtil.dpToPx(context, 4);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(255, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 0, 0, 255));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth / 2);
    }

    public void applyFilter() {
        if (imageView != null && tiltFilter != null) {
            imageView.setFilter(tiltFilter);
            updateFilter(false);
        }
    }

    /**
     * hard rebuilds the blurred bitmap and a fresh tilt filter and installs it; otherwise only the
     * existing filter's parameters change and imageView re-renders, which needs tiltFilter from an
     * earlier hard call.
     */
    public void updateFilter(boolean hard) {
        if (hard) {
            blurFilter = new GaussianBlurFilter();
            blurFilter.setBlurSize(blurRadius);

            // The blur is computed once here; later moves and pinches reuse blurredBitmap.
            blurredBitmap = FilterProcessor.getInstance().processBitmap(blurFilter, bitmap);

            tiltFilter = new TiltShiftBlurFilter();
            tiltFilter.setBitmap(blurredBitmap);
            tiltFilter.setAspectRatio(aspectRatio);
            tiltFilter.setExcludeCirclePoint(normalizedCenter);
            // Example: maxScale 0.5 and minScale 0.3 give clear radius 0.5 and fade width 0.2.
            tiltFilter.setExcludeCircleRadius(maxScale);
            tiltFilter.setExcludeBlurSize(maxScale - minScale);

            imageView.setFilter(tiltFilter);
        } else {
            tiltFilter.setAspectRatio(aspectRatio);
            tiltFilter.setExcludeCirclePoint(normalizedCenter);
            tiltFilter.setExcludeCircleRadius(maxScale);
            tiltFilter.setExcludeBlurSize(maxScale - minScale);

            imageView.requestRender();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        // The first draw puts the marker at the view centre, e.g. (540, 960) in a 1080x1920 view;
        // later draws keep the dragged position.
        if (!isCentered) {
            center = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            isCentered = true;
        }

        // Example: in 1080x1920 with scales 0.3 and 0.5, dimensions is 1080, giving innerRadius
        // 324 and outerRadius 540.
        int dimensions = Math.min(viewWidth, viewHeight);
        innerRadius = (int) (dimensions * minScale);
        outerRadius = (int) (dimensions * maxScale);

        if (showCircle) {
            canvas.drawCircle(center.x, center.y, outerRadius, ringPaint);
        }

        // The dot radius uses integer division, e.g. 1080 / 50 = 21 px; the ring around it sits
        // half a stroke further out.
        canvas.drawCircle(center.x, center.y, viewWidth / 50, fillPaint);
        canvas.drawCircle(center.x, center.y, (viewWidth / 50) + (strokeWidth / 2), ringPaint);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first, so pinches are tracked while the switch below
        // handles drags.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture makes this finger the drag pointer and its position the origin for
                // the next delta.
                isDragging = true;
                int index = event.getActionIndex();
                lastTouch = new PointF(event.getX(index), event.getY(index));
                pointerId = event.getPointerId(index);
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the last finger hides the large ring; only the centre dot stays.
                showCircle = false;
                isDragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                showCircle = true;
                if (isDragging) {
                    int eventIndex = event.findPointerIndex(pointerId);

                    // Movement is applied only when the tracked pointer's index matches the
                    // event's action index.
                    if (event.getActionIndex() == eventIndex) {
                        int x = (int) event.getX(eventIndex);
                        int y = (int) event.getY(eventIndex);

                        float xDiff = x - this.lastTouch.x;
                        float yDiff = y - this.lastTouch.y;

                        center.x += xDiff;
                        center.y += yDiff;

                        // Worked y example: aspectRatio 1.5 and center.y / viewHeight 0.6 give 0.5
                        // + 1.5 * 0.1 = 0.65; the view centre always maps to 0.5.
                        normalizedCenter = new PointF(center.x / viewWidth, (0.5f + (center.y / viewHeight) * aspectRatio - (0.5f * aspectRatio)));
                        updateFilter(false);
                        lastTouch = new PointF(x, y);
                        break;
                    }
                }
                // Moves of other pointers change nothing, so no redraw
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the drag so a pinch does not also move the centre;
                // dragging resumes only at the next ACTION_DOWN.
                isDragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                showCircle = false;
                isDragging = false;
                break;

            default:
                break;


        }
        invalidate();

        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // Example: a 3000x4000 bitmap gives 4000 / 3000 = 1.333.
        aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        normalizedCenter = new PointF(0.5f, 0.5f);

        updateFilter(true);
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setGPUImageView(GPUImageView imageView) {
        this.imageView = imageView;
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors compound across pinches and are not clamped; e.g. 1.2 and then 1.5 give 1.8.
            scaleFactor *= detector.getScaleFactor();

            // Example: factor 1.2 gives maxScale 0.6 and minScale 0.36; the invalidate below makes
            // onDraw turn them into new radii.
            maxScale = baseMaxScale * scaleFactor;
            minScale = baseMinScale * scaleFactor;

            updateFilter(false);

            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
