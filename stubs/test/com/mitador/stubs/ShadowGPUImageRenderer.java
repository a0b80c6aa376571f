/*
 * Stand-in for OpenGL ES rendering (a Robolectric shadow, registered in robolectric.properties):
 * the renderer keeps the image it is given instead of uploading it to a GL texture.
 */
package com.mitador.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

@Implements(GPUImageRenderer.class)
public class ShadowGPUImageRenderer {
    Bitmap image;

    @Implementation
    protected void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    @Implementation
    protected void deleteImage() {
        image = null;
    }
}
