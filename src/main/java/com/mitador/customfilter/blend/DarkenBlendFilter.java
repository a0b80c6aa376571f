/*
 * Blends a second texture over the input by taking, per channel, the darker of the two
 * alpha-weighted colours, plus each layer's share where the other is transparent, and it always
 * writes alpha 1. The opacity uniform scales the overlay's colour and replaces its alpha wherever
 * the overlay's alpha is above zero. onInit looks up the uniform's location and onInitialized then
 * sends the stored opacity, so the constructor's value takes effect once the program exists.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class DarkenBlendFilter extends GPUImageTwoInputFilter {
    private int opacityLocation;
    private float opacity;

    /**
     * With opacity 1, any overlay pixel whose alpha is above zero is treated as fully opaque at
     * its stored colour. At opacity 0.5, an opaque base of 0.6 and an opaque overlay of 0.2 give
     * an overlay of 0.1 with alpha 0.5, and a result of min(0.1, 0.3) + 0 + 0.6 * 0.5 = 0.4.
     */
    public DarkenBlendFilter() {
        this("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " void main()\n" +
                " {\n" +
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     \n" +
                "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
                "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
                "     mediump vec4 updatedOverlay = overlay;\n" +
                "     \n" +
                "     if(overlay.a > 0.0)\n" +
                "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
                "     \n" +
                "     gl_FragColor = vec4(min(updatedOverlay.rgb * base.a, base.rgb * updatedOverlay.a) + updatedOverlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - updatedOverlay.a), 1.0);\n" +
                " }", 1.0f);
    }

    public DarkenBlendFilter(final String fragmentShader, final float opacity) {
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " void main()\n" +
                " {\n" +
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     \n" +
                "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
                "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
                "     mediump vec4 updatedOverlay = overlay;\n" +
                "     \n" +
                "     if(overlay.a > 0.0)\n" +
                "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
                "     \n" +
                "     gl_FragColor = vec4(min(updatedOverlay.rgb * base.a, base.rgb * updatedOverlay.a) + updatedOverlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - updatedOverlay.a), 1.0);\n" +
                " }");
        // Only stored here; onInitialized() passes it on through setOpacity.
        this.opacity = opacity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit(), which builds the program; setOpacity writes to this
        // location.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");

    }

    /**
     * Not clamped; the shader multiplies the overlay colour by it and uses it as the overlay
     * alpha.
     */
    public void setOpacity(float opacity) {
        // The field is kept so that onInitialized() can send it again.
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    @Override
    public void onInitialized() {
        // Runs after onInit, so opacityLocation is already valid when the stored opacity is
        // resent.
        super.onInitialized();
        setOpacity(opacity);
    }
}
