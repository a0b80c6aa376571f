package com.mitador.view.colormixing;

import android.app.Activity;
import android.graphics.Color;

import com.mitador.Start;

import com.mitador.callback.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SingleColorSelectionViewTest {
    private int reported;

    @Test
    public void theBarSetsTheBrightnessAndTheWheelTheHueByAngleAndTheSaturationByDistance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SingleColorSelectionView view = new SingleColorSelectionView(activity);
        view.setColorChangeListener(new Callbacks.ProgressCallback() {
            @Override
            public void onProgress(int x, int y, float r, float g, float b) {
            }

            @Override
            public void onStepChanged(int step) {
                reported = step;
            }
        });
        // 1000x500: a wheel of radius 200 centred at (300, 250), the bar from y 50 to 450 at x 600.
        view.layout(0, 0, 1000, 500);
        float[] hsv = new float[3];

        // A quarter of the bar down: brightness 0.75 on the white the view starts with.
        Start.drag(view, 620, 100, 620, 200);
        Color.colorToHSV(reported, hsv);
        assertEquals(0, hsv[1], 0);
        assertEquals(0.75f, hsv[2], 0.01f);

        // Half the radius straight below the centre: hue 90, saturation 0.5, brightness kept.
        Start.drag(view, 300, 300, 300, 350);
        Color.colorToHSV(reported, hsv);
        assertEquals(90, hsv[0], 1);
        assertEquals(0.5f, hsv[1], 0.02f);
        assertEquals(0.75f, hsv[2], 0.01f);
    }
}
