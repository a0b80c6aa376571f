/*
 * Blends an overlay texture onto the base image inside a rotated, scaled rectangle. The overlay is
 * weighted by a mask texture's red channel times opacity. The fragment shader rotates each base
 * coordinate about origin, using the cosine and sine uniforms, after multiplying y by aspectRatio.
 * It keeps the result only when it falls strictly between 0 and width and strictly between 0 and
 * height. Inside, the rotated point times xscale and yscale addresses both the mask and the
 * overlay; outside, or where the overlay is fully transparent, the base passes through unchanged.
 */
package com.mitador.customfilter.blend2;

import com.mitador.customfilter.base.MaskedOverlayFilter;

public class RotatedMaskFilter extends MaskedOverlayFilter {
    
    /**
     * Worked example: with origin (0.5, 0.5), angle 0 and aspectRatio 1, coordinate (0.6, 0.7)
     * rotates to (0.1, 0.2). That point lies inside a 1 by 1 rectangle and, with both scales at 1,
     * reads mask and overlay at (0.1, 0.2). Coordinate (0.6, 0.5) rotates to y = 0, fails the
     * strict test and keeps the base.
     */
    public RotatedMaskFilter(){
        // The overlay's own alpha only decides whether the blend runs: it is then replaced by the
        // weight, and the overlay colour is premultiplied by that same weight. alphaDivisor adds 1
        // when the base alpha is 0, because step(a, 0.0) is 1 only for a <= 0, so base /
        // alphaDivisor never divides by zero.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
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
                "           lowp float alphaDivisor = textureColor.a + step(textureColor.a, 0.0);\n" +
                "           gl_FragColor = textureColor * (overlayer.a * (textureColor / alphaDivisor) + (2.0 * overlayer * (1.0 - (textureColor / alphaDivisor)))) + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
                "       } \n" +
                "       else \n" +
                "           gl_FragColor = textureColor; \n" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }
    

}
