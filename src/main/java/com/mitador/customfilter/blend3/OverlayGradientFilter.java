/*
 * Blends a masked linear gradient onto the base image inside a rotated, scaled rectangle, using
 * the same rectangle test, mask lookup and gradient interpolation as the other GradientBlendFilter
 * subclasses. Each colour channel is decided separately. Where twice the premultiplied gradient
 * channel is below the weight, the shader uses a product of gradient and base. Otherwise it uses
 * the alpha product minus twice the product of their distances from their alphas. Either way each
 * layer's uncovered share is added, and the output alpha is fixed at 1.
 */
package com.mitador.customfilter.blend3;

public class OverlayGradientFilter extends GradientBlendFilter {

    /**
     * Worked example with base alpha 1 and weight 0.5: an overlay red of 0.1 gives 0.2 < 0.5, so
     * for a base red of 0.6 the result is 2 * 0.1 * 0.6 + 0 + 0.6 * 0.5 = 0.42. An overlay red of
     * 0.4 gives 0.8 and takes the other branch: 0.5 - 2 * 0.4 * 0.1 + 0 + 0.3 = 0.72.
     */
    public OverlayGradientFilter(){
        // With weight 0 every overlay channel is 0 and the test 0 < 0 fails. The second form then
        // reduces to the base channel, so masked-out pixels keep the base colour but get alpha 1.
        // The three channel blocks differ only in the component they use, so a change to one has
        // to be repeated in the other two.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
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
                "   mediump float cosval = cos(colorAngle);\n" +
                "   mediump float sinval = sin(colorAngle);\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n" +
                "   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n" +
                "   mediump vec2 transformedxy = vec2(x,y);\n" +
                "   if(transformedxy.x > 0.0 && transformedxy.x < width && transformedxy.y > 0.0 && transformedxy.y < height)\n" +
                "   {\n" +
                "       mediump vec2 scaledXY = vec2(transformedxy.x*xscale,transformedxy.y*yscale);\n" +
                "       mediump vec4 masklayer = texture2D(inputImageTexture2,scaledXY);\n" +
                "       mediump float xPos = (scaledXY.x - 0.5)*cosval +(scaledXY.y - 0.5)*sinval + 0.5;\n" +
                "       mediump vec4 overlayer = startColor;\n" +
                "       if(xPos>startPoint && xPos < endPoint)\n" +
                "           overlayer = startColor + colorSlope*(xPos - startPoint);\n" +
                "       else if(xPos >= endPoint)\n" +
                "           overlayer = endColor;\n" +
                "       mediump float weight = masklayer.r*opacity;\n" +
                "       overlayer = vec4(overlayer.rgb*vec3(weight),weight);\n" +
                "      highp float ra;\n" +
                "     if (2.0 * overlayer.r < overlayer.a) {\n" +
                "         ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     highp float ga;\n" +
                "     if (2.0 * overlayer.g < overlayer.a) {\n" +
                "         ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     highp float ba;\n" +
                "     if (2.0 * overlayer.b < overlayer.a) {\n" +
                "         ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     gl_FragColor = vec4(ra, ga, ba, 1.0);" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }

}
