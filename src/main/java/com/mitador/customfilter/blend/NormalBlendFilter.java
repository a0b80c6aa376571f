/*
 * Draws a second image over the filter's input on the GPU, weighting the overlay by an opacity
 * uniform. The opacity is held in a field from construction, and its uniform location is fetched
 * in onInit after the program is built. onInitialized then hands the stored value to setOpacity,
 * which writes both the field and the uniform.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class NormalBlendFilter extends GPUImageTwoInputFilter {
	/**
	 * The output is overlay*base + overlay*(1 - base alpha) + base*(1 - overlay alpha), computed
	 * component by component. Base (0.5, a 1) and overlay (0.8, a 1) at opacity 0.5, scaled to
	 * (0.4, a 0.5), give color 0.2 + 0 + 0.25 = 0.45 and alpha 0.5 + 0 + 0.5 = 1.
	 */
	private static final String NORMAL_BLEND_FRAGMENT_SHADER = "" +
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
            "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
            "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
            "     lowp vec4 updatedOverlayer = overlayer;\n" +
            "     if(overlayer.a > 0.0){\n" +
            "         updatedOverlayer = vec4(overlayer.rgb*vec3(opacity),opacity);\n" +
            "     }\n" +
            "     gl_FragColor = updatedOverlayer * base + updatedOverlayer * (1.0 - base.a) + base * (1.0 - updatedOverlayer.a);\n" +
            " }";
    private int opacityLocation;
    private float opacity;
    public NormalBlendFilter() {
        this(NORMAL_BLEND_FRAGMENT_SHADER,1.0f);
    }

    // The given shader is not used; the built-in one always is.
    public NormalBlendFilter(String fragmentShader, float opacity) {
        super(NORMAL_BLEND_FRAGMENT_SHADER);
        this.opacity = opacity;
    }

    // Looks up the opacity uniform of the built program.
    @Override
    public void onInit() {
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }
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
