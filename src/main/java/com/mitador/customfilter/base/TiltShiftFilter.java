package com.mitador.customfilter.base;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Mixes the sharp first input with the blurred second input outside a horizontal band. The band
 * runs from topFocusLevel to bottomFocusLevel in texture y, and the blur ramps in over
 * transitionRatio beyond each edge.
 */
public class TiltShiftFilter extends GPUImageTwoInputFilter {
    private float topFocusLevel = 0.4F;
    private float bottomFocusLevel = 0.6F;
    /**
     * Must stay above zero, since smoothstep is undefined for equal edges.
     */
    private float transitionRatio = 0.2F;
    private int topFocusLevelLocation;
    private int bottomFocusLevelLocation;
    private int transitionRatioLocation;

    public TiltShiftFilter() {
        // With the defaults, y 0.5 is sharp, y 0.3 is half blurred and y 0.1 fully blurred.
        super("varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform highp float topFocusLevel;\n uniform highp float bottomFocusLevel;\n uniform highp float transitionRatio;\n \n void main()\n {\n   lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n   lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n   lowp float blurIntensity = 1.0 - smoothstep(topFocusLevel - transitionRatio, topFocusLevel, textureCoordinate2.y);\n   blurIntensity += smoothstep(bottomFocusLevel, bottomFocusLevel + transitionRatio, textureCoordinate2.y);\n\n   gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);\n }");
    }

    @Override
    public void onInit() {
        super.onInit();
        this.topFocusLevelLocation = GLES20.glGetUniformLocation(this.getProgram(), "topFocusLevel");
        this.bottomFocusLevelLocation = GLES20.glGetUniformLocation(this.getProgram(), "bottomFocusLevel");
        this.transitionRatioLocation = GLES20.glGetUniformLocation(this.getProgram(), "transitionRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTopFocusLevel(this.topFocusLevel);
        setBottomFocusLevel(this.bottomFocusLevel);
        setTransitionRatio(this.transitionRatio);
    }

    public void setTopFocusLevel(float topFocusLevel) {
        this.topFocusLevel = topFocusLevel;
        this.setFloat(this.topFocusLevelLocation, this.topFocusLevel);
    }

    public void setBottomFocusLevel(float bottomFocusLevel) {
        this.bottomFocusLevel = bottomFocusLevel;
        this.setFloat(this.bottomFocusLevelLocation, this.bottomFocusLevel);
    }

    public void setTransitionRatio(float transitionRatio) {
        this.transitionRatio = transitionRatio;
        this.setFloat(this.transitionRatioLocation, this.transitionRatio);
    }
}
