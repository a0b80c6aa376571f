/*
 * Shows the cutout as a blur preview: a GPUImage filter group runs a Gaussian blur over the image
 * and then a mask filter fed with the source bitmap and the current mask bitmap from
 * CutoutTouchView. setBitmap keeps the source before the base class builds the mask and calls
 * updateFilter(true), so setGPUImageView has to be called before setBitmap, because that first
 * build calls gpuImageView.setFilter. Later mask changes call updateFilter(false), which swaps in
 * the new mask and requests a render. Results from the base class are forwarded to the host
 * MitaDorFragment: undo visibility after each save result, and the brush slider with the menu
 * after the first mask update.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BlurCutoutView extends CutoutTouchView implements BrushSliderView.BrushSizeListener, Callbacks.ReleaseCallback, FloatingActionMenu.MenuItemListener {

    private Context context;
    private jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup gpuFilterGroup;
    private GaussianBlurFilter blurFilter;
    private MaskFilter2 maskFilter;
    /**
     * Read only when updateFilter(true) builds the blur filter, so setBlurRadius takes effect at
     * the next rebuild (the next setBitmap or a later size change).
     */
    private float blurRadius = 15;
    private Bitmap maskBitmap;
    private BaseFragment fragment;

    public BlurCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The host must be a BaseActivity. The fragment is taken once here and must be a
        // MitaDorFragment when callbacks arrive.
        fragment = ((BaseActivity) this.context).getCurrentFragment();
        setFirstTouchListener(this);
    }

    /**
     * Reattaches the existing filter group to the GPU view and refreshes its mask; does nothing
     * until a first updateFilter(true) has built the group.
     */
    public void onClick2() {
        if (gpuImageView != null && gpuFilterGroup != null) {
            gpuImageView.setFilter(gpuFilterGroup);
            updateFilter(false);
        }
    }

    @Override
    protected void updateFilter(boolean init) {
        // The blur is added before the mask filter, so the mask filter works on the blurred frame.
        if (init) {
            gpuFilterGroup = new jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup();
            blurFilter = new GaussianBlurFilter();
            blurFilter.setBlurSize(blurRadius);
            maskFilter = new MaskFilter2();
            maskFilter.setSourceBitmap(maskBitmap);
            maskFilter.setMaskBitmap(displayBitmap);
            gpuFilterGroup.addFilter(blurFilter);
            gpuFilterGroup.addFilter(maskFilter);
            gpuImageView.setFilter(gpuFilterGroup);
        } else {
            // Needs an earlier init pass, since maskFilter is only created there; this path runs
            // on the executor thread from applyMask and finishMask.
            maskFilter.resetMask();
            maskFilter.setMaskBitmap(displayBitmap);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onSaveResult(boolean saved) {
        ((MitaDorFragment) fragment).setUndoVisible(saved);
    }

    @Override
    public void onRelease() {
        ((MitaDorFragment) fragment).showBrushSliderWithMenu(this, this);
    }

    public View getPopulatedView() {
        return null;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Stored before super.setBitmap, because the base method ends with updateFilter(true),
        // which hands maskBitmap to the mask filter.
        maskBitmap = bitmap;
        super.setBitmap(bitmap);
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
