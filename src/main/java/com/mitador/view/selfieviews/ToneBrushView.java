/*
 * Previews a ToneFilter followed by a MaskFilter2, so the tone change shows only where
 * workBitmap's mask allows. Intensity comes from level; setLevel stores the level and rebuilds the
 * preview through the base class.
 */
package com.mitador.view.selfieviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * This class applies a tone correction filter.
 */
public class ToneBrushView extends BrushEditorView {
    private GPUImageView gpuImageView3;
    private Bitmap sourceBitmap5;
    private ToneFilter toneFilter;
    private MaskFilter2 shadeFilter;
    private GPUImageFilterGroup filterGroup;
    private Context context;
    private int level;

    public ToneBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        level = 5;
    }

    @Override
    protected void applyFilter(boolean previewMode) {
        // true builds and installs a new group; false only reloads the mask into the existing
        // shadeFilter, so it needs an earlier true call.
        if (previewMode) {
            filterGroup = new GPUImageFilterGroup();
            toneFilter = new ToneFilter();
            toneFilter.setType(4);
            // Example: the default level 5 gives 1 + 0.5 = 1.5, and level 10 gives 2.0.
            toneFilter.setIntensity(1 + (0.1f * (float)level));
            // The tone filter receives the source bitmap as its own mask input.
            toneFilter.setMask(sourceBitmap5);
            shadeFilter = new MaskFilter2();
            shadeFilter.setSourceBitmap(sourceBitmap5);
            shadeFilter.setMaskBitmap(workBitmap);
            filterGroup.addFilter(toneFilter);
            filterGroup.addFilter(shadeFilter);
            gpuImageView3.setFilter(filterGroup);
        } else {
            shadeFilter.resetMask();
            shadeFilter.setMaskBitmap(workBitmap);
            gpuImageView3.requestRender();
        }
    }

    @Override
    public void resetFilter() {
        // Reattaches the current group and reloads the mask.
        gpuImageView3.setFilter(filterGroup);
        applyFilter(false);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap5 = bitmap;
        super.setBitmap(bitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        super.setGPUImageView(view);
        gpuImageView3 = view;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
        super.setLevel(level);
    }
}
