/*
 * Slider that fills its track from the value zero to the current value in either direction, and
 * marks the view's centre with a bar before drawing the thumb.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mitador.util.SliderUtil;

/**
 * Slider widget whose highlighted range runs between zero and the current value, in either direction.
 *
*/
public class TwoWaySlider extends BaseSlider {

    public TwoWaySlider(Context context) {
        this(context, null);
    }

    public TwoWaySlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWaySlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected SliderUtil.SliderType getSliderType() { return SliderUtil.SliderType.TWOWAY; }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
		RectF rect = getRect();
        paint.setColor(trackColor);
        canvas.drawRect(rect, paint);
        // Orders the highlight ends so that left is the smaller x. With -100..100, value 50 spans
        // from the x of 0.5 to that of 0.75, and value -50 spans from 0.25 to 0.5.
        if (normalizedToX(valueToNormalized(0.0d)) < normalizedToX(normalizedValue)) {
            rect.left = (float)normalizedToX(valueToNormalized(0.0d));
            rect.right = (float)normalizedToX(normalizedValue);
        } else {
            rect.right = (float)normalizedToX(valueToNormalized(0.0d));
            rect.left = (float)normalizedToX(normalizedValue);
        }
        paint.setColor(highlightColor);
        canvas.drawRect(rect, paint);
        // Draws a vertical bar trackHeight wide and as tall as the thumb at the horizontal middle,
        // in the highlight color.
        canvas.drawRect(new RectF(((getWidth()/2) - (this.trackHeight / 2)), 0.5f * getHeight() - thumbHalfHeight, ((getWidth()/2) + (this.trackHeight / 2)), 0.5f * getHeight() + thumbHalfHeight), paint);
        
        // The thumb is drawn last, so it sits on top of the track.
        super.onDraw(canvas);
    }

}
