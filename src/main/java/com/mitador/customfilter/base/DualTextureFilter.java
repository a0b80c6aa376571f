package com.mitador.customfilter.base;

import android.opengl.GLES20;

/**
 * Filter over two extra textures. Its own shader tints the picture towards colorMatrix by
 * hueShift, fades its colour by saturationShift, then screens the third texture (a light leak)
 * by brightnessShift and the second (scratches) by grunge. Subclasses pass their own shader.
 */
public class DualTextureFilter extends TripleTextureFilter {
    /**
     * Four floats, read as RGBA. Only rgb tints; alpha scales hueShift.
     */
    private float[] colorMatrix = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private float hueShift = 0.0f;
    private float saturationShift = 0.0f;
    private float brightnessShift = 0.0f;
    private float grunge = 0.0f;
    private int colorMatrixLocation;
    private int hueShiftLocation;
    private int saturationShiftLocation;
    private int brightnessShiftLocation;
    private int grungeLocation;

    public DualTextureFilter() {
        // With every shift at 0 the picture passes through. Hue shift 1 with tint (1.0, 0.9, 0.4)
        // turns a grey of 0.5 into (0.5, 0.45, 0.2); a light leak of 0.5 screened at 0.6 then
        // lifts 0.5 to 1 - 0.5 * 0.7 = 0.65.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform lowp vec4 colorMatrix;\n" +
                " uniform lowp float hueShift;\n" +
                " uniform lowp float saturationShift;\n" +
                " uniform lowp float brightnessShift;\n" +
                " uniform lowp float grunge;\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 scratches = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   lowp vec4 lightLeak = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                "   mediump vec3 color = mix(base.rgb, base.rgb * colorMatrix.rgb, hueShift * colorMatrix.a);\n" +
                "   color = mix(vec3(dot(color, luminanceWeighting)), color, 1.0 - saturationShift);\n" +
                "   color = vec3(1.0) - (vec3(1.0) - color) * (vec3(1.0) - lightLeak.rgb * brightnessShift);\n" +
                "   color = vec3(1.0) - (vec3(1.0) - color) * (vec3(1.0) - scratches.rgb * grunge);\n" +
                "   gl_FragColor = vec4(color, base.a);\n" +
                " }");
    }

    public DualTextureFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // A subclass shader lacks these uniforms; their location is then -1 and GL ignores it.
        colorMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        hueShiftLocation = GLES20.glGetUniformLocation(getProgram(), "hueShift");
        saturationShiftLocation = GLES20.glGetUniformLocation(getProgram(), "saturationShift");
        brightnessShiftLocation = GLES20.glGetUniformLocation(getProgram(), "brightnessShift");
        grungeLocation = GLES20.glGetUniformLocation(getProgram(), "grunge");
    }

    @Override
    public void uploadUniforms() {
        super.uploadUniforms();
        setColorMatrix(colorMatrix);
        setHueShift(hueShift);
        setSaturationShift(saturationShift);
        setBrightnessShift(brightnessShift);
        setGrunge(grunge);
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
        setFloatVec4(colorMatrixLocation, this.colorMatrix);
    }

    public void setHueShift(float hueShift) {
        this.hueShift = hueShift;
        setFloat(hueShiftLocation, this.hueShift);
    }

    public void setSaturationShift(float saturationShift) {
        this.saturationShift = saturationShift;
        setFloat(saturationShiftLocation, this.saturationShift);
    }

    public void setBrightnessShift(float brightnessShift) {
        this.brightnessShift = brightnessShift;
        setFloat(brightnessShiftLocation, this.brightnessShift);
    }

    public void setGrunge(float grunge) {
        this.grunge = grunge;
        setFloat(grungeLocation, this.grunge);
    }
}
