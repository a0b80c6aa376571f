/*
 * Shows a horizontal list of hair-brush filter thumbnails and applies the chosen filter to the
 * GPUImageView preview only where the painted mask allows. It does this by chaining the filter
 * with a MaskFilter2 (source bitmap plus displayBitmap as mask) in a GPUImageFilterGroup. The view
 * is its own first-touch listener: after the first stroke is released it reveals the list and asks
 * the fragment for the brush slider menu. setBitmap and setGPUImageView must run before
 * getPopulatedView, which builds the list from them, and getPopulatedView must run before that
 * first release. Clicking a new thumbnail rebuilds the group, while clicking the selected one
 * opens its settings panel through FilterUtils.
 */
package com.mitador.view.selfieviews;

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
import com.mitador.customfilter.base.SoftLightFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterUtils;
import com.mitador.view.CutoutTouchView;
import com.mitador.view.HorizScrollView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * This view provides the mini filter list for the brush-based filters.
 * The filter settings are handled by FilterUtils.
 */
public class FilterPickerView extends CutoutTouchView implements View.OnClickListener, Callbacks.ReleaseCallback,Callbacks.AdapterCallback,Callbacks.TwoStateCallback, FilterUtils.FilterListener, HorizScrollView.ThumbnailFilterSource {
    private Context context8;
    private BaseFragment fragment;
    private View filterView;
    private FilterUtils filterUtils;
    /**
     * Starting selection; bindViewHolder highlights the item of this type.
     */
    private FilterCreater.FilterType selectedType = FilterCreater.FilterType.HAIR_SHADES;
    private GPUImageFilterGroup filterGroup;
    private HorizScrollView filterScroll;
    /**
     * Assigned only by updateFilter(true); setGroupFilter falls back to it when given null.
     */
    private SoftLightFilter hairShadesFilter;
    private MaskFilter2 shadeFilter;
    private Bitmap sourceBitmap4;

