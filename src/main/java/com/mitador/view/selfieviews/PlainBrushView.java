/*
 * Previews a StrengthFilter at a fixed strength of 0.5, using the base class's workBitmap as its
 * mask. setBitmap applies a preset after the base setup, so brush strokes are throttled by
 * moveThreshold and the mask filter receives a feather of 3.
 */
package com.mitador.view.selfieviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.mitador.customfilter.base.StrengthFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * This class applies a static strength filter effects.
 */
public class PlainBrushView extends BrushEditorView {
    private GPUImageView gpuImageView5;
    private StrengthFilter strengthFilter;
    private Bitmap sourceBitmap7;
    private float strength = 0.5f;
    private Context context;

    /**
     * Constructor.
     */
    public PlainBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void applyFilter(boolean previewMode) {
        // true creates and installs a new filter; false reuses it, so an earlier true call is
        // required.
        if (previewMode) {
            strengthFilter = new StrengthFilter();
            strengthFilter.setStrength(strength);
            strengthFilter.setMaskBitmap(workBitmap);
            gpuImageView5.setFilter(strengthFilter);
        } else {
            strengthFilter.resetMask();
            strengthFilter.setMaskBitmap(workBitmap);
            strengthFilter.setStrength(strength);
            gpuImageView5.requestRender();
        }
    }

    @Override
    public void resetFilter() {
        // Reattaches the existing filter without changing its mask.
        gpuImageView5.setFilter(strengthFilter);
        gpuImageView5.requestRender();
    }

    /**
     * This view has no adjustable level.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap7 = bitmap;
        super.setBitmap(bitmap);
        // This must follow super.setBitmap, because only then does the mask filter exist to
        // receive radius 1 and feather 3. Before this call, setBitmap had passed zoomScale as the
        // feather.
        super.setPresetBrush(1, 0.5f, 3f);
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        super.setGPUImageView(view);
        gpuImageView5 = view;
    }
}
