/*
 * Thins an edge map. A pixel keeps its gradient strength only if it is at least as strong as both
 * neighbours one texel away along its own gradient direction. Surviving strength is then graded
 * between a lower and an upper threshold. The input's red channel holds the magnitude, and green
 * and blue hold the direction mapped from −1..1 into 0..1. The output is opaque grey. onInit finds
 * the threshold locations, onInitialized sets the vertex scale and thresholds, and
 * onOutputSizeChanged sets the texel step.
 */
package com.mitador.customfilter.base;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class NonMaximumEdgeFilter extends GPUImageFilter {

    private  int upperThresholdLocation;
    /**
     * Default grading bounds. GLSL smoothstep is undefined unless lowerThreshold stays below
     * upperThreshold.
     */
    private float upperThreshold = 0.5f;
    private float lowerThreshold = 0.1f;
    private int lowerThresholdLocation;

    public NonMaximumEdgeFilter() {
        // Direction decoding maps a green value of 1.0 to +1, one texel to the right.
        // step(neighbour, current) is 1 only when the current magnitude is at least the
        // neighbour's, so ties survive. Grading with the defaults: a surviving magnitude of 0.3
        // sits halfway between 0.1 and 0.5. smoothstep gives 0.5 and the pixel becomes mid grey;
        // at or below 0.1 it is black, and at or above 0.5 it is white.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform float xScale;\n" +
                        "uniform float yScale;\n" +
                        "uniform float xTranslate;\n" +
                        "uniform float yTranslate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                " \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform highp float texelWidth; \n" +
                        " uniform highp float texelHeight; \n" +
                        " uniform mediump float upperThreshold; \n" +
                        " uniform mediump float lowerThreshold; \n" +
                        "\n" +
                        " void main()\n" +
                        " {\n" +
                        "     vec3 currentGradientAndDirection = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                        "     vec2 gradientDirection = ((currentGradientAndDirection.gb * 2.0) - 1.0) * vec2(texelWidth, texelHeight);\n" +
                        "     \n" +
                        "     float firstSampledGradientMagnitude = texture2D(inputImageTexture, textureCoordinate + gradientDirection).r;\n" +
                        "     float secondSampledGradientMagnitude = texture2D(inputImageTexture, textureCoordinate - gradientDirection).r;\n" +
                        "     \n" +
                        "     float multiplier = step(firstSampledGradientMagnitude, currentGradientAndDirection.r);\n" +
                        "     multiplier = multiplier * step(secondSampledGradientMagnitude, currentGradientAndDirection.r);\n" +
                        "     \n" +
                        "     float thresholdCompliance = smoothstep(lowerThreshold, upperThreshold, currentGradientAndDirection.r);\n" +
                        "     multiplier = multiplier * thresholdCompliance;\n" +
                        "     \n" +
                        "     gl_FragColor = vec4(multiplier, multiplier, multiplier, 1.0);\n" +
                        " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Threshold locations need the program that super.onInit builds, and both threshold
        // setters send to them.
        upperThresholdLocation = GLES20.glGetUniformLocation(getProgram(), "upperThreshold");
        lowerThresholdLocation = GLES20.glGetUniformLocation(getProgram(), "lowerThreshold");
    }

    public void setUpperThreshold(float upperThreshold) {
        this.upperThreshold = upperThreshold;
        setFloat(upperThresholdLocation, this.upperThreshold);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
        // Sends the stored thresholds, including any set before initialisation.
        setUpperThreshold(upperThreshold);
        setLowerThreshold(lowerThreshold);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The neighbours are one texel away, so the step is one over the output size.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "texelWidth"), 1.0f / width);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "texelHeight"), 1.0f / height);
    }

    public void setLowerThreshold(float lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
        setFloat(lowerThresholdLocation, this.lowerThreshold);
    }
}
