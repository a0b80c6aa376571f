/*
 * Stand-in for OpenGL ES rendering (a Robolectric shadow, registered in robolectric.properties):
 * a capture of the view hands back its current image, unfiltered, without a GL thread.
 */
package com.mitador.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    @RealObject
    private GPUImageView realGPUImageView;

    @Implementation
    protected Bitmap capture() {
        Bitmap image = ShadowGPUImage.currentImage(realGPUImageView.getGPUImage());
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
