/*
 * Seek-bar slider whose progress drawable is replaced, on every size change, by a rectangle with a
 * horizontal gradient from startColor to endColor across the view's width.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

public class TwoColorGradientSlider extends BaseColorSlider {
	private int startColor;
	private int endColor;
	private double progressRange = 200L;
	private int position2=0;
	public TwoColorGradientSlider(Context context) {
		super(context);
	}

	public TwoColorGradientSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwoColorGradientSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void applyGradient() {
		Shader shader = new LinearGradient(0,0,this.getWidth(),0,new int[] {startColor,endColor},null,Shader.TileMode.CLAMP);
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(shader);
		Rect bounds = getProgressDrawable().getBounds();
		// Keeps the old drawable's left and right but sets a band over the middle 30% of the
		// height; a height of 100 gives top 35 and bottom 65.
		bounds.bottom=this.getHeight()*65/100;
		bounds.top=this.getHeight()*35/100;
		setProgressDrawable(shape);
		getProgressDrawable().setBounds(bounds);
	}

	@Override
	protected void onSizeReady(int w, int h, int oldw, int oldh) {
		applyGradient();
	}
	
	@Override
	public void setPosition(int position) {
		position2=position;
	}
}
