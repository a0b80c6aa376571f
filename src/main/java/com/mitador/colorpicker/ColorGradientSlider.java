/*
 * Slider whose track is painted as a horizontal gradient between the two colors given to
 * setColors, with the base slider drawing the thumb on top; it reports itself to SliderUtil as the
 * two-color type.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.mitador.util.SliderUtil;

/**
 * Slider whose track fades from one color at the minimum to another at the maximum.
 */
public class ColorGradientSlider extends BaseSlider {
	/**
	 * Both colors stay 0 until setColors is called, so the gradient is fully transparent until
	 * then.
	 */
	private int fromColor;
	private int toColor;
	private final Paint gradientPaint = new Paint();

	public ColorGradientSlider(Context context) {
		super(context);
	}

	public ColorGradientSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorGradientSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int fromColor, int toColor) {
		this.fromColor = fromColor;
		this.toColor = toColor;
		invalidate();
	}

	@Override
	protected SliderUtil.SliderType getSliderType() {
		return SliderUtil.SliderType.TWOCOLOR;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final RectF rect = getRect();
		// A new shader is built on every draw from the current track rectangle, so the gradient
		// follows size changes. Start and end share one y, so the color changes only across x, and
		// CLAMP holds the end colors past the track.
		gradientPaint.setShader(new LinearGradient(
				rect.left, rect.bottom,
				rect.right, rect.bottom,
				fromColor, toColor, Shader.TileMode.CLAMP));
		canvas.drawRect(rect, gradientPaint);
		// Drawn after the gradient so the thumb stays on top of it.
		super.onDraw(canvas);
	}
}
