/*
 * Lets the user paint a mask so that a chosen brush filter shows only where they painted.
 * setBitmap and setGPUImageView must come first, because getPopulatedView builds the filter strip
 * from the stored bitmap and GPU view. A click on a strip item either switches the filter or opens
 * that filter's panel. refreshImage(true) or setGroupFilter builds a GPUImageFilterGroup: the
 * chosen filter, then a MaskFilter2 that gets the source bitmap and the inherited displayBitmap as
 * its mask. refreshImage(false) reuses that group and only reloads the mask, so one of the
 * building calls must run before it.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Selective brush view that applies the chosen brush filter to the image through a mask.
 */
public class BrushFilterView2 extends MaskBrushView implements View.OnClickListener, HorizScrollView.ThumbnailFilterSource,
        Callbacks.TwoStateCallback, FilterUtils.FilterListener, Callbacks.AdapterCallback {
    private Context context5;
    private HorizScrollView filterList;
    private Bitmap sourceBitmap;
    private GPUImageView gpuImageView2;
    private jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup filterGroup;
    private MaskFilter2 customFilter;
    /**
     * The selected type marks the highlighted strip item, and it decides whether a click switches
     * the filter or opens the filter's panel.
     */
    private FilterCreater.FilterType selectedType = FilterCreater.FilterType.BRUSH_LIGHT;
    /**
     * Stays 0 until setBitmap runs, and onMeasure then passes the parent's specs through
     * unchanged.
     */
    private float aspectRatio = 0.0f;
    private BaseFragment fragment2;
    private View panel;
    private FilterUtils filterUtils;

    public BrushFilterView2(Context context, AttributeSet attrs) {
        // The context must be a BaseActivity, or these casts throw ClassCastException.
        super(context, ((BaseActivity) context).getCurrentFragment(), attrs);
        context5 = context;
        fragment2 = ((BaseActivity) context5).getCurrentFragment();
        filterUtils = FilterUtils.create(context5, fragment2, this, this);
    }

    private void setupView() {
        panel = createScrollView();
        // The panel stays hidden until commitStroke shows it after the first finished stroke.
        panel.setVisibility(View.INVISIBLE);

    }

    private View createScrollView() {
        filterList = new HorizScrollView(context5, fragment2);
        filterList.setHandleSeekBarVisibility(false);

        // gpuImageView2 and sourceBitmap must already be set here, since the strip is given the
        // GPU view and built from the bitmap.
        filterList.setFilterList(FilterCreater.createBrushFilters(context5));
        filterList.setGPUImageView(gpuImageView2);
        filterList.setOnClickListener(this);
        filterList.setIAddListItemView(this);
        return filterList.initWithBitmap(sourceBitmap);
    }

    /**
     * @param position
     * @return
     */
    @Override
    public int getItemType(int position) {
        // Every item in the strip uses the same layout, so there is one view type.
        return 0;
    }

    /**
     * Create ViewHolder for filter list.
     *
     * @param parent
     * @return
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final View layout = LayoutInflater
                .from(context5)
                .inflate(R.layout.view_mini_filter_brush,
                        parent, false);

        // Every item sends its clicks to onClick, which reads the Filters.Filter tag from the
        // view.
        layout.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(layout);
    }

    @Override
    public jp.co.cyberagent.android.gpuimage.GPUImageFilter createFilter(FilterCreater.FilterType selectedType) {
        return filterUtils.createFilter(selectedType);
    }

    @Override
    public void onClick2() {
        ViewAnimations.hideBars(fragment2);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        filterList.bindViewHolder(position, holder);

        // The tag is read only after filterList has bound the holder. A null tag falls to the
        // highlighted branch, the same as the selected type.
        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
        if (filter != null && filter.getType() != selectedType) {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor
                    (getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.viewBgTransparent).
                    setBackgroundColor(context5.getResources().getColor(android.R.color.transparent));
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor
                    (getResources().getColor(R.color.holo_blue_dark));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.viewBgTransparent).
                    setBackgroundColor(context5.getResources().getColor(R.color.black_alpha_50));
        }

    }

    /**
     * Connect the filters together and add to group, which add the group to Image view.
     *
     * @param createNew
     */
    @Override
    public void refreshImage(boolean createNew) {
        // With createNew, the chosen filter comes first in the group and MaskFilter2 last, so the
        // mask blends the filtered result with the source. Without it, only the mask is reset and
        // reloaded from displayBitmap, and the view re-renders.
        if (createNew) {
            jp.co.cyberagent.android.gpuimage.GPUImageFilter filter2 = filterUtils.createFilter(selectedType);
            filterGroup = new jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup();
            customFilter = new MaskFilter2();
            customFilter.setSourceBitmap(sourceBitmap);
            customFilter.setMaskBitmap(displayBitmap);
            filterGroup.addFilter(filter2);
            filterGroup.addFilter(customFilter);
            gpuImageView2.setFilter(filterGroup);

        } else {

            customFilter.resetMask();
            customFilter.setMaskBitmap(displayBitmap);
            gpuImageView2.requestRender();
        }


    }

    @Override
    public void onSecond() {
        ViewAnimations.hideBars(fragment2);
    }

    @Override
    public void refresh() {
        gpuImageView2.requestRender();
    }

    @Override
    public void onReady() {
        // Puts the existing group back on the GPU view and reloads the current mask, without
        // creating new filters.
        gpuImageView2.setFilter(filterGroup);
        refreshImage(false);
    }

    @Override
    public void commitStroke() {
        // panel is set only in getPopulatedView, so that method must run before the first stroke
        // is committed.
        panel.setVisibility(View.VISIBLE);
        ((MitaDorFragment) fragment2).showBrushSliderWithMenu(this, this);
    }

    public View getOverlappingView() {

        return this;
    }

    @Override
    public View getPopulatedView() {
        // Each call builds a new strip and replaces both filterList and panel.
        setupView();
        return panel;
    }

    @Override
    public String getScreenName() {

        return context5.getResources().getString(R.string.ga_selective_brush);
    }

    @Override
    public void onStrokeStarted() {
        ((MitaDorFragment) fragment2).hideBrushPanel();
    }

    @Override
    public void refreshMenu() {
        ((MitaDorFragment) fragment2).showBrushPanel();
    }

    /**
     * When click on a item (bitmap preview) of horizontal list.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        Filters.Filter filter = (Filters.Filter) view.getTag();
        if (filter != null) {
            // A click on a different type rebuilds the whole filter group. A click on the type
            // already selected opens that filter's settings panel instead.
            if (filter.getType() != selectedType) {
                selectedType = filter.getType();
                filterList.setSelectedFilter(filter);
                refreshImage(true);
            } else {
                filterUtils.showPanel(selectedType);
            }

        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The view is fitted inside the given size at the bitmap's ratio. With ratio 1.5 and
            // 900x900, 900/1.5=600 is below 900, so the view becomes 900x600. With 1200x600, 800
            // is not below 600, so width=round(600*1.5)=900 and the view becomes 900x600.
            if (width / aspectRatio < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * {@link com.mitador.view.MaskBrushView#setBitmap(Bitmap)}
     *
     * @param bitmap
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;

        // The float casts keep the fractional ratio; integer division would round 1.5 down to 1.
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        // sourceBitmap is stored before the superclass call, so it is ready for any later refresh.
        super.setBitmap(sourceBitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView2 = gpuImageView;
        super.setGPUImageView(gpuImageView2);


    }

    @Override
    public void setGroupFilter(jp.co.cyberagent.android.gpuimage.GPUImageFilter bitmap) {
        // Builds the same two-stage group as refreshImage(true), but with the filter given by the
        // caller, not one made from selectedType.
        filterGroup = new jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup();
        customFilter = new MaskFilter2();
        customFilter.setSourceBitmap(sourceBitmap);
        customFilter.setMaskBitmap(displayBitmap);
        filterGroup.addFilter(bitmap);
        filterGroup.addFilter(customFilter);
        gpuImageView2.setFilter(filterGroup);
    }
}
