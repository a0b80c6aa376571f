/*
 * Lets the user paint a selected GPU filter onto the image through a brush mask. The filter chain
 * is a GPUImageFilterGroup: first the filter for brushType, then a MaskFilter2 given the source
 * bitmap and displayBitmap. Both updateFilter and setGroupFilter build this chain. The panel has a
 * wheel of filter categories and a HorizScrollView strip of that category's filters. Picking a
 * wheel entry or strip item changes filterType or brushType, then rebuilds the strip and the
 * chain. Call setBitmap and setGPUImageView before getPopulatedView or updateFilter(true), since
 * both read bitmap and gpuImageView; updateFilter(false) and onRelease need a chain already built.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.callback.Callbacks;
import com.mitador.customfilter.base.MaskFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.models.MultiFilters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterUtils;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * View that applies the selected filter through a brush-painted mask.
 */
public class BrushFilterView extends CutoutTouchView implements View.OnClickListener, View.OnTouchListener, Callbacks.AdapterCallback, Callbacks.TwoStateCallback, FilterUtils.FilterListener, HorizScrollView.ThumbnailFilterSource {

    /**
     * First stage of filterGroup, the effect being brushed on; replaced on every chain rebuild.
     */
    GPUImageFilter groupFilter;
    /**
     * Second stage of the chain; updateFilter(false) reuses it, so it must already exist from
     * updateFilter(true) or setGroupFilter.
     */
    private MaskFilter2 customFilter;
    private Bitmap bitmap;
    private GPUImageFilterGroup filterGroup;
    private float scale2 = 0;
    /**
     * Category whose filters fill the strip; ADJUST pairs with the BRUSH_LIGHT default below, as
     * in setFilterType.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.ADJUST;
    /**
     * Filter type currently applied to the image and highlighted in the strip.
     */
    private FilterCreater.FilterType brushType = FilterCreater.FilterType.BRUSH_LIGHT;
    private Context context3;
    private BaseFragment fragment;
    private FilterUtils filterUtils;
    private FilterUtils previewFilterUtils;
    private WheelView wheelView;
    private HorizScrollView scrollView;
    private LinearLayout toolsLayout;
    private View populatedView;
    private MultiFilters multiFilters;
    private ArrayList<Filters> filterList;
    private Filters selectedFilters;
    /**
     * Bitmap width divided by height, set in setBitmap; while it is 0, onMeasure falls back to the
     * default measuring.
     */
    private float aspectRatio;

    public BrushFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context3 = context;
        // The context must be a MitaDorActivity, and its current fragment is read once here.
        fragment = ((MitaDorActivity) context3).getCurrentFragment();

