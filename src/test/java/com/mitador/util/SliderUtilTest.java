/*
 * Checks under Robolectric that SliderUtil builds the widget matching each SliderType and hides
 * the title row when the title is empty. It also checks that a TWOCOLOR slider comes only from
 * createTwoColorSlider. One shared callback records every report in order, so the last assertion
 * shows which of the five sliders called back while being built.
 */
package com.mitador.util;

import android.app.Activity;
import android.view.View;

import com.mitador.R;
import com.mitador.colorpicker.BaseSeekBar;
import com.mitador.colorpicker.ColorGradientSlider;
import com.mitador.colorpicker.HueColorSlider;
import com.mitador.colorpicker.TwoWaySlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SliderUtilTest {

    @Test
    public void eachTypeGetsItsSlider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reports = new ArrayList<>();
        // Each report joins type, position and value with spaces, so the NORMAL slider at position
        // 3 starting at 40 adds "NORMAL 3 40".
        com.mitador.callback.Callbacks.SliderCallback callback = (type, position, value) -> reports.add(type + " " + position + " " + value);

        View hue = SliderUtil.createSlider(activity, SliderUtil.SliderType.HUE, 0, callback, "Hue", 90);
        assertTrue(hue.findViewById(R.id.hueColorPicker) instanceof HueColorSlider);
        assertEquals(View.VISIBLE, hue.findViewById(R.id.sliderTitle).getVisibility());

        View twoWay = SliderUtil.createSlider(activity, SliderUtil.SliderType.TWOWAY, 1, callback, "", 0);
        assertTrue(twoWay.findViewById(R.id.twoWaySlider) instanceof TwoWaySlider);
        // An empty title turns the title row GONE, while "Hue" above leaves it VISIBLE.
        assertEquals(View.GONE, twoWay.findViewById(R.id.sliderTitle).getVisibility());

        View twoColor = SliderUtil.createTwoColorSlider(activity, 2, callback, null, 0xff00ffff, 0xffff0000);
        assertTrue(twoColor.findViewById(R.id.twoColorSlider) instanceof ColorGradientSlider);
        // createSlider gives null for TWOCOLOR, because that type needs the two colours that only
        // createTwoColorSlider takes.
        assertNull(SliderUtil.createSlider(activity, SliderUtil.SliderType.TWOCOLOR, 2, callback, "", 0));

        // A normal slider reports its starting progress at once; a touch-up one only when a
        // finger lifts.
        View normal = SliderUtil.createSlider(activity, SliderUtil.SliderType.NORMAL, 3, callback, "", 40);
        View touchUp = SliderUtil.createSlider(activity, SliderUtil.SliderType.NORMAL_TOUCHUP, 4, callback, "", 60);
        assertEquals(40, ((BaseSeekBar) normal.findViewById(R.id.normalSlider)).getProgress());
        assertEquals(60, ((BaseSeekBar) touchUp.findViewById(R.id.normalSlider)).getProgress());
        // The list holds exactly one entry. None of the other sliders called back while being
        // built, including the hue slider set to 90 and the touch-up one already at 60.
        assertEquals(Arrays.asList("NORMAL 3 40"), reports);
    }
}
