/*
 * Hard-light blends a masked, rotated overlay rectangle onto a base image, using a GLSL fragment
 * shader passed to MaskedOverlayFilter. The base coordinate is taken relative to origin, with y
 * scaled by aspectRatio, and rotated with costheta and sintheta into the rectangle's frame. Only
 * points strictly between 0 and width and between 0 and height sample the overlay and mask, at
 * that point times xscale and yscale. Outside the box, or where the overlay sample is fully
 * transparent, the base pixel passes through with its own alpha. Inside, the three color channels
 * are computed separately, each with an explicit branch.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the HardLight formulas, taking
 * into account alpha levels in each of the layers.
 */
public class HardLightBlendFilter extends MaskedOverlayFilter {

    /**
     * The second branch computes weight * base alpha - 2 * (base alpha - base) * (weight -
     * overlay), plus the uncovered terms. Example: an opaque base of 0.6 under a weighted overlay
     * of 0.3 with weight 0.4 fails 0.6 < 0.4, giving 0.4 - 0.08 + 0.36 = 0.68. A zero weight fails
     * the test, 0 < 0, and the second branch then reduces to the base channel. Masked-out pixels
     * inside the box therefore keep their color but become opaque.
     */
    public HardLightBlendFilter() {
        // After weighting by mask red times opacity, each channel chooses its formula by testing
        // the weighted overlay against its alpha, 2 * overlay < weight; OverlayBlendFilter tests
        // the base instead. Both branches add the uncovered terms overlay * (1 - base alpha) and
        // base * (1 - weight). Example: an opaque base of 0.6 under a weighted overlay of 0.1 with
        // weight 0.4 gives 0.2 < 0.4, so the result is 2 * 0.1 * 0.6 + 0.6 * 0.6 = 0.48. Precision
        // is mediump, and alpha is set to 1.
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
                        "           mediump float ra;\n" +
                        "           if (2.0 * overlayer.r < overlayer.a) {\n" +
                        "               ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "               ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "           }\n" +
                        "           mediump float ga;\n" +
                        "           if (2.0 * overlayer.g < overlayer.a) {\n" +
                        "               ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "               ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "           }\n" +
                        "           \n" +
                        "            mediump float ba;\n" +
                        "           if (2.0 * overlayer.b < overlayer.a) {\n" +
                        "                ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "                ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "            }\n" +
                        "            \n" +
                        "            gl_FragColor = vec4(ra, ga, ba, 1.0);\n" +
                        "       } \n" +
                        "       else \n" +
                        "           gl_FragColor = textureColor; \n" +
                        "   }\n"+
                        "else \n" +
                        "   gl_FragColor = textureColor;\n" +
                        " }");
    }
}
