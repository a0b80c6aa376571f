package com.mitador.customfilter.base;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Draws the picture over the second bitmap, so the bitmap shows through wherever the picture is
 * transparent, as a checkerboard does behind a cut-out.
 */
public class BitmapOverlayFilter extends GPUImageTwoInputFilter {

    public BitmapOverlayFilter() {
        // Both textures are premultiplied, so the picture covers the bitmap by its own alpha: a
        // pixel at alpha 0.25 keeps three quarters of the bitmap under it.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 overlayColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   gl_FragColor = textureColor + overlayColor * (1.0 - textureColor.a);\n" +
                " }");
    }
}
