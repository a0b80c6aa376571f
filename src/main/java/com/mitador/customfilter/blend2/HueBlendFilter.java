package com.mitador.customfilter.blend2;

/**
 * The colour blend with GPUImage's hue formula: the picture takes the overlay's hue
 * and keeps its own saturation and luminance.
 */
public class HueBlendFilter extends ColorBlendFilter {
    public HueBlendFilter() {
        super("setlum(setsat(overlayer.rgb, sat(textureColor.rgb)), lum(textureColor.rgb))");
    }
}
