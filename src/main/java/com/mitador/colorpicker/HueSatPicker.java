/*
 * Color picker panel that combines a saturation/value square, a cursor and a hue slider, all
 * inflated from one layout. Both inputs write into the shared hsv array: touches on the square set
 * saturation and value and move the cursor, while the slider's callback sets the hue and recolors
 * the square. After each change, the array plus the stored alpha becomes an ARGB color that is
 * passed to the listener's onIndexSelected.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.util.SliderUtil;

public class HueSatPicker implements Callbacks.SliderCallback {
	private Callbacks.IndexCallback listener;
	private int alpha;
	private View rootView;
	final SatPickerSquare satSquare;
	final ImageView cursor;
	final ViewGroup container;
	final HueColorSlider hueSlider;

	final float hsv[] = new float[3];
	private void setHue(float h) {
		hsv[0]=h;
	}
	private void setSaturation(float s) {
		hsv[1]=s;
	}
	private void setValue(float v) {
		hsv[2]=v;
	}	
	private void notifyColorChanged() {
		if(this.listener!=null) {
			listener.onIndexSelected(buildColor());	
		}
	}
	private int buildColor() {
        // Keeps the RGB bits and places alpha in the top byte, so pure red with alpha 255 gives
        // 0xFF0000 + 0xFF000000 = 0xFFFF0000. The low 24 bits of the shifted alpha are zero, so
        // the addition acts as an OR.
        return (Color.HSVToColor(hsv)&0xffffff) + (alpha<<24);		
	}

    private float getHue() {
    	return hsv[0];
    }
    private float getSaturation() {
    	return hsv[1];
    }
    private float getValue() {
    	return hsv[2];
    }
    public HueSatPicker(Context context, int color, Callbacks.IndexCallback listener) {
    	this.listener=listener;
    	// The input is forced opaque before conversion, so alpha is always 255.
    	int c = color|0xff000000;
		Color.colorToHSV(c,hsv);
		alpha = Color.alpha(c);
		
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_hue_sat, null);
        satSquare = (SatPickerSquare)rootView.findViewById(R.id.view_sat_square);
        cursor = (ImageView)rootView.findViewById(R.id.view_sat_cursor);
        container = (ViewGroup)rootView.findViewById(R.id.view_container);
        hueSlider = (HueColorSlider)rootView.findViewById(R.id.hueColorPicker);
        hueSlider.setOnProgressUpdateListener(this);
        satSquare.setHue(getHue());
        
        satSquare.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                boolean stopTracking=false;
                
                // Only down, move and up are handled and consumed; other actions return false.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX(); //   Get relative position
                float y = event.getY();
                if (x < 0) x = 0;           //   Check for left bound
                if (x > satSquare.getMeasuredWidth()) x = satSquare.getMeasuredWidth();  //   Check for right bound
                if (y < 0) y = 0;           //   Check for top bound
                if (y > satSquare.getMeasuredHeight()) y = satSquare.getMeasuredHeight();   //   Check for bottom bound
                
                // The x fraction becomes saturation and the inverted y fraction becomes value; in
                // a 300 by 200 square, a touch at 150,50 gives saturation 0.5 and value 0.75.
                setSaturation(x * (1.0f / (float) satSquare.getMeasuredWidth()));
                setValue(1.0f - (y * (1.0f / (float) satSquare.getMeasuredHeight())));
                updateCursorPosition();
                notifyColorChanged();
                stopTracking = true;
            }
                
				return stopTracking;
			}
		});
        // The cursor needs measured sizes, so its first placement waits for layout; the listener
        // removes itself after one call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				updateCursorPosition();
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
    }

    public View getCancelButton() {
    	return rootView.findViewById(R.id.btnCancel);
    }

	@Override
	public void onSliderChanged(SliderUtil.SliderType type, int position, int value) {
        // value is the hue in degrees, as computed by HueColorSlider.
        setHue(value);
        satSquare.setHue(getHue());
        notifyColorChanged();
	}
	
	/**
	 * Converts saturation and value back to a point in the square and sets the cursor's margins so
	 * its centre lands there, correcting for the square's offset and the container's padding. The
	 * cursor must sit in a RelativeLayout.
	 */
	protected void updateCursorPosition() {
        float xpct = getSaturation();
        float x = satSquare.getMeasuredWidth() * xpct;
        float ypct = 1.0f - getValue();
        float y = satSquare.getMeasuredHeight() * ypct;
        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)cursor.getLayoutParams();
    	par.leftMargin = (int) (x + satSquare.getLeft() - Math.floor(cursor.getMeasuredWidth()/2) - container.getPaddingLeft());
    	par.topMargin = (int) (y + satSquare.getTop() - Math.floor(cursor.getMeasuredHeight()/2) - container.getPaddingTop());
    	
    	cursor.setLayoutParams(par);
	}
	public View getRootView() {
		return rootView;
	}

}
