package com.mitador.customfilter.blend3;

import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;

/**
 * Blends the gradient by GPUImage's color formula inside the rotated rectangle, masked by the
 * red channel of the second input: the picture takes the overlay's hue and saturation and keeps its own luminance.
 */
public class ColorBlendFilter extends GradientBlendFilter {
    private static final String HELPERS = GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.substring(0,
            GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.indexOf(" void main()"));

    /**
     * The gradient runs as in GradientMaskFilter; mask red times opacity mixes the blended colour
     * in, and output alpha is the base alpha. Outside the rectangle the picture passes through.
     */
    public ColorBlendFilter() {
        this("setlum(overlayer.rgb, lum(textureColor.rgb))");
    }

    /**
     * The same blend with another formula for the blended colour, in the helpers' terms.
     */
    protected ColorBlendFilter(String blendedColor) {
        super(HELPERS +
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
                " uniform mediump vec4 startColor;\n" +
                " uniform mediump vec4 endColor;\n" +
                " uniform mediump float startPoint;\n" +
                " uniform mediump float endPoint;\n" +
                " uniform mediump float colorAngle;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec4 colorSlope = (endColor - startColor)/(endPoint - startPoint);\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n" +
                "   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n" +
                "   gl_FragColor = textureColor;\n" +
                "   if(x > 0.0 && x < width && y > 0.0 && y < height)\n" +
                "   {\n" +
                "       mediump vec2 scaledXY = vec2(x*xscale,y*yscale);\n" +
                "       mediump vec4 masklayer = texture2D(inputImageTexture2,scaledXY);\n" +
                "       mediump float xPos = (scaledXY.x - 0.5)*cos(colorAngle) +(scaledXY.y - 0.5)*sin(colorAngle) + 0.5;\n" +
                "       mediump vec4 overlayer = startColor;\n" +
                "       if(xPos>startPoint && xPos < endPoint)\n" +
                "           overlayer = startColor + colorSlope*(xPos - startPoint);\n" +
                "       else if(xPos >= endPoint)\n" +
                "           overlayer = endColor;\n" +
                "       mediump float weight = masklayer.r*opacity;\n" +
                "       gl_FragColor = vec4(textureColor.rgb * (1.0 - weight) + " + blendedColor + " * weight, textureColor.a);\n" +
                "   }\n" +
                " }");
    }
}
