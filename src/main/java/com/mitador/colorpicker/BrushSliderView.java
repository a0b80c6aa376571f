package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mitador.util.SliderUtil;

/**
 * Slider of brush sizes: the thumb snaps to one of STEP_COUNT sizes, drawn as dots growing from
 * left to right, and the listener hears the index of the size, 0 for the smallest.
 */
public class BrushSliderView extends BaseSlider {
    private static final int STEP_COUNT = 7;

    private BrushSizeListener slideListener;
    private int index = -1;

    public interface BrushSizeListener {

        public void onBrushSizeChanged(int size);
    }

    public BrushSliderView(Context context) {
        this(context, null);
    }

    public BrushSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSlideListener(BrushSizeListener listener) {
        this.slideListener = listener;
    }

    /**
     * Places the thumb on a size without telling the listener.
     */
    public void setInitialIndex(int index) {
        this.index = index;
        setNormalizedValue((double) index / (STEP_COUNT - 1));
    }

    @Override
    protected SliderUtil.SliderType getSliderType() {
        return SliderUtil.SliderType.NORMAL;
    }

    /**
     * Snaps the thumb to the nearest size; the listener hears only a change of size.
     */
    @Override
    protected void notifyProgressChanged() {
        int newIndex = (int) Math.round(normalizedValue * (STEP_COUNT - 1));
        setNormalizedValue((double) newIndex / (STEP_COUNT - 1));
        if (newIndex != index) {
            index = newIndex;
            if (slideListener != null) {
                slideListener.onBrushSizeChanged(index);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = getRect();
        paint.setColor(trackColor);
        canvas.drawRect(rect, paint);
        // Dots from half the track height up to half the thumb height; those up to the current
        // size are highlighted.
        for (int i = 0; i < STEP_COUNT; i++) {
            float radius = trackHeight / 2 + (thumbHalfHeight - trackHeight / 2) * i / (STEP_COUNT - 1);
            paint.setColor(i <= index ? highlightColor : trackColor);
            canvas.drawCircle(normalizedToX((double) i / (STEP_COUNT - 1)), 0.5f * getHeight(), radius, paint);
        }
        // The thumb is drawn last, over the dots.
        super.onDraw(canvas);
    }
}
