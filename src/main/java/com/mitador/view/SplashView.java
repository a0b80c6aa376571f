/*
 * Splash tool screen that wraps a BrushFilterView and passes bitmap, GPU view, touch mode, undo
 * and panel requests to it. When the first-touch release arrives, it shows the filter panel and
 * menu items, and onReady reapplies the brush mask. Cleanup shows the splash tutorial dialog.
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

public class SplashView extends BaseToolView implements Callbacks.ReleaseCallback {

    private BrushFilterView filterView;

    public SplashView(Context context, BaseFragment fragment) {
        super(context, fragment);
        // The view is built in code with no XML attributes. Its constructor requires the context
        // to be a MitaDorActivity.
        filterView = new BrushFilterView(context, null);
        // Registers this tool for the first-touch callback, which leads to onRelease below.
        filterView.setFirstTouchListener(this);
    }

    @Override
    public void onRelease() {
        // The panel starts invisible and is revealed only here. filterView is cast to the menu
        // listener type before being passed to the fragment.
        filterView.getPopulatedView().setVisibility(View.VISIBLE);
        ((MitaDorFragment) fragment).showMenuItems((FloatingActionMenu.MenuItemListener) filterView);
    }

    @Override
    public void onReady() {
        // Sets the existing filter group back on the view and refreshes the mask.
        filterView.onRelease();
    }

    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        // Zoom mode maps to TOUCH_ZOOM; leaving it returns to FG_MODE painting.
        if(isZoomMode())filterView.setToolMode(TouchMode.TOUCH_ZOOM);
        else filterView.setToolMode(TouchMode.FG_MODE);
    }

    public BrushSliderView.BrushSizeListener getBrushSliderListener() {
        return filterView;
    }

    public FloatingActionMenu.MenuItemListener getMenuItemClickListener() {
        return filterView;
    }

    public View getOverlappingView() {
        return filterView.getOverlappingView();
    }

    @Override
    public View getPopulatedView() {
        return filterView.getPopulatedView();
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_selective_splash);
    }

    @Override
    public TouchMode getTouchMode() {
        return filterView.getTouchMode();
    }

    @Override
    public void undo() {
        // Undo is handled by finishMask on the wrapped view.
        filterView.finishMask();
    }

    public void setBitmap(Bitmap bitmap) {
        filterView.setBitmap(bitmap);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        filterView.setGPUImageView(gpuImageView);
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

        // After the base cleanup, the splash tutorial is shown as a dialog tagged "tutorials"; the
        // context must be a BaseActivity.
        TutorialsFragment fragment = new TutorialsFragment();
        fragment.setType(context, TutorialsManager.Type.SPLASH);
        fragment.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }
}
