/*
 * Vertical panel with a fill/outline radio choice, a holder that shows one HueSatPicker at a time,
 * and a slider row for the outline radius. The radio choice sets editOutline. That flag decides
 * which stored color a new picker starts on, and which listener callback gets the colors picked
 * through onIndexSelected. A color set from outside rebuilds the picker only when it is the color
 * being edited. Radius changes come back through onSliderChanged and go straight to the listener.
 */
package com.mitador.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.util.SliderUtil;

/**
 * Text color options: a hue/saturation picker for the fill or, when chosen above it, the outline,
 * and a slider for the outline radius below it.
 */
public class ColorPickerWheel extends LinearLayout implements Callbacks.IndexCallback, Callbacks.SliderCallback {
    /**
     * Upper end of the radius slider, which runs from 0 to 20.
     */
    private static final int MAX_OUTLINE_RADIUS = 20;

    private OnColorSelectedListener listener;
    private int fillColor = Color.WHITE;
    private int outlineColor = Color.WHITE;
    /**
     * False means the fill is being edited, which matches the fill button checked in the
     * constructor.
     */
    private boolean editOutline = false;
    private final FrameLayout pickerHolder;
    private final BaseSeekBar radiusSlider;

    public interface OnColorSelectedListener {

        public void onFillColorSelected(int color);

        public void onOutlineColorSelected(int color);

        public void onOutlineRadiusSelected(int radius);
    }

    public ColorPickerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        RadioGroup targets = new RadioGroup(context);
        targets.setOrientation(HORIZONTAL);
        RadioButton fill = new RadioButton(context);
        // Generated ids let the change listener tell these code-built buttons apart.
        fill.setId(View.generateViewId());
        fill.setText(R.string.string_color);
        final RadioButton outline = new RadioButton(context);
        outline.setId(View.generateViewId());
        outline.setText(R.string.string_stroke);
        targets.addView(fill);
        targets.addView(outline);
        // The check happens before the listener is attached, so this first check does not run
        // showPicker.
        targets.check(fill.getId());
        targets.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the outline button's counts as fill.
                editOutline = checkedId == outline.getId();
                showPicker();
            }
        });
        addView(targets);

        pickerHolder = new FrameLayout(context);
        addView(pickerHolder);

        // Reported once the finger lifts, so the text is not redrawn for every step.
        View radiusRow = SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL_TOUCHUP, 0, this,
                context.getString(R.string.doodle_size), 0);
        // The row is built by SliderUtil, so its seek bar is found by id to set its range here and
        // its progress later.
        radiusSlider = (BaseSeekBar) radiusRow.findViewById(R.id.normalSlider);
        radiusSlider.setMax(MAX_OUTLINE_RADIUS);
        addView(radiusRow);

        // Shows the first picker, starting on the fill color.
        showPicker();
    }

    /**
     * A new picker starts on the color being edited, fill or outline.
     */
    private void showPicker() {
        // The wheel is the picker's callback, so picked colors arrive at onIndexSelected.
        HueSatPicker picker = new HueSatPicker(getContext(), editOutline ? outlineColor : fillColor, this);
        picker.getCancelButton().setVisibility(GONE);
        // Removes the old picker so the holder only ever shows one.
        pickerHolder.removeAllViews();
        pickerHolder.addView(picker.getRootView());
    }

    public void setOnColorSelected(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        fillColor = color;
        if (!editOutline) {
            showPicker();
        }
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        if (editOutline) {
            showPicker();
        }
    }

    public void setOutlineRadius(int radius) {
        radiusSlider.setProgress(radius);
    }

    /**
     * The index is used as a color and stored under the edited target, so switching back later
     * rebuilds the picker on it.
     */
    @Override
    public void onIndexSelected(int color) {
        if (editOutline) {
            outlineColor = color;
            if (listener != null) {
                listener.onOutlineColorSelected(color);
            }
        } else {
            fillColor = color;
            if (listener != null) {
                listener.onFillColorSelected(color);
            }
        }
    }

    @Override
    public void onSliderChanged(SliderUtil.SliderType type, int position, int value) {
        if (listener != null) {
            listener.onOutlineRadiusSelected(value);
        }
    }
}
