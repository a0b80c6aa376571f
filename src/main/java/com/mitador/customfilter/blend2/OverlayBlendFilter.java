/*
 * Overlay-blends a masked, rotated overlay rectangle onto a base image, using a GLSL fragment
 * shader given to MaskedOverlayFilter. Each base coordinate is offset by origin, its y is scaled
 * by aspectRatio, and it is rotated with costheta and sintheta. Only points strictly inside
 * 0..width by 0..height sample the overlay and mask, at that point times xscale and yscale.
 * Outside the box, or under a fully transparent overlay sample, the base pixel is kept with its
 * own alpha. Inside, red, green and blue each branch separately.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

/**
 * Combines the top layer with the bottom layer based on variations of the Overlay formulas, taking
 * into account alpha levels in each of the layers.
 */
public class OverlayBlendFilter extends MaskedOverlayFilter {

    /**
     * A zero weight reduces both branches to the base channel, because every term holding the
     * overlay or the weight is zero. Masked-out pixels inside the box thus keep their color but
     * become opaque. For placement, origin (0.25, 0.25), costheta 1, sintheta 0 and aspectRatio 1
     * map base point (0.5, 0.5) to (0.25, 0.25). That point lies inside a 0.5 by 0.5 box, and
     * xscale and yscale of 2 then read the overlay and mask at (0.5, 0.5). The rotated point must
     * be strictly positive, so the box's own edges fall outside it.
     */
    public OverlayBlendFilter() {
        // Weight = mask red times opacity premultiplies the overlay. Each channel then picks its
        // formula by testing the base, 2 * base < base alpha, whereas HardLightBlendFilter tests
        // the overlay. Take a weighted overlay of 0.4, weight 0.4 and an opaque base. A base of 0.3
        // takes the first branch: 0.24 + 0.18 = 0.42. A base of 0.6 takes the second branch: 0.4 -
        // 0 + 0.36 = 0.76. Both branches add the uncovered terms. Results are highp and alpha is
        // set to 1.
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
                        "           highp float ra;\n" +
                        "           if (2.0 * textureColor.r < textureColor.a) {\n" +
                        "               ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "               ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                        "           }\n" +
                        "           highp float ga;\n" +
                        "           if (2.0 * textureColor.g < textureColor.a) {\n" +
                        "               ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "               ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                        "           }\n" +
                        "           highp float ba;\n" +
                        "           if (2.0 * textureColor.b < textureColor.a) {\n" +
                        "               ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "           } else {\n" +
                        "               ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                        "           }\n" +
                        "               gl_FragColor = vec4(ra, ga, ba, 1.0);" +
                        "      } \n" +
                        "       else \n" +
                        "           gl_FragColor = textureColor; \n" +
                        "   }\n"+
                        "\n"+
                        "else \n" +
                        "   gl_FragColor = textureColor;\n" +
                        " }");
    }
}
