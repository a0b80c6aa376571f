/*
 * Adapts LassoView to the BaseToolView tool interface. It creates the lasso view, forwards bitmap,
 * GPU view and back-listener setup to it, and routes undo, zoom and compare actions into it. It
 * also serves as the lasso's first-touch and stop callbacks: it shows the fragment's undo control
 * after the first completed stroke and hides it when the last stroke is undone. setCompareView
 * must be called before compare is toggled, because setCompareHighlight paints that view.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.util.TouchMode;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LassoCutoutView2 extends BaseToolView implements Callbacks.ReleaseCallback, Callbacks.StopCallback {

    private LassoView lassoView;
    private View compareView;
    private TouchMode touchMode = TouchMode.FG_MODE;

    public LassoCutoutView2(Context context, BaseFragment fragment) {
        super(context, fragment);

        lassoView = new LassoView(context, null);
        lassoView.setFirstTouchListener(this);
        lassoView.setCutoutListener(this);
    }

    @Override
    public void onClick2() {
        ((MitaDorFragment)fragment).setUndoVisible(false);
    }

    @Override
    public void setDefaultFilter(GPUImageView imageView) {
        // toggleCompare returns the new compare state, which decides the highlight.
        setCompareHighlight(lassoView.toggleCompare(imageView));
    }

    /**
     * Blue background while compare is on, transparent otherwise.
     */
    public void setCompareHighlight(boolean highlight) {
        if (highlight) {
            compareView.setBackgroundColor(context.getResources().getColor(R.color.holo_blue_dark));
        } else {
            compareView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * hideProgress returns true only when at least one lasso path exists. Only then is the cutout
     * type bar shown; otherwise the fragment shows a hint and its bar offers next again.
     */
    public void onSecond() {
        if (lassoView.hideProgress()) {
            lassoView.getPopulatedView().setVisibility(View.VISIBLE);
            ((MitaDorFragment)fragment).showMenuItems(null);
        } else {
            ((MitaDorFragment)fragment).showRegionHint();
            ((MitaDorFragment)fragment).onReset();
        }
    }

    @Override
    public void onRelease() {
        ((MitaDorFragment)fragment).setUndoVisible(true);
    }

    @Override
    public void onReady() {

    }


    public void resetLasso() {
        if (lassoView != null) {
            lassoView.saveResult();
        }
    }

    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();

        // Entering zoom saves the lasso's current mode so that leaving zoom restores it, e.g.
        // BG_MODE comes back after zooming.
        if (isZoomMode()) {
            touchMode = lassoView.getTouchMode();
            lassoView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            lassoView.setToolMode(touchMode);
        }
    }

    public View getOverlappingView() {
        return lassoView.getOverlappingView();
    }

    @Override
    public View getPopulatedView() {
        return lassoView.getPopulatedView();
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_creative_cutout_lasso);
    }

    @Override
    public void undo() {
        // Undo removes the last lasso stroke or the last mask edit inside LassoView.
        lassoView.applyChanges();
    }

    public void setBitmap(Bitmap bitmap) {
        lassoView.setBitmap(bitmap);
    }

    public void setCompareView(View compareView) {
        this.compareView = compareView;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        lassoView.setGPUImageView(gpuImageView);
    }

    public void setIntermediateBackListener(Callbacks.ResetCallback listener) {
        lassoView.setBackListener(listener);
    }

}
