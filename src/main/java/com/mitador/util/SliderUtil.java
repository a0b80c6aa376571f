/*
 * Builds slider rows by inflating a layout, wiring the slider inside it to a callback, a position
 * and a starting value, and then filling or hiding the row's title. The two-color slider has its
 * own pair of factory methods, while createSlider picks the layout and slider class from a
 * SliderType. Every view is inflated with no parent, so the caller has to attach it.
 */
package com.mitador.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BaseSeekBar;
import com.mitador.colorpicker.ColorGradientSlider;
import com.mitador.colorpicker.HueColorSlider;
import com.mitador.colorpicker.TwoWaySlider;

public class SliderUtil {

    /**
     * Chooses which layout and slider class createSlider builds; TWOCOLOR is built by
     * createTwoColorSlider, not by createSlider.
     */
    public enum SliderType{
        HUE, TWOCOLOR,TWOWAY,NORMAL,NORMAL_TOUCHUP
    }



    /**
     * Same as the full overload, with a starting progress of 0.
     */
    public static View createTwoColorSlider(Context context,int position,Callbacks.SliderCallback callback, String title,int fromColor,int toColor){
        return createTwoColorSlider(context,position,callback,title, fromColor, toColor,0);
    }

    public static View createTwoColorSlider(Context context, int position, Callbacks.SliderCallback callback,
                                                   String title, int fromColor, int toColor,int progress) {
        View v;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        v = layoutInflater.inflate(R.layout.view_slider_twocolor,
                null);
        // The cast assumes the twoColorSlider id in this layout belongs to a ColorGradientSlider.
        ColorGradientSlider colorGradientSlider = (ColorGradientSlider) v.findViewById(R.id.twoColorSlider);
        colorGradientSlider.setOnProgressUpdateListener(callback);
        colorGradientSlider.setPosition(position);
        colorGradientSlider.setPadding(0,0,0,0);
        colorGradientSlider.setColors(fromColor, toColor);
        colorGradientSlider.setProgress(progress);
        TextView tvLeft = (TextView) v.findViewById(R.id.sliderTitle);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title view instead
        // of showing blank text.
        if(!TextUtils.isEmpty(title)){
            tvLeft.setText(title);
        } else {
            tvLeft.setVisibility(View.GONE);
        }
        return v;
    }

    public static View createSlider(Context context,SliderType sliderType,int position,Callbacks.SliderCallback callback,String
            title,int progress){
        // Stays null for TWOCOLOR and for any unmatched type, so the method returns null and the
        // title step is skipped.
        View v = null;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (sliderType){
            case HUE:
                v = layoutInflater.inflate(R.layout.view_slider_colorpicker, null);
                HueColorSlider colorPicker = (HueColorSlider) v.findViewById(R.id.hueColorPicker);
                colorPicker.setOnProgressUpdateListener(callback);
                colorPicker.setPosition(position);
                // For the hue slider, the progress argument is used as the starting hue.
                colorPicker.setHue(progress);
                break;
            case TWOCOLOR:
                break;
            case TWOWAY:
                v = layoutInflater.inflate(R.layout.view_slider_twoway, null);
                TwoWaySlider sliderTW = (TwoWaySlider) v.findViewById(R.id.twoWaySlider);
                sliderTW.setOnProgressUpdateListener(callback);
                sliderTW.setProgress(progress);
                sliderTW.setPosition(position);
                break;
            case NORMAL:
                v = layoutInflater.inflate(R.layout.view_slider_normal, null);
                BaseSeekBar sliderN = (BaseSeekBar) v.findViewById(R.id.normalSlider);
                sliderN.setOnProgressUpdateListener(callback);
                sliderN.setPosition(position);
                sliderN.setProgress(progress);
                break;
            // Uses the same layout and slider class as NORMAL; the only difference is that
            // setProgressRunTime(false) is called before the listener is attached.
            case NORMAL_TOUCHUP:
                v = layoutInflater.inflate(R.layout.view_slider_normal, null);
                BaseSeekBar sliderNT = (BaseSeekBar) v.findViewById(R.id.normalSlider);
                sliderNT.setProgressRunTime(false);
                sliderNT.setOnProgressUpdateListener(callback);
                sliderNT.setPosition(position);
                sliderNT.setProgress(progress);
                break;
            default:
                break;
        }

        // Every inflated layout must contain a sliderTitle view, because it is looked up and used
        // without a null check.
        if(v != null){
            TextView tvLeft = (TextView) v.findViewById(R.id.sliderTitle);
            if(!TextUtils.isEmpty(title)){
                tvLeft.setText(title);
            } else {
                tvLeft.setVisibility(View.GONE);
            }
        }

        return v;
    }
}
