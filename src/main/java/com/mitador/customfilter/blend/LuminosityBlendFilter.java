package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class LuminosityBlendFilter extends GPUImageTwoInputFilter {
    /**
     * GPUImage's luminosity blend, with its lum and sat helpers: the picture takes the overlay's luminance and keeps its own hue and saturation. The overlay
     * weighs in by its alpha times opacity, so opacity 0.5 moves an opaque overlay's result
     * halfway. Output alpha is the base alpha.
     */
    private static final String HELPERS = GPUImageLuminosityBlendFilter.LUMINOSITY_BLEND_FRAGMENT_SHADER.substring(0,
            GPUImageLuminosityBlendFilter.LUMINOSITY_BLEND_FRAGMENT_SHADER.indexOf(" void main()"));
    private static final String LUMINOSITY_BLEND_FRAGMENT_SHADER = HELPERS +
            " uniform lowp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "   highp vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp vec4 overlayColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "   highp float weight = overlayColor.a * opacity;\n" +
            "   gl_FragColor = vec4(baseColor.rgb * (1.0 - weight) + setlum(baseColor.rgb, lum(overlayColor.rgb)) * weight, baseColor.a);\n" +
            " }";

    private int opacityLocation;
    private float opacity;

    public LuminosityBlendFilter() {
        super(LUMINOSITY_BLEND_FRAGMENT_SHADER);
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
