/*
 * Robolectric tests that drive the colour picker's sliders with synthetic down and up touches.
 * Each listener's reports are recorded as strings in reports. No view is attached to a window, so
 * each one is measured and laid out at a fixed size by hand, and trackX turns a fraction of the
 * track into an x coordinate. The tests cover the value under the finger on the two-way and hue
 * sliders, the snapping of the brush slider, and the saturation/value square with the hue slider
 * of HueSatPicker.
 */
package com.mitador.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SliderTouchTest {
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * EXACTLY specs force the given size; without this pass getWidth stays 0 and trackX would
     * collapse to the padding.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void tap(View view, float x, float y) {
        Start.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The x of a fraction of the track, which excludes the thumb padding at both ends. */
    private static float trackX(BaseSlider slider, float fraction) {
        // For example, with width 300 and padding p, a fraction of 0.75 gives p + 0.75 * (300 -
        // 2p).
        return slider.thumbPadding + fraction * (slider.getWidth() - 2 * slider.thumbPadding);
    }

    private BaseSlider slider(BaseSlider slider, int position) {
        layout(slider, 300, 48);
        slider.setPosition(position);
        // Each report reads as type, the position passed to setPosition, and the value.
        slider.setOnProgressUpdateListener((type, pos, value) -> reports.add(type + " " + pos + " " + value));
        return slider;
    }

    @Test
    public void aTapReportsTheValueUnderTheFinger() {
        BaseSlider twoWay = slider(new TwoWaySlider(activity), 4);
        // The asserts give -100 at the track's start and 50 at three quarters, which is a linear
        // run from -100 to 100.
        tap(twoWay, trackX(twoWay, 0.75f), 24);
        // Left of the track the value stops at the minimum.
        tap(twoWay, 1, 24);
        // The hue slider reports degrees: three quarters of the track is 270.
        BaseSlider hue = slider(new HueColorSlider(activity), 1);
        tap(hue, trackX(hue, 0.75f), 24);
        assertEquals(Arrays.asList("TWOWAY 4 50", "TWOWAY 4 -100", "HUE 1 270"), reports);
    }

    @Test
    public void theBrushSliderSnapsToASizeAndReportsOnlyAChange() {
        BrushSliderView brush = new BrushSliderView(activity);
        layout(brush, 300, 48);
        brush.setInitialIndex(3);
        brush.setOnSlideListener(size -> reports.add("size " + size));
        // The asserts fit a track cut into six steps. 0.52 * 6 = 3.12 lands on index 3, the
        // initial one, so nothing is reported. The next tap's 0.9 * 6 = 5.4 lands on 5, which is
        // reported and kept as 5/6.
        tap(brush, trackX(brush, 0.52f), 24);
        tap(brush, trackX(brush, 0.9f), 24);
        assertEquals(Arrays.asList("size 5"), reports);
        assertEquals(5 / 6.0, brush.normalizedValue, 1e-9);
    }

    @Test
    public void theSquareSetsSaturationAndValueAndTheSliderTheHue() {
        HueSatPicker picker = new HueSatPicker(activity, Color.RED, color -> reports.add(Integer.toHexString(color)));
        // The whole picker is laid out at 300x400 so the square and the slider get real sizes.
        layout(picker.getRootView(), 300, 400);
        View square = picker.satSquare;
        float x = square.getWidth() / 4f, y = square.getHeight() / 4f;
        // The expected HSV is the hue of Color.RED (0), saturation x / width and value 1 - y /
        // height. A quarter across and a quarter down gives saturation 0.25 and value 0.75.
        float[] hsv = {0f, x * (1.0f / square.getWidth()), 1.0f - y * (1.0f / square.getHeight())};
        tap(square, x, y);
        String first = Integer.toHexString(Color.HSVToColor(hsv));
        // Three quarters of the hue track gives 270 degrees, as in the hue slider test, while
        // saturation and value stay as set.
        hsv[0] = 270f;
        String second = Integer.toHexString(Color.HSVToColor(hsv));
        // The square reports on down and on up, the slider once the finger lifts.
        tap(picker.hueSlider, trackX(picker.hueSlider, 0.75f), 20);
        assertEquals(Arrays.asList(first, first, second), reports);
    }
}
