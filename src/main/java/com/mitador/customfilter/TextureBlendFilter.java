package com.mitador.customfilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class TextureBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Overlays the texture on the picture: dark base channels are multiplied by twice the texture,
     * light ones screened. The result is mixed in by opacity times the texture's alpha, so a base
     * of 0.4 under texture 0.7 at opacity 0.5 gives 0.4 + 0.5 * (0.56 - 0.4) = 0.48.
     */
    private static final String TEXTURE_BLEND_FRAGMENT_SHADER = "" +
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
            "     mediump vec4 textureColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     mediump vec3 multiplied = 2.0 * base.rgb * textureColor.rgb;\n" +
            "     mediump vec3 screened = vec3(1.0) - 2.0 * (vec3(1.0) - base.rgb) * (vec3(1.0) - textureColor.rgb);\n" +
            "     mediump vec3 overlay = mix(multiplied, screened, step(0.5, base.rgb));\n" +
            "     gl_FragColor = vec4(mix(base.rgb, overlay, opacity * textureColor.a), base.a);\n" +
            " }";

    private int opacityLocation;
    private float opacity = 1.0f;

    public TextureBlendFilter() {
        super(TEXTURE_BLEND_FRAGMENT_SHADER);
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
