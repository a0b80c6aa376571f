/*
 * Darkens a base image under a masked, rotated overlay rectangle, using a GLSL fragment shader
 * passed to MaskedOverlayFilter. Base coordinates are offset by origin, with y scaled by
 * aspectRatio, and rotated by costheta and sintheta. A point strictly inside 0..width and
 * 0..height then reads the overlay and the mask at its position times xscale and yscale. Mask red
 * times opacity becomes the overlay's alpha and scales its color. Points outside the box, or under
 * a fully transparent overlay sample, keep the base color and alpha.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the Darken formulas, taking
 * into account alpha levels in each of the layers.
 */
public class DarkenBlendFilter extends MaskedOverlayFilter {

    /**
     * Each channel takes the smaller of overlay times base alpha and base times weight. It then
     * adds the parts each layer leaves uncovered: overlay * (1 - base alpha) and base * (1 -
     * weight). Alpha is set to 1, so a zero weight returns the base color with alpha 1 rather than
     * the untouched base pixel.
     */
    public DarkenBlendFilter() {
        // Example: an opaque base of 0.6 with overlay 0.5 and weight 0.4 gives a weighted overlay
        // of 0.2. The result is min(0.2, 0.24) + 0 + 0.6 * 0.6 = 0.56. For placement, origin
        // (0.25, 0.25), costheta 1, sintheta 0 and aspectRatio 1 map base point (0.5, 0.5) to
        // (0.25, 0.25).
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
                        "           gl_FragColor = vec4(min(overlayer.rgb * textureColor.a, textureColor.rgb * overlayer.a) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), 1.0);" +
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
