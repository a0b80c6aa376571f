package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ColorBlendFilter extends GPUImageTwoInputFilter {
    /**
     * GPUImage's color blend, with its lum and sat helpers: the picture takes the overlay's hue and saturation and keeps its own luminance. The overlay
     * weighs in by its alpha times opacity, so opacity 0.5 moves an opaque overlay's result
     * halfway. Output alpha is the base alpha.
     */
    private static final String HELPERS = GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.substring(0,
            GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER.indexOf(" void main()"));

    private static String shader(String blendedColor) {
        return HELPERS +
                " uniform lowp float opacity;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   highp vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   highp vec4 overlayColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   highp float weight = overlayColor.a * opacity;\n" +
                "   gl_FragColor = vec4(baseColor.rgb * (1.0 - weight) + " + blendedColor + " * weight, baseColor.a);\n" +
                " }";
    }

    private int opacityLocation;
    private float opacity;

    public ColorBlendFilter() {
        this("setlum(overlayColor.rgb, lum(baseColor.rgb))");
    }

    /**
     * The same blend with another formula for the blended colour, in the helpers' terms.
     */
    protected ColorBlendFilter(String blendedColor) {
        super(shader(blendedColor));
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
