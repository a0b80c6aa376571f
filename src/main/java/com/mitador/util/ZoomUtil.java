package com.mitador.util;

import android.view.View;

/**
 * The zoom of the modified GPUImage library the app was built with (GPUImageView.a(zoom, x, y)),
 * which scaled and moved the picture through the shaders' xScale, yScale, xTranslate and yTranslate
 * uniforms. Here the view itself is scaled about its centre, then moved by x and y in half-view
 * units, right and up, as those uniforms did in GL coordinates.
 */
public class ZoomUtil {

    public static void zoom(View view, float zoom, float x, float y) {
        view.setScaleX(zoom);
        view.setScaleY(zoom);
        view.setTranslationX(x * view.getWidth() / 2f);
        view.setTranslationY(-y * view.getHeight() / 2f);
    }
}
