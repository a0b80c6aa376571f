/*
 * Robolectric tests that build the app's filter presets and read, through reflection on private
 * fields, which GPUImage filters each group holds, in what order and with which parameters. setUp
 * gives every test a fresh 2000x1000 edited bitmap before any preset is built. classes() reduces a
 * group to its filter classes for comparison with list(). Further tests cover the cartoon chain of
 * smoothing and edge stages, rebuilding the Gaussian blur passes, and the control points of a
 * vintage tone curve.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.NonMaximumEdgeFilter;
import com.mitador.customfilter.base.ToneCurveFilter;
import com.mitador.customfilter.base.ToneFilter;
import com.mitador.customfilter.blend.ChainFilter;
import com.mitador.customfilter.blend.FilterGroup;
import com.mitador.customfilter.blend.LookupGroupFilter;
import com.mitador.util.FilterCreater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import static com.mitador.Start.flat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The filter groups the presets build: which filters, in which order, with which parameters.
 * GL never runs here; the stand-in offscreen buffer hands back the image unfiltered.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterChainsTest {

    @Before
    public void setUp() {
        // 2000 x 1000 is the 2,000,000-pixel area the presets scale their radii to.
        MitaDorApplication.getInstance().setEditedBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
    }

    private static Object field(Object target, String name) {
        // The field comes back boxed, so assertEquals with a float literal compares Float objects
        // with equals and needs an exact match; computed values are cast and compared with a
        // delta.
        return ReflectionHelpers.getField(target, name);
    }

    /**
     * getFilters returns only the direct children, so a nested group counts as a single entry.
     */
    private static List<Class<?>> classes(GPUImageFilterGroup group) {
        List<Class<?>> result = new ArrayList<>();
        for (GPUImageFilter filter : group.getFilters()) {
            result.add(filter.getClass());
        }
        return result;
    }

    private static List<Class<?>> list(Class<?>... classes) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> c : classes) {
            result.add(c);
        }
        return result;
    }

    @Test
    public void presetsChainTheirFiltersWithTheirSettings() {
        DailyKelvinFilter warm = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
        assertEquals(list(GPUImageSaturationFilter.class, GPUImageWhiteBalanceFilter.class), classes(warm));
        assertEquals(1.5f, field(warm.getFilters().get(0), "mSaturation"));
        // The WARM mode sets saturation 1.5 and a white balance of 6500 K.
        assertEquals(6500f, field(warm.getFilters().get(1), "mTemperature"));

        // Strength 0.5 gives 6000 K and saturation 1.25 after the glow blend at mix 0.5.
        GlowFilter hot = new GlowFilter(GlowFilter.Mode.HOT, 0.5f);
        assertEquals(list(GlowBlendFilter.class, GPUImageWhiteBalanceFilter.class, GPUImageSaturationFilter.class), classes(hot));
        assertEquals(0.5f, field(hot.getFilters().get(0), "mMix"));
        // The glow blend carries its own bitmap as the second input.
        assertNotNull(((GlowBlendFilter) hot.getFilters().get(0)).getBitmap());
        assertEquals(6000f, field(hot.getFilters().get(1), "mTemperature"));
        assertEquals(1.25f, field(hot.getFilters().get(2), "mSaturation"));
        // The GLAMOUR mode keeps only the blend, without white balance or saturation.
        assertEquals(list(GlowBlendFilter.class), classes(new GlowFilter(GlowFilter.Mode.GLAMOUR, 0.5f)));

        // Shadows 0.15 and highlights 0.85, then tone intensity 0.5 * 2 + 2 and blur 0.5 * 20 + 10.
        DramaFilter drama = new DramaFilter(DramaFilter.Mode.NORMAL, 0.5f);
        assertEquals(list(GPUImageHighlightShadowFilter.class, ToneFilter.class), classes(drama));
        assertEquals(0.15f, (float) field(drama.getFilters().get(0), "mShadows"), 1e-6f);
        assertEquals(0.85f, (float) field(drama.getFilters().get(0), "mHighlights"), 1e-6f);
        assertEquals(3f, field(drama.getFilters().get(1), "intensity"));
        // blurRadius is an int, so it is compared as a boxed Integer.
        assertEquals(20, field(drama.getFilters().get(1), "blurRadius"));
        // The splash variant drops the highlight/shadow stage and keeps only the tone filter.
        assertEquals(list(ToneFilter.class), classes(new DramaFilter(DramaFilter.Mode.NORMAL_SPLASH, 0.5f)));

        BnwFilter noir = new BnwFilter(BnwFilter.Mode.NOIR);
        assertEquals(list(GPUImageSaturationFilter.class, GPUImageLevelsFilter.class, GPUImageVignetteFilter.class), classes(noir));
        // Zero saturation turns noir into greyscale before levels and vignette.
        assertEquals(0f, field(noir.getFilters().get(0), "mSaturation"));
        BnwFilter pop = new BnwFilter(BnwFilter.Mode.POP);
        assertEquals(list(GPUImageSaturationFilter.class, GPUImageContrastFilter.class), classes(pop));
        // POP adds a contrast of 1.2 after the saturation filter.
        assertEquals(1.2f, field(pop.getFilters().get(1), "mContrast"));
    }

    @Test
    public void cartoonChainSmoothsFourTimesThenSubtractsTheEdges() {
        // Intensity 1 maps to a bilateral factor of 10 - 7 = 3 in each of the four stages.
        FilterGroup smoothing = new FilterGroup(1.0f);
        assertEquals(list(GPUImageBilateralFilter.class, GPUImageBilateralFilter.class,
                GPUImageBilateralFilter.class, GPUImageBilateralFilter.class), classes(smoothing));
        for (GPUImageFilter stage : smoothing.getFilters()) {
            // Each of the four passes gets the same factor.
            assertEquals(3f, field(stage, "mDistanceNormalizationFactor"));
        }

        // Sigma 1 gives thresholds 0.2 - 0.06 = 0.14 and three times that.
        ChainFilter edges = new ChainFilter(1.0f);
        assertEquals(list(GPUImageGrayscaleFilter.class, GaussianBlurFilter.class,
                GPUImageDirectionalSobelEdgeDetectionFilter.class, NonMaximumEdgeFilter.class,
                GPUImageWeakPixelInclusionFilter.class), classes(edges));
        // Index 3 is the NonMaximumEdgeFilter, which holds the two thresholds.
        assertEquals(0.14f, (float) field(edges.getFilters().get(3), "lowerThreshold"), 1e-6f);
        assertEquals(0.42f, (float) field(edges.getFilters().get(3), "upperThreshold"), 1e-6f);

        LookupGroupFilter cartoon = new LookupGroupFilter(0.5f);
        // The smoothing FilterGroup sits nested as one entry, followed by the subtract blend that
        // takes the edges bitmap.
        assertEquals(list(FilterGroup.class, GPUImageSubtractBlendFilter.class), classes(cartoon));
        assertNotNull(((GPUImageSubtractBlendFilter) cartoon.getFilters().get(1)).getBitmap());
        // The group draws its nested stages flat: four smoothing passes and the subtraction.
        assertEquals(5, cartoon.getMergedFilters().size());
    }

    @Test
    public void blurSizeRebuildsTheTwoPassesInPlace() {
        GaussianBlurFilter blur = new GaussianBlurFilter();
        // Setting the size twice must leave two passes, not four, because each call replaces the
        // passes rather than appending.
        blur.setBlurSize(10f);
        blur.setBlurSize(2f);
        assertEquals(2, blur.getFilters().size());
        assertEquals(2, blur.getMergedFilters().size());

        // On a phone whose language writes decimal commas, the shaders still write points.
        Locale phone = Locale.getDefault();
        // The default locale is restored in finally so later tests are not run under German
        // formatting.
        Locale.setDefault(Locale.GERMANY);
        try {
            blur.setBlurSize(4f);
        } finally {
            Locale.setDefault(phone);
        }
        // (?s) lets .* span the shader's line breaks, and the pattern requires the first weight
        // after blurCoordinates[0]) * to be written as 0 followed by a point and digits.
        assertTrue(field(blur, "fragmentShader").toString().matches("(?s).*blurCoordinates\\[0]\\) \\* 0\\.\\d+;.*"));
    }

    @Test
    public void vintageCurvesMovePointsOffTheDiagonal() {
        VintageToneFilter vintage = new VintageToneFilter(RuntimeEnvironment.getApplication(), FilterCreater.FilterType.VINTAGE1);
        vintage.applyIntensity(1.0f);
        // The vintage group starts with a ToneCurveFilter, whose first child is the GPUImage tone
        // curve holding the points.
        GPUImageToneCurveFilter curves = (GPUImageToneCurveFilter) ((ToneCurveFilter) vintage.getFilters().get(0)).getFilters().get(0);
        // Red's low point goes below the diagonal and its high point above, by 0.1 * cos(pi/4).
        float d = 0.1f * (float) Math.cos(Math.PI / 4);
        PointF[] red = (PointF[]) field(curves, "mRedControlPoints");
        // flat lists each point's x and y. The five red points are the ends, (0.2+d, 0.2-d), the
        // midpoint and (0.8-d, 0.8+d), with d about 0.0707.
        assertArrayEquals(new float[]{0, 0, 0.2f + d, 0.2f - d, 0.5f, 0.5f, 0.8f - d, 0.8f + d, 1, 1}, flat(red), 1e-6f);
        PointF[] green = (PointF[]) field(curves, "mGreenControlPoints");
        // Green stays the identity line through its two end points.
        assertArrayEquals(new float[]{0, 0, 1, 1}, flat(green), 0f);
    }
}
