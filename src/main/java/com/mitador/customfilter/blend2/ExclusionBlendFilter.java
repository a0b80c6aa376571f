/*
 * Applies an exclusion blend of a masked overlay rectangle over a base image, using a GLSL
 * fragment shader given to MaskedOverlayFilter. Each base coordinate is moved relative to origin,
 * with its y scaled by aspectRatio, and then rotated by the costheta and sintheta uniforms. If the
 * result lies strictly inside the width by height box, the overlay and mask are read there after
 * multiplying by xscale and yscale. Mask red times opacity becomes the overlay's alpha and
 * premultiplies its color. Outside the box, or under a zero-alpha overlay sample, the base pixel
 * is returned as is.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the Exclusion formulas,
 * taking into account alpha levels in each of the layers.
 */
public class ExclusionBlendFilter extends MaskedOverlayFilter {

    /**
     * The overlay-times-base-alpha and base-times-weight terms cancel against the two uncovered
     * terms. Each channel therefore reduces to S + D - 2 * S * D for weighted overlay S and base
     * D, whatever the alphas are. Output alpha is the base's own, so a zero weight returns the
     * base pixel unchanged.
     */
    public ExclusionBlendFilter() {
        // Example: base 0.8 with overlay 0.5 and weight 0.4 gives S = 0.2, so the result is 0.2 +
        // 0.8 - 0.32 = 0.68. Values outside 0..1 are not clamped inside the shader.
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
                        "           gl_FragColor = vec4((overlayer.rgb * textureColor.a + textureColor.rgb * overlayer.a - 2.0 * overlayer.rgb * textureColor.rgb) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), textureColor.a);" +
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
