package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class HardLightBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * GPUImage's hard light: each colour channel picks its formula from whether 2*overlay <
	 * overlay alpha, where OverlayBlendFilter2 tests the base. Overlay texels with alpha above 0
	 * are first scaled to rgb times opacity, with alpha opacity. Output alpha is always 1.0. Over
	 * an opaque base, a scaled overlay red of 0.2 at alpha 0.5 on base 0.6 gives 2*0.2*0.6 +
	 * 0.6*0.5 = 0.54, and red 0.4 at alpha 0.5 on base 0.8 gives 0.5 - 2*0.2*0.1 + 0.8*0.5 = 0.86.
	 */
	private static final String HARD_LIGHT_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     if(overlay.a > 0.0)\n" +
            "         overlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
            "\n" +
            "     mediump float ra;\n" +
            "     if (2.0 * overlay.r < overlay.a) {\n" +
            "         ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n" +
            "     }\n" +
            "\n" +
            "     mediump float ga;\n" +
            "     if (2.0 * overlay.g < overlay.a) {\n" +
            "         ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n" +
            "     }\n" +
            "\n" +
            "     mediump float ba;\n" +
            "     if (2.0 * overlay.b < overlay.a) {\n" +
            "         ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n" +
            "     } else {\n" +
            "         ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n" +
            "     }\n" +
            "\n" +
            "     gl_FragColor = vec4(ra, ga, ba, 1.0);\n" +
            " }";

    private int opacityLocation;
    private float opacity;

    public HardLightBlendFilter() {
        super(HARD_LIGHT_BLEND_FRAGMENT_SHADER);
        this.opacity = 1.0f;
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
