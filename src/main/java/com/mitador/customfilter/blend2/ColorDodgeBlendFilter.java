/*
 * Blends a masked overlay rectangle onto a base image with a color-dodge formula, using a GLSL
 * fragment shader handed to MaskedOverlayFilter. The base coordinate is offset by origin, its y is
 * stretched by aspectRatio, and it is rotated with costheta and sintheta. Only points strictly
 * inside the width by height box read the overlay and mask, at that point scaled by xscale and
 * yscale. Outside the box, or where the overlay sample's alpha is zero, the base passes through
 * unchanged. Otherwise the mask's red channel times opacity replaces the overlay's alpha and
 * multiplies its color, and each channel picks one of two premultiplied formulas.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the ColorDodge formulas,
 * taking into account alpha levels in each of the layers.
 */
public class ColorDodgeBlendFilter extends MaskedOverlayFilter {

    /**
     * Inside the box the output alpha is set to 1 in every case. With a zero weight every overlay
     * term is zero, and the choice step compares 0 with 0, which yields 1. That selects the second
     * formula, D * 0 / (1 - 0) + D, so masked-out pixels keep their color but turn opaque.
     */
    public ColorDodgeBlendFilter() {
        // step(edge, Sa * Da) returns 1 when Sa * Da is at least S * Da + D * Sa, and that selects
        // the dodge term D * Sa / (1 - un-premultiplied overlay). The un-premultiplied overlay is
        // capped at 0.99 so the divisor stays positive, and its alpha divisor is held to at least
        // 0.01. Example with an opaque base, overlay 0.5 and weight 0.4: a base of 0.2 gives 0.28
        // against 0.4, so the result is 0.08 / 0.5 + 0.12 = 0.28. A base of 0.8 gives 0.52, so the
        // first formula yields 0.4 + 0.48 = 0.88.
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
                        "           vec3 baseOverlayAlphaProduct = vec3(overlayer.a * textureColor.a);\n" +
                        "           vec3 rightHandProduct = overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a);\n" +
                        "           \n" +
                        "           vec3 firstBlendColor = baseOverlayAlphaProduct + rightHandProduct;\n" +
                        "           vec3 overlayRGB = clamp((overlayer.rgb / clamp(overlayer.a, 0.01, 1.0)) * step(0.0, overlayer.a), 0.0, 0.99);\n" +
                        "           \n" +
                        "           vec3 secondBlendColor = (textureColor.rgb * overlayer.a) / (1.0 - overlayRGB) + rightHandProduct;\n" +
                        "           \n" +
                        "           vec3 colorChoice = step((overlayer.rgb * textureColor.a + textureColor.rgb * overlayer.a), baseOverlayAlphaProduct);\n" +
                        "           gl_FragColor = vec4(mix(firstBlendColor, secondBlendColor, colorChoice), 1.0);" +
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
