package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.customfilter.BrightnessContrastExposureFilter;
import com.mitador.customfilter.DramaFilter;
import com.mitador.customfilter.base.SmoothFilter;
import com.mitador.customfilter.blend.GrayShadeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;

import static com.mitador.Start.await;
import static com.mitador.Start.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The filter, artistic, adjustment and selfie tools from the start. */
@RunWith(RobolectricTestRunner.class)
public class FilterToolsTest extends ToolFixture {

    /** Grey with a checkerboard of noise: neighbours 16 apart. */
    private static Bitmap noisy() {
        Bitmap photo = photo(Color.GRAY, Color.GRAY);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                int v = (x + y) % 2 == 0 ? 120 : 136;
                photo.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return photo;
    }

    private Bitmap mask() {
        return getField(image.getFilter(), "maskBitmap");
    }

    @Test
    public void aFilterGroupPickedOnTheWheelTakesItsStrengthFromTheSlider() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_instant_filter);
        // The wheel turned five rows down, past the touch slop, rests on Drama.
        turnWheel(activity.findViewById(R.id.wheelView), 5.2f);
        assertEquals(DramaFilter.class, image.getFilter().getClass());
        // A second tap on the chosen filter opens its slider; its end is strength 1.
        tap("Normal");
        View bar = activity.findViewById(R.id.bottomToolbarSlider), slider = bar.findViewById(R.id.normalSlider);
        // The panel spans the bar, its seek bar what the title leaves.
        assertTrue(slider.getWidth() > bar.getWidth() / 2);
        slideToEnd(slider);
        // Strength 1 puts the shadows at 0.3 and the highlights at 0.7.
        Object shadows = ((DramaFilter) image.getFilter()).getFilters().get(0);
        assertEquals(0.3f, (float) getField(shadows, "mShadows"), 1e-6f);
    }

    @Test
    public void anArtisticShadeIsSetInPlaceAndItsShadeSliderSetsTheThreshold() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_instant_artistic);
        GrayShadeFilter charcoal = (GrayShadeFilter) image.getFilter();
        assertEquals(2f, (float) getField(charcoal, "shadeCount"), 0);
        tap("Shade3");
        tap("Shade3");
        slideToEnd(slider("Shade", R.id.normalSlider));
        assertSame(charcoal, image.getFilter());
        assertEquals(4f, (float) getField(charcoal, "shadeCount"), 0);
        assertEquals(1f / 3, (float) getField(charcoal, "grayMultiplier"), 1e-6f);
        assertEquals(1f, (float) getField(charcoal, "threshold"), 0);

        // Oil again after watercolour paints in oil again. Paint is a row down the wheel.
        turnWheel(activity.findViewById(R.id.wheelView), 1.2f);
        tap("Oil");
        tap("Watercolor");
        tap("Oil");
        assertTrue(image.getFilter() instanceof GPUImageKuwaharaFilter);
    }

    @Test
    public void anAdjustmentSliderSetsItsFilter() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_tools_adjustment);
        tap("Lighting");
        BrightnessContrastExposureFilter light = (BrightnessContrastExposureFilter) image.getFilter();
        slideToEnd(slider("Contrast", R.id.twoWaySlider));
        assertEquals(2f, (float) getField(light, "contrast"), 1e-6f);
        assertEquals(0.5f, (float) getField(light, "exposure"), 1e-6f);
    }

    @Test
    public void autoSmoothsThePhotoAndApplyKeepsIt() throws Exception {
        open(noisy(), R.id.drawer_instant_selfie);
        tap("Auto");
        await(() -> image.getFilter() instanceof GPUImageFilterGroup);
        // The tool's Apply, then the editor's.
        apply();
        Bitmap edited = apply();
        assertEquals(Color.green(edited.getPixel(100, 100)), Color.green(edited.getPixel(101, 100)), 7);
    }

    @Test
    public void theSmoothBrushMasksTheSmoothedPhotoAndTheSharpenLevelSetsItsTone() throws Exception {
        open(noisy(), R.id.drawer_instant_selfie);
        tap("Smooth");
        // Automatic: the whole mask is on, over the smoothed photo.
        await(() -> image.getFilter() instanceof SmoothFilter);
        Bitmap smoothed = ((SmoothFilter) image.getFilter()).getBitmap();
        assertEquals(Color.green(smoothed.getPixel(100, 100)), Color.green(smoothed.getPixel(101, 100)), 7);
        assertEquals(255, Color.red(mask().getPixel(10, 10)));
        // By hand the mask starts empty and a stroke across the middle fills it where it passes.
        click(R.id.manualMode);
        await(() -> Color.red(mask().getPixel(10, 10)) == 0);
        drag(((ViewGroup) tool()).getChildAt(0), 30, 120, 290, 120);
        assertEquals(255, Color.red(mask().getPixel(160, 120)));
        assertEquals(0, Color.red(mask().getPixel(160, 60)));

        // The sharpen brush's level runs to 10 and adds a tenth each to the tone.
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnCancel).performClick();
        tap("Sharpen");
        slideToEnd(activity.findViewById(R.id.seekBar));
        Object tone = ((GPUImageFilterGroup) image.getFilter()).getFilters().get(0);
        assertEquals(2f, (float) getField(tone, "intensity"), 1e-6f);
    }

    @Test
    public void aSpotUnderTheSecondCircleIsFilledFromTheFirst() throws Exception {
        int skin = Color.rgb(200, 150, 120);
        Bitmap photo = photo(skin, skin);
        for (int y = 52; y < 68; y++) {
            for (int x = 232; x < 248; x++) {
                photo.setPixel(x, y, Color.rgb(40, 40, 40));
            }
        }
        open(photo, R.id.drawer_instant_selfie);
        tap("Spot");
        // The second circle starts three radii below right of the first, which sits in the middle;
        // the user drags it onto the spot.
        View healing = ((ViewGroup) tool()).getChildAt(0);
        float radius = getField(healing, "radius");
        drag(healing, 160 + 3 * radius, 120 + 3 * radius, 240, 60);
        Start.tap(activity.findViewById(R.id.bottomToolbarSlider), "Apply");
        await(() -> image.capture().getPixel(240, 60) == skin);
        apply();
        assertEquals(skin, apply().getPixel(240, 60));
    }
}
