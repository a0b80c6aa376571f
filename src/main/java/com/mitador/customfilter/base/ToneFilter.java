package com.mitador.customfilter.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.mitador.customfilter.FilterProcessor;

/**
 * Local tone: the picture's detail, its difference from a blurred copy of the mask bitmap, is
 * scaled by intensity. Type 4 adds the detail to each colour channel and so sharpens; any other
 * type adds only its luminance, so colours keep their hue.
 */
public class ToneFilter extends TwoInputFilter {
    private int blurRadius = 4;
    /**
     * 1 leaves the picture as it is. At 3 a pixel 0.1 above its blurred surroundings is lifted
     * by 0.2 more.
     */
    private float intensity = 1.0f;
    private float type = 0.0f;
    private int intensityLocation;
    private int typeLocation;

    public ToneFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float intensity;\n" +
                " uniform lowp float type;\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 blurredColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   mediump vec3 detail = textureColor.rgb - blurredColor.rgb;\n" +
                "   if (type != 4.0)\n" +
                "       detail = vec3(dot(detail, luminanceWeighting));\n" +
                "   gl_FragColor = vec4(clamp(textureColor.rgb + detail * (intensity - 1.0), 0.0, 1.0), textureColor.a);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        typeLocation = GLES20.glGetUniformLocation(getProgram(), "type");
    }

    @Override
    public void uploadUniforms() {
        super.uploadUniforms();
        setIntensity(intensity);
        setFloat(typeLocation, type);
    }

    /**
     * Read by setMask, so it must come first.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, this.intensity);
    }

    public void setType(int type) {
        this.type = type;
        setFloat(typeLocation, this.type);
    }

    /**
     * Blurs the mask offscreen once, here, and keeps the blurred copy as the second input.
     */
    public void setMask(Bitmap mask) {
        GaussianBlurFilter blurFilter = new GaussianBlurFilter();
        blurFilter.setBlurSize(blurRadius);
        setBitmap(FilterProcessor.getInstance().processBitmap(blurFilter, mask));
    }
}
