/*
 * Wraps a CutoutView and passes it the bitmap, the GPU image view, refresh, undo, the overlapping
 * and populated views, and the brush-size and menu listeners. The panel adds little state of its
 * own. It keeps the cutout touch mode across zoom toggles and tints a compare button to match the
 * cutout view's filter toggle. When the cutout view reports a release, it shows the cutout
 * controls and the fragment's menu.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.TouchMode;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The type Cutout panel.
 */
public class CutoutPanel extends BaseToolView
        implements Callbacks.ReleaseCallback {

    private CutoutView cutoutView;
    /**
     * The tool mode is saved on entering zoom and restored on leaving it; it starts in foreground
     * mode.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;
    private View compareView;

    /**
     * Instantiates a new Cutout panel.
     *
     * @param context        the context
     * @param parentFragment the parent fragment
     */
    public CutoutPanel(Context context, BaseFragment parentFragment) {
        super(context, parentFragment);
        cutoutView = new CutoutView(context, null);
        // The panel is passed as the cutout view's listener; onRelease is the callback it
        // implements.
        cutoutView.setFirstTouchListener(this);
    }

    /**
     * Forwards to the cutout view, if there is one.
     */
    public void onClick2() {
        if (null != cutoutView) {
            cutoutView.refresh();
        }
    }

    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        // toggleFilter reports whether the on-screen comparison is now active, and the compare
        // view is tinted to match. setCompareView must have been called first.
        boolean onScreenCompare = cutoutView.toggleFilter(gpuImageView);
        setCompareHighlight(onScreenCompare);
    }

    /**
     * Sets compare highlight.
     *
     * @param highlight the highlight
     */
    public void setCompareHighlight(boolean highlight) {
        if (highlight) {
            compareView.setBackgroundColor(context.getResources().getColor(R.color.holo_blue_dark));
        } else {
            compareView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onRelease() {
        // Shows the cutout controls, then the fragment's menu with no listener; the fragment must
        // be a MitaDorFragment for the cast.
        View populate = cutoutView.getPopulatedView();
        populate.setVisibility(View.VISIBLE);
        ((MitaDorFragment) fragment).showMenuItems((FloatingActionMenu.MenuItemListener) null);
    }

    @Override
    public void onReady() {
        return;
    }

    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        // isZoomMode is read after the base class toggles, so the current mode is saved just
        // before the view switches to zoom touches.
        if (isZoomMode()) {
            touchMode = cutoutView.getTouchMode();
            cutoutView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            cutoutView.setToolMode(touchMode);
        }

    }

    public BrushSliderView.BrushSizeListener getBrushSliderListener() {
        // The cutout view serves as both the brush-size listener and the menu item listener.
        return cutoutView;
    }

    public FloatingActionMenu.MenuItemListener getMenuItemClickListener() {
        return cutoutView;
    }

    public View getOverlappingView() {
        return cutoutView.getOverlappingView();
    }

    @Override
    public View getPopulatedView() {
        return cutoutView.getPopulatedView();
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_creative_cutout);
    }

    @Override
    public void undo() {
        // Undo is handled by finishMask in the cutout view.
        cutoutView.finishMask();
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // After the base cleanup, the cutout tutorial is shown; the context must be a
        // BaseActivity.
        TutorialsFragment dialog = new TutorialsFragment();
        dialog.setType(context, TutorialsManager.Type.CUTOUT);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }

    /**
     * Sets bitmap.
     *
     * @param bitmap the bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        cutoutView.setBitmap(bitmap);
    }

    /**
     * Sets compare view.
     *
     * @param compareView the compare view
     */
    public void setCompareView(View compareView) {
        this.compareView = compareView;
    }

    /**
     * Sets gpu image view.
     *
     * @param gpuImageView the gpu image view
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        cutoutView.setGPUImageView(gpuImageView);
    }

}
