/*
 * Runs the photo editor screen. It loads a photo from a "BITMAP" argument, an "IMAGE_URI" argument
 * or a URI kept in preferences, and shows it in one GPUImageView. When the user picks a tool,
 * setFilterId stores its drawer id, rebuilds the content layout and calls openSelectedTool. That
 * method builds the matching BaseToolView, gives it the view and the application's edited bitmap,
 * and puts its panel in the sub toolbar. Sticker, frame and light-mix tools are built only when
 * StickersActivity returns. Tick commits a tool's result into the edited bitmap and undo depth,
 * Cancel drops it, and both go back to the filter list through clearActivityState.
 */
package com.mitador.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.R;
import com.mitador.toolbar.ProgressDialog2;
import com.mitador.toolbar.CutoutToolFragment;
import com.mitador.toolbar.MainToolbar;
import com.mitador.activities.BaseActivity;
import com.mitador.activities.CutoutActivity;
import com.mitador.activities.MitaDorActivity;
import com.mitador.analytics.Analytics;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.constants.UrlConstants;
import com.mitador.helper.ViewHelper;
import com.mitador.layout.ViewAnimations;
import com.mitador.loader.CacheManager;
import com.mitador.loader.PhotoLoader;
import com.mitador.loader.Prefs;
import com.mitador.login.User;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;
import com.mitador.util.ZoomUtil;
import com.mitador.view.ArtisticFilterView;
import com.mitador.view.AdjustmentFilterView;
import com.mitador.view.BaseToolView;
import com.mitador.view.BlendView;
import com.mitador.view.BrushFilterView2;
import com.mitador.view.ColorBalanceView;
import com.mitador.view.CurveView;
import com.mitador.view.CutoutPanel;
import com.mitador.view.DoodleView;
import com.mitador.view.DrawerMenuData;
import com.mitador.view.FilterPanelView;
import com.mitador.view.FloatingActionMenu;
import com.mitador.view.FocusView;
import com.mitador.view.FrameView.FrameView;
import com.mitador.view.GalleryRecents;
import com.mitador.view.HomeToolbarView;
import com.mitador.view.LassoCutoutView2;
import com.mitador.view.LevelFilterPanel;
import com.mitador.view.PointSelectionView.SelectionView;
import com.mitador.view.SelfieView;
import com.mitador.view.SplashView;
import com.mitador.view.TransformToolView;
import com.mitador.view.Vignette.VignetteView;
import com.mitador.view.collageview.TabbedCollageView;
import com.mitador.view.lightmixing.ColorBlendingView;
import com.mitador.view.lightmixing.MitaDorMixingView;
import com.mitador.view.refineviews.RefineBaseView;
import com.mitador.view.reshapeviews.PerspectiveOverlayView;
import com.mitador.view.reshapeviews.ReshapeOverlayView;
import com.mitador.view.stickers.Stickers;
import com.mitador.view.stickers.StickersActivity;
import com.mitador.view.stickers.StickersView;
import com.mitador.view.text.AddTextView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The fragment registers itself as the click listener for the zoom and undo buttons and as the
 * save listener for saveToPictures. It also passes itself to most tools as their callback; onReset
 * is the only callback body written out here.
 */
