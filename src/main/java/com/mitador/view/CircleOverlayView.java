/*
 * Draws a center marker over an image that the user can drag and pinch to resize, and reports its
 * position and two radii through a Callbacks.PointCallback. onTouch hands every event to a
 * ScaleGestureDetector first, then on each move shifts circleCenter by the pointer's delta.
 * ScaleListener rescales the two normalised radii from their starting values. Both paths send
 * normalizedCenter, baseRadius and excludeRadius to the listener and invalidate, and onDraw turns
 * the radii into pixels against the shorter view side. Until setBitmap runs, aspectRatio is 0 and
 * normalizedCenter is null.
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

import com.mitador.callback.Callbacks;
import com.mitador.util.DensityUtil;

/**
 * Handles the center point drawing, dragging and zooming
 **/
public class CircleOverlayView extends View implements View.OnTouchListener {
    private Paint centerPaint;
    private Paint outlinePaint;

    /**
     * Set on the first onDraw, once the canvas size is known, so circleCenter is placed at the
     * view's middle only once and later draws keep the dragged position.
     */
    private boolean initialized = false;
    private ScaleGestureDetector scaleDetector;
    /**
     * Id of the pointer that went down first; move events look it up by id because pointer indices
     * can shift as fingers are added or lifted.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    private int dragPointerId = INVALID_POINTER_ID;

    private int viewWidth, viewHeight;
    private Bitmap baseBitmap;
    /**
     * Pixel radii, recomputed on every draw from the normalised radii times the shorter view side.
     */
    private int baseRadiusPx;
    private int excludeRadiusPx;
    private PointF lastTouch;
    /**
     * Center as fractions of the image: x over the view width, y remapped through aspectRatio in
     * onTouch. Null until setBitmap or a drag sets it.
     */
    private PointF normalizedCenter;
    private PointF circleCenter;
    private float baseRadius;
    private float excludeRadius;
    private Callbacks.PointCallback overlayChangeListener;
    /**
     * Running product of all pinch scale factors; the radii are always the initial values times
     * this, so repeated gestures compound rather than start over.
     */
    private float scale;
    private float initialBaseRadius;
    private float initialExcludeRadius;
    private Paint innerPaint;
    private Context context;
    private float strokeWidth;
    /**
     * Image height over width, set by setBitmap; 0 before that.
     */
    private float aspectRatio;
    private boolean touching = false, dragging = false;
    private float edgeOffset = 15;

