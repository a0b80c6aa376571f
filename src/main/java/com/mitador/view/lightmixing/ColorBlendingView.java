/*
 * Paints color blends over an image by stacking a LightMixingView overlay on a GPUImageView. It
 * drives that overlay from a horizontal preset list, a color panel and an options panel, and each
 * panel replaces the fragment's bottom toolbar. getPopulatedView builds the preset list through
 * setupViews, while the overlay exists only after getOverlappingView, and every handler checks the
 * overlay for null, so events that arrive earlier are ignored. The fields opacity, blendType and
 * selectedTabIndex carry state between panels, so a panel opened later starts from the last slider
 * value and blend tab. setBitmap and setGPUImageView must run before getOverlappingView, because
 * the overlay is handed the current field values.
 */
package com.mitador.view.lightmixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;
import com.mitador.view.BaseToolView;
import com.mitador.view.CircleImageView;
import com.mitador.view.FloatingActionMenu;
import com.mitador.view.HorizontalScrollerView;
import com.mitador.view.colormixing.ColorMixingView;
import com.mitador.view.colormixing.ColorSelectionView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the callback for the preset RecyclerView, the color selector, the opacity slider, the
 * brush size slider and the floating brush/eraser menu, and sends each event on to the overlay.
 */
public class ColorBlendingView extends BaseToolView implements SeekBar.OnSeekBarChangeListener,
        BrushSliderView.BrushSizeListener,
        Callbacks.AdapterCallback, Callbacks.ProgressCallback,
        FloatingActionMenu.MenuItemListener {

    private GPUImageView gpuImageView;
    private Bitmap bitmap;
    /**
     * Width divided by height of the bitmap; 0 means no bitmap yet, and onMeasure then measures
     * normally instead of forcing the image proportions.
     */
    private float aspectRatio = 0f;
    /**
     * Stays null until getOverlappingView, and each method that touches the overlay checks it
     * first.
     */
    private LightMixingView overlay = null;

    private RecyclerView recyclerView;
    private Filters.Filter selectedFilter;
    private MitaDorRecyclerAdapter adapter;

    /**
     * Opacity as a percentage from 0 to 100, sent to the overlay as a factor from 0 to 1, so the
     * default 60 gives 0.6; it is the start value for both panels' seek bars.
     */
    private int opacity = 60;
    /**
     * Swatch colors for the options panel; onClick replaces this array for each preset before
     * calling showOtherOptions, and the scroller's bind callback reads it by index.
     */
    private int[] colorPalette = null;

    // filters
    private Filters filters;
    /**
     * Its first three filters give the types tagged on the color, blend and angle radio buttons of
     * the color panel, through filterList.
     */
    private Filters blendFilters;
    /**
     * Position of the blend tab to select when a tab strip is built; it is recomputed from
     * blendType and updated on every tab selection.
     */
    private int selectedTabIndex = 0;
    private ArrayList<Filters.Filter> filterList;
    /**
     * Last blend mode sent to the overlay, BLEND_SCREEN at first; both tab strips look it up to
     * preselect the matching tab.
     */
    private FilterCreater.FilterType blendType = FilterCreater.FilterType.BLEND_SCREEN;

    private View colorPanel;
    private LinearLayout modeRow;
    private ColorSelectionView colorSelectionView;
    private LinearLayout blendSelectionView;
    private LinearLayout slidingTabs;
    private SeekBar seekBar;

    public ColorBlendingView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment);
    }

    /**
     * Builds a vertical stack of an empty mode row above a horizontal preset list inside a frame;
     * filters must already be set, because its size becomes the adapter's item count.
     */
    private View createRootView() {
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(params);

        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setLayoutParams(layoutParams1);

        modeRow = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams3 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modeRow.setOrientation(LinearLayout.HORIZONTAL);
        modeRow.setLayoutParams(layoutParams3);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MitaDorRecyclerAdapter();
        // This view supplies the item types, view holders and bindings, so the list shows one item
        // per preset in filters.
        adapter.setDataSource(filters.getFilters().size(), this);
        recyclerView.setAdapter(adapter);

        linearLayout1.addView(modeRow);
        linearLayout1.addView(recyclerView);
        frameLayout.addView(linearLayout1);

        return frameLayout;
    }

    /**
     * Remembers the blend type only when an overlay exists, so a tab picked before
     * getOverlappingView changes neither the overlay nor the tab preselected next time.
     */
    private void applyFilter(Filters.Filter filter) {
        if (overlay != null) {
            blendType = filter.getType();
            overlay.setBlendMode(filter.getType());
        }
    }

    /**
     * Switches the color panel between the blend controls and the color selector, and sets the
     * selector to pick a color or an angle; any other type leaves visibility unchanged.
     */
    private void updateModeControls(FilterCreater.FilterType modeType) {
        switch (modeType) {
            case COLORMIX_COLOR:
                blendSelectionView.setVisibility(View.GONE);
                colorSelectionView.setVisibility(View.VISIBLE);
                colorSelectionView.setSelectionMode(ColorMixingView.ColorSelectionMode.COLOR_SELECT);
                break;
            case COLORMIX_BLEND:
                blendSelectionView.setVisibility(View.VISIBLE);
                colorSelectionView.setVisibility(View.GONE);
                break;
            case COLORMIX_ANGLE:
                blendSelectionView.setVisibility(View.GONE);
                colorSelectionView.setVisibility(View.VISIBLE);
                colorSelectionView.setSelectionMode(ColorMixingView.ColorSelectionMode.COLOR_ANGLE);
                break;

        }
    }

    /**
     * Order matters: both filter sets and filterList must be loaded before createRootView reads
     * filters for the adapter and before the color panel tags its radio buttons.
     */
    private void setupViews() {
        filters = FilterCreater.createColorMixPresetFilters(context);
        blendFilters = FilterCreater.createColorMixFilters(context);
        filterList = blendFilters.getFilters();
        rootView = createRootView();

        ((MitaDorFragment) fragment).showBrushSliderWithMenu(this, this);
    }

    /**
     * Uses the picked swatch for both handle colors, keeping the same remaining arguments as the
     * default style in getOverlappingView.
     */
    private void setBrushColor(int brushColor) {
        if (overlay != null) {
            overlay.setHandleStyle(brushColor,
                    brushColor, 0, 1, 0);
        }
    }

    /**
     * Inflates and wires the color panel only on the first call and caches it, so later calls
     * reuse the same views, listeners and tab strip and keep their state.
     */
    private void showColorPanel() {
        if (colorPanel == null) {
            colorPanel = inflater.inflate(R.layout.view_color_mix, null);

            // color selection
            colorSelectionView = (ColorSelectionView) colorPanel.findViewById(R.id.colorselectionView);
            blendSelectionView = (LinearLayout) colorPanel.findViewById(R.id.blendSelectionView);

            slidingTabs = (LinearLayout) colorPanel.findViewById(R.id.sliding_tabs);
            seekBar = (SeekBar) colorPanel.findViewById(R.id.seekBar);

            colorSelectionView.setColorChangeListener(this);

            colorPanel.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewAnimations.hideBars(fragment);
                }
            });

            seekBar.setProgress(opacity);
            seekBar.setOnSeekBarChangeListener(this);

            // Clears the container first, so the panel never holds more than one tab strip.
            slidingTabs.removeAllViews();
            slidingTabs.addView(createTabLayout());

            final RadioGroup llBlendSliderList = (RadioGroup) colorPanel.findViewById(R.id.llBlendSliderList);
            RadioButton color = (RadioButton) llBlendSliderList.findViewById(R.id.color);
            RadioButton blend = (RadioButton) llBlendSliderList.findViewById(R.id.blend);
            RadioButton angle = (RadioButton) llBlendSliderList.findViewById(R.id.angle);

            // Tags the three radio buttons with the first three color-mix filter types, so
            // filterList must hold at least three entries or get throws.
            color.setTag(filterList.get(0).getType());
            blend.setTag(filterList.get(1).getType());
            angle.setTag(filterList.get(2).getType());

            llBlendSliderList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // An unknown button id falls back to index 0, the color mode.
                    int index = 0;
                    switch (i) {
                        case R.id.color:
                            index = 0;
                            break;
                        case R.id.blend:
                            index = 1;
                            break;
                        case R.id.angle:
                            index = 2;
                            break;
                    }
                    Filters.Filter filter = filterList.get(index);
                    final FilterCreater.FilterType filterType = filter.getType();
                    updateModeControls(filterType);
                }
            });
        }

        // Swaps out whatever panel the bottom toolbar held before and animates the bars into view.
        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(colorPanel);
        ViewAnimations.showBars(fragment);
    }

    /**
     * Unlike the color panel, this panel is inflated fresh on every call, so its slider and tabs
     * are restored from opacity and selectedTabIndex each time; colorPalette must be set before
     * the call.
     */
    private void showOtherOptions() {

        final View colormix_panel = inflater.inflate(R.layout.colormix_other_options, null);
        final LinearLayout linearLayout = (LinearLayout) colormix_panel.findViewById(R.id.llOtherOptions);
        final SeekBar seekBar = (SeekBar) colormix_panel.findViewById(R.id.seekBar);
        final TabLayout tabs = (TabLayout) colormix_panel.findViewById(R.id.tabLayout);

        // The layout may lack a cancel button, so the listener is attached only when one is found.
        if (colormix_panel.findViewById(R.id.btnCancel) != null) {
            colormix_panel.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewAnimations.hideBars(fragment);
                }
            });
        }
        HorizontalScrollerView horizontalScrollerView = new HorizontalScrollerView(context, fragment);
        horizontalScrollerView.setDataList(colorPalette);
        horizontalScrollerView.setIAddListItemView(new Callbacks.AdapterCallback() {
            @Override
            public int getItemType(int index) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.view_mini_filter_brush_circle, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the boxed color int set in bindViewHolder below, so this cast
                        // unboxes the swatch color that was bound to this item.
                        int brushColor = (int) view.getTag();
                        setBrushColor(brushColor);
                    }
                });
                return new CustomViewHolder(view);
            }

            @Override
            public void bindViewHolder(int index, RecyclerView.ViewHolder viewHolder) {
                int color = colorPalette[index];
                CustomViewHolder itemViewHolder = (CustomViewHolder) viewHolder;
                itemViewHolder.imageView.setImageDrawable(new ColorDrawable(color));
                itemViewHolder.titleView.setVisibility(View.GONE);

                viewHolder.itemView.setTag(color);
            }
        });

        // Progress is set before the listener is attached, so restoring the saved value does not
        // send an opacity change to the overlay.
        seekBar.setProgress(opacity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (overlay != null) {
                    opacity = progress;
                    // Divides by 100 to get the factor, so a progress of 45 gives 0.45; opacity is
                    // stored only when an overlay exists.
                    overlay.setOpacityFactor(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Builds its own default blend list for the tabs, separate from the color-mix sets loaded
        // in setupViews.
        Filters filters = FilterCreater.createDefaultBlendFilters(context);
        if (blendType != null)
            selectedTabIndex = FilterCreater.findFilterIndex(filters, blendType);

        for (Filters.Filter filter : filters.getFilters()) {
            tabs.addTab(tabs.newTab().setText(filter.getName()).setTag(filter));
        }
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                Filters.Filter filter = (Filters.Filter) tab.getTag();
                applyFilter(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached before this call, so selecting a tab other than the current one
        // sends its blend to the overlay again through applyFilter.
        tabs.getTabAt(selectedTabIndex).select();

        linearLayout.addView(horizontalScrollerView.getPopulatedView());

        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(colormix_panel);
        ViewAnimations.showBars(fragment);
    }

    /**
     * Builds a scrollable, centered tab strip for the color panel that behaves like the strip in
     * showOtherOptions: tag per tab, preselection from blendType, and applyFilter on selection.
     */
    private View createTabLayout() {
        Filters filters = FilterCreater.createDefaultBlendFilters(context);
        if (blendType != null)
            selectedTabIndex = FilterCreater.findFilterIndex(filters, blendType);

        final TabLayout tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        for (Filters.Filter filter : filters.getFilters()) {
            tabLayout.addTab(tabLayout.newTab().setText(filter.getName()).setTag(filter));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                Filters.Filter filter = (Filters.Filter) tab.getTag();
                applyFilter(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.getTabAt(selectedTabIndex).select();

        return tabLayout;
    }

    /**
     * The preset list uses a single view type.
     */
    @Override
    public int getItemType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_circle_item, parent, false);
        view.setOnClickListener(this);
        return new FilterViewHolder(view);
    }

    // This is how we get color notified for color selected
    @Override
    public void onProgress(int i, int i1, float v, float v1, float v2) {
        // Passes the selector's arguments straight to setHandleStyle in the same order.
        if (overlay != null)
            overlay.setHandleStyle(i, i1, v, v1, v2);
    }

    @Override
    public void onStepChanged(int progress) {

    }

    /**
     * Binds preset index to its row; a max other than -1 is drawn as a solid color, otherwise min
     * is used as a drawable resource id.
     */
    @Override
    public void bindViewHolder(int index, RecyclerView.ViewHolder viewHolder) {
        FilterViewHolder itemViewHolder = (FilterViewHolder) viewHolder;
        Filters.Filter filter = filters.getFilters().get(index);

        itemViewHolder.titleView.setText(filter.getName());
        if (filter.getMax() != -1)
            itemViewHolder.circleImage.setImageDrawable(new ColorDrawable(filter.getMax()));
        else
            itemViewHolder.circleImage.setImageResource(filter.getMin());

        // The selector mark shows only when selectedFilter is set and its type matches this row's
        // type.
        if (selectedFilter != null && filter.getType() == selectedFilter.getType()) {
            itemViewHolder.selectorView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.selectorView.setVisibility(View.INVISIBLE);
        }

        // Tag the item with its filter
        viewHolder.itemView.setTag(filters.getFilters().get(index));
    }

    /**
     * Lets the overlay reset the filter on the given GPU image view; without an overlay nothing
     * happens.
     */
    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        if (overlay != null)
            overlay.resetGpuFilter(gpuImageView);
    }

    /**
     * One slider serves both tools: the size becomes the brush radius in brush mode or the erase
     * radius in erase mode, and is ignored in move mode.
     */
    @Override
    public void onBrushSizeChanged(int size) {
        if (overlay != null) {
            TouchMode mode = overlay.getSelectionMode();
            if (mode == TouchMode.TOUCH_BRUSH) {
                overlay.setBrushRadius(size);
            } else if (mode == TouchMode.TOUCH_ERASE) {
                overlay.setEraseRadius(size);
            }
        }
    }

    /**
     * Menu id 0 selects the eraser and id 1 the brush; any other id falls back to brush mode.
     */
    @Override
    public void onMenuItemClick(FloatingActionMenu menu, int id, FloatingActionButton actionButton) {
        if (overlay != null) {
            TouchMode mode = TouchMode.TOUCH_BRUSH;
            switch (id) {
                case 0: // eraser
                    mode = TouchMode.TOUCH_ERASE;
                    break;
                case 1: // brush
                    mode = TouchMode.TOUCH_BRUSH;
                    break;
            }
            overlay.setSelectionMode(mode);
        }
    }

    /**
     * Applies the overlay's filter once the host reports it is ready; without an overlay nothing
     * is applied.
     */
    @Override
    public void onReady() {
        if (overlay != null) {
            overlay.applyFilter();
        }
    }

    /**
     * After the base class flips zoom mode, the overlay moves the image while zoomed; leaving zoom
     * always returns to brush mode, even if erase mode was active before.
     */
    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        if (overlay != null) {
            TouchMode mode = (isZoomMode() ? TouchMode.MOVE_MODE : TouchMode.TOUCH_BRUSH);
            overlay.setSelectionMode(mode);
        }
    }

    /**
     * Each call creates a new overlay from the current gpuImageView and bitmap, adds it as a child
     * of this view and gives it a default blue and yellow handle style; it returns this view, not
     * the overlay.
     */
    public View getOverlappingView() {
        overlay = new LightMixingView(context, fragment, null);
        overlay.setGPUImageView(gpuImageView);
        overlay.setBitmap(bitmap);
        addView(overlay);
        overlay.setHandleStyle(Color.BLUE, Color.YELLOW, 0, 1, 0);
        return this;
    }

    /**
     * Rebuilds the filter sets and the preset list on each call and shows the brush slider with
     * menu, then returns the new root.
     */
    @Override
    public View getPopulatedView() {
        setupViews();
        return rootView;
    }

    /**
     * Reports the overlay's mode once it exists, and the base class mode before that.
     */
    @Override
    public TouchMode getTouchMode() {
        return overlay != null ? overlay.getSelectionMode() : super.getTouchMode();
    }

    @Override
    public void undo() {
        if (overlay != null) {
            overlay.undo();
        }
    }

    /**
     * Runs the base handling first, then acts only on views tagged with a Filter: the main
     * color-mix item opens the color panel, each named preset loads its own palette and opens the
     * options panel, and any other type does nothing more.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Object tag = view.getTag();
        if (tag != null && tag instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) tag;
            FilterCreater.FilterType filterType = filter.getType();
            switch (filterType) {
                case COLORMIX:
                    showColorPanel();
                    break;
                case COLORMIX_VINTAGE:
                    // Each preset palette is fully opaque and replaces the previous array before
                    // showOtherOptions binds the swatches.
                    colorPalette = new int[]{Color.argb(255, 193, 255, 232),
                            Color.argb(255, 255, 247, 190),
                            Color.argb(255, 255, 220, 164),
                            Color.argb(255, 244, 238, 180),
                            Color.argb(255, 255, 178, 122),
                            Color.argb(255, 254, 146, 99),
                            Color.argb(255, 172, 196, 160)};
                    showOtherOptions();
                    break;
                case COLORMIX_RETRO:
                    colorPalette = new int[]{Color.argb(255, 224, 106, 78),
                            Color.argb(255, 222, 184, 83),
                            Color.argb(255, 226, 217, 162),
                            Color.argb(255, 120, 159, 138),
                            Color.argb(255, 10, 55, 58),
                            Color.argb(255, 85, 137, 125),
                            Color.argb(255, 66, 84, 84),
                            Color.argb(255, 130, 86, 78)};
                    showOtherOptions();
                    break;
                case COLORMIX_LOVE:
                    colorPalette = new int[]{Color.argb(255, 255, 222, 196),
                            Color.argb(255, 255, 203, 193),
                            Color.argb(255, 252, 174, 170),
                            Color.argb(255, 229, 71, 92),
                            Color.argb(255, 187, 26, 47),
                            Color.argb(255, 173, 132, 154),
                            Color.argb(255, 253, 19, 90),
                            Color.argb(255, 64, 32, 42)};
                    showOtherOptions();
                    break;
                case COLORMIX_GRUNGE:
                    colorPalette = new int[]{Color.argb(255, 21, 48, 75),
                            Color.argb(255, 55, 64, 97),
                            Color.argb(255, 90, 70, 98),
                            Color.argb(255, 177, 141, 145),
                            Color.argb(255, 236, 171, 165),
                            Color.argb(255, 188, 185, 192),
                            Color.argb(255, 153, 179, 202),
                            Color.argb(255, 215, 238, 246)};
                    showOtherOptions();
                    break;
                case COLORMIX_PRETTY:
                    colorPalette = new int[]{Color.argb(255, 227, 115, 140),
                            Color.argb(255, 247, 214, 231),
                            Color.argb(255, 242, 163, 169),
                            Color.argb(255, 237, 188, 184),
                            Color.argb(255, 239, 205, 196),
                            Color.argb(255, 242, 225, 217),
                            Color.argb(255, 178, 173, 141),
                            Color.argb(255, 190, 201, 167)};
                    showOtherOptions();
                    break;
                case COLORMIX_CUTE:
                    colorPalette = new int[]{Color.argb(255, 134, 182, 201),
                            Color.argb(255, 207, 159, 144),
                            Color.argb(255, 173, 194, 109),
                            Color.argb(255, 67, 173, 212),
                            Color.argb(255, 209, 147, 218),
                            Color.argb(255, 194, 179, 137),
                            Color.argb(255, 167, 226, 120),
                            Color.argb(255, 218, 141, 182)};
                    showOtherOptions();
                    break;
            }
        }
    }

    /**
     * Fits the view to the bitmap's proportions inside the parent. With a ratio of 1.5 and a
     * 1080x1920 parent, 1080/1.5 = 720 is less than 1920, so the result is 1080x720. With a
     * 1080x600 parent, 720 is not less than 600, so the width becomes round(600*1.5) = 900, giving
     * 900x600; both sizes are then passed as EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0f) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (parentWidth / aspectRatio < parentHeight) {
                parentHeight = Math.round(parentWidth / aspectRatio);
            } else {
                parentWidth = Math.round(parentHeight * aspectRatio);
            }

            int height = parentHeight;
            int width = parentWidth;
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                            width,
                            MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(
                            height,
                            MeasureSpec.EXACTLY
                    )
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Handles the color panel's slider the same way as the options panel: progress 60 becomes
     * factor 0.6, and opacity is stored only when an overlay exists.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (overlay != null) {
            opacity = i;
            overlay.setOpacityFactor(i / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the bitmap for the next getOverlappingView and computes the ratio onMeasure uses, so
     * a 4000x3000 bitmap gives about 1.333; the bitmap must not be null.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Holds the icon, title and selection mark of a preset row from view_circle_item, so
     * bindViewHolder can fill them without looking up the views again.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView circleImage;
        private TextView titleView;
        private View selectorView;

        public FilterViewHolder(View view) {
            super(view);
            this.circleImage = (CircleImageView) view.findViewById(R.id.imgFilter);
            this.titleView = (TextView) view.findViewById(R.id.titleFilter);
            this.selectorView = view.findViewById(R.id.selectorView);
        }
    }

    /**
     * Holds the swatch image and title of a palette item; the title is hidden when bound, so only
     * the color shows.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imgFilter);
            this.titleView = (TextView) view.findViewById(R.id.titleFilter);

        }
    }

}
