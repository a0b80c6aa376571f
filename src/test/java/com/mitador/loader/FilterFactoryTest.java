/*
 * Tests the filter factory and helpers around it. Each blend and tone type must build its exact
 * GPUImage filter class, and a slider adjuster must map only onto a sharpen filter. A colour
 * matrix filter composes its changes until reset, and the preset catalogues report a type's index
 * in the order entries were added.
 */
package com.mitador.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.ColorMatrixFilter;
import com.mitador.customfilter.GlowFilter;
import com.mitador.customfilter.base.MaskedOverlayFilter;
import com.mitador.customfilter.blend2.ColorBlendFilter;
import com.mitador.customfilter.blend2.HardLightBlendFilter;
import com.mitador.customfilter.blend2.HueBlendFilter;
import com.mitador.customfilter.blend2.LuminosityBlendFilter;
import com.mitador.customfilter.blend2.OverlayBlendFilter;
import com.mitador.customfilter.blend2.RotatedMaskFilter;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterCreater.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void eachBlendTypeBuildsItsFilter() {
        Context context = RuntimeEnvironment.getApplication();
        // A 40x20 edited bitmap is put in place before any filter is built.
        MitaDorApplication.getInstance().setEditedBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertEquals(MaskedOverlayFilter.class, FilterFactory.create(context, FilterType.BLEND_NORMAL).getClass());
        // Overlay picks its formula by the photo, hard light by the overlay; soft light is
        // RotatedMaskFilter.
        GPUImageFilter overlay = FilterFactory.create(context, FilterType.BLEND_OVERLAY);
        assertEquals(OverlayBlendFilter.class, overlay.getClass());
        // getField reads the private shader source. The overlay test is on the photo's
        // textureColor, while hard light tests the overlayer, so the two swap roles.
        assertTrue(getField(overlay, "mFragmentShader").toString().contains("if (2.0 * textureColor.r < textureColor.a)"));
        GPUImageFilter hardLight = FilterFactory.create(context, FilterType.BLEND_HARDLIGHT);
        assertEquals(HardLightBlendFilter.class, hardLight.getClass());
        assertTrue(getField(hardLight, "mFragmentShader").toString().contains("if (2.0 * overlayer.r < overlayer.a)"));
        assertEquals(RotatedMaskFilter.class, FilterFactory.create(context, FilterType.BLEND_SOFTLIGHT).getClass());
        assertEquals(ColorBlendFilter.class, FilterFactory.create(context, FilterType.BLEND_COLOR).getClass());
        assertEquals(HueBlendFilter.class, FilterFactory.create(context, FilterType.BLEND_HUE).getClass());
        assertEquals(LuminosityBlendFilter.class, FilterFactory.create(context, FilterType.BLEND_LUMINOSITY).getClass());
        assertEquals(GlowFilter.class, FilterFactory.create(context, FilterType.BRUSH_TONE).getClass());
        // getClass is compared exactly, so DAILY must give the base GPUImageFilter and not a
        // subclass.
        assertEquals(GPUImageFilter.class, FilterFactory.create(context, FilterType.DAILY).getClass());
    }

    @Test
    public void onlyASharpenFilterGetsTheSliderMappedToMinusFourToFour() {
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
        FilterFactory.FilterAdjuster adjuster = new FilterFactory.FilterAdjuster(sharpen);
        assertTrue(adjuster.isAdjustable());
        // Both points fit a straight line from -4 at 0 to 4 at 100, so 75 gives -4 + 0.75 × 8 = 2.
        adjuster.setIntensity(75);
        assertEquals(2f, (float) getField(sharpen, "mSharpness"), 0);
        adjuster.setIntensity(0);
        assertEquals(-4f, (float) getField(sharpen, "mSharpness"), 0);
        // A plain filter offers no slider.
        assertFalse(new FilterFactory.FilterAdjuster(new GPUImageFilter()).isAdjustable());
    }

    @Test
    public void colorMatrixComposesUntilReset() {
        ColorMatrixFilter filter = new ColorMatrixFilter();
        // Saturation 0 sends every channel to 0.3 r + 0.59 g + 0.11 b; the matrix goes to GL
        // column by column.
        filter.setSaturation(0f);
        float[] grey = (float[]) getField(filter, "mColorMatrix");
        assertArrayEquals(new float[]{0.3f, 0.59f, 0.11f, 0f, 0.3f, 0.59f, 0.11f, 0f, 0.3f, 0.59f, 0.11f, 0f, 0f, 0f, 0f, 1f}, grey, 1e-6f);
        // Scales compose: 2 then 2 is 4, and reset brings back the identity.
        filter.reset();
        // Scales multiply, so 2 then 2 is 4. In the 4x4 matrix, entries 0 and 10 lie on the
        // diagonal for red and blue.
        filter.setScale(2f);
        filter.setScale(2f);
        float[] scaled = (float[]) getField(filter, "mColorMatrix");
        assertEquals(4f, scaled[0], 1e-6f);
        assertEquals(4f, scaled[10], 1e-6f);
        filter.reset();
        float[] identity = (float[]) getField(filter, "mColorMatrix");
        // Reset gives the identity matrix no matter which changes came before.
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, identity, 0f);
    }

    @Test
    public void catalogueReportsPositionsInAddOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // The first preset entry is the COLORMIX group type itself, so presets start at 1.
        assertEquals(1, FilterCreater.findFilterIndex(FilterCreater.createColorMixPresetFilters(context), FilterType.COLORMIX_VINTAGE));
        // Grunge was added sixth after the group entry, so its index is 6.
        assertEquals(6, FilterCreater.findFilterIndex(FilterCreater.createColorMixPresetFilters(context), FilterType.COLORMIX_GRUNGE));
        // Absent types report 0, like a first-position match.
        assertEquals(0, FilterCreater.findFilterIndex(FilterCreater.createColorMixPresetFilters(context), FilterType.BLEND_HUE));
        // An index depends on the list it is looked up in: overlay is 3 in the default blend list
        // but 2 in the list made with true.
        assertEquals(3, FilterCreater.findFilterIndex(FilterCreater.createDefaultBlendFilters(context), FilterType.BLEND_OVERLAY));
        assertEquals(2, FilterCreater.findFilterIndex(FilterCreater.createBlendFilters(context, true), FilterType.BLEND_OVERLAY));
    }
}
