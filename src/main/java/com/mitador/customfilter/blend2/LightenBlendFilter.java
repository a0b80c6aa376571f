/*
 * Lightens a base image with a masked, rotated overlay rectangle, using a GLSL fragment shader
 * passed to MaskedOverlayFilter. Base coordinates are offset by origin, with y multiplied by
 * aspectRatio, and rotated by costheta and sintheta. Points strictly inside the width by height
 * box read the overlay and mask at the rotated point times xscale and yscale. Mask red times
 * opacity becomes the overlay's alpha and scales its color. Other points, and points under a
 * transparent overlay sample, keep the base.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the Lighten formulas, taking
 * into account alpha levels in each of the layers.
 */
public class LightenBlendFilter extends MaskedOverlayFilter {

    /**
     * The blend is a plain component-wise max of the base and the weighted overlay, alpha
     * included, with no uncovered terms. The output alpha is therefore the larger of base alpha
     * and weight. A zero weight gives max(base, 0), which is the base unchanged.
     */
    public LightenBlendFilter() {
        // Example: base (0.3, 0.7, 0.5, 1.0) and overlay color (0.8, 0.8, 0.8) with weight 0.5
        // give a weighted overlay of (0.4, 0.4, 0.4, 0.5). The result is (0.4, 0.7, 0.5, 1.0).
        super(
                "varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        " varying highp vec2 textureCoordinate3;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        " uniform sampler2D inputImageTexture3;\n" +
                        " uniform highp vec2 origin;\n"+
                        " uniform highp float width;\n"+
                        " uniform highp float height;\n"+
                        " uniform highp float xscale;\n"+
                        " uniform highp float yscale;\n"+
                        " uniform highp float angle;\n"+
                        " uniform highp float costheta;\n"+
                        " uniform highp float sintheta;\n"+
                        " uniform highp float aspectRatio;\n"+
                        " uniform highp float opacity;\n"+
                        " \n"+
                        " void main()\n" +
                        " {\n" +
                        "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n" +
                        "   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n" +
                        "   mediump vec2 transformedxy = vec2(x,y);\n" +
                        "   if(transformedxy.x > 0.0 && transformedxy.x < width && transformedxy.y > 0.0 && transformedxy.y < height)\n" +
                        "   {\n" +
                        "       mediump vec2 scaledXY = vec2(transformedxy.x*xscale,transformedxy.y*yscale);\n" +
                        "       mediump vec4 masklayer = texture2D(inputImageTexture3,scaledXY);\n" +
                        "       mediump vec4 overlayer = texture2D(inputImageTexture2,scaledXY);\n" +
                        "       if(overlayer.a > 0.0) { \n" +
                        "           mediump float weight = masklayer.r*opacity;\n" +
                        "           overlayer = vec4(overlayer.rgb*vec3(weight),weight);\n" +
                        "           gl_FragColor = max(textureColor, overlayer);" +
                        "       } \n" +
                        "       else \n" +
                        "           gl_FragColor = textureColor; \n" +
                        "   }\n"+
                        "\n"+
                        "else \n" +
                        "   gl_FragColor = textureColor;\n" +
                        " }");
    }
}
