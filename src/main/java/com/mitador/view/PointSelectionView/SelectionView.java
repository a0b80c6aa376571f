/*
 * Runs a selective-adjustment tool: it fills the host fragment's bottom toolbar with a horizontal
 * list of selective filters and a row above it for controls. It also stacks a
 * PointSelectionOverlay on itself, over the image. Tapping a filter puts a cancel button and that
 * filter's slider into the row, and the slider drives the matching overlay setter. setBitmap and
 * setGPUImageView must come before getOverlappingView, and getPopulatedView must run before any
 * click, since it creates the row, list, adapter and cancel button.
 */
package com.mitador.view.PointSelectionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.fragments.BaseFragment;
import com.mitador.callback.Callbacks.AdapterCallback;
import com.mitador.callback.Callbacks.SliderCallback;
import com.mitador.models.Filters;
import com.mitador.models.Filters.Filter;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.util.SliderUtil.SliderType;
import com.mitador.view.BaseToolView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The aspect ratio here is width over height; zero means no bitmap yet and leaves measuring to the
 * default.
 */
public class SelectionView extends BaseToolView implements AdapterCallback {
    private MitaDorRecyclerAdapter adapter;
    private float aspectRatio = 0.0f;
    private View brightnessSlider;
    private ImageView cancelButton;
    private Bitmap bitmap;
    private View contrastSlider;
    private View exposureSlider;
    private Filters filters;
    private LinearLayout filterRow;
    private View saturationSlider;
    private View hueSlider;
    private GPUImageView gpuImageView;
    private RecyclerView recyclerView;
    private com.mitador.models.Filters.Filter selectedFilter;

