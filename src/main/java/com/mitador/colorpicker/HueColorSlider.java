/*
 * Hue slider that draws a full-spectrum gradient track under the base thumb and reports hue in
 * degrees instead of the base range value. The gradient is cached in gradientShader and cleared on
 * size changes. positionToValue and setHue convert between degrees and the -100..100 slider range.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.mitador.util.SliderUtil;

public class HueColorSlider extends BaseSlider {
	private Shader gradientShader;
	private Paint gradientPaint;
	public HueColorSlider(Context context) {
		super(context);
	}

	public HueColorSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HueColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Maps -100..100 to 0..360 degrees, so 0 gives 180 and -50 gives 90; this relies on the
	 * default min and max.
	 */
	private float positionToValue(float position) {
		return (position + 100f) / 2.0f * 360.0f / 100f;
	}
	
	/**
	 * The gradient is built on the first draw after creation or a size change, from the track
	 * rect at that moment.
	 */
	private void ensureShader(RectF rect) {
        if (gradientShader == null) {
            gradientPaint = new Paint();
            int colors[] = buildGradientColors();
            gradientShader = new LinearGradient(
                    rect.left, rect.bottom,
                    rect.right, rect.bottom,
                    colors, null, Shader.TileMode.CLAMP);

            gradientPaint.setShader(gradientShader);
        }
    }

    private int[] buildGradientColors() {
    	// There are 361 stops, one per whole degree from 0 to 360, at full saturation and value.
    	// Null positions space them evenly, so both ends are red.
    	int colors[] = new int[361];
        float[] hsv = new float[3];
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = i;
            hsv[1] = 1.0f;
            hsv[2] = 1.0f;
            colors[i] = Color.HSVToColor(hsv);
        }
        return colors;
    }

    @Override
    protected void notifyProgressChanged() {
	    	if(this.progressListener!=null) {
	    		// Replaces the base report: the value is mapped from -100..100 to degrees before
	    		// truncation.
	    		this.progressListener.onSliderChanged(getSliderType(), this.position, (int)positionToValue((float)normalizedToValue(normalizedValue)));
	    	}
    }

	@Override
	protected SliderUtil.SliderType getSliderType() {
		return SliderUtil.SliderType.HUE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final RectF rect = getRect();
		ensureShader(rect);
		paint.setShader(gradientShader);
		canvas.drawRect(rect, gradientPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Makes ensureShader rebuild the gradient for the new track width on the next draw.
		gradientShader = null;
	}

	public void setHue(int progress) {
		// Inverse of positionToValue, so 90 degrees gives -50; setProgress throws for degrees
		// outside 0..360.
		setProgress((float) (progress * 200.0f / 360.0f - 100.0f));
	}
}
