package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Square of all saturations (left to right) and values (top to bottom, brightest at the top) of
 * one hue. HueSatPicker turns touches on it into a color.
 */
public class SatPickerSquare extends View {
	private final Paint paint = new Paint();
	private final float hsv[] = {0f, 1f, 1f};

	public SatPickerSquare(Context context) {
		super(context);
	}

	public SatPickerSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SatPickerSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// White to the pure hue across, multiplied by white to black down.
		Shader valueShader = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader satShader = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(valueShader, satShader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
