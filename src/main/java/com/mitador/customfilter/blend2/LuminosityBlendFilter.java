package com.mitador.customfilter.blend2;

/**
 * The colour blend with GPUImage's luminosity formula: the picture takes the overlay's luminance
 * and keeps its own hue and saturation.
 */
public class LuminosityBlendFilter extends ColorBlendFilter {
    public LuminosityBlendFilter() {
        super("setlum(textureColor.rgb, lum(overlayer.rgb))");
    }
}
