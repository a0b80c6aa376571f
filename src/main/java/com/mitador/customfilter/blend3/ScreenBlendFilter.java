/*
 * Builds a GLSL fragment shader that screens a masked, angled color gradient onto the base image
 * inside a rotated rectangle and leaves pixels outside it unchanged. Coordinates are rotated about
 * origin by costheta and sintheta with y scaled by aspectRatio. They are then checked against
 * width and height and scaled by xscale and yscale to read the mask from inputImageTexture2.
 */
package com.mitador.customfilter.blend3;

/**
 * Its rectangle, mask and gradient stages match AlphaBlendFilter; only the final blend differs.
 */
public class ScreenBlendFilter extends GradientBlendFilter {
    public ScreenBlendFilter() {
        // whiteColor is vec4(1.0), so the output is one minus the product of the complements,
        // applied to all four channels including alpha. After the overlay is premultiplied by
        // weight, overlay red 0.5 on base red 0.4 gives 1 - 0.5*0.6 = 0.7. For values in 0 to 1
        // the result is never darker than either input. With weight 0 the overlay is all zeros and
        // the result is 1 - (1 - base) = base, so unmasked areas are unchanged. startPoint and
        // endPoint must differ because colorSlope divides by their gap.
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
                "   mediump vec4 whiteColor = vec4(1.0);\n"+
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
                "       overlayer = vec4(overlayer.rgb*vec3(weight),weight);\n"+
                "       gl_FragColor = whiteColor - ((whiteColor - overlayer) * (whiteColor - textureColor));\n" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }
}
