/*
 * Adjusts brightness, contrast and exposure of each pixel on the GPU, in that fixed order:
 * brightness is added to RGB, the result is stretched around 0.5 by contrast, and that is
 * multiplied by 2 to the power of exposure, with alpha passed through. The vertex shader also
 * places the quad through four uniforms. The three values live in Java fields so they survive
 * until the program exists, and onInit then onInitialized must run before the uniforms take
 * effect.
 */
package com.mitador.customfilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Worked example for one channel of 0.6 with brightness 0.1, contrast 2 and exposure 1: 0.6 + 0.1
 * = 0.7, then (0.7 - 0.5) * 2 + 0.5 = 0.9, then 0.9 * 2 = 1.8.
 */
public class BrightnessContrastExposureFilter extends GPUImageFilter {
    private int brightnessLocation;
    private int contrastLocation;
    private int exposureLocation;
    private float brightness;
    private float contrast;
    private float exposure;

    public BrightnessContrastExposureFilter() {
        // The arguments map to exposure 0, contrast 1 and brightness 0, which leaves every pixel
        // unchanged.
        this(0.0f, 1.0f, 0.0f);
    }

    /**
     * The parameter order is exposure, contrast, brightness, which is the reverse of the setters'
     * order in onInitialized.
     */
    public BrightnessContrastExposureFilter(float exposure, float contrast, float brightness) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform lowp float brightness;\n uniform lowp float contrast;\n uniform lowp float exposure;\n \n void main()\n {\n     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     \n     lowp vec4 brightnessFrag = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n    \n    lowp vec4 contrastFrag = vec4(((brightnessFrag.rgb - vec3(0.5)) * contrast + vec3(0.5)), brightnessFrag.w);\n   \n    gl_FragColor = vec4(contrastFrag.rgb * pow(2.0, exposure), contrastFrag.w); }");
        this.brightness = brightness;
        this.contrast = contrast;
        this.exposure = exposure;
    }

    @Override
    public void onInit() {
        // super.onInit() must run first, because the uniform lookups below need the linked program
        // that getProgram() returns.
        super.onInit();
        this.brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        this.contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        this.exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    /**
     * Before onInit() runs, brightnessLocation is still 0. The value is kept in the field and sent
     * again from onInitialized().
     */
    public void setBrightness(float newValue) {
        this.brightness = newValue;
        setFloat(this.brightnessLocation, this.brightness);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
        // These calls push the stored values again now that the locations are valid. The translate
        // uniforms are never set here, so they stay at 0.
        setBrightness(this.brightness);
        setContrast(this.contrast);
        setExposure(this.exposure);
    }

    /**
     * Works like setBrightness: the field is updated and the value is sent through setFloat.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(this.contrastLocation, this.contrast);
    }

    /**
     * exposure is an exponent of 2, so 0 leaves colours unchanged, 1 doubles them and -1 halves
     * them.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(this.exposureLocation, this.exposure);
    }
}
