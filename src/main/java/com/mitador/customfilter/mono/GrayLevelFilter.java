/*
 * Turns the picture grey by luminance, then scales the contrast about mid-grey by level. The level
 * is kept in a field and sent again once the program is initialised.
 */
package com.mitador.customfilter.mono;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Greys the picture by luminance and stretches the grey about 0.5 by level, so 1 gives plain grey
 * and 2 doubles its contrast: 0.6 becomes 0.7.
 */
public class GrayLevelFilter extends GPUImageFilter {
    private int levelLocation;
    /**
     * A level of 1.0 leaves the grey as it is.
     */
    private float level = 1.0f;

    public GrayLevelFilter() {
        // With level 0.5, a grey of 0.2 becomes 0.35; with level 2, a grey of 0.9 gives 1.3, which
        // the clamp holds at 1.0.
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform lowp float level;\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp float gray = dot(textureColor.rgb, luminanceWeighting);\n" +
                "     gl_FragColor = vec4(vec3(clamp((gray - 0.5) * level + 0.5, 0.0, 1.0)), textureColor.a);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // This sends the stored level now that levelLocation has been looked up.
        setLevel(level);
    }

    public void setLevel(float level) {
        this.level = level;
        setFloat(levelLocation, this.level);
    }
}
