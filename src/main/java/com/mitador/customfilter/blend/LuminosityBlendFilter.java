package com.mitador.customfilter.blend;

/**
 * The colour blend with GPUImage's luminosity formula: the picture takes the overlay's luminance
 * and keeps its own hue and saturation.
 */
public class LuminosityBlendFilter extends ColorBlendFilter {
    public LuminosityBlendFilter() {
        super("setlum(baseColor.rgb, lum(overlayColor.rgb))");
    }
}
