package com.mitador.customfilter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.ag;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.r;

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
     * Renders the filter over the bitmap offscreen at the bitmap's own width and height. g() is
     * called on the filter before returning, so callers here pass a filter built for this one
     * call.
     */
    public Bitmap processBitmap(g filter, Bitmap bitmap) {
        r gpuImage = new r(filter);
        gpuImage.a(Rotation.NORMAL, gpuImage.d(), gpuImage.e());
        gpuImage.a(GPUImage.ScaleType.CENTER_INSIDE);
        ag agGPUImage = new ag(bitmap.getWidth(), bitmap.getHeight());
        agGPUImage.a(gpuImage);
        gpuImage.a(bitmap, false);
        Bitmap altered = agGPUImage.a();
        filter.g();
        gpuImage.b();
        agGPUImage.b();
        return altered;
    }
}
