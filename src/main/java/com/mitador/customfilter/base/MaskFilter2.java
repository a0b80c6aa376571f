package com.mitador.customfilter.base;

/**
 * Shows the filtered input where the mask is painted and the source bitmap elsewhere. It goes last
 * in a group, after the filter whose output it masks.
 */
public class MaskFilter2 extends TripleTextureFilter {

    public MaskFilter2() {
        // The mask's red channel is the weight: 1 gives the filtered input, 0 the source, and
        // 0.25 mixes a quarter of the input into the source.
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
                "   lowp vec4 filteredColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 sourceColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   lowp float weight = texture2D(inputImageTexture3, textureCoordinate3).r;\n" +
                "   gl_FragColor = mix(sourceColor, filteredColor, weight);\n" +
                " }");
    }
}