        // filterUtils builds the live filter and opens the adjust panel; previewFilterUtils is
        // used only by createFilter for strip thumbnails, so thumbnails get their own filter
        // instances.
        filterUtils = FilterUtils.create(context3, fragment, this, this);
        previewFilterUtils = FilterUtils.create(context3, fragment, this, this);
    }

    /**
     * Loads the filter set for the category and resets brushType to that category's default, e.g.
     * SHADES gives GRAY. Needs toolsLayout from createWheelView and the bitmap from setBitmap.
     */
    private void setFilterType(FilterCreater.FilterType filterType) {
        this.filterType = filterType;
        Filters filters = null;
        switch (filterType) {
            case ADJUST:
                filters = FilterCreater.createBrushFilters(context3);
                brushType = FilterCreater.FilterType.BRUSH_LIGHT;
                break;
            case PAINT:
                filters = FilterCreater.createPaintFilters(context3);
                brushType = FilterCreater.FilterType.SLATE;
                break;
            case SHADES:
                filters = FilterCreater.createShadesFilters(context3);
                brushType = FilterCreater.FilterType.GRAY;
                break;
            case EFFECT:
                filters = FilterCreater.createEffectFilters(context3);
                brushType = FilterCreater.FilterType.DRAMA;
                break;
        }

        // A new strip is built on every call; this view acts as its click listener, item view
        // source and thumbnail filter source.
        scrollView = new HorizScrollView(context3, fragment);
        scrollView.setFilterList(filters);
        scrollView.setOnClickListener(BrushFilterView.this);
        scrollView.setIAddListItemView(this);
        scrollView.setHandleSeekBarVisibility(false);
        scrollView.setThumbGenerationLogic(this);
        scrollView.setGPUImageView(gpuImageView);
        // Clears the old strip so only the current category's strip is shown.
        toolsLayout.removeAllViews();
        toolsLayout.addView(scrollView.initWithBitmap(bitmap));
    }

    /**
     * Names are kept in filterList order, so wheel position i (after the offset) maps to
     * filterList index i.
     */
    private String[] getFiltersNameForWheel() {
        String result[] = new String[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            result[i] = filterList.get(i).getName();
        }
        return result;
    }

    /**
     * Loads the category list, inflates the 80dp panel and finds its wheel and tools container.
     * Only then can setFilterType run, because it fills toolsLayout.
     */
    private void createWheelView() {
        multiFilters = FilterCreater.createArtisticBrushFilters(context3);
        filterList = multiFilters.getFilters();

        // The first category is the default, so the category list must not be empty.
        selectedFilters = filterList.get(0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context3, 80));
        populatedView = LayoutInflater.from(context3).inflate(R.layout.view_wheel_filter, null);
        populatedView.setLayoutParams(layoutParams);
        wheelView = (WheelView) populatedView.findViewById(R.id.wheelView);
        toolsLayout = (LinearLayout) populatedView.findViewById(R.id.tools);
        setFilterType(filterType);
        setupWheelListener();
    }

    private void setupWheelListener() {
        // With offset 1, the first real item is reported at position 1; onSelected subtracts it
        // back.
        wheelView.setOffset(1);
        wheelView.setSeletion(0);
        wheelView.setItems(Arrays.asList(getFiltersNameForWheel()));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // the wheel reports positions shifted by its offset of 1
                selectedIndex = selectedIndex - 1;
                // Example: the wheel reports 1 for the first name, so selectedIndex becomes 0 and
                // filterList.get(0) is used.
                filterType = filterList.get(selectedIndex).getType();
                brushType = filterList.get(selectedIndex).getFilters().get(0).getType();
                setFilterType(filterType);
                updateFilter(true);
                scrollView.onClick();
            }
        });
    }

    /**
     * A single item type, so every strip item uses the same brush layout.
     */
    @Override
    public int getItemType(int index) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int itemType) {
        // Inflated against the parent without attaching it; clicks on the item reach onClick below
        // through its tag.
        View view = LayoutInflater.from(context3).inflate(R.layout.view_mini_filter_brush, viewGroup, false);
        view.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(view);
    }

    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType type) {
        return previewFilterUtils.createFilter(type);
    }

    @Override
    public void onClick2() {
        ViewAnimations.hideBars(fragment);
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
        scrollView.bindViewHolder(i, viewHolder);
        Filters.Filter filter = (Filters.Filter) viewHolder.itemView.getTag();
        // Items whose tagged filter differs from brushType are drawn plain with the slider hidden.
        // The selected item, and any item with no tag, gets the blue highlight, slider and dark
        // overlay.
        if (filter != null && filter.getType() != brushType) {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            viewHolder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
            viewHolder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context3.getResources().getColor(android.R.color.transparent));
        } else {
            viewHolder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
            viewHolder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context3.getResources().getColor(R.color.black_alpha_50));
        }
    }

    @Override
    public void updateFilter(boolean isTouch) {
        // true rebuilds the whole chain: a new brush filter for brushType plus a fresh
        // MaskFilter2, set on the view. false keeps the chain, resets the mask, reloads
        // displayBitmap and only requests a render.
        if (isTouch) {
            groupFilter = filterUtils.createFilter(brushType);
            filterGroup = new GPUImageFilterGroup();
            customFilter = new MaskFilter2();
            customFilter.setSourceBitmap(bitmap);
            customFilter.setMaskBitmap(displayBitmap);
            filterGroup.addFilter(groupFilter);
            filterGroup.addFilter(customFilter);
            gpuImageView.setFilter(filterGroup);
        } else {
            customFilter.resetMask();
            customFilter.setMaskBitmap(displayBitmap);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onSecond() {
        ViewAnimations.hideBars(fragment);
    }

    /**
     * Undo and compare are shown or hidden together; fragment must be a MitaDorFragment.
     */
    @Override
    protected void onSaveResult(boolean isPerform) {
        ((MitaDorFragment) fragment).setUndoVisible(isPerform);
        ((MitaDorFragment) fragment).setCompareVisible(isPerform);
    }

    /**
     * Sets the existing group back on the view, then refreshes the mask from displayBitmap.
     */
    public void onRelease() {
        gpuImageView.setFilter(filterGroup);
        updateFilter(false);
    }

    @Override
    public void refresh() {
        gpuImageView.requestRender();
    }

    public View getOverlappingView() {
        return this;
    }

    /**
     * Builds the panel on first use and keeps it invisible until a caller shows it. Later calls
     * return the same view.
     */
    public View getPopulatedView() {
        if (populatedView == null) {
            createWheelView();
            populatedView.setVisibility(View.INVISIBLE);
        }
        return populatedView;
    }

    @Override
    public void onClick(View view) {
        // A Filters tag (a category) switches the whole strip. A Filter tag selects that filter,
        // or opens its adjust panel if it is already selected.
        BusinessModel tag = (BusinessModel) view.getTag();
        if (tag != null) {
            if (tag instanceof Filters) {
                Filters temp = (Filters) tag;
                setFilterType(temp.getType());
                updateFilter(true);
            } else if (tag instanceof Filters.Filter) {
                Filters.Filter temp = ((Filters.Filter) tag);
                if (temp.getType() == brushType)
                    filterUtils.showPanel(brushType);
                else {
                    brushType = temp.getType();
                    scrollView.setSelectedFilter(temp);
                    updateFilter(true);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 3000x2000 bitmap gives 1.5. With a 1080x1920 spec, 1080/1.5 = 720 < 1920, so
        // the size becomes 1080x720. With 1920x1080, 1920/1.5 = 1280 is not below 1080, so the
        // width becomes round(1080*1.5) = 1620.
        if (aspectRatio != 0) {
            // set images size to fit into given parent size while retaining the aspect ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if (width / aspectRatio < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The float cast keeps the fraction; 3000/2000 gives 1.5 rather than the integer 1.
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        super.setBitmap(bitmap);
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        // Assigns the inherited field used by the chain-building and render calls.
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void setGroupFilter(GPUImageFilter groupFilter) {
        this.groupFilter = groupFilter;
        filterGroup = new GPUImageFilterGroup();
        customFilter = new MaskFilter2();
        customFilter.setSourceBitmap(bitmap);
        customFilter.setMaskBitmap(displayBitmap);
        filterGroup.addFilter(this.groupFilter);
        filterGroup.addFilter(customFilter);
        gpuImageView.setFilter(filterGroup);
    }
}
