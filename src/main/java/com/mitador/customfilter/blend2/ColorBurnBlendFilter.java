/*
 * Blends a rotated, scaled overlay rectangle onto a base image with a color-burn formula, using a
 * GLSL fragment shader passed to MaskedOverlayFilter. Each base coordinate is offset by origin,
 * with its y scaled by aspectRatio, and then rotated with the costheta and sintheta uniforms into
 * the overlay's frame. Points strictly inside 0..width by 0..height read the overlay and a mask at
 * that point times xscale and yscale. Everywhere else the base comes back unchanged. The mask's
 * red channel times opacity replaces the overlay's alpha and scales its color.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the ColorBurn formulas,
 * taking into account alpha levels in each of the layers.
 */
public class ColorBurnBlendFilter extends MaskedOverlayFilter {

    /**
     * Of the blends shown here, only this one also tests the weight, mask red times opacity,
     * before blending. A zero weight leaves the base untouched, and the weight that divides the
     * alpha channel is never zero. A fully transparent overlay sample likewise keeps the base.
     */
    public ColorBurnBlendFilter() {
        // The result is 1 - (1 - base) / weighted overlay on all four channels, with no clamp
        // inside the shader. Example: base 0.6 with overlay color 1.0 and weight 0.8 gives 1 - 0.4
        // / 0.8 = 0.5. An opaque base keeps alpha 1 - 0 / 0.8 = 1.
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
                        "   mediump vec4 whiteColor = vec4(1.0);\n" +
                        "   if(transformedxy.x > 0.0 && transformedxy.x < width && transformedxy.y > 0.0 && transformedxy.y < height)\n" +
                        "   {\n" +
                        "       mediump vec2 scaledXY = vec2(transformedxy.x*xscale,transformedxy.y*yscale);\n" +
                        "       mediump vec4 masklayer = texture2D(inputImageTexture3,scaledXY);\n" +
                        "       mediump vec4 overlayer = texture2D(inputImageTexture2,scaledXY);\n" +
                        "       if(overlayer.a > 0.0 && masklayer.r*opacity > 0.0) { \n" +
                        "           mediump float weight = masklayer.r*opacity;\n" +
                        "           overlayer = vec4(overlayer.rgb*vec3(weight),weight);\n" +
                        "           gl_FragColor = whiteColor - (whiteColor - textureColor) / overlayer;\n" +
                        "       } \n" +
                        "       else \n" +
                        "           gl_FragColor = textureColor; \n" +
                        "   }\n"+
                        "else \n" +
                        "   gl_FragColor = textureColor;\n" +
                        " }");
    }
}
