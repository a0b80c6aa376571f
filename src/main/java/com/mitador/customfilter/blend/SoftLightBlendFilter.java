/*
 * Soft-light blends a second image onto the filter's input in a fragment shader, with the overlay
 * weighted by an opacity uniform. The opacity given at construction is stored, and onInit finds
 * the uniform in the linked program. setOpacity writes the uniform once onInit has found that
 * location.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class SoftLightBlendFilter extends GPUImageTwoInputFilter{
	/**
	 * alphaDivisor is the base alpha, or 1 when the base alpha is 0, because step then returns 1;
	 * for alpha in 0..1 it is never zero. With base (0.5, a 1) and the overlay scaled to (0.4, a
	 * 0.5) by opacity 0.5, the color is 0.5*(0.25 + 0.4) + 0 + 0.25 = 0.575 and the alpha is 1.
	 */
	private static final String SOFTLIGHT_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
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
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "\n" +
            "     \n" +
            "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
            "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
            "     mediump vec4 updatedOverlay = overlay;\n" +
            "     \n" +
            "     if(overlay.a > 0.0)\n" +
            "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
            "     \n" +
            "     lowp float alphaDivisor = base.a + step(base.a, 0.0);\n" +
            "     gl_FragColor = base * (updatedOverlay.a * (base / alphaDivisor) + (2.0 * updatedOverlay * (1.0 - (base / alphaDivisor)))) + updatedOverlay * (1.0 - base.a) + base * (1.0 - updatedOverlay.a);\n" +
            " }\n";
    private int opacityLocation;
    private float opacity;

    public SoftLightBlendFilter() {
        this(SOFTLIGHT_FRAGMENT_SHADER,1.0f);
    }

    // The given shader is not used; the built-in one always is.
    public SoftLightBlendFilter(String fragmentShader,float opacity) {
        super(SOFTLIGHT_FRAGMENT_SHADER);
        this.opacity = opacity;
    }
    // Looks up the opacity uniform of the built program.
    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }
    /**
     * Stores the value for onInitialized and sends it to the uniform found by onInit.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    @Override
    public void onInitialized() {
        // Resends the stored opacity after super.onInitialized().
        super.onInitialized();
        setOpacity(opacity);
    }
}