public class MitaDorFragment extends BaseFragment implements OnClickListener, Callbacks.MarkerCallback,
        Callbacks.ResetCallback, Callbacks.NoOpCallback, GPUImageView.OnPictureSavedListener {

    private FloatingActionButton fabMain;
    private FloatingActionMenu floatingMenu;
    private ImageView zoomButton;
    private ImageView compareButton;
    private ImageView undoButton;
    private LinearLayout topPanel;

    /**
     * The single preview surface. Every tool, undo, compare press and commit works by swapping
     * this view's image, ratio and filter.
     */
    private GPUImageView gpuImageView;
    /**
     * Taken from the "BITMAP" argument. When it is non-null, onCreateView shows it directly and
     * does not decode a URI.
     */
    private Bitmap sourceBitmap;

    private ProgressDialog progressDialog;
    /**
     * Set by saveImage and shareImage. Read in onPictureSaved to decide whether the share chooser
     * follows the save.
     */
    private boolean shareAfterSave;
    /**
     * Starts true. It becomes false when a tool opens or any handled button is clicked, and true
     * again on Cancel or Tick. Other code reads it only through isConfirmPending.
     */
    private boolean confirmPending = true;

    /**
     * -1 means no tool is open. refresh and clearActivityState treat any value above 0 as a
     * selected tool, so the 0 that a missing "FILTER_ID" argument yields also counts as no tool.
     */
    private int filterId = -1;
    /**
     * The drawer item's title. refresh passes it to ProgressDialog2 as the text shown while a
     * non-cutout tool is open.
     */
    private String tutorialText;
    private String screenName;
    public boolean tutorialsEnabled = false;

    /**
     * Null while the filter list is shown or while a tool waits for login or for StickersActivity.
     * Compare, undo, zoom and Tick branch on it.
     */
    private BaseToolView currentTool;
    /**
     * Drives compare and undo visibility when resetToFilterList returns to the list. It is set
     * true after a commit, an accepted cutout or a bitmap argument, and false after a fresh photo
     * is decoded.
     */
    private boolean imageChanged = false;

    private int layoutId = R.layout.fragment_home;

    /**
     * The photo to decode. It comes from the argument, from the stored preference, or from
     * handleUri.
     */
    private Uri imageUri = null;


    /**
     * The edited bitmap is read once before any tool is built. A missing bitmap shows a toast and
     * opens nothing. Most cases fall through to showCurrentTool at the end. The login-gated cases
     * build and show the tool inside their callback, and the StickersActivity cases return at
     * once, so their tool is built in onActivityResult.
     */
    private void openSelectedTool() {
        // Final because the login callbacks below capture it and build their tool with this same
        // bitmap.
        final Bitmap currentBitmap = application.getEditedBitmap();
        application.setImageView(gpuImageView);
        clearContent();
        // Cleared first so that an id with no case, or a case that returns early, leaves no
        // earlier tool to receive compare, undo or Tick.
        currentTool = null;
        // Opening a tool clears the flag, whatever the result of the switch.
        confirmPending = false;

        if (currentBitmap != null) {
            switch (filterId) {
                case R.id.drawer_instant_filter:
                    currentTool = new FilterPanelView(context, this);
                    ((FilterPanelView) currentTool).setGPUImageView(gpuImageView);
                    ((FilterPanelView) currentTool).setBitmap(currentBitmap);
                    // Tools with an overlay get it placed over the image. ArtisticFilterView,
                    // LevelFilterPanel, ColorBalanceView, AdjustmentFilterView and
                    // TransformToolView attach none.
                    attachView(((FilterPanelView) currentTool).getOverlappingView());
                    break;
                case R.id.drawer_instant_selfie:
                    currentTool = new SelfieView(context, this);
                    ((SelfieView) currentTool).setGPUImageView(gpuImageView);
                    ((SelfieView) currentTool).setBitmap(currentBitmap);
                    attachView(((SelfieView) currentTool).getOverlappingView());
                    break;
                case R.id.drawer_instant_artistic:
                    currentTool = new ArtisticFilterView(context, this);
                    ((ArtisticFilterView) currentTool).setGPUImageView(gpuImageView);
                    ((ArtisticFilterView) currentTool).setBitmap(currentBitmap);
                    break;

                case R.id.drawer_protools_level:
                    currentTool = new LevelFilterPanel(context, this);
                    ((LevelFilterPanel) currentTool).setGPUImageView(gpuImageView);
                    ((LevelFilterPanel) currentTool).setBitmap(currentBitmap);
                    // The level tool works without zoom, compare or undo, so all three are hidden
                    // before its panel is shown.
                    setZoomVisible(false);
                    hideToolbarButtons();
                    break;

                case R.id.drawer_protools_curve:
                    currentTool = new CurveView(context, this);
                    ((CurveView) currentTool).setGPUImageView(gpuImageView);
                    ((CurveView) currentTool).setBitmap(currentBitmap);
                    attachView(((CurveView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_protools_balance:
                    currentTool = new ColorBalanceView(context, this);
                    ((ColorBalanceView) currentTool).setGPUImageView(gpuImageView);
                    ((ColorBalanceView) currentTool).setBitmap(currentBitmap);
                    break;
                case R.id.drawer_protools_doodle:
                    currentTool = new DoodleView(context, this);
                    ((DoodleView) currentTool).setGPUImageView(gpuImageView);
                    ((DoodleView) currentTool).setBitmap(currentBitmap);
                    attachView(((DoodleView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_shape_refine:
                    currentTool = new RefineBaseView(context, this);
                    ((RefineBaseView) currentTool).setGPUImageView(gpuImageView);
                    ((RefineBaseView) currentTool).setBitmap(currentBitmap);
                    attachView(((RefineBaseView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_shape_reshape:
                    currentTool = new ReshapeOverlayView(context, this);
                    ((ReshapeOverlayView) currentTool).setGPUImageView(gpuImageView);
                    ((ReshapeOverlayView) currentTool).setBitmap(currentBitmap);
                    attachView(((ReshapeOverlayView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_shape_perspective:
                    currentTool = new PerspectiveOverlayView(context, this);
                    ((PerspectiveOverlayView) currentTool).setGPUImageView(gpuImageView);
                    ((PerspectiveOverlayView) currentTool).setBitmap(currentBitmap);
                    attachView(((PerspectiveOverlayView) currentTool).getOverlappingView());
                    // showHint also hides zoom, compare and undo, so the perspective tool runs
                    // with only this text in the bottom toolbar.
                    showHint("Swipe your finger horizontally or vertically to get desired perspective");
                    break;

                case R.id.drawer_selective_point:
                    currentTool = new SelectionView(context, this);
                    ((SelectionView) currentTool).setGPUImageView(gpuImageView);
                    ((SelectionView) currentTool).setBitmap(currentBitmap);
                    attachView(((SelectionView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_tools_text:
                    currentTool = new AddTextView(context, this);
                    attachView(((AddTextView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_tools_adjustment:
                    currentTool = new AdjustmentFilterView(context, this);
                    ((AdjustmentFilterView) currentTool).setGPUImageView(gpuImageView);
                    ((AdjustmentFilterView) currentTool).setBitmap(currentBitmap);
                    break;

                case R.id.drawer_tools_transform:
                    currentTool = new TransformToolView(context, this);
                    ((TransformToolView) currentTool).setGPUImageView(gpuImageView);
                    ((TransformToolView) currentTool).setBitmap(currentBitmap);
                    break;

                case R.id.drawer_tools_focus:
                    currentTool = new FocusView(context, this);
                    ((FocusView) currentTool).setGPUImageView(gpuImageView);
                    ((FocusView) currentTool).setBitmap(currentBitmap);
                    attachView(((FocusView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_selective_brush:
                    currentTool = new BrushFilterView2(context, null);
                    ((BrushFilterView2) currentTool).setGPUImageView(gpuImageView);
                    ((BrushFilterView2) currentTool).setBitmap(currentBitmap);
                    attachView(((BrushFilterView2) currentTool).getOverlappingView());
                    // Brush and splash regions are painted by finger, so the region hint replaces
                    // the bottom toolbar contents.
                    showRegionHint();

                    break;

                case R.id.drawer_selective_vignette:
                    currentTool = new VignetteView(context, this);
                    ((VignetteView) currentTool).setGPUImageView(gpuImageView);
                    ((VignetteView) currentTool).setBitmap(currentBitmap);
                    attachView(((VignetteView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_selective_splash:
                    currentTool = new SplashView(context, this);
                    ((SplashView) currentTool).setGPUImageView(gpuImageView);
                    ((SplashView) currentTool).setBitmap(currentBitmap);
                    attachView(((SplashView) currentTool).getOverlappingView());
                    showRegionHint();
                    break;

                case R.id.drawer_creative_cutout:
                    // The cutout panel exists only after onUserSelected runs. It then shows
                    // itself, because the shared showCurrentTool call at the end of the method is
                    // skipped by the return below.
                    runWhenLoggedIn(new Callbacks.UserCallback() {
                        @Override
                        public void onUserSelected(User user) {
                            currentTool = new CutoutPanel(context, MitaDorFragment.this);
                            ((CutoutPanel) currentTool).setGPUImageView(gpuImageView);
                            ((CutoutPanel) currentTool).setBitmap(currentBitmap);
                            ((CutoutPanel) currentTool).setCompareView(compareButton);
                            attachView(((CutoutPanel) currentTool).getOverlappingView());
                            showRegionHint();
                            showCurrentTool();
                        }
                    });

                    // Returning here keeps showCurrentTool from running with a null currentTool
                    // before login completes.
                    return;
                case R.id.drawer_creative_cutout_lasso:
                    runWhenLoggedIn(new Callbacks.UserCallback() {
                        @Override
                        public void onUserSelected(User user) {
                            currentTool = new LassoCutoutView2(context, MitaDorFragment.this);
                            ((LassoCutoutView2) currentTool).setGPUImageView(gpuImageView);
                            ((LassoCutoutView2) currentTool).setBitmap(currentBitmap);
                            ((LassoCutoutView2) currentTool).setCompareView(compareButton);
                            ((LassoCutoutView2) currentTool).setIntermediateBackListener(MitaDorFragment.this);
                            attachView(((LassoCutoutView2) currentTool).getOverlappingView());
                            showRegionHint();
                            showCurrentTool();
                        }
                    });

                    return;
                case R.id.drawer_creative_blend:
                    runWhenLoggedIn(new Callbacks.UserCallback() {
                        @Override
                        public void onUserSelected(User user) {
                            currentTool = new BlendView(context, MitaDorFragment.this);
                            ((BlendView) currentTool).setGPUImageView(gpuImageView);
                            ((BlendView) currentTool).setBitmap(currentBitmap);
                            attachView(((BlendView) currentTool).getOverlappingView());
                            showCurrentTool();
                        }
                    });
                    return;
                case R.id.drawer_creative_colormix:
                    currentTool = new ColorBlendingView(context, this);
                    ((ColorBlendingView) currentTool).setGPUImageView(gpuImageView);
                    ((ColorBlendingView) currentTool).setBitmap(currentBitmap);
                    attachView(((ColorBlendingView) currentTool).getOverlappingView());
                    break;

                // Frames and light mixing both request textures and pass their drawer id. Stickers
                // pass neither. All three come back as request 1005 in onActivityResult.
                case R.id.drawer_social_frame:
                    Intent intent2 = new Intent(context, StickersActivity.class);
                    intent2.putExtra("type", UrlConstants.TYPE.textures);
                    intent2.putExtra("drawer_id", R.id.drawer_social_frame);
                    startActivityForResult(intent2, 1005);
                    return;
                case R.id.drawer_social_collage:
                    currentTool = new TabbedCollageView(context, this);
                    ((TabbedCollageView) currentTool).setGPUImageView(gpuImageView);
                    ((TabbedCollageView) currentTool).setBitmap(currentBitmap);
                    attachView(((TabbedCollageView) currentTool).getOverlappingView());
                    break;

                case R.id.drawer_social_stickers:
                    Intent intent = new Intent(context, StickersActivity.class);
                    intent.putExtra("type", UrlConstants.TYPE.stickers);
                    startActivityForResult(intent, 1005);
                    return;
                case R.id.drawer_creative_lightmix:
                    Intent intent3 = new Intent(context, StickersActivity.class);
                    intent3.putExtra("type", UrlConstants.TYPE.textures);
                    intent3.putExtra("drawer_id", R.id.drawer_creative_lightmix);
                    startActivityForResult(intent3, 1005);
                    return;


            }
            // Reached by every case that breaks, and also when filterId matches no case, in which
            // event only updateUiForTool takes effect.
            showCurrentTool();
        }
        else {
            // The edited bitmap is null when no photo has loaded yet.
            Toast.makeText(context, "Invalid image url", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * updateUiForTool sets compare and undo first, even for a null tool. The tool's populated view
     * then replaces the sub toolbar on a half-transparent black background. Finally, the ad
     * container is filled for instant tools and emptied for all others.
     */
    private void showCurrentTool() {
        updateUiForTool(filterId);
        if (currentTool != null) {
            Analytics.getInstance().trackScreen(currentTool.getScreenName());
            getSubToolbar().removeAllViews();
            getSubToolbar().setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
            getSubToolbar().addView(currentTool.getPopulatedView());
            getSubToolbar().setVisibility(View.VISIBLE);
        }
        if (isInstantTool()) {
            ViewHelper.prepareView(context, ((MitaDorActivity) context).getAdContainer());
        }
        else {
            ((MitaDorActivity) context).getAdContainer().removeAllViews();
        }

    }

    /**
     * The nine light tools that keep an ad below them. The result affects only the ad container in
     * showCurrentTool.
     */
    private boolean isInstantTool() {
        boolean showAd = filterId == R.id.drawer_instant_filter || filterId == R.id.drawer_instant_artistic
                || filterId == R.id.drawer_instant_selfie || filterId == R.id.drawer_shape_perspective
                || filterId == R.id.drawer_shape_refine || filterId == R.id.drawer_shape_reshape || filterId == R.id.drawer_tools_text
                || filterId == R.id.drawer_protools_doodle || filterId == R.id.drawer_tools_transform;
        return showAd;
    }

    /**
     * A null bitmap gives an empty bundle. onCreateView then reads a null "BITMAP" and falls back
     * to the URI path.
     */
    public static Bundle createArguments(Bitmap bitmap){
        Bundle bundle = new Bundle();
        if (bitmap != null) {
            bundle.putParcelable("BITMAP",bitmap);
        }
        return bundle;
    }

    /**
     * Used by the compare button while no tool is open. true shows the original bitmap and false
     * restores the edited one. Either way the ratio is width over height, so 4000x3000 gives
     * 1.333, and a plain GPUImageFilter shows the pixels unfiltered.
     */
    private void setPreviewImage(GPUImageView gpuImage, boolean origional) {
        if (gpuImage != null) {
            if (origional) {
                Bitmap original = application.getOriginalBitmap();
                gpuImage.setRatio((float) original.getWidth() / original.getHeight());
                gpuImage.setImage(original);
                gpuImage.setFilter(new GPUImageFilter());
            }
            else {
                Bitmap current = application.getEditedBitmap();
                gpuImage.setRatio((float) current.getWidth() / current.getHeight());
                gpuImage.setImage(current);
                gpuImage.setFilter(new GPUImageFilter());
            }
        }
    }

    @Override
    public void init() {

    }

    /**
     * A null URI gives an empty bundle, and onCreateView then tries the URI stored in preferences.
     */
    public static Bundle createArgumentsFromUri(Uri imageUri){
        Bundle bundle = new Bundle();
        if (imageUri != null) {
            bundle.putParcelable("IMAGE_URI",imageUri);
        }
        return bundle;
    }

    /**
     * Shows a bitmap handed in as an argument. Unlike loadImage, it marks the image as changed so
     * compare and undo appear at once. It does not set the original bitmap and does not reset the
     * depth.
     */
    private void applyLoadedBitmap(Bitmap bitmap) {
        gpuImageView.setScaleType(ScaleType.CENTER_INSIDE);
        if (bitmap != null) {
            imageChanged = true;
            setCompareVisible(imageChanged);
            setUndoVisible(imageChanged);
            application.setEditedBitmap(bitmap);
            gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
            gpuImageView.setImage(application.getEditedBitmap());

            gpuImageView.setFilter(new GPUImageFilter());

            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) gpuImageView
                    .getLayoutParams();
            // The view's size follows the ratio set above, and this rule keeps the resulting box
            // centred in its parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            gpuImageView.setLayoutParams(layoutParams);


            // The home tool strip replaces whatever sub toolbar was showing.
            getSubToolbar().removeAllViews();
            getSubToolbar().addView(new HomeToolbarView(context, this).getPopulatedView());
            getSubToolbar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the GPU image and both caches, then decodes through loadBitmap. The callback runs
     * before loadBitmap calls setImage. On success it resets the edit history and lays the view
     * out for the new photo's ratio; on null it only shows a toast.
     */
    private void loadImage(final Uri imageUri) {

        setTitle("Loading image...");
        gpuImageView.setScaleType(ScaleType.CENTER_INSIDE);
        gpuImageView.getGPUImage().deleteImage();

        // Both caches are cleared: the one undoEdit reads with false, and the one cleared with
        // true after every commit and cancel.
        CacheManager.clearCacheAsync(false);
        CacheManager.clearCacheAsync(true);
        loadBitmap(imageUri, new BaseToolView.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                resetToolbar();
                if(bitmap != null) {
                    imageChanged = false;
                    application.setEditedBitmap(bitmap);
                    // The original is stored as a separate mutable copy, so edits to the edited
                    // bitmap never reach the bitmap that compare and undo fall back to.
                    application.setOriginalBitmap(bitmap.copy(bitmap.getConfig(), true));
                    // A depth of 0 is what cancelEdit reads as "no committed edits", so a new
                    // photo starts with undo hidden.
                    application.resetDepth();
                    gpuImageView.setFilter(new GPUImageFilter());
                    gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) gpuImageView
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    gpuImageView.setLayoutParams(layoutParams);
                    // Made visible only once a bitmap has loaded.
                    getActivityRootView().setVisibility(View.VISIBLE);
                    getSubToolbar().removeAllViews();
                    getSubToolbar().addView(new HomeToolbarView(context, MitaDorFragment.this).getPopulatedView());
                    getSubToolbar().setVisibility(View.VISIBLE);
                    ViewHelper.prepareView(context, ((MitaDorActivity) context).getAdContainer());
                }else{
                        Toast.makeText(context, "Invalid image url", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Decodes the photo at about the screen's size, hands it on (null when it can't be read) and
     * shows it, after the callback's setRatio, which drops the image the view holds.
     */
    private void loadBitmap(Uri uri, BaseToolView.BitmapCallback callback) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A null URI skips decoding, so the callback gets null and shows its "Invalid image url"
        // toast.
        Bitmap bitmap = uri == null ? null
                : PhotoLoader.getInstance().decodeSampled(uri, metrics.widthPixels, metrics.heightPixels);
        callback.onBitmapReady(bitmap);
        if (bitmap != null) {
            gpuImageView.setImage(bitmap);
        }
    }

    /**
     * Sets the main button's icon and tint from the menu's state. Opening shows a cancel icon on
     * red. Closing waits 250 ms, restores the blue tint and picks the icon from the tool's touch
     * mode: erase or background gives the erase icon, brush gives select, and smart-select or
     * foreground gives smart-select. Any other mode leaves the icon unchanged.
     */
    private void setupFloatingMenu() {
        fabMain = (FloatingActionButton) floatingMenu.findViewById(R.id.fab_main);

        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (isMenuVisible()) {
                    if (floatingMenu.isOpened()) {
                        Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.ic_action_cancel);
                        fabMain.setImageDrawable(myDrawable);
                        fabMain.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(
                                android.R.color.holo_red_dark)));
                    }
                    else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fabMain.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.holo_blue_dark)));
                                if (currentTool.getTouchMode() == TouchMode.TOUCH_ERASE
                                        || currentTool.getTouchMode() == TouchMode.BG_MODE) {
                                    Drawable myDrawable = ContextCompat.getDrawable(context,
                                            R.drawable.ic_action_brush_erase);
                                    fabMain.setImageDrawable(myDrawable);
                                }
                                else if (currentTool.getTouchMode() == TouchMode.TOUCH_BRUSH) {
                                    Drawable myDrawable = ContextCompat.getDrawable(context,
                                            R.drawable.ic_action_brush_select);
                                    fabMain.setImageDrawable(myDrawable);
                                }
                                else if (currentTool.getTouchMode() == TouchMode.TOUCH_SMARTSELECT
                                        || currentTool.getTouchMode() == TouchMode.FG_MODE) {
                                    Drawable myDrawable = ContextCompat.getDrawable(context,
                                            R.drawable.ic_action_brush_smartselect);
                                    fabMain.setImageDrawable(myDrawable);
                                }

                            }
                        }, 250);
                    }

                }
            }
        });
        // In zoom mode a tap on the main button leaves zoom mode instead of opening the menu, and
        // updateZoomButton restores the normal colours.
        fabMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentTool.isZoomMode()) {
                    floatingMenu.toggle();
                }
                else {
                    currentTool.toggleZoomMode();
                    updateZoomButton();
                }

            }
        });
    }

    /**
     * Compare and undo are always shown and hidden together by this pair.
     */
    private void hideToolbarButtons() {
        setCompareVisible(false);
        setUndoVisible(false);
    }

    private void showToolbarButtons() {
        setCompareVisible(true);
        setUndoVisible(true);
    }

    /**
     * Undo for the whole image, used when no tool is open. An empty cache means nothing is left to
     * step back through. It then restores a fresh copy of the original, sets the depth back to 0
     * and hides compare and undo. Otherwise it takes the cached bitmap and lowers the depth by
     * one.
     */
    private void undoEdit() {

        Bitmap cachedBitmap = CacheManager.loadPreviousBitmap(context, false);
        if(cachedBitmap == null){
            Bitmap originalBitmap = application.getOriginalBitmap();
            cachedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            application.resetDepth();
            hideToolbarButtons();
        }
        else{
            application.decreaseDepth();
        }
        application.setEditedBitmap(cachedBitmap);
        // The ratio is reset because the restored bitmap can have a different shape from the
        // current one, for example after a collage or frame commit.
        gpuImageView.setRatio((float) cachedBitmap.getWidth() / cachedBitmap.getHeight());
        gpuImageView.setImage(cachedBitmap);
        gpuImageView.setFilter(new GPUImageFilter());
    }

    /**
     * Zoom on makes the zoom button blue and tints the main button with app_default. Zoom off
     * clears the zoom button and tints the main button blue again.
     */
    private void updateZoomButton() {
        if (currentTool.isZoomMode()) {
            zoomButton.setBackgroundColor(context.getResources().getColor(R.color.holo_blue_dark));
            fabMain.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.app_default)));

        }
        else {
            zoomButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            fabMain.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(
                    R.color.holo_blue_dark)));
        }
    }

    /**
     * Picks the content layout from filterId. The two cutout ids get CutoutToolFragment, which
     * onReset later casts currentLayout to. Other tools get ProgressDialog2 with the tutorial
     * title. No tool gets MainToolbar. The tutorial control is shown only when tutorialsEnabled is
     * set.
     */
    @Override
    public void refresh() {
        if (filterId == R.id.drawer_creative_cutout || filterId == R.id.drawer_creative_cutout_lasso) {
            CutoutToolFragment frag = new CutoutToolFragment(context, "Cutout", this, null);
            frag.setTutorialsVisibility(tutorialsEnabled ? View.VISIBLE : View.GONE);
            frag.setFilterId(filterId);
            setContentLayout(frag);
        }
        else if (filterId > 0) {

            ProgressDialog2 frag = new ProgressDialog2(context, tutorialText, this);
            frag.setTutorialsVisibility(tutorialsEnabled ? View.VISIBLE : View.GONE);
            setContentLayout(frag);
        }
        else {
            setContentLayout(new MainToolbar(context, this));
        }
    }

    /**
     * The order matters. filterId is stored first because refresh and openSelectedTool both read
     * it, the activity is notified of the new id, and the content layout is rebuilt before the
     * tool is created.
     */
    public void setFilterId(int filterId) {
        this.filterId = filterId;
        ((MitaDorActivity) context).onFlagChanged(this.filterId);
        refresh();
        openSelectedTool();

    }

    /**
     * A new photo starts with compare and undo hidden. loadImage then resets the history for it.
     */
    @Override
    public void handleUri(Uri imageUri) {
        this.imageUri = imageUri;
        hideToolbarButtons();
        loadImage(this.imageUri);
    }

    /**
     * The slider is inflated with topPanel only as its layout parent and starts at index 3.
     * addPanelView leaves the panel invisible, and showBrushPanel then shows it and darkens the
     * brush button.
     */
    public void showBrushSlider(BrushSliderView.BrushSizeListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_brush_slider, topPanel, false);
        BrushSliderView brushSliderView = (BrushSliderView) view.findViewById(R.id.brushSliderView);
        brushSliderView.setInitialIndex(3);
        brushSliderView.setOnSlideListener(listener);
        addPanelView(view);
        showBrushPanel();
    }

    /**
     * Sets the screen up for a brush tool. It closes any open menu, shows the menu with the tool's
     * listener, shows the brush button and slider, compare, undo and zoom, and empties and hides
     * the bottom toolbar, which removes any region hint.
     */
    public void showBrushSliderWithMenu(BrushSliderView.BrushSizeListener listener,
            FloatingActionMenu.MenuItemListener menuItemListener) {
        floatingMenu.close();
        this.setMenuVisible(true, menuItemListener);
        currentLayout.findViewById(R.id.btnBrush).setVisibility(View.VISIBLE);
        showBrushSlider(listener);
        showToolbarButtons();
        setZoomVisible(true);
        getBottomToolbar().removeAllViews();
        getBottomToolbar().setVisibility(View.GONE);
    }

    /**
     * A null listener leaves the floating menu's visibility and listener as they were. The bottom
     * toolbar is still cleared and compare, undo and zoom are shown.
     */
    public void showMenuItems(FloatingActionMenu.MenuItemListener menuItemListener) {
        getBottomToolbar().removeAllViews();
        getBottomToolbar().setVisibility(View.GONE);
        if (menuItemListener != null) {
            this.setMenuVisible(true, menuItemListener);
        }
        showToolbarButtons();
        setZoomVisible(true);
    }

    /**
     * tutorialText and tutorialsEnabled must be set before setFilterId, because the refresh it
     * triggers builds ProgressDialog2 from both.
     */
    public void onTutorialSelected(DrawerMenuData.Item item) {
        tutorialText = context.getResources().getString(item.titleRes);
        tutorialsEnabled = TutorialsManager.getInstance().isToolDrawerItem(item.id);
        setFilterId(item.id);
    }

    public void saveImage(boolean share) {
        // Read again in onPictureSaved() to decide whether the saved image is shared after the save.
        shareAfterSave = share;
        try {
            // The dialog's message depends on whether the save is followed by sharing.
            progressDialog = ((BaseActivity) context).createProgressDialog(context, false,
                    share ? "Processing Image to Share" : "Saving to Gallery");
            // The file name is the current time in milliseconds plus ".jpg".
            String str = System.currentTimeMillis() + ".jpg";
            // This fragment is passed as the listener; onPictureSaved() below dismisses the progress dialog
            // created just above.
            gpuImageView.saveToPictures("MitaDor", str, this);

        }
        catch (Exception e) {
        }
    }

    /**
     * The listener is set even when the menu is hidden. Passing null, as hideTopPanel and
     * resetToFilterList do, detaches the previous tool's listener.
     */
    public void setMenuVisible(boolean visible, FloatingActionMenu.MenuItemListener listner) {
        if (visible) {
            floatingMenu.setVisibility(View.VISIBLE);
        }
        else {
            floatingMenu.setVisibility(View.GONE);
        }
        floatingMenu.setOnMenuItemClickListener(listner);
    }

    /**
     * Sets compare and undo for the chosen tool. Preview-style tools get compare only, and
     * perspective, level, text and blend get neither. Any id not listed, including -1, gets both.
     */
    public void updateUiForTool(int filterId) {
        if (filterId == R.id.drawer_tools_focus || filterId == R.id.drawer_shape_reshape
                || filterId == R.id.drawer_tools_transform || filterId == R.id.drawer_instant_filter
                || filterId == R.id.drawer_instant_artistic || filterId == R.id.drawer_protools_curve
                || filterId == R.id.drawer_protools_balance || filterId == R.id.drawer_shape_refine
                || filterId == R.id.drawer_creative_colormix || filterId == R.id.drawer_selective_vignette
                || filterId == R.id.drawer_social_collage || filterId == R.id.drawer_social_frame
                || filterId == R.id.drawer_selective_point) {
            setCompareVisible(true);
            setUndoVisible(false);
        }
        else if (filterId == R.id.drawer_shape_perspective || filterId == R.id.drawer_protools_level
                || filterId == R.id.drawer_tools_text || filterId == R.id.drawer_creative_blend) {
            hideToolbarButtons();
        }
        else if (filterId == R.id.drawer_creative_cutout || filterId == R.id.drawer_selective_splash
                || filterId == R.id.drawer_creative_cutout_lasso || filterId == R.id.drawer_selective_brush) {
            // region-selection tools set these buttons through showRegionHint()
        }

        else {
            showToolbarButtons();
        }

    }

    /**
     * The panel is left INVISIBLE rather than GONE, so it keeps its layout space. showBrushPanel's
     * check for "not VISIBLE" then turns it on.
     */
    public void addPanelView(View view) {
        if (topPanel != null) {
            topPanel.removeAllViews();
            topPanel.addView(view);
            topPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides zoom, compare and undo. The bottom toolbar is left holding a single centred TextView:
     * 12 sp text with 10 px side margins, sized to its text and filling the toolbar's height.
     */
    public void showHint(String text) {
        setZoomVisible(false);
        hideToolbarButtons();
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(12);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        textView.setLayoutParams(layoutParams);
        getBottomToolbar().removeAllViews();
        getBottomToolbar().addView(textView);
        getBottomToolbar().setVisibility(View.VISIBLE);
    }

    public void setZoomVisible(boolean visible) {
        if (visible) {
            zoomButton.setVisibility(View.VISIBLE);
        }
        else {
            zoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the edited bitmap with no filter, which drops any unconfirmed tool preview. With a
     * tool open it returns to the filter list; otherwise it releases the gallery recents list.
     */
    @Override
    public void clearActivityState() {
        gpuImageView.getGPUImage().requestRender();
        gpuImageView.setImage(application.getEditedBitmap());
        gpuImageView.setFilter(new GPUImageFilter());
        // A tool's zoom and pan are dropped with its filter.
        ZoomUtil.zoom(gpuImageView, 1, 0, 0);
        if (filterId > 0) {
            // Also set by resetToFilterList. Clearing it here first means the check above takes
            // the list branch only once.
            filterId = -1;
            resetToFilterList();
        }
        else {
            GalleryRecents.getInstance(context, this).release();
        }
    }

    /**
     * The root view is built once and reused. A later call only detaches it from its old parent,
     * since a view can have just one parent. getArguments() must be non-null on the first call.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);

            // Bundle.getInt gives 0 when "FILTER_ID" is absent, and 0 counts as no tool.
            filterId = getArguments().getInt("FILTER_ID");
            imageUri = (Uri) getArguments().getParcelable("IMAGE_URI");
            sourceBitmap = (Bitmap) getArguments().getParcelable("BITMAP");

            gpuImageView = (GPUImageView) rootView.findViewById(R.id.gpuimage);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.overlap_frame);
            topPanel = (LinearLayout) rootView.findViewById(R.id.topPanel);
            zoomButton = (ImageView) rootView.findViewById(R.id.btnZoom);
            compareButton = (ImageView) rootView.findViewById(R.id.btnCompare);
            undoButton = (ImageView) rootView.findViewById(R.id.btnUndo);

            zoomButton.setOnClickListener(this);
            // Hold-to-compare. Pressing shows the unedited image, through the tool's default
            // filter or the original bitmap. Releasing restores the tool's preview through
            // onReady, or the edited bitmap. Returning true keeps the touch stream coming, so the
            // release is received.
            compareButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean value = true;
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            if (currentTool != null) {
                                currentTool.setDefaultFilter(gpuImageView);
                            }
                            else {
                                setPreviewImage(gpuImageView, true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (currentTool != null) {
                                currentTool.onReady();
                            }
                            else {
                                setPreviewImage(gpuImageView, false);
                            }
                            break;
                        default:
                            break;
                    }
                    return value;

                }
            });

            undoButton.setOnClickListener(this);
            floatingMenu = (FloatingActionMenu) rootView.findViewById(R.id.fab_menu_line);
            // Spacing between the floating menu's items.
            floatingMenu.setmItemGap(48);
            setupFloatingMenu();

            // The last photo URI is remembered. It is used when no URI argument arrives, and a new
            // argument overwrites it.
            String uri = Prefs.getString2(context, "IMAGE_URI");

            if (imageUri == null) {
                if (!TextUtils.isEmpty(uri)) {
                    imageUri = Uri.parse(uri);
                }
            }
            else {
                Prefs.putString(context, "IMAGE_URI", imageUri.toString());
            }

            // A bitmap argument takes priority. The URI is decoded only when there is none.
            if (sourceBitmap != null) {
                applyLoadedBitmap(sourceBitmap);
            }
            else {
                loadImage(imageUri);
            }
            // Set only when the view is first built. Later calls track the same screen name at the
            // end of this method.
            screenName = context.getResources().getString(R.string.ga_home);

        }
        else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        Analytics.getInstance().trackScreen(screenName);

        return rootView;
    }

    /**
     * Used by the brush, splash and both cutout tools.
     */
    public void showRegionHint() {
        showHint("Select region by moving your finger");
    }

    @Override
    public void onPictureSaved(Uri savedUri) {
        try {
            // The dialog was created in saveImage. The null and showing checks cover a save that
            // started without it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
        catch (Exception e) {

        }
        Toast.makeText(context, "Saved to MitaDor: " + savedUri.toString(), Toast.LENGTH_SHORT).show();

        if (shareAfterSave) {
            shareImage(savedUri);
        }

    }

    public void setCompareVisible(boolean visible) {
        if (visible) {
            compareButton.setVisibility(View.VISIBLE);
        }
        else {
            compareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the saved JPEG's URI as the stream of an ACTION_SEND intent, through the system
     * chooser.
     */
    public void shareImage(Uri uri) {
        shareAfterSave = true;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    public void setUndoVisible(boolean visible) {
        if (visible) {
            undoButton.setVisibility(View.VISIBLE);
        }
        else {
            undoButton.setVisibility(View.GONE);
        }
    }

    public void setConfirmPending(boolean confirmPending) {
        this.confirmPending = confirmPending;
    }

    /**
     * Unlike addPanelView, this empties the panel and makes it GONE, so it takes no space.
     */
    public void clearTopPanel() {
        if (topPanel != null) {
            topPanel.removeAllViews();
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Only the lasso cutout reacts. refresh set a CutoutToolFragment as the content layout for
     * that id, which makes the cast hold.
     */
    @Override
    public void onReset() {
        if (filterId == R.id.drawer_creative_cutout_lasso) {
            ((CutoutToolFragment) currentLayout).reset();
        }

    }

    /**
     * Acts only on a change of state. Hiding returns the brush button to colorPrimary and showing
     * turns it black. currentLayout must contain a btnBrush view.
     */
    public void hideBrushPanel() {
        if (topPanel != null && topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(View.GONE);
            currentLayout.findViewById(R.id.btnBrush).setBackgroundColor(
                    context.getResources().getColor(R.color.colorPrimary));
        }
    }

    public void showBrushPanel() {
        if (topPanel != null && topPanel.getVisibility() != View.VISIBLE) {
            topPanel.setVisibility(View.VISIBLE);
            currentLayout.findViewById(R.id.btnBrush).setBackgroundColor(
                    context.getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Every handled click clears confirmPending. Only Cancel and Tick set it back to true.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        confirmPending = false;
        switch (id) {
            case R.id.btnUndo:
                // An open tool undoes its own steps. Otherwise the whole-image history in undoEdit
                // is used.
                if (currentTool != null) {
                    currentTool.undo();
                }
                else {
                    undoEdit();
                }

                break;
            case R.id.btnInfo:
                if (currentTool != null) {
                    currentTool.onCleanup();
                }
                break;
            // updateZoomButton reads the tool's zoom state after the toggle, so the colours match
            // the new mode.
            case R.id.btnZoom:
                if (currentTool != null) {
                    currentTool.toggleZoomMode();
                }
                updateZoomButton();
                break;

            case R.id.btnCancel:
                confirmPending = true;
                cancelEdit();
                break;
            case R.id.btnBrush:

                if (topPanel.getVisibility() == View.VISIBLE) {
                    hideBrushPanel();
                }
                else {
                    showBrushPanel();
                }

                break;
            // Only the lasso cutout responds to Next, through onLassoDone.
            case R.id.btnNext:
                onLassoDone();
                break;
            case R.id.btnTick:
                confirmPending = true;
                if (currentTool instanceof CutoutPanel || currentTool instanceof LassoCutoutView2) {
                    // The cut-out is placed on a background in CutoutActivity; its result (1004)
                    // commits it or lets the user try again.
                    ((Activity) context).startActivityForResult(new Intent(context, CutoutActivity.class), 1004);
                    break;
                }

                try {
                    // Full opacity is restored before the image is rendered or captured.
                    gpuImageView.setAlpha(1);
                    // Text is committed by drawing the overlay, which covers the shown image,
                    // scaled onto a new bitmap with the image's size and config.
                    if (currentTool instanceof AddTextView) {
                        Bitmap textOverlay = ((AddTextView) currentTool).onSecond();
                        Bitmap image = application.getEditedBitmap();
                        Bitmap combinedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                                image.getConfig());
                        Canvas canvas = new Canvas(combinedBitmap);
                        canvas.drawBitmap(image, new Matrix(), null);
                        canvas.drawBitmap(textOverlay, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
                        application.setEditedBitmap(combinedBitmap);
                        gpuImageView.setImage(combinedBitmap);
                    }
                    else if (currentTool instanceof StickersView) {
                        Bitmap frame = ((StickersView) currentTool).getCombinedBitmap();
                        gpuImageView.setImage(frame);
                    }
                    else if (currentTool instanceof DoodleView) {
                        Bitmap frame = ((DoodleView) currentTool).getCombinedBitmap();
                        gpuImageView.setImage(frame);
                    }
                    else if (currentTool instanceof TabbedCollageView) {
                        Bitmap collageBitmap = ((TabbedCollageView) currentTool).getCollageBitmap();
                        if (collageBitmap != null) {
                            currentTool.exportImage(collageBitmap);
                            application.increaseDepth();
                            setUndoVisible(true);
                            // A collage can differ in shape from the photo, so the ratio is reset
                            // before the new bitmap is shown.
                            gpuImageView.setRatio((float) collageBitmap.getWidth() / collageBitmap.getHeight());

                            application.setEditedBitmap(collageBitmap);
                            gpuImageView.setImage(collageBitmap);
                        }
                    }
                    else if (currentTool instanceof FrameView) {
                        Bitmap collageBitmap = ((FrameView) currentTool).getFrameBitmap();
                        if (collageBitmap != null) {
                            currentTool.exportImage(collageBitmap);

                            application.increaseDepth();
                            setUndoVisible(true);
                            gpuImageView.setRatio((float) collageBitmap.getWidth() / collageBitmap.getHeight());
                            application.setEditedBitmap(collageBitmap);
                            gpuImageView.setImage(collageBitmap);
                        }
                    }
                    else {

                        // Default commit. The view is redrawn, the tool's cached bitmap, if any,
                        // is exported as an undo step and raises the depth, and then the rendered
                        // output is captured as the new edited bitmap.
                        gpuImageView.getGPUImage().requestRender();
                        Bitmap bitmap = currentTool.getCachedBitmap();
                        if (bitmap != null) {
                            currentTool.exportImage(bitmap);
                            application.increaseDepth();
                            setUndoVisible(true);
                        }
                        application.setEditedBitmap(gpuImageView.capture());
                        gpuImageView.setImage(application.getEditedBitmap());
                    }

                    // After any commit the tool is closed (undo and compare go to the editor's
                    // history), the image counts as changed, the UI returns to the filter list
                    // through clearActivityState() and the edit cache is cleared.
                    currentTool = null;
                    imageChanged = true;
                    clearActivityState();
                    CacheManager.clearCacheAsync(true);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides the floating menu, top panel and zoom button, but keeps their contents and listeners.
     */
    public void hideMenus() {
        if (floatingMenu != null) {
            floatingMenu.setVisibility(View.GONE);
        }
        if (topPanel != null) {
            topPanel.setVisibility(View.GONE);
        }
        setZoomVisible(false);
    }

    /**
     * Unlike hideMenus, this also hides compare and undo, detaches the menu listener and empties
     * the top panel.
     */
    public void hideTopPanel() {
        hideToolbarButtons();
        setZoomVisible(false);
        setMenuVisible(false, null);
        clearTopPanel();
    }

    /**
     * Drops the open tool. clearActivityState restores the unfiltered edited bitmap and returns to
     * the list, and currentTool is cleared only after that, so resetToFilterList still calls the
     * closing tool's onResumeView. Compare and undo stay only while the depth shows committed
     * edits.
     */
    public void cancelEdit() {
        ViewAnimations.hideBars(this);
        gpuImageView.getGPUImage().requestRender();
        gpuImageView.setAlpha(1);
        clearActivityState();
        currentTool = null;

        if (application.getDepth() == 0) {
            hideToolbarButtons();
        }
        else {
            showToolbarButtons();
        }
        CacheManager.clearCacheAsync(true);
    }

    /**
     * Lets the lasso tool move on to its next step. Other ids ignore Next.
     */
    public void onLassoDone() {
        if (filterId == R.id.drawer_creative_cutout_lasso) {
            ((LassoCutoutView2) currentTool).onSecond();
        }

    }

    /**
     * Returns to the home list. With filterId at -1, refresh installs MainToolbar. The overlay and
     * toolbars are emptied and the home strip goes back in. Compare and undo follow imageChanged,
     * and zoom, the menu and the top panel are hidden. A tool still set at this point gets
     * onResumeView.
     */
    public void resetToFilterList() {
        filterId = -1;
        tutorialText = null;
        ((MitaDorActivity) context).onFlagChanged(this.filterId);
        this.refresh();
        contentLayout.removeAllViews();
        getSubToolbar().removeAllViews();
        getBottomToolbar().removeAllViews();
        getBottomToolbar().setVisibility(View.GONE);
        getSubToolbar().addView(new HomeToolbarView(context, this).getPopulatedView());
        setCompareVisible(imageChanged);
        setUndoVisible(imageChanged);
        setZoomVisible(false);
        setMenuVisible(false, null);
        clearTopPanel();
        getSubToolbar().setVisibility(View.VISIBLE);
        if (currentTool != null) {
            currentTool.onResumeView();
        }
        ViewHelper.prepareView(context, ((MitaDorActivity) context).getAdContainer());
    }

    /**
     * The brush button is made invisible rather than gone, so the layout around it keeps its
     * place.
     */
    public void onBrushHidden() {
        currentLayout.findViewById(R.id.btnBrush).setVisibility(View.INVISIBLE);
        hideBrushPanel();
    }

    /**
     * Request 1005 is the StickersActivity pick. The first pick builds the tool for filterId and
     * later picks add to or update it. A cancelled first pick returns to the list. Request 1003
     * goes to the text tool. Request 1004 is the cutout result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1005:
                if (resultCode == Activity.RESULT_OK) {
                    Stickers.Sticker sticker = data.getParcelableExtra("SELECTED_STICKER");
                    // The position defaults to 0 when the extra is missing.
                    int position = data.getIntExtra("SELECTED_STICKER_POSITION", 0);
                    Stickers parentSticker = data.getParcelableExtra("SELECTED_PARENT_STICKER");
                    FilterCreater.FilterType filterType = null;
                    if (data.getExtras() != null) {
                        // The blend mode stays null when the result carries no extras.
                        filterType = (FilterCreater.FilterType) data.getExtras().getSerializable("SELECTED_STICKER_BLENDMODE");
                    }
                    if (filterId == R.id.drawer_social_stickers) {
                        if (currentTool == null) {
                            // The sticker tool is built from the returned sticker alone, without
                            // the GPU view or bitmap that the other two tools get.
                            currentTool = new StickersView(context, this);
                            attachView(((StickersView) currentTool).buildView(sticker, parentSticker));
                            showCurrentTool();
                        }
                        else {
                            ((StickersView) currentTool).addSticker(sticker, parentSticker);
                        }
                    } else if (filterId == R.id.drawer_creative_lightmix) {
                        if (currentTool == null) {
                            currentTool = new MitaDorMixingView(context, this);
                            ((MitaDorMixingView) currentTool).setGPUImageView(gpuImageView);
                            ((MitaDorMixingView) currentTool).setBitmap(application.getEditedBitmap());
                            ((MitaDorMixingView) currentTool).setBlendMode(filterType);
                            attachView(((MitaDorMixingView) currentTool).createBrushView(position, sticker, parentSticker));
                            showCurrentTool();
                        } else {
                            ((MitaDorMixingView) currentTool).setBlendMode(filterType);
                            ((MitaDorMixingView) currentTool).updateSticker(position, sticker, parentSticker);
                        }
                    } else if (filterId == R.id.drawer_social_frame) {
                        if (currentTool == null) {
                            currentTool = new FrameView(context, this);
                            ((FrameView) currentTool).setGPUImageView(gpuImageView);
                            ((FrameView) currentTool).setBitmap(application.getEditedBitmap());
                            attachView(((FrameView) currentTool).showSticker(position, sticker, parentSticker));
                            showCurrentTool();
                        } else {
                            ((FrameView) currentTool).updateSticker(position, sticker, parentSticker);
                        }

                    }
                } else {
                    // With a tool already open, a cancelled pick keeps it. With none, the screen
                    // returns to the list.
                    if (currentTool == null) {
                        clearActivityState();
                    }
                }
                break;
            case 1003:
                if (currentTool != null) {
                    ((AddTextView) currentTool).forwardActivityResult(requestCode, resultCode, data);
                }
                break;

            case 1004:
                // -1 is Activity.RESULT_OK, so the cutout was accepted. The tool's compare
                // highlight is cleared, the edited bitmap is shown, the image counts as changed
                // and the tool closes. Any other result sends the tool back to selection through
                // onClick2 or resetLasso.
                if (-1 == resultCode) {
                    if (currentTool instanceof CutoutPanel) {
                        ((CutoutPanel) currentTool).setCompareHighlight(false);
                    }
                    else if (currentTool instanceof LassoCutoutView2) {
                        ((LassoCutoutView2) currentTool).setCompareHighlight(false);
                    }
                    gpuImageView.setImage(application.getEditedBitmap());
                    imageChanged = true;
                    currentTool = null;
                    clearActivityState();
                }
                else {
                    if (currentTool instanceof CutoutPanel) {
                        ((CutoutPanel) currentTool).onClick2();
                    }
                    else if (currentTool instanceof LassoCutoutView2) {
                        ((LassoCutoutView2) currentTool).resetLasso();
                    }
                }

                break;

            default:
                break;
        }
        // Runs for every request code, after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Outside code reads the flag here. It is true before any tool opens, and again after Cancel
     * or Tick.
     */
    public boolean isConfirmPending() {
        return confirmPending;
    }

}
