/*
 * Applies an overlay blend of a second image onto the filter's input in a fragment shader, with
 * the second image weighted by an opacity uniform. The constructor keeps the requested opacity,
 * and onInit resolves the uniform's location in the compiled program. onInitialized then applies
 * the kept value through setOpacity, which also serves later changes.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class OverlayBlendFilter2 extends GPUImageTwoInputFilter {

	/**
	 * Each channel picks a branch by comparing twice the base channel with base alpha. With base
	 * alpha 1 and the overlay scaled to (0.4, a 0.5) by opacity 0.5, a base channel of 0.25 takes
	 * the first branch, giving 0.2 + 0 + 0.125 = 0.325. A base channel of 0.75 takes the second,
	 * giving 0.5 - 0.05 + 0 + 0.375 = 0.825. The output alpha is fixed at 1.0 whatever either
	 * input's alpha.
	 */
	private static final String OVERLAY_BLEND_FRAGMENT_SHADER = "" +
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
            "     mediump float yDistance = center.y - textureCoordinate2.y;\n" +
            "     mediump vec4 updatedOverlay = overlay;\n" +
            "    \n" +
            "     if(overlay.a > 0.0)\n" +
            "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
            "\n" +
            "     \n" +
            "     mediump float ra;\n" +
            "     if (2.0 * base.r < base.a) {\n" +
            "         ra = 2.0 * updatedOverlay.r * base.r + updatedOverlay.r * (1.0 - base.a) + base.r * (1.0 - updatedOverlay.a);\n" +
            "     } else {\n" +
            "         ra = updatedOverlay.a * base.a - 2.0 * (base.a - base.r) * (updatedOverlay.a - updatedOverlay.r) + updatedOverlay.r * (1.0 - base.a) + base.r * (1.0 - updatedOverlay.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ga;\n" +
            "     if (2.0 * base.g < base.a) {\n" +
            "         ga = 2.0 * updatedOverlay.g * base.g + updatedOverlay.g * (1.0 - base.a) + base.g * (1.0 - updatedOverlay.a);\n" +
            "     } else {\n" +
            "         ga = updatedOverlay.a * base.a - 2.0 * (base.a - base.g) * (updatedOverlay.a - updatedOverlay.g) + updatedOverlay.g * (1.0 - base.a) + base.g * (1.0 - updatedOverlay.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ba;\n" +
            "     if (2.0 * base.b < base.a) {\n" +
            "         ba = 2.0 * updatedOverlay.b * base.b + updatedOverlay.b * (1.0 - base.a) + base.b * (1.0 - updatedOverlay.a);\n" +
            "     } else {\n" +
            "         ba = updatedOverlay.a * base.a - 2.0 * (base.a - base.b) * (updatedOverlay.a - updatedOverlay.b) + updatedOverlay.b * (1.0 - base.a) + base.b * (1.0 - updatedOverlay.a);\n" +
            "     }\n" +
            "    \n" +
            "     gl_FragColor = vec4(ra, ga, ba, 1.0);\n" +
            " }";

	private int opacityLocation;
    /**
     * Kept so that onInitialized can resend the value given at construction or set earlier.
     */
    private float opacity;

    /**
     * Uses full opacity, so the overlay's rgb is unchanged and its alpha becomes 1 wherever it was
     * above zero.
     */
    public OverlayBlendFilter2() {
        this(OVERLAY_BLEND_FRAGMENT_SHADER,1.0f);
    }

    // The given shader is not used; the built-in one always is.
    public OverlayBlendFilter2(String fragmentShader, float opacity) {
        super(OVERLAY_BLEND_FRAGMENT_SHADER);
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
        // Until onInit() has run, opacityLocation still holds its initial 0.
        setFloat(opacityLocation, this.opacity);
    }

    /**
     * Runs after onInit, so opacityLocation is already resolved when the stored opacity is pushed.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setOpacity(opacity);
    }
}
