/*
 * Maps a FilterCreater.FilterType to a new GPUImage filter instance. Blend types each get their
 * own blend class, the lighting adjustment takes its three values from args, all brush types share
 * one glow setup, and any other type gets the library's base filter. FilterAdjuster wraps a
 * created filter so that a 0 to 100 slider value can drive it. In the code shown, only sharpen
 * filters get such an adjuster.
 */
package com.mitador.loader;

import android.content.Context;

import com.mitador.customfilter.BrightnessContrastExposureFilter;
import com.mitador.customfilter.GlowFilter;
import com.mitador.customfilter.base.MaskedOverlayFilter;
import com.mitador.customfilter.blend2.ColorBlendFilter;
import com.mitador.customfilter.blend2.ColorBurnBlendFilter;
import com.mitador.customfilter.blend2.ColorDodgeBlendFilter;
import com.mitador.customfilter.blend2.DarkenBlendFilter;
import com.mitador.customfilter.blend2.ExclusionBlendFilter;
import com.mitador.customfilter.blend2.HardLightBlendFilter;
import com.mitador.customfilter.blend2.HueBlendFilter;
import com.mitador.customfilter.blend2.LightenBlendFilter;
import com.mitador.customfilter.blend2.LuminosityBlendFilter;
import com.mitador.customfilter.blend2.MultiplyBlendFilter;
import com.mitador.customfilter.blend2.OverlayBlendFilter;
import com.mitador.customfilter.blend2.RotatedMaskFilter;
import com.mitador.customfilter.blend2.ScreenBlendFilter;
import com.mitador.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class FilterFactory {

    public static GPUImageFilter create(Context context, FilterCreater.FilterType type) {
        // Passes null as the whole varargs array, so this form suits only types that read no args.
        return createWithArgs(context, type, null);
    }

    public static GPUImageFilter createWithArgs(Context context, FilterCreater.FilterType type, Object... args) {
        GPUImageFilter filter;
        // Each call builds a new instance, so callers never share filter state through this
        // factory.
        switch (type) {
            case BLEND_NORMAL:
                filter = new MaskedOverlayFilter();
                break;
            case BLEND_MULTIPLY:
                filter = new MultiplyBlendFilter();
                break;
            case BLEND_SCREEN:
                filter = new ScreenBlendFilter();
                break;
            case BLEND_OVERLAY:
                filter = new OverlayBlendFilter();
                break;
            case BLEND_SOFTLIGHT:
                // The soft-light type is served by RotatedMaskFilter, not by a blend class of its
                // own.
                filter = new RotatedMaskFilter();
                break;
            case BLEND_HARDLIGHT:
                filter = new HardLightBlendFilter();
                break;
            case BLEND_COLOR: {
                filter = new ColorBlendFilter();
                break;
            }
            case BLEND_HUE: {
                filter = new HueBlendFilter();
                break;
            }
            case BLEND_LUMINOSITY: {
                filter = new LuminosityBlendFilter();
                break;
            }
            case BLEND_BURN: {
                filter = new ColorBurnBlendFilter();
                break;
            }
            case BLEND_DODGE: {
                filter = new ColorDodgeBlendFilter();
                break;
            }
            case BLEND_LIGHTEN: {
                filter = new LightenBlendFilter();
                break;
            }
            case BLEND_DARKEN: {
                filter = new DarkenBlendFilter();
                break;
            }
            case BLEND_EXCLUSION: {
                filter = new ExclusionBlendFilter();
                break;
            }
            case ADJUSTMENT_LIGHTING:
                // Requires at least three args in the order contrast, brightness, highlights, each
                // a boxed Float; a Double or Integer here throws ClassCastException when unboxed.
                float contrast = (float) args[0];
                float brightness = (float) args[1];
                float highlights = (float) args[2];
                filter = new BrightnessContrastExposureFilter(contrast, brightness, highlights);
                break;
            case BRUSH:
            case BRUSH_RGB:
            case BRUSH_LIGHT:
            case BRUSH_COLOR:
            case BRUSH_WARMTH:
            case BRUSH_TONE:
                // All six brush types get the same glow filter, in HOT mode with 0.6f.
                filter = new GlowFilter(GlowFilter.Mode.HOT, 0.6f);
                break;

            default:
                // Returns directly instead of breaking, so the base filter leaves through this
                // path only.
                return new GPUImageFilter();
        }


        return filter;
    }

    /**
     * Only GPUImageSharpenFilter filters get an adjuster; for any other filter setIntensity does
     * nothing and isAdjustable is false.
     */
    public static class FilterAdjuster {

        /**
         * Despite its name, it drives the sharpen filter: slider 0 gives sharpness -4, 50 gives 0,
         * and 75 gives 2.
         */
        private class ExposureAdjuster extends Adjuster<GPUImageSharpenFilter> {
            @Override
            public void apply(int value) {
                getFilter().setSharpness(interpolate(value, -4.0f, 4.0f));
            }
        }

        /**
         * Null means the filter is not adjustable; setIntensity and isAdjustable both test this.
         */
        private final Adjuster<? extends GPUImageFilter> adjuster;

        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageSharpenFilter) {
                // The instanceof check guarantees that the unchecked cast in setFilter holds when
                // getFilter is later used as a sharpen filter.
                adjuster = new ExposureAdjuster().setFilter(filter);
            } else {
                adjuster = null;
            }
        }

        /**
         * Values 0 to 100 cover the adjuster's full range; values outside it extrapolate past the
         * limits, e.g. 150 gives sharpness 8.
         */
        public void setIntensity(int intensity) {
            if (null != adjuster) {
                adjuster.apply(intensity);
            }
        }

        public boolean isAdjustable() {
            return null != adjuster;
        }

        private abstract class Adjuster<T extends GPUImageFilter> {

            protected float interpolate(int value, float min, float max) {
                // Linear map of a 0 to 100 value onto min to max: 25 with -4 and 4 gives -4 + 8 *
                // 25 / 100 = -2.
                return min + (max - min) * value / 100.0f;
            }

            private T target;

            public abstract void apply(int value);

            @SuppressWarnings("unchecked")
            public Adjuster<T> setFilter(final GPUImageFilter filter) {
                // Generics are erased, so this cast checks nothing here; a wrong filter type would
                // fail only where a subclass uses getFilter.
                target = (T) filter;
                return this;
            }

            public final T getFilter() {
                return target;
            }
        }
    }
}
