/*
 * Lays one drawable resource over the image through a single TextureBlendFilter at a fixed
 * opacity. The resource is stretched to the edited bitmap's width and height and redrawn onto a
 * fresh ARGB_8888 bitmap, which becomes the blend texture.
 */
package com.mitador.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.mitador.application.MitaDorApplication;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class OverlayFilter extends GPUImageFilterGroup {
    /**
     * The constructor always overwrites this default with max.
     */
    private float strength = 0.5f;

    public OverlayFilter(Context context, int resourseID, float max) {
        this.strength = max;

        Bitmap originalImage = MitaDorApplication.getInstance().getEditedBitmap();

        // The cast requires the resource to be a bitmap drawable. Any other drawable type throws
        // ClassCastException.
        Bitmap filterBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(resourseID)).getBitmap(), originalImage.getWidth(), originalImage.getHeight(), true);

        // Drawing onto a new ARGB_8888 bitmap gives the texture that pixel format whatever the
        // source's format is.
        Bitmap workingBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(workingBitmap);
        canvas1.drawBitmap(filterBitmap, 0.0f, 0.0f, null);

        TextureBlendFilter filter = new TextureBlendFilter();
        filter.setBitmap(workingBitmap);
        // max is used directly as the blend opacity.
        filter.setOpacity(this.strength);
        addFilter(filter);
    }
}
