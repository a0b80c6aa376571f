package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;

/**
 * Blends the overlay by GPUImage's color formula inside the rotated rectangle: the picture
 * takes the overlay's hue and saturation and keeps its own luminance.
 */
public class ColorBlendFilter extends MaskedOverlayFilter {
    private static final String HELPERS = GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.substring(0,
            GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.indexOf(" void main()"));

    /**
     * Placed and weighted as in MaskedOverlayFilter: mask red times opacity times overlay alpha
     * mixes the blended colour in. Outside the rectangle, and where the overlay is transparent, the
     * base passes through. Output alpha is the base alpha.
     */
    public ColorBlendFilter() {
        this("setlum(overlayer.rgb, lum(textureColor.rgb))");
    }

    /**
     * The same blend with another formula for the blended colour, in the helpers' terms.
     */
    protected ColorBlendFilter(String blendedColor) {
        super(HELPERS +
                " varying highp vec2 textureCoordinate3;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform highp vec2 origin;\n" +
                " uniform highp float width;\n" +
                " uniform highp float height;\n" +
                " uniform highp float xscale;\n" +
                " uniform highp float yscale;\n" +
                " uniform highp float angle;\n" +
                " uniform highp float costheta;\n" +
                " uniform highp float sintheta;\n" +
                " uniform highp float aspectRatio;\n" +
                " uniform highp float opacity;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n" +
                "   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n" +
                "   gl_FragColor = textureColor;\n" +
                "   if(x > 0.0 && x < width && y > 0.0 && y < height)\n" +
                "   {\n" +
                "       mediump vec2 scaledXY = vec2(x*xscale,y*yscale);\n" +
                "       mediump vec4 masklayer = texture2D(inputImageTexture3,scaledXY);\n" +
                "       mediump vec4 overlayer = texture2D(inputImageTexture2,scaledXY);\n" +
                "       mediump float weight = masklayer.r*opacity*overlayer.a;\n" +
                "       gl_FragColor = vec4(textureColor.rgb * (1.0 - weight) + " + blendedColor + " * weight, textureColor.a);\n" +
                "   }\n" +
                " }");
    }
}
