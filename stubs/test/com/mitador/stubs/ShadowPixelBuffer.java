/*
 * Stand-in for OpenGL ES rendering (a Robolectric shadow, registered in robolectric.properties):
 * the offscreen buffer makes no EGL surface; its bitmap is its renderer's image, unfiltered, at the
 * buffer's size.
 */
package com.mitador.stubs;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {
    private int width;
    private int height;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected Bitmap getBitmap() {
        Bitmap image = ((ShadowGPUImageRenderer) Shadow.extract(renderer)).image;
        if (image == null) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    @Implementation
    protected void destroy() {
    }
}
