/*
 * Three-texture filter whose shader reads only the picture and the mask; it never declares the
 * second input. A strength uniform scales the mask weight. Its location is looked up in onInit,
 * and the stored value is sent again in onInitialized so it reaches the built program. Channels
 * pushed above 1 by the lift are clamped.
 */
package com.mitador.customfilter.base;

import android.opengl.GLES20;

/**
 * Whitens the picture where the mask is painted: the colour is drawn towards its grey and lifted,
 * both by the mask's red channel times strength.
 */
public class StrengthFilter extends TripleTextureFilter {
    /**
     * Defaults to 0.5, which gives a weight of 0.5 where the mask's red channel is 1.
     */
    private float strength = 0.5f;
    private int strengthLocation;

    public StrengthFilter() {
        // At weight 0.5 a yellowish (0.8, 0.7, 0.4), grey 0.70, becomes (0.85, 0.80, 0.65).
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform lowp float strength;\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp float weight = texture2D(inputImageTexture3, textureCoordinate3).r * strength;\n" +
                "   lowp vec3 grey = vec3(dot(textureColor.rgb, luminanceWeighting));\n" +
                "   lowp vec3 whitened = mix(textureColor.rgb, grey, weight) + vec3(0.2 * weight);\n" +
                "   gl_FragColor = vec4(min(whitened, vec3(1.0)), textureColor.a);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must come after super.onInit, which builds the program this location is read from.
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads the value stored before the program existed, such as the 0.5 default.
        setStrength(strength);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, this.strength);
    }
}
