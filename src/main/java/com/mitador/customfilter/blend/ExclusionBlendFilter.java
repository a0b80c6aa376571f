/*
 * Blends a second image with the filter's input using an exclusion formula in a fragment shader,
 * scaling the overlay by an opacity uniform. The constructor stores the opacity in a field, onInit
 * looks up the uniform's location once the program is built, and onInitialized pushes the stored
 * value. Later setOpacity calls update both the field and the uniform.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ExclusionBlendFilter extends GPUImageTwoInputFilter {
	/**
	 * Any overlay pixel with alpha above zero becomes its rgb times opacity, with alpha equal to
	 * opacity, so overlay (0.8, a 1) at opacity 0.5 becomes (0.4, a 0.5). With base alpha 1 the
	 * color reduces to o + b - 2ob, which for b 0.5 gives 0.4 + 0.5 - 0.4 = 0.5. The output alpha
	 * is always the base alpha.
	 */
	private static final String EXCLUSION_BLEND_FRAGMENT_SHADER = "" +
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
            "     \n" +
            "     mediump float xDistance = center.x - textureCoordinate2.x;\n" +
            "     \n" +
            "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
            "     \n" +
            "     \n" +
            "     lowp vec4 updatedOverlayer = overlay;\n" +
            "     \n" +
            "     if(overlay.a > 0.0)\n" +
            "         updatedOverlayer = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
            "     gl_FragColor = vec4((updatedOverlayer.rgb * base.a + base.rgb * updatedOverlayer.a - 2.0 * updatedOverlayer.rgb * base.rgb) + updatedOverlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - updatedOverlayer.a), base.a);\n" +
            " }";

    private int opacityLocation;
    private float opacity;
    public ExclusionBlendFilter() {
        this(EXCLUSION_BLEND_FRAGMENT_SHADER,1.0f);
    }

    // The given shader is not used; the built-in one always is.
    public ExclusionBlendFilter(String fragmentShader, float opacity) {
        super(EXCLUSION_BLEND_FRAGMENT_SHADER);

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
