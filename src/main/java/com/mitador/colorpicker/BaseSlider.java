/*
 * Abstract horizontal slider view that keeps its state as a normalized 0..1 value and maps it both
 * to a screen x and to a configurable min..max range, which defaults to -100..100. Touches go
 * through onTouchEvent, which tracks one active pointer, converts that pointer's x with
 * positionToValue into the normalized value and redraws. The thumb bitmap is loaded during the
 * first measure and fixes the padding that every mapping uses. Subclasses supply getSliderType and
 * draw their track under the thumb. Listeners get the slider type, the stored position and the
 * mapped value on moves and on release.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.util.DensityUtil;
import com.mitador.util.SliderUtil;

/**
 * Slider widget, which can be dragged along a line and has approx. between +100 and -100 values, depending on implementation
 *
*/
abstract public class BaseSlider extends View {
    /**
     * Loaded once in onMeasure; drawThumb scales it into a rect sized from the radius and
     * half-height derived from it.
     */
    private Bitmap thumbBitmap;
    
    /**
     * Ends of the reported range, read from attributes with defaults -100 and 100; normalized 0
     * maps to minValue and 1 maps to maxValue.
     */
    private double minValue;
    private double maxValue;

    /**
     * Receives slider type, position and mapped value from notifyProgressChanged; while it is null
     * nothing is reported.
     */
    protected Callbacks.SliderCallback progressListener;
 

    private Context context;

