/*
 * Stand-in for OpenGL ES rendering (a Robolectric shadow, registered in robolectric.properties):
 * there is no GPU here, so GPUImage shows and hands back its current image unfiltered instead of
 * rendering it, and nothing waits for a GL thread. Filters and their parameters stay real.
 */
package com.mitador.stubs;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    @RealObject
    private GPUImage realGPUImage;

    /** Sets the image as the library does, and shows it over the surface that would draw it. */
    @Implementation
    protected void setImage(Bitmap bitmap) {
        reflector(GPUImageReflector.class, realGPUImage).setImage(bitmap);
        GLSurfaceView surface = ReflectionHelpers.getField(realGPUImage, "mGlSurfaceView");
        if (surface != null && surface.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) surface.getParent();
            ImageView shown = parent.findViewWithTag(ShadowGPUImage.class);
            if (shown == null) {
                shown = new ImageView(parent.getContext());
                shown.setTag(ShadowGPUImage.class);
                shown.setScaleType(ImageView.ScaleType.FIT_CENTER);
                parent.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            shown.setImageBitmap(bitmap);
        }
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    static Bitmap currentImage(GPUImage gpuImage) {
        return ReflectionHelpers.getField(gpuImage, "mCurrentBitmap");
    }

    @ForType(GPUImage.class)
    interface GPUImageReflector {
        @Direct
        void setImage(Bitmap bitmap);
    }
}
