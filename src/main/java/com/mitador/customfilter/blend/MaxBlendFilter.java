/*
 * Combines the filter's input with a second image by taking the larger value of each color and
 * alpha component, after scaling the overlay by an opacity uniform. The constructor stores the
 * opacity, onInit looks up the uniform location in the built program, and onInitialized sends the
 * stored value. setOpacity also updates that value later.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class MaxBlendFilter extends GPUImageTwoInputFilter {
	/**
	 * The max is taken per component, alpha included. Base (0.2, 0.6, 0.3, 1) and overlay (0.8,
	 * 0.4, 0.2, 1) at opacity 0.5, which scales the overlay to (0.4, 0.2, 0.1, 0.5), give (0.4,
	 * 0.6, 0.3, 1). Overlay pixels with zero alpha are left unscaled.
	 */
	private static final String MAX_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float opacity;\n" +
            " uniform mediump vec2 center;\n" +
            " uniform lowp float xRadius;\n" +
            " uniform lowp float yRadius;\n" +
            " void main()\n" +
            " {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    \n" +
            "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
            "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
            "     mediump vec4 updatedTextureColor2 = textureColor2;\n" +
            "     \n" +
            "     if(textureColor2.a > 0.0)\n" +
            "         updatedTextureColor2 = vec4(textureColor2.rgb*vec3(opacity),opacity);\n" +
            "    \n" +
            "    gl_FragColor = max(textureColor, updatedTextureColor2);\n" +
            " }";
    private int opacityLocation;
    private float opacity;

    public MaxBlendFilter(){
    this(MAX_BLEND_FRAGMENT_SHADER,1.0f);
    }
    // The given shader is not used; the built-in one always is.
    public MaxBlendFilter(String fragmentShader,float opacity) {
        super(MAX_BLEND_FRAGMENT_SHADER);
        this.opacity = opacity;
    }
    // Looks up the opacity uniform of the built program.
    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }
    /**
     * Stores the value so that onInitialized can resend it, and passes it to the uniform at
     * opacityLocation.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    @Override
    public void onInitialized() {
        // Sends the stored opacity again after super.onInitialized(), so an earlier setOpacity value is
        // reapplied.
        super.onInitialized();
        setOpacity(opacity);
    }
}
