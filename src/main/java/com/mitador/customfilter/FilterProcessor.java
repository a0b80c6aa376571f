package com.mitador.customfilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class FilterProcessor {
    private static FilterProcessor instance;

    /**
     * Created lazily on the first call.
     */
    public static FilterProcessor getInstance() {
        if (instance == null) {
            instance = new FilterProcessor();
        }
        return instance;
    }

    /**
     * Renders the filter over the bitmap offscreen at the bitmap's own width and height. destroy() is
     * called on the filter before returning, so callers here pass a filter built for this one
     * call.
     */
    public Bitmap processBitmap(GPUImageFilter filter, Bitmap bitmap) {
        GPUImageRenderer gpuImage = new GPUImageRenderer(filter);
        gpuImage.setRotation(Rotation.NORMAL, gpuImage.isFlippedHorizontally(), gpuImage.isFlippedVertically());
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        PixelBuffer agGPUImage = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        agGPUImage.setRenderer(gpuImage);
        gpuImage.setImageBitmap(bitmap, false);
        Bitmap altered = agGPUImage.getBitmap();
        filter.destroy();
        gpuImage.deleteImage();
        agGPUImage.destroy();
        return altered;
    }
}
