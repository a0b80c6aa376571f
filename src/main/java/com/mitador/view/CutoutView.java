/*
 * Runs the cutout editor: a touch view whose masked result is rendered through a GPUImageView,
 * plus a row of tool buttons that switch the inherited touch mode. setBitmap stores the source,
 * fixes the aspect ratio that onMeasure uses, selects foreground mode and paints a checkerboard
 * bitmap the size of the source. updateFilter(true) builds a red tone curve followed by a
 * MaskFilter2 fed with the source and the inherited displayBitmap. Later updateFilter(false) calls
 * reuse that mask filter, so the quick build has to come first. toggleFilter switches between that
 * masked render and the application's cropped bitmap shown over the checkerboard.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.BitmapOverlayFilter;
import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutView extends CutoutTouchView {
    private Context context6;

    private Paint lightPaint;
    private Paint darkPaint;
    /**
     * Original image: the source for MaskFilter2, the size of the checkerboard, and what onRelease
     * puts back into the GPUImageView.
     */
    protected Bitmap sourceBitmap2;
    /**
     * Same size and config as the source; onSecond fills it and refresh uses it as the overlay.
     */
    private Bitmap checkerBitmap;
    private GPUImageFilterGroup filterGroup;
    private MaskFilter2 customFilter;
    private GPUImageToneCurveFilter toneCurveFilter;
    /**
     * True while the cropped preview from refresh is shown instead of the masked source.
     */
    private boolean enabled = false;

    /**
     * Source width over height, 0 until setBitmap; onMeasure constrains the view only when it is
     * non-zero.
     */
    private float aspectRatio;
    private BaseFragment fragment;
    private View populatedView;


    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context6 = context;
        // The context must be a MitaDorActivity, or this cast throws. The fragment is read only
        // once, here, and onSaveResult uses it later.
        fragment = ((MitaDorActivity) context6).getCurrentFragment();
    }

    /**
     * Switch the touch mode for the selected cutout tool
     */
    private void applyCutoutMode(FilterCreater.FilterType filter) {
        // Each case sets the inherited toolMode and adjusts the current fragment's top panel: zoom
        // and foreground or background marking clear it, while brush and erase show the size
        // slider bound to this view. Unlisted types change nothing. The fragment is fetched fresh
        // here, unlike the field set in the constructor.
        switch (filter) {
            case CUTOUT_ZOOM:
                toolMode = TouchMode.TOUCH_ZOOM;
                ((MitaDorFragment) ((MitaDorActivity) context6).getCurrentFragment()).clearTopPanel();
                break;
            case CUTOUT_FG:
                toolMode = TouchMode.FG_MODE;
                ((MitaDorFragment) ((MitaDorActivity) context6).getCurrentFragment()).clearTopPanel();
                break;
            case CUTOUT_BG:
                toolMode = TouchMode.BG_MODE;
                ((MitaDorFragment) ((MitaDorActivity) context6).getCurrentFragment()).clearTopPanel();
                break;
            case CUTOUT_BRUSH:
                toolMode = TouchMode.TOUCH_BRUSH;
                ((MitaDorFragment) ((MitaDorActivity) context6).getCurrentFragment()).showBrushSlider(this);
                break;
            case CUTOUT_ERASE:
                toolMode = TouchMode.TOUCH_ERASE;
                ((MitaDorFragment) ((MitaDorActivity) context6).getCurrentFragment()).showBrushSlider(this);
                break;
        }
    }

    /**
     * Show the cropped bitmap with the checkerboard overlay
     */
    public void refresh() {
        // Replaces both the image and the filter of the GPUImageView, so the mask filter group
        // stays off screen until onRelease sets it back.
        Bitmap bitmap = MitaDorApplication.getInstance().getCroppedBitmap();
        gpuImageView.setImage(bitmap);
        BitmapOverlayFilter filter = new BitmapOverlayFilter();
        filter.setBitmap(checkerBitmap);
        gpuImageView.setFilter(filter);

    }

    /**
     * Create filter panel by populating filters
     */
    protected View onClick2() {


        // Each filter becomes one button whose tag carries its FilterType, which the click handler
        // reads back.
        ArrayList<Filters.Filter> filters = FilterCreater.createCutoutFilters(context6).getFilters();

        LinearLayout listItems = new LinearLayout(context6);
        LinearLayout.LayoutParams listItemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listItems.setLayoutParams(listItemParams);
        // With a weight sum of 2 and each item at weight 1 and zero width, each button gets half
        // the row's width.
        listItems.setWeightSum(2.0f);
        listItems.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramItem = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramItem.weight = 1.0f;
        context6.getResources();

        for (Filters.Filter filterType : filters) {
            View filterItem = LayoutInflater.from(context6).inflate(
                    R.layout.view_item_adjustment_filter, null);
            ImageView imageView = ((ImageView) filterItem.findViewById(R.id.toolImage));
            imageView.setImageResource(filterType.getMin());
            filterItem.setTag(filterType.getType());
            TextView textView = ((TextView) filterItem.findViewById(R.id.toolTitle));
            textView.setText(filterType.getName());
            filterItem.setLayoutParams(paramItem);
            filterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterCreater.FilterType type = (FilterCreater.FilterType) v.getTag();
                    applyCutoutMode(type);
                }
            });
            listItems.addView(filterItem);
        }
        // Returned hidden; getPopulatedView caches the result, so the row is built only once.
        listItems.setVisibility(View.INVISIBLE);
        return listItems;
    }

    @Override
    protected void updateFilter(boolean doQuick) {

        // The quick path rebuilds the whole group; the other path assumes customFilter already
        // exists from an earlier quick call.
        if (doQuick) {
            filterGroup = new GPUImageFilterGroup();
            toneCurveFilter = new GPUImageToneCurveFilter();
            // The red control points lift the red channel's mid-tones: input 0.29 maps to about
            // 0.71, while 0 and 1 stay fixed.
            toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0, 0), new PointF(0.29f, 0.71000004f), new PointF(1, 1)});
            customFilter = new MaskFilter2();
            customFilter.setSourceBitmap(sourceBitmap2);
            customFilter.setMaskBitmap(displayBitmap);
            // Filters in a group run in the order they are added, so the mask is applied to the
            // tone-curved output.
            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(customFilter);
            gpuImageView.setFilter(filterGroup);
        }
        else {
            // Resetting first makes the filter take the current displayBitmap as a new mask;
            // requestRender then redraws with it.
            customFilter.resetMask();
            customFilter.setMaskBitmap(displayBitmap);
            gpuImageView.requestRender();
            // While the cropped preview is enabled, refresh runs again so the preview stays on
            // screen with the checkerboard overlay.
            if (enabled) {
                refresh();
            }

        }

    }

    /**
     * Draw a checkerboard pattern into the checker bitmap
     */
    public void onSecond() {
        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        lightPaint.setStyle(Paint.Style.FILL);

        this.darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.darkPaint.setColor(Color.argb(0x7f, 0x7f, 0x7f, 0x7f));
        this.darkPaint.setStyle(Paint.Style.FILL);
        // Cells are 10 px. rowPaint flips before each row, so row 0 starts light and row 1 starts
        // dark, and cells alternate within a row, giving a checkerboard of opaque white and
        // half-transparent grey.
        final int GRID_HEIGHT = 10;
        final int GRID_WIDTH = 10;
        final Paint light = this.lightPaint;
        Paint rowPaint = this.darkPaint;
        // Needs checkerBitmap and sourceBitmap2, which setBitmap sets before calling this; cells
        // past the right and bottom edges are clipped by the canvas.
        Canvas canvas2 = new Canvas(this.checkerBitmap);
        for (int i = 0; i < this.sourceBitmap2.getHeight(); i += GRID_HEIGHT) {

            rowPaint = (rowPaint == this.darkPaint) ? light : this.darkPaint;
            Paint paint = rowPaint;
            for (int j = 0; j < this.sourceBitmap2.getWidth(); j += GRID_WIDTH) {
                canvas2.drawRect((float) j, (float) i, (float) (j + GRID_WIDTH), (float) (i + GRID_HEIGHT), paint);
                paint = paint == light ? this.darkPaint : light;
            }
        }
    }

    @Override
    protected void onSaveResult(boolean success) {
        ((MitaDorFragment) fragment).setUndoVisible(success);
        ((MitaDorFragment) fragment).setCompareVisible(success);
        // On a failed save while the cropped preview is shown, toggling turns the preview off and
        // onRelease restores the masked source.
        if (!success && enabled) {
            toggleFilter(gpuImageView);
        }
    }

    public void onRelease() {
        // Restores the source image and the filter group from the last quick build, then reapplies
        // the current mask.
        gpuImageView.setImage(sourceBitmap2);
        gpuImageView.setFilter(filterGroup);
        updateFilter(false);
    }

    public boolean toggleFilter(GPUImageView gpuImageView) {
        // Returns the new state: true after the cropped preview is shown, false after the masked
        // source is restored.
        enabled = !enabled;

        if (enabled) {
            refresh();
        } else {
            onRelease();
        }

        return enabled;
    }

    public View getOverlappingView() {
        return this;
    }

    public View getPopulatedView() {
        if (populatedView == null) {
            populatedView = onClick2();
        }

        return populatedView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0f) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            // Fits the largest box with the source's ratio inside the given size, e.g. a 2000x1000
            // source (ratio 2) in 1080x1920 gives 1080x540, because 1080 / 2 = 540 is less than
            // 1920.
            if ((width / aspectRatio) < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBitmap(Bitmap sourceBitmap) {
        // super.setBitmap runs last, once sourceBitmap2, the ratio, toolMode and the painted
        // checkerboard are all in place.
        this.sourceBitmap2 = sourceBitmap;
        requestSave();
        this.aspectRatio = ((float) sourceBitmap.getWidth()) / ((float) sourceBitmap.getHeight());
        toolMode = TouchMode.FG_MODE;
        checkerBitmap = Bitmap.createBitmap(sourceBitmap2.getWidth(), sourceBitmap2.getHeight(),
                sourceBitmap2.getConfig());
        onSecond();
        super.setBitmap(sourceBitmap);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        // Stores into the inherited field that refresh, updateFilter and onRelease draw through,
        // so it has to be set before any of them run.
        this.gpuImageView = gpuImageView;
    }
}
