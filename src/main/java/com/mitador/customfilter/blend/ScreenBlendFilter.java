/*
 * Screen-blends a second image with the filter's input on the GPU, scaling the overlay by an
 * opacity uniform. onInit looks up the uniform's location, and onInitialized sends the stored
 * value through setOpacity.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ScreenBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * Every component, alpha included, becomes 1 - (1 - overlay)(1 - base). Base 0.5 with overlay
	 * 0.8 at opacity 0.5, scaled to 0.4, gives 1 - 0.6*0.5 = 0.7, and a base alpha of 1 keeps the
	 * output alpha at 1. Overlay pixels with zero alpha stay unscaled.
	 */
	private static final String SCREEN_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     if(overlay.a > 0.0)\n" +
            "       overlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
            "     mediump vec4 whiteColor = vec4(1.0);\n" +
            "     gl_FragColor = whiteColor - ((whiteColor - overlay) * (whiteColor - textureColor));\n" +
            " }";

    private int opacityLocation;
    private float opacity;

    public ScreenBlendFilter() {
        this(SCREEN_BLEND_FRAGMENT_SHADER,1.0f);
    }

    // The given shader is not used; the built-in one always is.
    public ScreenBlendFilter(String fragmentShader, float opacity) {
        super(SCREEN_BLEND_FRAGMENT_SHADER);
        this.opacity = opacity;
    }
    // Looks up the opacity uniform of the built program.
    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    /**
     * Updates the stored value and the uniform together.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        setOpacity(opacity);
    }
}
