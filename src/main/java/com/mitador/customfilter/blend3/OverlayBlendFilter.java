/*
 * Builds a GLSL fragment shader that overlays a masked, angled color gradient onto the base image
 * within a rotated rectangle, choosing per color channel between a darkening and a lightening
 * formula. Fragment coordinates are rotated about origin, tested against width and height, and
 * scaled by xscale and yscale to sample the mask in inputImageTexture2. Outside the rectangle the
 * base color is output as is.
 */
package com.mitador.customfilter.blend3;

/**
 * Shares its geometry and gradient stages with AlphaBlendFilter; the red, green and blue channels
 * are each blended by the same two-branch rule.
 */
public class OverlayBlendFilter extends GradientBlendFilter {
    public OverlayBlendFilter() {
        // The gradient color is premultiplied by weight, the mask red times opacity, and its alpha
        // is set to weight. For each channel the branch depends on base brightness. If twice the
        // base value is below base alpha, the dark branch doubles the product of overlay and base.
        // Otherwise the light branch subtracts twice the product of the two alpha-relative
        // complements. Both branches then add each layer's uncovered share. With weight 0 both
        // reduce to the base channel: for base r 0.2 and alpha 1 the dark branch gives 2*0*0.2 + 0
        // + 0.2*1 = 0.2. Output alpha is fixed at 1.0, so base alpha is not carried over inside
        // the rectangle.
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
                "       overlayer = vec4(overlayer.rgb*vec3(weight),weight);\n"+
                "       mediump float ra;\n" +
                "     if (2.0 * textureColor.r < textureColor.a) {\n" +
                "         ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     mediump float ga;\n" +
                "     if (2.0 * textureColor.g < textureColor.a) {\n" +
                "         ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     \n" +
                "     mediump float ba;\n" +
                "     if (2.0 * textureColor.b < textureColor.a) {\n" +
                "         ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "     } else {\n" +
                "         ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "     }\n" +
                "     \n" +
                "     gl_FragColor = vec4(ra, ga, ba, 1.0);\n" +
                "   }\n" +
                "\n" +
                "else \n" +
                "   gl_FragColor = textureColor;\n" +
                " }");
    }
}
