/*
 * Abstract seek-bar slider that holds a color for subclasses to expose through getCurrentColor,
 * and passes every size change to the subclass hook onSizeReady once the superclass has handled
 * it.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BaseColorSlider extends BaseSeekBar {
    protected int color;
	public BaseColorSlider(Context context) {
		super(context);
	}

	public BaseColorSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected abstract void onSizeReady(int w, int h, int oldw, int oldh);
	
	public int getCurrentColor() {
		return color;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		onSizeReady(w, h, oldw, oldh);		
	}
	

}
