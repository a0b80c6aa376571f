/*
 * Blends two drawable resources with the image through a single DualTextureFilter wrapped in a
 * filter group. Both images are scaled to the size of the application's edited bitmap, so that
 * bitmap must already be set. The colour matrix passed in is only stored at construction and is
 * sent to the blend filter by setBlendParams, together with the hue, saturation, brightness and
 * grunge values.
 */
package com.mitador.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.DualTextureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class DualImageBlendFilter extends GPUImageFilterGroup {
    private DualTextureFilter blendFilter = new DualTextureFilter();
    private Context context;
    private float[] matrixValues;

    /**
     * Both images are scaled to the edited bitmap's size. resourceID2 goes to setBitmap and
     * resourceID goes to setMaskBitmap, not in argument order.
     */
    public DualImageBlendFilter(Context context, int resourceID, int resourceID2, float[] matrixValue) {
        this.context = context;

        // Only the width and height of this bitmap are used here.
        Bitmap bitmap = MitaDorApplication.getInstance().getEditedBitmap();

        Bitmap filterBitmap = BitmapFactory.decodeResource(this.context.getResources(), resourceID);
        // The last argument true asks for filtered scaling. Both overlays are stretched to the
        // exact pixel size and ignore aspect ratio.
        filterBitmap = Bitmap.createScaledBitmap(filterBitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        Bitmap filterBitmap2 = BitmapFactory.decodeResource(this.context.getResources(), resourceID2);
        filterBitmap2 = Bitmap.createScaledBitmap(filterBitmap2, bitmap.getWidth(), bitmap.getHeight(), true);

        blendFilter.setBitmap(filterBitmap2);
        blendFilter.setMaskBitmap(filterBitmap);

        // The array reference is kept as given, so later changes to it by the caller show up on
        // the next setBlendParams call.
        this.matrixValues = matrixValue;

        addFilter(this.blendFilter);
    }

    /**
     * The matrix is sent again on every call, so it only reaches the filter once this method has
     * run at least once.
     */
    public void setBlendParams(float hueShift, float saturationShift, float brigtnessShift, float grunge) {
        this.blendFilter.setSaturationShift(saturationShift);
        this.blendFilter.setColorMatrix(this.matrixValues);
        this.blendFilter.setHueShift(hueShift);
        this.blendFilter.setGrunge(grunge);
        this.blendFilter.setBrightnessShift(brigtnessShift);
    }
}