    /**
     * Holds the thumbnail, title and selection marker of one list item, found by id in the
     * inflated item layout.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private View selector;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.imgFilter);
            this.title = (TextView) itemView.findViewById(R.id.titleFilter);
            this.selector = itemView.findViewById(R.id.selectorView);
        }
    }

    private PointSelectionOverlay overlay;


    public SelectionView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Builds the toolbar content: a vertical stack with the empty control row on top and the
     * filter list below, inside a frame. -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The cancel
     * button is only built here; onClick adds it to the row. Both the button and the list items
     * send clicks to this view's onClick.
     */
    private View onClick2() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams1);
        filterRow = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        filterRow.setOrientation(LinearLayout.HORIZONTAL);
        filterRow.setLayoutParams(layoutParams2);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MitaDorRecyclerAdapter();
        // The adapter is given only an item count; it calls back into getItemType,
        // createViewHolder and bindViewHolder here to build each item.
        adapter.setDataSource(filters.getFilters().size(), this);
        recyclerView.setAdapter(adapter);
        linearLayout.addView(filterRow);
        linearLayout.addView(recyclerView);
        frameLayout.addView(linearLayout);
        int toolbarSize = (int) context.getResources().getDimension(R.dimen.tool_size);
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(toolbarSize, toolbarSize);
        cancelLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Margins and padding scale with the tool_size dimension: a 48 px tool gives 16 px margins
        // and 4.8 truncated to 4 px of padding.
        cancelLayoutParams.leftMargin = toolbarSize / 3;
        cancelLayoutParams.rightMargin = toolbarSize / 3;
        cancelButton = new ImageView(context);
        cancelButton.setPadding(toolbarSize / 10, toolbarSize / 10, toolbarSize / 10, toolbarSize / 10);
        cancelButton.setBackgroundColor(ContextCompat.getColor(context, R.color.black_alpha_75));
        cancelButton.setLayoutParams(cancelLayoutParams);
        cancelButton.setImageResource(R.drawable.cancel_icon_small);
        cancelButton.setOnClickListener(this);
        return frameLayout;
    }

    @Override
    public int getItemType(int position) {
        // Every item uses the same layout, so there is one view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_stickers_item, parent, false);
        // Item clicks come here too; bindViewHolder tags each item with its Filter so onClick can
        // tell items from the cancel button.
        view.setOnClickListener(this);
        return new FilterViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        Filter stickerPack = filters.getFilters().get(position);
        filterViewHolder.title.setText(stickerPack.getName());
        filterViewHolder.thumbnail.setImageResource(stickerPack.getMin());
        // Items are matched to the selection by filter type, not by object. 4 is INVISIBLE, which
        // keeps the marker's space, and 0 is VISIBLE.
        if (this.selectedFilter == null || stickerPack.getType() != this.selectedFilter.getType()) {
            filterViewHolder.selector.setVisibility(4);
        } else {
            filterViewHolder.selector.setVisibility(0);
        }
        filterViewHolder.itemView.setTag(filters.getFilters().get(position));
    }

    @Override
    public void onReady() {
        // Reinstalls the overlay's filter on the GPU view; the overlay must already exist through
        // getOverlappingView.
        overlay.applyFilter();
    }

    /**
     * Order matters: the GPU view has to be set before setBitmap, because setBitmap builds and
     * installs the filter at once. The brightness call only stores 1.0 since no filter exists yet.
     * The overlay is added as a child of this view, and the view itself is returned.
     */
    public View getOverlappingView() {
        overlay = new PointSelectionOverlay(context, null);
        overlay.setBrightness(1.0f);
        overlay.setGPUImageView(gpuImageView);
        overlay.setBitmap(bitmap);
        addView(overlay);
        return this;
    }

    @Override
    public View getPopulatedView() {
        // The filter list must exist before onClick2, which sizes the adapter from it.
        this.filters = FilterCreater.createSelectiveFilters(context);
        rootView = onClick2();
        // The toolbar's earlier content is cleared before this tool's layout goes in.
        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(rootView);
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
        fragment.getBottomToolbar().setVisibility(View.VISIBLE);
        View spaceView = new View(context);
        // A blank strip 60 px high is returned as the populated view; the working controls live in
        // the bottom toolbar.
        spaceView.setLayoutParams(new Toolbar.LayoutParams(0, 60));
        spaceView.setBackgroundColor(context.getResources().getColor(R.color.app_default));
        return spaceView;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. A filter tap then replaces the row's content
        // with the cancel button followed by that filter's slider.
        super.onClick(v);
        Object tag = v.getTag();
        if (tag instanceof Filter) {
            selectedFilter = (Filter) tag;
            filterRow.removeAllViews();
            filterRow.addView(cancelButton);
            switch (selectedFilter.getType()) {
                case SELECTIVE_BRIGHTNESS:
                    // Each slider is built on the first tap of its type and reused afterwards, so
                    // it keeps its position between taps.
                    if (brightnessSlider == null) {
                        brightnessSlider = SliderUtil.createSlider(context, SliderType.TWOWAY, 0, new SliderCallback() {
                            @Override
                            public void onSliderChanged(SliderType type, int position, int progress) {
                                // Brightness is progress / 100, so 50 gives 0.5 and 100 gives the
                                // overlay's default of 1.0.
                                overlay.setBrightness(((float) progress) / 100.0f);
                            }
                        }, "", 100);
                    }
                    filterRow.addView(brightnessSlider);
                    break;
                case SELECTIVE_CONTRAST:
                    if (contrastSlider == null) {
                        contrastSlider = SliderUtil.createSlider(context, SliderType.TWOWAY, 0, new SliderCallback() {
                            @Override
                            public void onSliderChanged(SliderType type, int position, int progress) {
                                // Contrast is centered on 1: progress 0 gives the default 1.0 and
                                // 50 gives 1.5.
                                overlay.setContrast((((float) progress) / 100.0f) + 1.0f);
                            }
                        }, "", 0);
                    }
                    filterRow.addView(contrastSlider);
                    break;
                case SELECTIVE_EXPOSURE:
                    if (exposureSlider == null) {
                        exposureSlider = SliderUtil.createSlider(context, SliderType.TWOWAY, 0, new SliderCallback() {
                            @Override
                            public void onSliderChanged(SliderType type, int position, int progress) {
                                // Exposure is progress / 100 with 0 as the neutral value, so 25
                                // gives 0.25.
                                overlay.setExposure(((float) progress) / 100.0f);
                            }
                        }, "", 0);
                    }
                    filterRow.addView(exposureSlider);
                    break;
                case SELECTIVE_SATURATION:
                    if (saturationSlider == null) {
                        saturationSlider = SliderUtil.createSlider(context, SliderType.TWOWAY, 0, new SliderCallback() {
                            @Override
                            public void onSliderChanged(SliderType type, int position, int progress) {
                                // Saturation uses the same mapping as contrast, so progress 0
                                // leaves the default 1.0.
                                overlay.setSaturation((((float) progress) / 100.0f) + 1.0f);
                            }
                        }, "", 0);
                    }
                    filterRow.addView(saturationSlider);
                    break;
                case SELECTIVE_HUE:
                    if (hueSlider == null) {
                        hueSlider = SliderUtil.createSlider(context, SliderType.HUE, 0, new SliderCallback() {
                            @Override
                            public void onSliderChanged(SliderType type, int position, int progress) {
                                // The hue slider reports degrees, 0 to 360.
                                overlay.setHue((float) progress);
                            }
                        }, "", 0);
                    }
                    filterRow.addView(hueSlider);
                    break;
                default:
                    break;
            }
        }
        // Cancel empties the row but keeps selectedFilter, so the list highlight stays on the last
        // chosen type.
        if (v == cancelButton) {
            filterRow.removeAllViews();
        }
        // A full refresh rebinds every item so the selection marker follows the new choice.
        adapter.notifyDataSetChanged();
    }

    // Keeps the view at the bitmap's aspect ratio inside the available space.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspectRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The box is fitted to whichever side limits it. For a 4000 × 3000 bitmap (ratio
            // 1.333) in 1080 × 1500, 1080 / 1.333 = 810 < 1500, so the result is 1080 × 810.
            // Otherwise the height is kept and width = height × ratio.
            if (((float) width) / aspectRatio < ((float) height)) {
                height = Math.round(((float) width) / aspectRatio);
            } else {
                width = Math.round(((float) height) * aspectRatio);
            }
            // 1073741824 is MeasureSpec.EXACTLY, which forces the fitted size on the base measure.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores the ratio that onMeasure uses. The bitmap reaches the overlay only when
     * getOverlappingView runs.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.bitmap = mBitmap;
        this.aspectRatio = ((float) mBitmap.getWidth()) / ((float) mBitmap.getHeight());
    }

    public void setGPUImageView(GPUImageView mGPUImageView) {
        this.gpuImageView = mGPUImageView;
    }
}
