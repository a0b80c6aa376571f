/*
 * Builds a GLSL fragment shader that linearly mixes the base image toward a masked color gradient
 * inside a rotated rectangle and leaves fragments outside it unchanged. Coordinates are rotated
 * about origin by costheta and sintheta with y scaled by aspectRatio. They are then checked
 * against width and height and scaled by xscale and yscale to read the mask in inputImageTexture2.
 */
package com.mitador.customfilter.blend3;

/**
 * Unlike AlphaBlendFilter, GradientBlendFilter2, OverlayBlendFilter and ScreenBlendFilter, it does
 * not premultiply the gradient color by the weight; the weight is applied once, in the final mix.
 */
public class GradientMaskFilter extends GradientBlendFilter {
    public GradientMaskFilter() {
        // weight is the mask red channel times opacity and acts as a straight interpolation factor
        // on all four channels, alpha included. Mask red 1 with opacity 0.25 gives 75 percent base
        // and 25 percent gradient color. A weight of 0 returns the base, and a weight of 1
        // replaces it with the gradient color: startColor before startPoint, endColor from
        // endPoint, and linear between. endPoint must differ from startPoint because colorSlope
        // divides by their difference.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform highp vec2 origin;\n" +
                " uniform highp float width;\n"+
                " uniform highp float height;\n"+
                " uniform highp float xscale;\n"+
                " uniform highp float yscale;\n"+
                " uniform highp float angle;\n"+
                " uniform highp float costheta;\n"+
                " uniform highp float sintheta;\n"+
                " uniform highp float aspectRatio;\n"+
                " uniform highp float opacity;\n"+
                " uniform mediump vec4 startColor;\n"+
                " uniform mediump vec4 endColor;\n"+
                " uniform mediump float startPoint;\n"+
                " uniform mediump float endPoint;\n"+
                " uniform mediump float colorAngle;\n"+
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec4 colorSlope = (endColor - startColor)/(endPoint - startPoint);\n"+
                "   mediump float cosval = cos(colorAngle);\n"+
                "   mediump float sinval = sin(colorAngle);\n"+
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n"+
                "   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n"+
                "   mediump vec2 transformedxy = vec2(x,y);\n"+
                "   if(transformedxy.x > 0.0 && transformedxy.x < width && transformedxy.y > 0.0 && transformedxy.y < height)\n"+
                "   {\n" +
                "       mediump vec2 scaledXY = vec2(transformedxy.x*xscale,transformedxy.y*yscale);\n" +
                "       mediump vec4 masklayer = texture2D(inputImageTexture2,scaledXY);\n"+
                "       mediump float xPos = (scaledXY.x - 0.5)*cosval +(scaledXY.y - 0.5)*sinval + 0.5;\n" +
                "       mediump vec4 overlayer = startColor;\n" +
                "       if(xPos>startPoint && xPos < endPoint)\n" +
                "           overlayer = startColor + colorSlope*(xPos - startPoint);\n" +
                "       else if(xPos >= endPoint)\n" +
                "           overlayer = endColor;\n" +
                "       mediump float weight = masklayer.r*opacity;\n"+
                "       gl_FragColor = textureColor*(1.0 - weight) + overlayer*weight;\n" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }
}
