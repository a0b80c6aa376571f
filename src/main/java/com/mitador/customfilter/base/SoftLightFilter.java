/*
 * Applies a soft-light blend of one RGBA color over every input pixel in a single pass. onInit
 * finds the mixColor location, and onInitialized sets the vertex scale uniforms and sends the
 * stored color.
 */
package com.mitador.customfilter.base;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SoftLightFilter extends GPUImageFilter {

    private int mixColorLocation;
    /**
     * Opaque by default. With alpha 1, the base-only term base·(1 − mixColor.a) drops out.
     */
    private float[] mixColor = new float[]{0.08f, 0.18f, 0.63f, 1.0f};
    private float intensity = 1.0f;


    public SoftLightFilter() {
        // With an opaque color and an opaque pixel, each channel becomes base·(base + 2·mix·(1 −
        // base)). For example, base 0.5 with mix 0.18 gives 0.34. alphaDivisor turns a zero alpha
        // into 1 so the division stays defined, and a fully transparent black pixel takes the mix
        // color.
        super(
                "attribute vec4 position;\n" +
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
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform lowp vec4 mixColor;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     mediump vec4 grayColor = base;\n" +
                "     mediump float alphaDivisor = base.a + step(base.a, 0.0);\n" +
                "     mediump vec4 softlight = vec4(base * (mixColor.a * (base / alphaDivisor) + (2.0 * mixColor * (1.0 - (base / alphaDivisor)))) + mixColor * (1.0 - base.a) + base * (1.0 - mixColor.a));\n" +
                "     gl_FragColor = softlight;\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Needs the program that super.onInit builds; setMixColor sends to this location.
        mixColorLocation = GLES20.glGetUniformLocation(getProgram(), "mixColor");
    }

    /**
     * The caller's array is kept by reference, not copied, so later edits to it are re-sent
     * whenever onInitialized() calls this again.
     */
    public void setMixColor(float[] mixColor) {
        this.mixColor = mixColor;
        setFloatVec4(mixColorLocation,this.mixColor);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
        setMixColor(mixColor);
    }
}
