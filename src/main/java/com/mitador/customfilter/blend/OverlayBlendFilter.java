/*
 * Blends a second texture onto the input with a dodge-style formula that brightens the input by
 * dividing by one minus the overlay colour, weighted by both alphas, and it always writes alpha 1.
 * The overlay's colour is scaled by opacity and its alpha replaced by opacity wherever its alpha
 * is above zero. Opacity is stored at construction, located in onInit and sent in onInitialized.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class OverlayBlendFilter extends GPUImageTwoInputFilter {
    private int opacityLocation;
    private float opacity;

    /**
     * With opacity 1 and an opaque input of 0.5, an overlay of 0.3 gives colorChoice 1 (1 is at
     * least 0.3 + 0.5), so the result is 0.5 / 0.7, about 0.714. An overlay of 0.6 gives
     * colorChoice 0 (1 is below 1.1), so the result is firstBlendColor = 1.
     */
    public OverlayBlendFilter() {
        this("precision mediump float;\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     \n" +
                "     float xDistance = center.x - textureCoordinate2.x;\n" +
                "     float yDistance = center.y - textureCoordinate2.y;\n" +
                "     vec4 updatedOverlay = overlay;\n" +
                "     \n" +
                "     if(overlay.a > 0.0)\n" +
                "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
                "     \n" +
                "     vec3 baseOverlayAlphaProduct = vec3(updatedOverlay.a * base.a);\n" +
                "     vec3 rightHandProduct = updatedOverlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - updatedOverlay.a);\n" +
                "     \n" +
                "     vec3 firstBlendColor = baseOverlayAlphaProduct + rightHandProduct;\n" +
                "     vec3 overlayRGB = clamp((updatedOverlay.rgb / clamp(updatedOverlay.a, 0.01, 1.0)) * step(0.0, updatedOverlay.a), 0.0, 0.99);\n" +
                "     \n" +
                "     vec3 secondBlendColor = (base.rgb * updatedOverlay.a) / (1.0 - overlayRGB) + rightHandProduct;\n" +
                "     \n" +
                "     vec3 colorChoice = step((updatedOverlay.rgb * base.a + base.rgb * updatedOverlay.a), baseOverlayAlphaProduct);\n" +
                "     gl_FragColor = vec4(mix(firstBlendColor, secondBlendColor, colorChoice), 1.0);\n" +
                " }", 1.0f);
    }

    /**
     * Per channel, the shader picks secondBlendColor when overlay alpha times input alpha is at
     * least overlay times input alpha plus input times overlay alpha, and firstBlendColor
     * otherwise. Dividing by clamp(alpha, 0.01, 1) keeps that divisor above zero. Capping
     * overlayRGB at 0.99 keeps 1 - overlayRGB at least 0.01, so secondBlendColor's divisor is
     * never zero.
     */
    public OverlayBlendFilter(final String fragmentShader, final float opacity) {
        super("precision mediump float;\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float opacity;\n" +
                " \n" +
                " uniform mediump vec2 center;\n" +
                " uniform lowp float xRadius;\n" +
                " uniform lowp float yRadius;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     \n" +
                "     float xDistance = center.x - textureCoordinate2.x;\n" +
                "     float yDistance = center.y - textureCoordinate2.y;\n" +
                "     vec4 updatedOverlay = overlay;\n" +
                "     \n" +
                "     if(overlay.a > 0.0)\n" +
                "         updatedOverlay = vec4(overlay.rgb*vec3(opacity),opacity);\n" +
                "     \n" +
                "     vec3 baseOverlayAlphaProduct = vec3(updatedOverlay.a * base.a);\n" +
                "     vec3 rightHandProduct = updatedOverlay.rgb * (1.0 - base.a) + base.rgb * (1.0 - updatedOverlay.a);\n" +
                "     \n" +
                "     vec3 firstBlendColor = baseOverlayAlphaProduct + rightHandProduct;\n" +
                "     vec3 overlayRGB = clamp((updatedOverlay.rgb / clamp(updatedOverlay.a, 0.01, 1.0)) * step(0.0, updatedOverlay.a), 0.0, 0.99);\n" +
                "     \n" +
                "     vec3 secondBlendColor = (base.rgb * updatedOverlay.a) / (1.0 - overlayRGB) + rightHandProduct;\n" +
                "     \n" +
                "     vec3 colorChoice = step((updatedOverlay.rgb * base.a + base.rgb * updatedOverlay.a), baseOverlayAlphaProduct);\n" +
                "     gl_FragColor = vec4(mix(firstBlendColor, secondBlendColor, colorChoice), 1.0);\n" +
                " }");
        // Only stored here; onInitialized() passes it on through setOpacity.
        this.opacity = opacity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit(), which builds the program.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");

    }

    /**
     * Opacity 0 makes the overlay black with zero alpha wherever it was visible, so both blend
     * colours reduce to the input colour.
     */
    public void setOpacity(float opacity) {
        // The field is kept so that onInitialized() can send it again.
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    @Override
    public void onInitialized() {
        // Runs after onInit, so the resent opacity reaches a valid location.
        super.onInitialized();
        setOpacity(opacity);
    }
}
