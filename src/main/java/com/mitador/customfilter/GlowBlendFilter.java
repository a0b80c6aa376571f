/*
 * GPUImage mix-blend filter whose shader screens the second input over the first, then blends that
 * result into the picture by the mix percent and keeps the picture's alpha.
 */
package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;

/**
 * Screens the blurred copy (the second input) over the picture, weighted by the mix.
 */
public class GlowBlendFilter extends GPUImageMixBlendFilter {

    /**
     * Screen gives 1 - (1 - a)(1 - b), so it never darkens. Mix 0 returns the picture unchanged
     * and mix 1 returns the full screen result.
     */
    public GlowBlendFilter() {
        // At mix 0.5, picture 0.4 under blur 0.6 gives 0.4 + 0.5 * (0.76 - 0.4) = 0.58.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float mixturePercent;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 blurredColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   lowp vec3 glow = vec3(1.0) - (vec3(1.0) - textureColor.rgb) * (vec3(1.0) - blurredColor.rgb);\n" +
                "   gl_FragColor = vec4(mix(textureColor.rgb, glow, mixturePercent), textureColor.a);\n" +
                " }");
    }
}