    protected float thumbWidth; // thumb bitmap width
    protected float trackHeight;    
    protected float thumbRadius;
    protected float thumbHalfHeight;
    /**
     * Horizontal inset at each end where the track mapping starts and stops; it equals
     * thumbRadius, so a thumb at 0 or 1 stays inside the view.
     */
    protected float thumbPadding;
    
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);
    protected final int trackColor;
    protected final int highlightColor;
    
    /**
     * Distance in pixels that a move must exceed before a press that is not yet dragging starts to
     * drag.
     */
    private int touchSlop;
    protected double normalizedValue = 0L; // this is a value ranging between 0-1 and thus, is to be mapped to a range
    /**
     * pressed is set on ACTION_DOWN and gates ACTION_MOVE handling; dragging decides whether moves
     * update the value directly.
     */
    private boolean dragging, pressed;
    private float lastTouchX;
    
    private boolean notifyOnMove = true;
    /**
     * Caller-assigned index, passed back unchanged in every progress callback.
     */
    protected int position = 0;
    /**
     * Id of the pointer whose x drives the value; the sentinel stays until the first touch.
     */
    private int activePointerId = INVALID_POINTER_ID; // finger pointer
    private static final int INVALID_POINTER_ID = 255;
    
    public BaseSlider(Context context) {
        this(context, null);
    }

    public BaseSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        
        // Attributes are read by their index in the styleable array, and missing ones fall back to
        // the defaults given here.
        final TypedArray path = context.obtainStyledAttributes(attrs, R.styleable.TwoWaySlider, defStyle, 0);
        
        minValue = path.getFloat(0, -100f);
        maxValue = path.getFloat(1, 100.0f);
        trackColor = path.getColor(4, Color.WHITE);
        highlightColor = path.getColor(5, DEFAULT_COLOR);
        // The TypedArray is returned to the framework once the four values are copied out.
        path.recycle();

        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // The threshold is scaled by screen density, so the drag threshold is in device pixels.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    protected abstract SliderUtil.SliderType getSliderType();

    /**
     * Maps a touch x to a fraction of the usable track between the paddings, clamped to 0..1. With
     * width 200 and padding 20, x 110 gives (110-20)/160 = 0.5625, and x 5 gives 0. A view no
     * wider than both paddings yields 0.
     */
    private double positionToValue(float position) {
        final int width = getWidth();
        if (width <= thumbPadding * 2.0f) {
            return 0.0;
        } else {
            final double fraction = (position - thumbPadding) / (width - thumbPadding * 2.0f);
            return Math.min(1.0, Math.max(0.0, fraction));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	drawThumb(normalizedToX(normalizedValue), pressed, canvas);
    }

    /**
     * Centers the bitmap horizontally on screenCoord and vertically on the view's middle, scaling
     * it into a rect thumbWidth wide and twice thumbHalfHeight tall; the pressed argument does not
     * affect drawing.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        RectF rect = new RectF(
                screenCoord - thumbRadius,
                0.5f * getHeight() - thumbHalfHeight,
                screenCoord + thumbRadius,
                0.5f * getHeight() + thumbHalfHeight);
        canvas.drawBitmap(thumbBitmap, null, rect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bitmap and every size derived from it are set only on the first measure, so all
        // later layout and drawing use these values.
        if (thumbBitmap == null) {
            thumbBitmap = DensityUtil.loadBitmap(context, R.drawable.thumb_marker);

            thumbWidth = thumbBitmap.getWidth();
            thumbRadius = thumbWidth / 2.0f;
            // Integer division of the bitmap height; a height of 45 gives 22.
            thumbHalfHeight = thumbBitmap.getHeight() / 2;
            // The track is 20% as tall as the thumb bitmap.
            trackHeight = 0.2f * thumbBitmap.getHeight();
            thumbPadding = thumbRadius;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled slider consumes nothing, so its parent sees the events.
        if (!isEnabled()) {
            return false;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                    // The newest pointer becomes the active one, and its x is stored for later
                    // slop checks.
                    activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                    lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                    // acceptsTouch returns true, so every down starts a press, marks dragging and
                    // seeks to the touch point at once.
                    pressed = canStartDrag(lastTouchX);
                    if (pressed) {
                        setPressed(true);
                        invalidate();
                        markDragging();
                        updateValueFromTouch(ev);
                        requestNoIntercept();
                    } else {
                        return super.onTouchEvent(ev);
                    }
                }

                break;

            // A second finger takes over: its x and id replace those of the active pointer.
            case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = ev.getPointerCount() - 1;

                    lastTouchX = ev.getX(index);
                    activePointerId = ev.getPointerId(index);
                    invalidate();
                }

                break;

            // Cancel stops dragging but leaves pressed set, so later moves go through the slop
            // check before dragging again.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    clearDragging();
                    setPressed(false);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    if (dragging) {
                        updateValueFromTouch(ev);
                    } else {
                        // This is reached only when pressed but not dragging. A move farther than
                        // touchSlop from lastTouchX starts the drag; with slop 16 and last x 100,
                        // x must go beyond 116 or below 84.
                        final float x = ev.getX(ev.findPointerIndex(activePointerId));
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            markDragging();
                            updateValueFromTouch(ev);
                            requestNoIntercept();
                        }
                    }

                    if (notifyOnMove) {
                        notifyProgressChanged(); // will always be notified
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateValueFromTouch(ev);
                    clearDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    markDragging();
                    updateValueFromTouch(ev);
                    clearDragging();
                }

                // Release always clears pressed, redraws without the press and reports the final
                // value, even for a tap.
                pressed = false;
                invalidate();
                notifyProgressChanged();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                invalidate();
                break;
        }
        // Every event on an enabled view is consumed, except where the down branch defers to
        // super.
        return true;
    }

    /**
     * Reports the normalized value mapped into minValue..maxValue and truncated to int; 0.75 with
     * -100..100 gives 50.
     */
    protected void notifyProgressChanged() {
        if (progressListener != null) {
            progressListener.onSliderChanged(getSliderType(), position, (int) normalizedToValue(normalizedValue));
        }
    }

    private void onPointerUp(MotionEvent ev) {
        // Extracts which pointer went up from the action's index bits.
        final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(index);
        // If the active pointer lifted, control passes to index 1 when index 0 lifted and to index
        // 0 otherwise, and that pointer's x becomes the new reference.
        if (pointerId == activePointerId) {
            final int newPointerIndex = index == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private boolean acceptsTouch(float touchX, double normalizedThumbValue) {
        return true;
    }

    private void updateValueFromTouch(MotionEvent ev) {
        // Reads the active pointer's x, so after a pointer switch the new finger drives the value.
        setNormalizedValue(positionToValue(ev.getX(ev.findPointerIndex(activePointerId))));
    }

    private boolean canStartDrag(float touchX) {
        return acceptsTouch(touchX, normalizedValue);
    }

    protected double normalizedToValue(double normalized) {
        return minValue + (maxValue - minValue) * normalized;
    }

    void markDragging() {
        dragging = true;
    }

    void clearDragging() {
        dragging = false;
    }

    /**
     * Once a drag starts, stops ancestors such as scroll containers from intercepting the rest of
     * the gesture.
     */
    private void requestNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Raises negatives to 0 and redraws; the top end is left to callers, and positionToValue
     * already caps at 1.
     */
    public void setNormalizedValue(double value) {
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    /**
     * Inverse of normalizedToValue; 0 with -100..100 gives 0.5. An empty range returns 0 instead
     * of dividing by zero.
     */
    protected double valueToNormalized(double value) {
        if (0 != maxValue - minValue) {
            return (value - minValue) / (maxValue - minValue);
        }
        return 0.0;
    }

    /**
     * Maps 0..1 to the x between the two paddings; with width 200, padding 20 and value 0.5 this
     * gives 20 + 0.5*160 = 100.
     */
    protected float normalizedToX(double normalizedValue) {
        return (float) (thumbPadding + normalizedValue * (getWidth() - 2 * thumbPadding));
    }

    /**
     * The track rect is inset by half the thumb padding at each side, so it reaches past the thumb
     * centre at the ends, and is trackHeight tall around the vertical middle.
     */
    protected RectF getRect() {
		return new RectF(
		        thumbPadding / 2.0f,
		        0.5f * (getHeight() - trackHeight),
		        (getWidth() - thumbPadding / 2.0f),
		        0.5f * (getHeight() + trackHeight));
    }

    public void setOnProgressUpdateListener(Callbacks.SliderCallback callback) {
    	this.progressListener = callback;
    }
    
	/**
	 * Stores the index echoed in callbacks; it does not move the thumb.
	 */
	public void setPosition(int progress) {
		position=progress;
	}

	/**
	 * Sets the thumb from a value in minValue..maxValue without notifying the listener; 150 with
	 * -100..100 normalizes to 1.25 and throws.
	 */
	public void setProgress(double progress) {
		double normalizedValue = valueToNormalized(progress);

		if(normalizedValue>1.0 || normalizedValue<0.0) {
			throw new IllegalArgumentException("Value should be in the middle of max and min value");				
		}

		this.normalizedValue = normalizedValue;
		invalidate();
	}
    
}