    /**
     * Create new instance of the class
     **/
    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        // Default radii are fractions of the shorter view side; the initial copies are the base
        // that every pinch multiplies.
        baseRadius = 0.40f;
        excludeRadius = 0.65f;
        initialBaseRadius = baseRadius;
        initialExcludeRadius = excludeRadius;
        scale = 1.0f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaints();
    }

    private void initPaints() {
        // Stroke width is 4 dp converted to pixels; the inner paint gets half of it.
        strokeWidth = DensityUtil.dpToPx(context, 4);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.argb(255, 0, 0, 255));
        centerPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(Color.argb(255, 255, 255, 255));
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(strokeWidth / 2);
    }

    /**
     * Get the normalised radius of the base circle.
     */
    public float getBaseCircleRadius() {
        return baseRadius;

    }

    /**
     * Get the normalised radius of the outer circle
     */
    public float getExcludeCircleRadius() {
        return excludeRadius;
    }

    /**
     * Get the normalised co-ordinates of the center point
     */
    public PointF getNormalizedCenterPoint() {
        return normalizedCenter;
    }

    /**
     * Draw the center point and, while dragging, the outer circle
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read from the canvas on each draw, so the mapping in onTouch uses the latest
        // viewWidth and viewHeight.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        if (!initialized) {
            circleCenter = new PointF(viewWidth / 2f, viewHeight / 2f);
            initialized = true;
        }
        // Radii scale with the shorter side so the circles fit either orientation, e.g. a
        // 1080x1920 view gives SIDE 1080, a base of 432 px and an exclude radius of 702 px at the
        // defaults.
        final int SIDE = viewWidth < viewHeight ? viewWidth : viewHeight;
        this.baseRadiusPx = (int) (SIDE * this.baseRadius);
        this.excludeRadiusPx = (int) (SIDE * this.excludeRadius);

        // The outer circle shows only while a move is in progress; up, cancel and pointer-up
        // events clear dragging.
        if (dragging) {
            canvas.drawCircle(circleCenter.x, circleCenter.y, excludeRadiusPx, outlinePaint);
        }

        // Marker radius is viewWidth / 50 in integer division, e.g. 1080 gives 21 px; the outline
        // ring sits half a stroke outside it.
        canvas.drawCircle(this.circleCenter.x, this.circleCenter.y, viewWidth / 50, centerPaint);
        canvas.drawCircle(this.circleCenter.x, this.circleCenter.y, (viewWidth / 50) + strokeWidth / 2, outlinePaint);
    }

    /**
     * Catch the touch listener for the view and handle the motion event
     **/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector gets every event before the switch, so a pinch rescales through
        // ScaleListener while the switch still updates touching and dragging.
        scaleDetector.onTouchEvent(event);
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                lastTouch = new PointF(x, y);
                activePointerId = event.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                if (touching) {
                    // The active pointer is found by id, and the move is applied only when its
                    // index equals getActionIndex(); otherwise the event returns early without an
                    // invalidate.
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (event.getActionIndex() != pointerIndex) {
                        return true;
                    }
                    // Coordinates are truncated to whole pixels before the delta is taken, and
                    // lastTouch then keeps the truncated values.
                    final int currentX = (int) event.getX(pointerIndex);
                    final int currentY = (int) event.getY(pointerIndex);

                    final float dx = currentX - lastTouch.x;
                    final float dy = currentY - lastTouch.y;

                    circleCenter.x += dx;

                    circleCenter.y += dy;

                    // y maps to 0.5 + aspectRatio * (y / viewHeight - 0.5), e.g. aspectRatio 0.5
                    // with the center at 75% of the height gives 0.625; with aspectRatio 0 it
                    // stays 0.5.
                    normalizedCenter = new PointF(circleCenter.x / viewWidth, (
                            (circleCenter.y / viewHeight)
                    ) * aspectRatio + 0.5f - aspectRatio * 0.5f);

                    if (overlayChangeListener != null) {
                        overlayChangeListener.onPointChanged(normalizedCenter, baseRadius, excludeRadius);

                    }
                    lastTouch = new PointF(currentX, currentY);
                    break;
                }
                // Reached only when touching is false: the move sets dragging but returns before
                // invalidate.
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                touching = true;
                break;
            }

            // A second finger clears touching, so move events stop panning the center while a
            // pinch is under way.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touching = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                dragging = false;
                touching = false;
                break;
            }


        }
        invalidate();
        return true;
    }


    public void setBitmap(Bitmap bitmap) {
        this.baseBitmap = bitmap;
        // Height over width, e.g. a 1000x500 bitmap gives 0.5; the normalised center is put back
        // at the image middle each time a bitmap is set.
        this.aspectRatio = ((float) bitmap.getHeight()) / ((float) bitmap.getWidth());
        this.normalizedCenter = new PointF(0.5f, 0.5f);
    }

    public void setOverlayChangeListener(Callbacks.PointCallback overlayChangeListener) {
        this.overlayChangeListener = overlayChangeListener;
    }

    /**
     * Listener for scale gestures from the user.
     **/
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply, e.g. 1.2 then 0.9 give a scale of 1.08, so excludeRadius becomes
            // 0.702 and baseRadius 0.432 of the shorter side.
            scale *= detector.getScaleFactor();
            excludeRadius = initialExcludeRadius * scale;
            baseRadius = initialBaseRadius * scale;
            if (overlayChangeListener != null) {
                overlayChangeListener.onPointChanged(normalizedCenter, baseRadius, excludeRadius);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
