package com.mitador.customfilter.blend;

/**
 * The colour blend with GPUImage's hue formula: the picture takes the overlay's hue
 * and keeps its own saturation and luminance.
 */
public class HueBlendFilter extends ColorBlendFilter {
    public HueBlendFilter() {
        super("setlum(setsat(overlayColor.rgb, sat(baseColor.rgb)), lum(baseColor.rgb))");
    }
}
