/*
 * Applies an exclusion-style blend of a masked linear gradient to the base image inside a rotated,
 * scaled rectangle. It reuses the rectangle, mask and gradient steps of the other
 * GradientBlendFilter subclasses. Each channel is overlay times base alpha, plus base times
 * overlay alpha, minus twice their product, plus the uncovered share of each layer. The base alpha
 * is kept.
 */
package com.mitador.customfilter.blend3;

public class ExclusionGradientFilter extends GradientBlendFilter {

    /**
     * Worked example: base rgb 0.8 with alpha 1 and overlay rgb 0.2 at weight 0.5 give 0.2 + 0.4 -
     * 0.32 + 0 + 0.4 = 0.68. A weight of 0 zeroes the overlay, so every term but the base's own
     * share drops out and the pixel comes back unchanged, alpha included. Masked-out areas
     * therefore match the outside of the rectangle. Since the output alpha is the base alpha, the
     * weight changes only colour.
     */
    public ExclusionGradientFilter(){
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
                "       gl_FragColor = vec4((overlayer.rgb * textureColor.a + textureColor.rgb * overlayer.a - 2.0 * overlayer.rgb * textureColor.rgb) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), textureColor.a);" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }

}
