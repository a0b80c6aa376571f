/*
 * Combines the input with a second texture. Where the second texture's alpha and the opacity are
 * both above zero, its colour is scaled by opacity, its alpha is set to opacity, and the output is
 * 1 - (1 - input) / scaled colour per channel, alpha included. Elsewhere the input passes through
 * unchanged. Opacity is stored by the constructor, located in onInit and sent in onInitialized.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class OpacityFilter extends GPUImageTwoInputFilter {
    private int opacityLocation;
    private float opacity;

    /**
     * Default opacity is 1. For example, input 0.6 and second colour 0.8 give 1 - 0.4 / 0.8 = 0.5,
     * but at opacity 0.5 the second colour becomes 0.4 and the result is 1 - 0.4 / 0.4 = 0.
     */
    public OpacityFilter() {
        this("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " void main()\n" +
                " {\n" +
                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    \n" +
                "    mediump float xDistance = center.x - textureCoordinate2.x;\n" +
                "    mediump float yDistance = center.y - textureCoordinate2.y;\n" +
                "    mediump vec4 updatedTextureColor2 = textureColor2;\n" +
                "    mediump vec4 whiteColor = vec4(1.0);\n" +
                "     if(textureColor2.a > 0.0 && opacity > 0.0)\n" +
                "     {\n" +
                "         updatedTextureColor2 = vec4(textureColor2.rgb*vec3(opacity),opacity);\n" +
                "         gl_FragColor = whiteColor - (whiteColor - textureColor) / updatedTextureColor2;\n" +
                "     }\n" +
                "     else\n" +
                "         gl_FragColor = textureColor;\n" +
                "    \n" +
                "    \n" +
                " }", 1.0f);

    }

    /**
     * Output alpha is 1 - (1 - input alpha) / opacity, so an opaque input stays opaque and a
     * translucent one loses alpha faster at low opacity.
     */
    public OpacityFilter(final String fragmentShader, final float opacity) {
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " void main()\n" +
                " {\n" +
                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    \n" +
                "    mediump float xDistance = center.x - textureCoordinate2.x;\n" +
                "    mediump float yDistance = center.y - textureCoordinate2.y;\n" +
                "    mediump vec4 updatedTextureColor2 = textureColor2;\n" +
                "    mediump vec4 whiteColor = vec4(1.0);\n" +
                "     if(textureColor2.a > 0.0 && opacity > 0.0)\n" +
                "     {\n" +
                "         updatedTextureColor2 = vec4(textureColor2.rgb*vec3(opacity),opacity);\n" +
                "         gl_FragColor = whiteColor - (whiteColor - textureColor) / updatedTextureColor2;\n" +
                "     }\n" +
                "     else\n" +
                "         gl_FragColor = textureColor;\n" +
                "    \n" +
                "    \n" +
                " }");
        // Only stored here; onInitialized() passes it on through setOpacity.
        this.opacity = opacity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Needs the program created by super.onInit().
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");

    }

    /**
     * Opacity 0 or below makes the shader pass the input through untouched; values above 1 are not
     * limited.
     */
    public void setOpacity(float opacity) {
        // The field is kept so that onInitialized() can send it again.
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    @Override
    public void onInitialized() {
        // super.onInitialized() runs first, then the stored opacity is sent now that
        // opacityLocation is set.
        super.onInitialized();
        setOpacity(opacity);
    }


}