    /**
     * Constructor.
     */
    public FilterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context8 = context;
        // The context must be a BaseActivity. Its current fragment drives the filter panels and is
        // cast to MitaDorFragment in several callbacks.
        fragment = ((BaseActivity)context8).getCurrentFragment();
        filterUtils = FilterUtils.create(context8, fragment, this,this);
        // After the first stroke is released, onRelease shows the filter list.
        setFirstTouchListener(this);
    }

    /**
     * Initializes all of the elements.
     */
    private void initPanel() {
        filterView = buildFilterList();
        filterView.setVisibility(View.GONE);
    }

    /**
     * Configures and builds the filter list.
     */
    private View buildFilterList() {
        filterScroll = new HorizScrollView(context8, fragment);
        filterScroll.setHandleSeekBarVisibility(false);
        filterScroll.setFilterList(FilterCreater.createHairBrushFilters(context8));
        filterScroll.setGPUImageView(gpuImageView);
        filterScroll.setThumbGenerationLogic(this);
        filterScroll.setOnClickListener(this);
        filterScroll.setIAddListItemView(this);
        // The list is built around sourceBitmap4, so setBitmap must come first.
        return filterScroll.initWithBitmap(sourceBitmap4);
    }

    @Override
    public int getItemType(int position) {
        // All list items share a single view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context8).inflate(R.layout.view_mini_filter_brush, parent, false);
        // Item clicks go to onClick, which reads the filter from the item's tag.
        viewItem.setOnClickListener(this);
        HorizScrollView.FilterViewHolder viewHolder = new HorizScrollView.FilterViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType type) {
        GPUImageFilter rtFilter;
        // Hair-shades thumbnails are masked like the live preview; every other type uses its plain
        // filter.
        if (type == FilterCreater.FilterType.HAIR_SHADES) {
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            rtFilter = filterGroup;
            MaskFilter2 maskFilter = new MaskFilter2();
            maskFilter.setSourceBitmap(sourceBitmap4);
            maskFilter.setMaskBitmap(displayBitmap);
            filterGroup.addFilter(filterUtils.createFilter(type));
            filterGroup.addFilter(maskFilter);
        } else {
            rtFilter = filterUtils.createFilter(type);
        }

        return rtFilter;
    }

    @Override
    public void onClick2() {
        ViewAnimations.hideBars(fragment);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        filterScroll.bindViewHolder(position, holder);
        Filters.Filter filter = (Filters.Filter)holder.itemView.getTag();
        // Items without a tag are also drawn as selected.
        if (filter == null || filter.getType() == selectedType) {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context8.getResources().getColor(R.color.black_alpha_50));
        }
        else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context8.getResources().getColor(android.R.color.transparent));
        }
    }


    @Override
    protected void updateFilter(boolean previewMode) {
        // true builds a fresh hair-shades-plus-mask group and installs it. false only reloads the
        // current mask into the existing shadeFilter, so it needs an earlier true call or
        // setGroupFilter.
        if (previewMode) {
            filterGroup = new GPUImageFilterGroup();
            // The cast requires FilterUtils to return a SoftLightFilter for HAIR_SHADES.
            hairShadesFilter = (SoftLightFilter)filterUtils.createFilter(FilterCreater.FilterType.HAIR_SHADES);
            shadeFilter = new MaskFilter2();
            shadeFilter.setSourceBitmap(sourceBitmap4);
            shadeFilter.setMaskBitmap(displayBitmap);
            filterGroup.addFilter(hairShadesFilter);
            filterGroup.addFilter(shadeFilter);
            gpuImageView.setFilter(filterGroup);
        } else {
            shadeFilter.resetMask();
            shadeFilter.setMaskBitmap(displayBitmap);
            gpuImageView.requestRender();
        }
    }



    @Override
    public void onSecond() {
        ViewAnimations.hideBars(fragment);
    }

    /**
     * Shows or hides the undo control of the fragment.
     */
    @Override
    protected void onSaveResult(boolean canUndo) {
        ((MitaDorFragment)fragment).setUndoVisible(canUndo);
    }

    @Override
    public void onRelease() {
        // filterView exists only after getPopulatedView has run.
        filterView.setVisibility(View.VISIBLE);
        ((MitaDorFragment)fragment).showBrushSliderWithMenu(this,this);
    }

    @Override
    public void refresh() {
        gpuImageView.requestRender();
    }

    /**
     * Returns a view with all of the filter elements.
     */
    public View getPopulatedView() {
        initPanel();
        return filterView;
    }

    /**
     * Reapplies the current filter group to the preview.
     */
    public void refreshFilter() {

        // Nothing happens before a group has been built.
        if (gpuImageView != null && filterGroup != null) {
            gpuImageView.setFilter(filterGroup);
            updateFilter(false);
        }
    }

    @Override
    public void onClick(View view) {
        Filters.Filter filter = (Filters.Filter)view.getTag();
        if (filter != null) {
            // A different type rebuilds the preview group; tapping the selected type opens its
            // panel instead.
            if (filter.getType() != selectedType) {
                selectedType = filter.getType();
                filterScroll.setSelectedFilter(filter);
                setGroupFilter(filterUtils.createFilter(selectedType));
            }
            else {
                filterUtils.showPanel(selectedType);
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap4 = bitmap;
        // Stored before the base setup so that buildFilterList and the mask filters can use it.
        super.setBitmap(bitmap);
    }

    /**
     * Assigns the GPUImageView to be used when rendering the filter effects.
     */
    public void setGPUImageView(GPUImageView view) {
        gpuImageView = view;
    }

    /**
     * Sets the group filter that ties the image filter with the mask filter.
     */
    @Override
    public void setGroupFilter(GPUImageFilter groupFilter) {
        // Each call makes a new MaskFilter2 on the current displayBitmap and places it after the
        // image filter in a new group.
        filterGroup = new GPUImageFilterGroup();

        shadeFilter = new MaskFilter2();
        shadeFilter.setSourceBitmap(sourceBitmap4);
        shadeFilter.setMaskBitmap(displayBitmap);

        if (groupFilter != null) {
            filterGroup.addFilter(groupFilter);
        } else {
            filterGroup.addFilter(hairShadesFilter);
        }

        filterGroup.addFilter(shadeFilter);
        gpuImageView.setFilter(filterGroup);
    }
}
