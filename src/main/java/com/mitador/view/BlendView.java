/*
 * Lets the user lay a second picture over a base bitmap, blend it through a GPU filter chosen from
 * a set of blend modes, and move, pinch-rotate, zoom and mask that overlay by touch. setBitmap
 * records the base and its size, setGPUImageView supplies the renderer, and onUriPicked loads the
 * overlay, computes its starting scale and offset and calls rebuildFilter, which creates the mask
 * and pushes bitmaps, transform and opacity into the filter. In move mode, touches change
 * translation, rotation and zoom, and recalculateTransform turns them into a normalised origin for
 * the filter. In brush or erase mode, touches are mapped into overlay pixels and painted into the
 * mask, which updateMask copies into the mask bitmap. Picking another overlay first flattens the
 * current result into the base, and undo steps back through mask strokes, then the overlay, then
 * flattened images.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.customfilter.base.MaskedOverlayFilter;
import com.mitador.customfilter.blend2.ColorBlendFilter;
import com.mitador.customfilter.blend2.ColorBurnBlendFilter;
import com.mitador.customfilter.blend2.ColorDodgeBlendFilter;
import com.mitador.customfilter.blend2.DarkenBlendFilter;
import com.mitador.customfilter.blend2.ExclusionBlendFilter;
import com.mitador.customfilter.blend2.HardLightBlendFilter;
import com.mitador.customfilter.blend2.HueBlendFilter;
import com.mitador.customfilter.blend2.LightenBlendFilter;
import com.mitador.customfilter.blend2.LuminosityBlendFilter;
import com.mitador.customfilter.blend2.MultiplyBlendFilter;
import com.mitador.customfilter.blend2.OverlayBlendFilter;
import com.mitador.customfilter.blend2.ScreenBlendFilter;
import com.mitador.customfilter.blend2.RotatedMaskFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.layout.ViewAnimations;
import com.mitador.loader.PhotoLoader;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;
import com.mitador.util.MultiTouchDetector;
import com.mitador.util.TouchMode;
import com.mitador.util.Vector2D;
import com.mitador.view.blend.BlendFilterView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class BlendView extends BaseToolView implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, BrushSliderView.BrushSizeListener, Callbacks.TwoStateCallback, Callbacks.FilterCallback, Callbacks.UriCallback, FloatingActionMenu.MenuItemListener {

    /**
     * Turns a pinch into rotation, drag and zoom on the outer view. Rotation and drag are measured
     * against the focus and vector saved in onScaleBegin, so they stay in the outer delta fields
     * during the gesture and are added to rotation and translation only in onScaleEnd. Zoom, by
     * contrast, is multiplied in on every onScale call.
     */
    private class RotateScaleListener extends MultiTouchDetector.SimpleMultiTouchListener implements MultiTouchDetector.MultiTouchListener {

        private Vector2D lastVector = new Vector2D();
        private float lastFocusX;
        private float lastFocusY;
        private Vector2D currentVector = new Vector2D();

        private RotateScaleListener() {
        }

        @Override
        public boolean onScale(MultiTouchDetector multiTouchDetector) {
            this.currentVector.set(multiTouchDetector.getCurrentVectorX(), multiTouchDetector.getCurrentVectorY());
            BlendView.this.rotationDelta = Vector2D.angleBetween(this.lastVector, this.currentVector);
            // Focus movement is converted from view pixels to source-bitmap pixels, the unit of
            // translateX/Y.
            BlendView.this.dragDeltaX = (multiTouchDetector.getFocusX() - this.lastFocusX) * viewScaleX;
            BlendView.this.dragDeltaY = (multiTouchDetector.getFocusY() - this.lastFocusY) * viewScaleY;
            BlendView.this.zoom = BlendView.this.zoom * multiTouchDetector.getScaleFactor();
            BlendView.this.recalculateTransform();
            return true;
        }

        @Override
        public boolean onScaleBegin(MultiTouchDetector multiTouchDetector) {
            this.lastFocusX = multiTouchDetector.getFocusX();
            this.lastFocusY = multiTouchDetector.getFocusY();
            this.lastVector.set(multiTouchDetector.getCurrentVectorX(), multiTouchDetector.getCurrentVectorY());
            return true;
        }

        @Override
        public void onScaleEnd(MultiTouchDetector multiTouchDetector) {
            super.onScaleEnd(multiTouchDetector);
            // Commits the gesture's deltas and zeroes them, so the next pinch or one-finger drag
            // starts from the committed pose.
            BlendView.this.rotation = BlendView.this.rotation + BlendView.this.rotationDelta;
            BlendView.this.translateX = BlendView.this.translateX + BlendView.this.dragDeltaX;
            BlendView.this.translateY = BlendView.this.translateY + BlendView.this.dragDeltaY;
            BlendView.this.rotationDelta = 0.0f;
            BlendView.this.dragDeltaX = 0.0f;
            BlendView.this.dragDeltaY = 0.0f;
        }
    }

    /**
     * Mask image handed to the filter. It is created from the overlay in rebuildFilter and
     * refilled from the mask Mat in updateMask.
     */
    protected Bitmap overlayBitmap;
    private GaussianMaskFilter maskFilter;
    private Mat imageMat;
    private Mat blurMat;
    private Filters filters;
    private ArrayList<Filters.Filter> filterList;
    /**
     * Source height over source width, passed to the filter as its aspect ratio.
     */
    private float heightRatio;
    private float invScaleX;
    private float invScaleY;
    private MultiTouchDetector scaleDetector;
    private float scaleX;
    private float scaleY;
    private float baseScaleX;
    private float baseScaleY;
    private View toolPanelView;
    /**
     * User zoom on top of baseScaleX/Y. recalculateTransform sets scaleX/Y to the base scale times
     * this value.
     */
    private float zoom;
    private float rotation;
    /**
     * Committed overlay translation in source pixels. dragDeltaX/Y and rotationDelta hold the
     * uncommitted part of the gesture in progress.
     */
    private float translateX;
    private float translateY;
    private float rotationDelta;
    private float dragDeltaX;
    private float dragDeltaY;
    private int brushRadius;
    private int eraseRadius;
    private float maskSigma;
    private int sourceWidth;
    private int sourceHeight;
    private MaskedOverlayFilter customFilter;
    private GPUImageView gpuImageView;
    private Bitmap originalBitmap;
    private Bitmap selectedBitmap;
    private Bitmap sourceBitmap;
    private boolean pendingReset;
    /**
     * Top-left corner of the overlay in source pixels when it is centred at zoom 1, as set by
     * onUriPicked.
     */
    private PointF imageOffset;
    /**
     * Overlay origin divided by the source width on both axes. This is the origin the filter
     * receives.
     */
    private PointF normalizedOffset;
    /**
     * Overlay top-left in source pixels after rotation and zoom. dispatchTouchPoint measures
     * touches from this point.
     */
    private PointF touchOrigin;
    /**
     * Centre of the source bitmap, used as the pivot for rotation and zoom.
     */
    private PointF baseCenter;
    private PointF filterCenter;
    private int activePointerId;
    private float aspectRatio;
    private float defaultZoom;
    private float filterStrength;
    /**
     * Number of overlays flattened into the base by saveCurrent. undo lowers it, and at zero the
     * fragment hides its undo control.
     */
    private int savedCount;
    /**
     * Source pixels per view pixel, set in onSizeChanged.
     */
    private float viewScaleY;
    private float viewScaleX;
    private float touchStartX;
    private float touchStartY;
    /**
     * True from a first-finger down until a second finger lands. While false, one-finger moves and
     * ups are ignored.
     */
    private boolean touchActive;
    /**
     * Set on finger down and cleared on move, so the toolbar is re-shown for taps but not during
     * drags.
     */
    private boolean needsRefresh;
    private TouchMode touchMode;
    private boolean imageLoaded;
    private int strengthProgress;
    private FilterCreater.FilterType filterType;
    private float brushStrength;

    public BlendView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment);
        this.zoom = 1.0f;
        this.rotation = 0.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.rotationDelta = 0.0f;
        this.dragDeltaX = 0.0f;
        this.dragDeltaY = 0.0f;
        this.imageLoaded = false;
        this.pendingReset = false;
        this.brushRadius = 3;
        this.eraseRadius = 3;
        this.maskSigma = 1.0f;
        this.heightRatio = 1.0f;
        this.invScaleX = 1.0f;
        this.invScaleY = 1.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.baseScaleX = 1.0f;
        this.baseScaleY = 1.0f;
        this.imageOffset = new PointF(0.0f, 0.0f);
        this.normalizedOffset = new PointF(0.0f, 0.0f);
        this.touchOrigin = new PointF(0.0f, 0.0f);
        this.baseCenter = new PointF(0.0f, 0.0f);
        this.filterCenter = new PointF(0.5f, 0.5f);
        this.aspectRatio = 0.0f;
        this.touchMode = TouchMode.MOVE_MODE;
        this.touchStartX = 0.0f;
        this.touchStartY = 0.0f;
        this.activePointerId = -1;
        this.touchActive = false;
        this.defaultZoom = 1.0f;
        this.filterStrength = 0.5f;
        this.viewScaleX = 1.0f;
        this.viewScaleY = 1.0f;
        this.savedCount = 0;
        this.needsRefresh = false;
        this.filterType = FilterCreater.FilterType.BLEND_SCREEN;
        this.strengthProgress = 50;
        this.brushStrength = 1.0f;
        // Clears the will-not-draw flag so the view's own drawing pass is not skipped.
        this.setWillNotDraw(false);
        this.setOnTouchListener(this);
        // The detector is fed only in move mode, from onTouch.
        this.scaleDetector = new MultiTouchDetector(context, new RotateScaleListener());
    }

    // Maps a view touch point into the rotated and zoomed space of the overlay image.
    private void dispatchTouchPoint(float xCoord, float yCoord) {
        float dx = viewScaleX * xCoord - this.touchOrigin.x;
        float dy = viewScaleY * yCoord - this.touchOrigin.y;
        float euclideanX = dx * (float) Math.cos(this.rotation) + dy * (float) Math.sin(this.rotation);
        float euclideanY = (dx * -1.0f) * (float) Math.sin(this.rotation) + dy * (float) Math.cos(this.rotation);
        this.paintMask(new Point(euclideanX / this.zoom, euclideanY / this.zoom));
    }

    /**
     * Handles taps on the filter strip. Adding an image opens the gallery sheet, which answers in
     * onUriPicked; the other two items only switch the touch mode.
     */
    private void handleFilterType(FilterCreater.FilterType filterParam) {
        switch (filterParam) {
            case BLEND_ADD_IMG:
                this.openRecents();
                break;
            case BLEND_ADD_CUTOUT:
                this.touchMode = TouchMode.MOVE_MODE;
                break;
            case BLEND_PRESET:
                this.touchMode = TouchMode.TOUCH_ERASE;
                break;
            default:
        }
    }

    /**
     * Does nothing until an overlay is loaded. Each point goes straight into the mask and the
     * filter is refreshed at once, so the stroke shows while the finger moves.
     */
    private void paintMask(final Point imgPt) {
        if (this.selectedBitmap == null) {
            return;
        }
        switch (this.touchMode) {
            case TOUCH_BRUSH:
                this.maskFilter.addBrushPoint((float) imgPt.x, (float) imgPt.y, this.brushStrength);
                break;
            case TOUCH_ERASE:
                this.maskFilter.addErasePoint((float) imgPt.x, (float) imgPt.y, this.brushStrength);
                break;
            default:
                break;
        }
        this.updateMask(false);
    }

    /**
     * Pushes the current transform and opacity into the filter. The angle includes rotationDelta
     * so a pinch in progress is drawn live. The mask bitmap itself is not replaced here.
     */
    private void applyFilterParams(boolean imgDimChanged) {
        if (this.selectedBitmap == null) {
            return;
        }
        customFilter.setAspectRatio(this.heightRatio);
        this.customFilter.setXscale(this.invScaleX);
        this.customFilter.setYscale(this.invScaleY);
        this.customFilter.setWidth(this.scaleX);
        this.customFilter.setHeight(this.scaleY);
        this.customFilter.setAngle(this.rotation + this.rotationDelta);
        this.customFilter.setOpacity(this.filterStrength);
        this.customFilter.setOrigin(this.normalizedOffset);
        this.gpuImageView.setFilter(this.customFilter);
    }

    /**
     * Reads the current mask out of maskFilter into imageMat and writes it into overlayBitmap,
     * then re-applies the filter parameters so the new mask is used.
     */
    private void updateMask(final boolean flag) {
        this.maskFilter.getMaskMat(this.imageMat);
        this.blurMat.create(this.imageMat.rows(), this.imageMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(this.imageMat, this.blurMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(this.imageMat, this.overlayBitmap);
        this.applyFilterParams(flag);
    }

    private void notifyFragment(boolean notify) {
        ((MitaDorFragment) BlendView.this.fragment).setUndoVisible(notify);
    }

    private void setupFilters() {
        this.filters = FilterCreater.createBlendAddFilters(this.context);
        this.filterList = this.filters.getFilters();
        this.rootView = this.buildFilterView();
    }

    /**
     * Builds a horizontal row with one item per blend-add filter. With a weight sum of 2 and
     * weight 1 each, two items share the width equally. Each item's tag holds its filter type,
     * which the click handler reads back.
     */
    private View buildFilterView() {
        LinearLayout.LayoutParams layoutParams;
        LinearLayout viewGroup = new LinearLayout(this.context);
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        viewGroup.setWeightSum(2.0f);
        viewGroup.setOrientation(0);
        layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 1.0f;

        for (Filters.Filter filter : filterList) {
            View view = this.inflater.inflate(R.layout.view_item_adjustment_filter, null);
            Drawable toolImage = ContextCompat.getDrawable(this.context, filter.getMin());
            ((ImageView) view.findViewById(R.id.toolImage)).setImageDrawable(toolImage);
            view.setTag(filter.getType());
            ((TextView) view.findViewById(R.id.toolTitle)).setText(filter.getName());
            view.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterCreater.FilterType tag = (FilterCreater.FilterType) view.getTag();
                    BlendView.this.handleFilterType(tag);
                }
            });
            viewGroup.addView(view);
        }
        return viewGroup;
    }

    /**
     * The chosen picture comes back through onUriPicked.
     */
    private void openRecents() {
        GalleryRecents.getInstance(this.context, fragment).showBottomSheetWithListener(this);
    }

    /**
     * Rebuilds scale and origin from base scale, zoom, translation and rotation. Example: source
     * 1000x800, overlay 600x400, zoom 1, no rotation or drag. The pivot is (500,400) and the
     * offset from it is (-300,-200), so the origin stays at (200,200). At zoom 2 the offset
     * doubles to (-600,-400), giving origin (-100,0), so the overlay grows around the canvas
     * centre.
     */
    private void recalculateTransform() {
        this.scaleX = this.baseScaleX * this.zoom;
        this.scaleY = this.baseScaleY * this.zoom;
        this.invScaleX = 1.0f / this.scaleX;
        this.invScaleY = 1.0f / this.scaleY;
        final float translateXAfterRotate = this.translateX + this.dragDeltaX;
        final float translateYAfterRotate = this.translateY + this.dragDeltaY;
        PointF offsetCenter = new PointF(this.imageOffset.x + translateXAfterRotate, this.imageOffset.y + translateYAfterRotate);
        PointF rotationPivot = new PointF(translateXAfterRotate + this.baseCenter.x, translateYAfterRotate + this.baseCenter.y);
        float pivotDeltaX = offsetCenter.x - rotationPivot.x;
        float pivotDeltaY = offsetCenter.y - rotationPivot.y;
        float totalAngle = this.rotation + this.rotationDelta;
        // Rotates the offset from the pivot by the negative total angle and scales it by zoom.
        float rotatedOffsetX = pivotDeltaX * (float) Math.cos(-totalAngle) * this.zoom + pivotDeltaY * (float) Math.sin(-totalAngle) * this.zoom;
        float rotatedOffsetY = pivotDeltaX * -1.0f * (float) Math.sin(-totalAngle) * this.zoom + pivotDeltaY * (float) Math.cos(-totalAngle) * this.zoom;
        float originAbsX = rotationPivot.x + rotatedOffsetX;
        float originAbsY = rotationPivot.y + rotatedOffsetY;
        this.touchOrigin = new PointF(originAbsX, originAbsY);
        // Both coordinates are divided by the source width, as in onUriPicked. y therefore runs
        // from 0 to heightRatio, which the filter receives as its aspect ratio.
        this.normalizedOffset = new PointF(originAbsX / (float) this.sourceBitmap.getWidth(), originAbsY / (float) this.sourceBitmap.getWidth());
        this.applyFilterParams(false);
    }

    /**
     * The panel is built once, with the filter type and strength current at that moment, then
     * reused on later calls.
     */
    private void showToolPanel() {
        ((MitaDorFragment) this.fragment).showBrushSliderWithMenu(this, this);
        if (this.toolPanelView == null) {
            BlendFilterView toolPanel = new BlendFilterView(this.context, this.fragment);
            toolPanel.configure(this, this, this.filterType, this.strengthProgress);
            this.toolPanelView = toolPanel.getPopulatedView();
        }
        this.fragment.getBottomToolbar().removeAllViews();
        this.fragment.getBottomToolbar().addView(toolPanelView);
        refreshLayout();
    }

    private void hideToolPanel() {
        ViewAnimations.hide(this.fragment.getBottomToolbar());
        ((MitaDorFragment) this.fragment).hideMenus();
    }

    private void refreshLayout() {
        ViewAnimations.show(this.fragment.getBottomToolbar());
    }

    /**
     * Captures the rendered blend as the new base, saves it and shows it, so the next overlay
     * blends onto the flattened result. If capture is interrupted, nothing changes and savedCount
     * stays the same.
     */
    private void saveCurrent() {
        try {
            this.originalBitmap = this.gpuImageView.capture();
            this.saveImage(this.originalBitmap);
            this.gpuImageView.setImage(this.originalBitmap);
            this.savedCount = this.savedCount + 1;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick2() {
        ViewAnimations.hideBars(this.fragment);
    }

    /**
     * Precondition: setBitmap must already have run, because sizes are taken from sourceBitmap.
     * Example: source 1000x800, overlay 600x400 gives scale 0.6 by 0.4, inverse scale 1.667 by
     * 2.5, heightRatio 0.8, offset (200,200), centre (500,400) and normalised offset (0.2,0.2).
     */
    @Override
    public void onUriPicked(Uri uri) {
        // An overlay already on screen is flattened into the base before being replaced.
        if (this.selectedBitmap != null) {
            this.saveCurrent();
        }
        this.touchMode = TouchMode.MOVE_MODE;
        this.notifyFragment(true);
        this.refreshLayout();
        // Decoded at the source size, so the overlay is sized relative to the base.
        this.selectedBitmap = PhotoLoader.getInstance().decodeSampled(uri, this.sourceWidth, this.sourceHeight);
        this.scaleX = ((float) this.selectedBitmap.getWidth()) / ((float) this.sourceBitmap.getWidth());
        // Height is divided by the source width too, matching the width-based normalisation used
        // for the origin.
        this.scaleY = ((float) this.selectedBitmap.getHeight()) / ((float) this.sourceBitmap.getWidth());
        this.baseScaleX = this.scaleX;
        this.baseScaleY = this.scaleY;
        this.zoom = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.rotation = 0.0f;
        this.filterCenter = new PointF(0.5f, 0.5f);
        this.invScaleX = 1.0f / this.scaleX;
        this.invScaleY = 1.0f / this.scaleY;
        this.heightRatio = ((float) this.sourceHeight) / ((float) this.sourceWidth);
        this.imageOffset = new PointF((((float) this.sourceBitmap.getWidth()) - ((float) this.selectedBitmap.getWidth())) / 2.0f, (((float) this.sourceBitmap.getHeight()) - ((float) this.selectedBitmap.getHeight())) / 2.0f);
        this.baseCenter = new PointF(((float) this.sourceBitmap.getWidth()) / 2.0f, ((float) this.sourceBitmap.getHeight()) / 2.0f);
        this.normalizedOffset = new PointF(this.imageOffset.x / ((float) this.sourceBitmap.getWidth()), this.imageOffset.y / ((float) this.sourceBitmap.getWidth()));
        this.rebuildFilter();
        this.imageLoaded = true;
        this.showToolPanel();
    }

    /**
     * Replaces the filter with a fresh instance of the chosen mode. rebuildFilter then gives it
     * the bitmaps and transform, or returns early when no overlay is loaded yet.
     */
    @Override
    public void onFilterSelected(Filters.Filter filter) {
        this.filterType = filter.getType();
        this.customFilter = (MaskedOverlayFilter) this.createFilter2(filter.getType());
        this.rebuildFilter();
    }

    /**
     * Position 0 of the floating menu selects erasing and position 1 selects brushing. Other
     * positions are ignored.
     */
    @Override
    public void onMenuItemClick(FloatingActionMenu menu, int position, FloatingActionButton item) {
        switch (position) {
            case 0:
                this.touchMode = TouchMode.TOUCH_ERASE;
                break;
            case 1:
                this.touchMode = TouchMode.TOUCH_BRUSH;
                break;
            default:
        }
    }

    /**
     * The slider sets the radius of whichever tool is active and is ignored in move mode.
     */
    @Override
    public void onBrushSizeChanged(int radius) {
        if (this.touchMode == TouchMode.TOUCH_BRUSH) {
            this.setBrushRadius(radius);
        } else if (this.touchMode == TouchMode.TOUCH_ERASE) {
            this.setEraseRadius(radius);
        }
    }

    /**
     * Maps each blend type to its filter subclass. BLEND_SOFTLIGHT maps to RotatedMaskFilter, and
     * BLEND_NORMAL and any unlisted type get a plain MaskedOverlayFilter.
     */
    @Override
    public GPUImageFilter createFilter2(FilterCreater.FilterType type) {
        MaskedOverlayFilter blendFilter;
        switch (type) {
            case BLEND_NORMAL:
                blendFilter = new MaskedOverlayFilter();
                break;
            case BLEND_MULTIPLY:
                blendFilter = new MultiplyBlendFilter();
                break;
            case BLEND_SCREEN:
                blendFilter = new ScreenBlendFilter();
                break;
            case BLEND_OVERLAY:
                blendFilter = new OverlayBlendFilter();
                break;
            case BLEND_SOFTLIGHT:
                blendFilter = new RotatedMaskFilter();
                break;
            case BLEND_HARDLIGHT:
                blendFilter = new HardLightBlendFilter();
                break;
            case BLEND_DARKEN:
                blendFilter = new DarkenBlendFilter();
                break;
            case BLEND_LIGHTEN:
                blendFilter = new LightenBlendFilter();
                break;
            case BLEND_DODGE:
                blendFilter = new ColorDodgeBlendFilter();
                break;
            case BLEND_BURN:
                blendFilter = new ColorBurnBlendFilter();
                break;
            case BLEND_EXCLUSION:
                blendFilter = new ExclusionBlendFilter();
                break;
            case BLEND_LUMINOSITY:
                blendFilter = new LuminosityBlendFilter();
                break;
            case BLEND_COLOR:
                blendFilter = new ColorBlendFilter();
                break;
            case BLEND_HUE:
                blendFilter = new HueBlendFilter();
                break;
            default:
                blendFilter = new MaskedOverlayFilter();
                break;
        }
        return blendFilter;
    }

    @Override
    public void onSecond() {
        ViewAnimations.hideBars(this.fragment);
    }

    /**
     * Rebuilds mask state for the current overlay and filter. Mats from a previous overlay are
     * released first, and a new mask filter is sized to the overlay so that mask pixels match
     * overlay pixels.
     */
    public void rebuildFilter() {
        if (selectedBitmap == null) {
            return;
        }
        customFilter.setSourceBitmap(selectedBitmap);
        if (this.imageMat != null) {
            this.imageMat.release();
            this.blurMat.release();
        }
        this.imageMat = new Mat();
        this.blurMat = new Mat();
        this.overlayBitmap = Bitmap.createBitmap(selectedBitmap);

        // The mask filter is always recreated, so mask strokes and undo history never carry over
        // to a new overlay or filter.
        if (maskFilter != null) {
            maskFilter.release();
            maskFilter = null;
        }
        if (maskFilter == null) {
            maskFilter = new GaussianMaskFilter();
            maskFilter.setMaskFilterSize(selectedBitmap.getWidth(), selectedBitmap.getHeight());
            maskFilter.setBrushSize(brushRadius, maskSigma);
            maskFilter.setEraseSize(eraseRadius, maskSigma);
            maskFilter.setDefaultMaskValue(255);
        }

        // Start with a fully opaque mask.
        imageMat.create(overlayBitmap.getHeight(), overlayBitmap.getWidth(), CvType.CV_8UC1);
        // 255 means fully shown, so the whole overlay is visible before any erasing.
        this.imageMat.setTo(new Scalar(255.0D));
        this.blurMat.create(this.imageMat.rows(), this.imageMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(this.imageMat, this.blurMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(this.imageMat, this.overlayBitmap);
        customFilter.setSourceBitmap(selectedBitmap);
        customFilter.setMaskBitmap(overlayBitmap);
        customFilter.setAspectRatio(this.heightRatio);
        customFilter.setXscale(invScaleX);
        customFilter.setYscale(invScaleY);
        customFilter.setWidth(this.scaleX);
        customFilter.setHeight(this.scaleY);
        customFilter.setAngle(this.rotation);
        customFilter.setOrigin(this.normalizedOffset);
        customFilter.setOpacity(filterStrength);
        gpuImageView.setFilter(customFilter);
    }

    /**
     * Restores the overlay filter if an overlay exists; otherwise it shows the plain base with a
     * pass-through filter.
     */
    @Override
    public void onReady() {
        if (this.selectedBitmap != null) {
            this.gpuImageView.setFilter(this.customFilter);
        } else {
            this.gpuImageView.setImage(this.originalBitmap);
            this.gpuImageView.setFilter(new GPUImageFilter());
        }
    }

    /**
     * Zoom mode uses move gestures; leaving it switches to the brush.
     */
    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        if (this.isZoomMode()) {
            this.touchMode = TouchMode.MOVE_MODE;
        } else {
            this.touchMode = TouchMode.TOUCH_BRUSH;
        }
    }

    public GPUImageFilter getGpuFilter() {
        return this.customFilter;
    }

    public View getOverlappingView() {
        return this;
    }

    @Override
    public View getPopulatedView() {
        this.setupFilters();
        return this.rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_creative_blend);
    }

    @Override
    public TouchMode getTouchMode() {
        return this.touchMode;
    }

    /**
     * Undo works in layers: mask strokes come first, then the overlay itself, then a flattened
     * image fetched back through fetchBitmap.
     */
    @Override
    public void undo() {
        if (maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            // Once the last stroke is undone, the mask default is reset to fully shown.
            if (!maskFilter.isUndoAvailable()) {
                maskFilter.setDefaultMaskValue(255);
            }
            this.updateMask(true);
        } else {
            // Drops the overlay and shows the base unfiltered without changing savedCount, because
            // this overlay was never flattened.
            if (this.selectedBitmap != null) {
                this.selectedBitmap.recycle();
                this.selectedBitmap = null;
                this.gpuImageView.setImage(this.originalBitmap);
                this.gpuImageView.setFilter(new GPUImageFilter());
            } else {
                // No overlay is on screen, so the previous base is requested and the flatten count
                // is reduced when it arrives.
                fetchBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        originalBitmap = bitmap;
                        gpuImageView.setImage(originalBitmap);
                        gpuImageView.setFilter(new GPUImageFilter());
                        BlendView.this.savedCount = BlendView.this.savedCount - 1;
                    }
                });
            }
            this.hideToolPanel();
            this.touchMode = TouchMode.MOVE_MODE;
            // Reads savedCount as it stands when this line runs.
            if (this.savedCount == 0) {
                this.notifyFragment(false);
            }
        }
    }

    /**
     * After the base cleanup, shows the blend tutorial as a dialog fragment.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        TutorialsFragment fragment;
        fragment = new TutorialsFragment();
        fragment.setType(this.context, TutorialsManager.Type.BLEND);
        fragment.show(((BaseActivity) this.context).getSupportFragmentManager(), "tutorials");
    }

    @Override
    public void onClick(View viewSrc) {
        super.onClick(viewSrc);
    }

    /**
     * Keeps the view at the source aspect ratio, fitted inside the offered space. Example: a ratio
     * of 4/3 with 1080x1500 offered gives 810 < 1500, so the view is 1080x810. With 1080x600
     * offered, 810 is not below 600, so the width becomes round(600*4/3) = 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspectRatio != 0.0f) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            float viewAspectRatio = widthSize / this.aspectRatio;
            if (viewAspectRatio < ((float) heightSize)) {
                heightSize = Math.round(viewAspectRatio);
            } else {
                widthSize = Math.round(heightSize * this.aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Progress 0 to 100 maps to opacity 0.0 to 1.0; for example, 50 gives 0.5.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.strengthProgress = progress;
        this.filterStrength = this.strengthProgress / 100.0f;
        applyFilterParams(false);
    }

    /**
     * Example: a source 2000 wide and a content width of 1000 give viewScaleX 2, so one view pixel
     * covers two source pixels. Padding is excluded from the content size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        int layoutWidth = (int) (w - horizontalPadding);
        int layoutHeight = (int) (h - verticalPadding);
        this.viewScaleX = (float) this.sourceWidth / (float) layoutWidth;
        this.viewScaleY = (float) this.sourceHeight / (float) layoutHeight;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Every event is consumed, and until an overlay is loaded, touches do nothing.
     */
    @Override
    public boolean onTouch(View viewSrc, MotionEvent motionEvent) {
        if (!this.imageLoaded) {
            return true;
        }
        // Pinch rotation and zoom are tracked only in move mode. Brush and erase use the
        // single-finger path below.
        if (this.touchMode == TouchMode.MOVE_MODE) {
            this.scaleDetector.onTouchEvent(motionEvent);
        }

        switch (motionEvent.getActionMasked()) {
            // Records the start point that drag deltas are measured from, and the pointer to
            // follow.
            case MotionEvent.ACTION_DOWN:
                this.touchActive = true;
                this.touchStartX = motionEvent.getX();
                this.touchStartY = motionEvent.getY();
                this.activePointerId = motionEvent.getPointerId(0);
                needsRefresh = true;
                break;
            case MotionEvent.ACTION_UP:
                if (touchActive) {
                    activePointerId = -1;
                    // Commits a finished one-finger drag into the translation.
                    if (touchMode == TouchMode.MOVE_MODE) {
                        translateX += dragDeltaX;
                        translateY += dragDeltaY;
                        dragDeltaX = 0.0f;
                        dragDeltaY = 0.0f;
                        break;
                    } else if (selectedBitmap != null) {
                        // Ends a paint stroke in the mask filter, which undo then steps back
                        // through.
                        maskFilter.updateProcessedMaskArray();
                    }
                    break;
                } else {
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                if (touchActive) {
                    // The tracked pointer may be gone, in which case this event is skipped.
                    int nextPointerIndex = motionEvent.findPointerIndex(activePointerId);
                    if (nextPointerIndex != -1) {
                        float xCoord = motionEvent.getX(nextPointerIndex);
                        float yCoord = motionEvent.getY(nextPointerIndex);
                        if (touchMode == TouchMode.MOVE_MODE) {
                            // Drag is measured from the down point, not from the last move, and
                            // scaled into source pixels.
                            dragDeltaX = (xCoord - touchStartX) * viewScaleX;
                            dragDeltaY = (yCoord - touchStartY) * viewScaleY;
                            recalculateTransform();
                        } else {
                            // Paint strokes use the event's primary coordinates.
                            dispatchTouchPoint(motionEvent.getX(), motionEvent.getY());
                        }
                    }
                    this.needsRefresh = false;
                    break;
                } else {
                    return true;
                }
            // Stops following the pointer without committing the drag delta.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
            // A second finger commits any one-finger drag and turns off the single-finger path,
            // leaving the pinch to the detector until the next first-finger down.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchActive) {
                    translateX += dragDeltaX;
                    translateY += dragDeltaY;
                    dragDeltaX = 0.0f;
                    dragDeltaY = 0.0f;
                }
                touchActive = false;
                break;
            // Ignored while the single-finger path is off.
            case MotionEvent.ACTION_POINTER_UP:
                if (!touchActive) {
                    return true;
                }
        }

        // Shows the toolbar again after a tap in move mode.
        if (needsRefresh && touchMode == TouchMode.MOVE_MODE) {
            refreshLayout();
        }

        return true;
    }

    /**
     * Records the base bitmap and its size. The aspect ratio drives onMeasure, and a default
     * overlay filter is created so that a filter exists before any mode is picked.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.sourceWidth = bitmap.getWidth();
        this.sourceHeight = bitmap.getHeight();
        this.aspectRatio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        this.customFilter = new MaskedOverlayFilter();
        this.originalBitmap = bitmap;
    }

    /**
     * The radius is kept so that a mask filter created later by rebuildFilter picks it up; an
     * existing mask filter is updated at once.
     */
    public void setBrushRadius(int newRadius) {
        this.brushRadius = newRadius;
        if (this.maskFilter != null) {
            this.maskFilter.setBrushSize(this.brushRadius, this.maskSigma);
        }
    }

    /**
     * Same pattern as the brush radius, but for the eraser.
     */
    public void setEraseRadius(int newRadius) {
        this.eraseRadius = newRadius;
        if (this.maskFilter != null) {
            this.maskFilter.setEraseSize(this.eraseRadius, this.maskSigma);
        }
    }

    /**
     * Must be set before an overlay is loaded, because rebuildFilter and undo render through this
     * view.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
