package com.mitador.customfilter.base;

/**
 * Brings the smoothed source bitmap into the picture where the mask is painted.
 */
public class SmoothFilter extends TripleTextureFilter {

    public SmoothFilter() {
        // The mask's red channel weights the smoothed copy: 1 shows it alone, 0 keeps the
        // picture, and soft brush edges blend the two.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 smoothColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   lowp float weight = texture2D(inputImageTexture3, textureCoordinate3).r;\n" +
                "   gl_FragColor = mix(textureColor, smoothColor, weight);\n" +
                " }");
    }
}
