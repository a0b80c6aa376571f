/*
 * Lightens the base image with a masked linear gradient inside a rotated, scaled rectangle,
 * through the rectangle, mask and gradient steps shared with the other GradientBlendFilter
 * subclasses. The result is the channel-wise maximum of the base and the weight-premultiplied
 * gradient, alpha included. Output alpha is therefore the larger of the base alpha and the weight.
 */
package com.mitador.customfilter.blend3;

public class LightenGradientFilter extends GradientBlendFilter {

    /**
     * Worked example: base rgb 0.3 and gradient rgb 0.8 at weight 0.5 give overlay rgb 0.4, so 0.4
     * is kept; a base rgb of 0.5 would win instead. Because the overlay is premultiplied, a low
     * mask value shrinks the gradient towards 0 and lets the base show. A weight of 0 returns the
     * base. An opacity above 1 can push overlay colour and alpha past the gradient's own values.
     */
    public LightenGradientFilter(){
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
                "       gl_FragColor = max(textureColor, overlayer);" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }

}
