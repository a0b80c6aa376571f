/*
 * SeekBar that reports progress to a SliderCallback, tagged with the NORMAL slider type and a
 * position index set by the caller. In live mode every progress change is reported; otherwise only
 * the final value is sent when touch tracking stops. Mode and position are read when each event
 * fires, so both can be changed after the listener is set.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.mitador.callback.Callbacks;
import com.mitador.util.SliderUtil;

public class BaseSeekBar extends SeekBar {
    /**
     * Stored for subclasses; the seek listener itself uses the captured parameter, so reassigning
     * this field does not redirect events.
     */
    protected Callbacks.SliderCallback progressListener;
    private boolean liveUpdate = true;
    private int position = 0;

    public BaseSeekBar(Context context) {
        super(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProgressUpdateListener(final Callbacks.SliderCallback listener) {
        progressListener = listener;
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls are reported too
                // while live mode is on.
                if (listener != null && liveUpdate) {
                    listener.onSliderChanged(SliderUtil.SliderType.NORMAL, position, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With live updates off, the value is sent once when the finger lifts.
                if (listener != null && !liveUpdate) {
                    listener.onSliderChanged(SliderUtil.SliderType.NORMAL, position, seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Sent with each callback so one listener can tell several sliders apart.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets whether or not the UI should be updated live as the value changes or only when the scroll is finished
     *
     * @param sliderLiveUpdate true to report every progress change, false to report only when tracking stops
     */
    public void setProgressRunTime(boolean sliderLiveUpdate) {
        this.liveUpdate = sliderLiveUpdate;
    }

}
