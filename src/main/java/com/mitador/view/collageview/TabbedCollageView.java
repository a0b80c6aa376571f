/*
 * Builds the bottom-toolbar editing UI for a collage and passes each user choice on to a
 * CollageDrawingView that it places over itself. getPopulatedView loads three filter sets, builds
 * the panel through onClick2 and fills the fragment's bottom toolbar. The tool list there is
 * backed by this class's own AdapterCallback methods, and its item clicks come back to onClick.
 * onClick then swaps the panel contents for the chosen tool: a colour swatch row, a layout list,
 * an aspect row with rotate and delete buttons, or border tabs with seek bars. setBitmap, then
 * getOverlappingView, must run before getPopulatedView, because the collage view they create is
 * what the first-tool auto-selection and all later callbacks act on.
 */
package com.mitador.view.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.ColorOptionsPanel;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TabbedCollageView extends BaseToolView implements View.OnTouchListener, Callbacks.IndexCallback, Callbacks.AdapterCallback {

    /**
     * Created by getOverlappingView; stays null until then, so most handlers check it before use.
     */
    private CollageDrawingView collageView;

    private GPUImageView gpuImageView;

    private Bitmap bitmap;

    private LinearLayout optionContainer;


    private LinearLayout colorPickerContainer;

    private LinearLayout panelContainer;

    private ColorOptionsPanel colorPicker;

    private float aspectRatio = 0f;
    private RecyclerView             toolRecycler;
    private MitaDorRecyclerAdapter  adapter;
    /**
     * Last tool tapped in the main list; bindViewHolder compares item types against it to show the
     * selection marker.
     */
    private Filters.Filter           selectedFilter;
    private Filters                  toolFilters;
    private Filters                  layoutFilters;
    private Filters                  aspectFilters;
    private FilterCreater.FilterType defaultCollageType = FilterCreater.FilterType.COLLAGE_TWO;

    public TabbedCollageView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }


    /**
     * Builds the panel's view tree: a vertical column of optionContainer (seek bars),
     * panelContainer (50dp black strip for the current tool's controls) and the tool RecyclerView,
     * with colorPickerContainer stacked on top in the same FrameLayout. toolFilters must already
     * be loaded, because the adapter reads its size here.
     */
    private View onClick2() {
        final FrameLayout result = new FrameLayout(context);
        LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setLayoutParams(resultParams);

        LinearLayout resultContainer = new LinearLayout(context);
        LinearLayout.LayoutParams resultContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultContainer.setOrientation(LinearLayout.VERTICAL);
        resultContainer.setLayoutParams(resultContainerParams);


        optionContainer = new LinearLayout(context);
        LinearLayout.LayoutParams filterOptionContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionContainer.setOrientation(LinearLayout.HORIZONTAL);
        optionContainer.setLayoutParams(filterOptionContainerParams);

        panelContainer = new LinearLayout(context);
        panelContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams filterPanelContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 50));
        panelContainer.setLayoutParams(filterPanelContainerParams);
        panelContainer.setGravity(Gravity.CENTER);
        panelContainer.setBackgroundColor(context.getResources().getColor(android.R.color.black));


        toolRecycler = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        toolRecycler.setLayoutManager(layoutManager);

        // The adapter only gets an item count; this class supplies view types, holders and binding
        // as the AdapterCallback.
        adapter = new MitaDorRecyclerAdapter();
        adapter.setDataSource(toolFilters.getFilters().size(), this);

        toolRecycler.setAdapter(adapter);

        colorPickerContainer = new LinearLayout(context);
        LinearLayout.LayoutParams filterColorPickerContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        colorPickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        colorPickerContainer.setLayoutParams(filterColorPickerContainerParams);
        // Starts hidden and fills the FrameLayout; ColorOptionsPanel is given this container in
        // getPopulatedView.
        colorPickerContainer.setVisibility(GONE);
        colorPickerContainer.setBackgroundColor(context.getResources().getColor(R.color.app_default));


        resultContainer.addView(optionContainer);
        resultContainer.addView(panelContainer);
        resultContainer.addView(toolRecycler);


        result.addView(resultContainer);

        result.addView(colorPickerContainer);

        return result;
    }

    /**
     * Lays out a horizontal row: a Rotate button, a horizontal list of the given filters from
     * createFilterList, and a Delete button. The buttons do nothing until collageView exists.
     */
    private View createEditPanel(ArrayList<Filters.Filter> filters) {

        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(containerParams);


        TextView rotateBtn = new TextView(context);
        rotateBtn.setText("Rotate");
        rotateBtn.setTextSize(20f);

        LinearLayout.LayoutParams rotateBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = DensityUtil.dpToPx(context, 5);
        rotateBtn.setGravity(Gravity.CENTER_VERTICAL);
        rotateBtnParams.setMargins(margin,
                margin,
                margin,
                margin);
        rotateBtn.setLayoutParams(rotateBtnParams);
        rotateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collageView != null) {
                    // The value is the float nearest to Math.PI / 2; each tap passes that same
                    // constant again.
                    collageView.setCollageOrientation(1.5707963267948966f);
                }
            }
        });

        container.addView(rotateBtn);

        container.addView(createFilterList(filters));


        TextView deleteBtn = new TextView(context);
        deleteBtn.setText("Delete");
        deleteBtn.setTextSize(20f);

        LinearLayout.LayoutParams deleteBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteBtn.setGravity(Gravity.CENTER_VERTICAL);
        deleteBtnParams.setMargins(margin,
                margin,
                margin,
                margin);
        deleteBtn.setLayoutParams(deleteBtnParams);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collageView != null) {
                    collageView.removeSelectedBitmap();
                }
            }
        });

        container.addView(deleteBtn);

        return container;
    }

    /**
     * Creates fixed, centred tabs labelled from items. tabs is a parallel array of key strings:
     * the tab at position p looks up tabs[p], so tabs needs at least as many entries as items.
     */
    private View createTabLayout(String[] items, final String[] tabs) {
        TabLayout tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        for (String item : items) {
            tabLayout.addTab(tabLayout.newTab().setText(item));
            tabLayout.setTag(tabs);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();

                String type = tabs[position];

                // Each tab switch replaces the single seek bar rather than adding another.
                optionContainer.removeAllViews();

                if (type.equals(context.getResources().getString(R.string.ga_collage_thickness))) {
                    // Thickness ranges from 0 to 40. The bar starts at the collage view's current
                    // value, so switching tabs keeps what was set.
                    final SeekBar sb = createSeekBar(40);

                    if (collageView != null) {
                        sb.setProgress(collageView.getBorderThickness());
                    }

                    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            if (collageView != null) {
                                collageView.setBorderThickness(progress);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    optionContainer.addView(sb);
                } else if (type.equals(context.getResources().getString(R.string.ga_collage_radius))) {
                    // Radius uses a smaller range, 0 to 30, and is set up the same way as
                    // thickness.
                    final SeekBar sb = createSeekBar(30);

                    if (collageView != null) {
                        sb.setProgress(collageView.getBorderRadius());
                    }

                    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            if (collageView != null) {
                                collageView.setBorderRadius(progress);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    optionContainer.addView(sb);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tab 0 is already selected when added, so the select() below arrives here.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabSelected(tab);
            }
        });

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        // Selecting tab 0 right after building makes the first option's seek bar appear at once,
        // without a user tap.
        tab.select();

        return tabLayout;
    }

    /**
     * Builds a self-contained horizontal list. Its RecyclerView and adapter are locals that shadow
     * the fields, so the main tool list is left alone. Every call keeps its own selection, which
     * starts empty, so all items show grey until one is tapped.
     */
    private View createFilterList(final ArrayList<Filters.Filter> filters) {
        RecyclerView toolRecycler = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        toolRecycler.setLayoutManager(layoutManager);

        final MitaDorRecyclerAdapter adapter = new MitaDorRecyclerAdapter();
        // A one-element array lets the anonymous callbacks below share and update the selection,
        // which a plain local could not do.
        final Filters.Filter[] selectedItem = new Filters.Filter[1];
        adapter.setDataSource(filters.size(), new Callbacks.AdapterCallback() {

            @Override
            public int getItemType(int i) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {

                TextView textView = new TextView(context);
                // Placeholder text only: bindViewHolder replaces it with the filter's name before
                // the item is shown.
                textView.setText("1:1");
                textView.setTextSize(20f);

                // The height is 120 raw pixels, not dp, unlike the margins.
                RecyclerView.LayoutParams textViewParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 120);

                int margin = DensityUtil.dpToPx(context, 5);
                textView.setGravity(Gravity.CENTER);
                textViewParams.setMargins(margin,
                        margin,
                        margin,
                        margin);
                textView.setLayoutParams(textViewParams);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = (TextView) v;
                        tv.setTextColor(context.getResources().getColor(android.R.color.white));
                        // The tag is the Filter that bindViewHolder last attached, so a recycled
                        // view always reports the item it currently shows.
                        selectedItem[0] = (Filters.Filter) v.getTag();

                        // Layout types switch the collage arrangement, and aspect types pass a
                        // width and height, e.g. COLLAGE_16_9 gives setAspectRatio(16, 9). Any
                        // other type matches no case and only updates the selection. collageView
                        // must exist by the time an item is tapped.
                        switch (((Filters.Filter) v.getTag()).getType()) {
                            case COLLAGE_TWO:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_TWO);
                                break;
                            case COLLAGE_THREE_ONE_2_TWO:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_THREE_ONE_2_TWO);
                                break;
                            case COLLAGE_THREE_VERTICAL:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_THREE_VERTICAL);
                                break;
                            case COLLAGE_FOUR_ONE_2_THREE:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_FOUR_ONE_2_THREE);
                                break;
                            case COLLAGE_FOUR_EQUAL:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_FOUR_EQUAL);
                                break;
                            case COLLAGE_FIVE_ONE_2_FOUR:
                                collageView.setCollageType(FilterCreater.FilterType.COLLAGE_FIVE_ONE_2_FOUR);
                                break;
                            case COLLAGE_1_1:
                                collageView.setAspectRatio(1,1);
                                break;
                            case COLLAGE_5_4:
                                collageView.setAspectRatio(5,4);
                                break;
                            case COLLAGE_4_3:
                                collageView.setAspectRatio(4,3);
                                break;
                            case COLLAGE_3_2:
                                collageView.setAspectRatio(3,2);
                                break;
                            case COLLAGE_7_4:
                                collageView.setAspectRatio(7,4);
                                break;
                            case COLLAGE_16_9:
                                collageView.setAspectRatio(16,9);
                                break;
                            case COLLAGE_FB:
                                collageView.setAspectRatio(47,20);
                                break;

                        }

                        // Rebinding every row repaints the newly selected item white and turns the
                        // one selected before grey.
                        adapter.notifyDataSetChanged();
                    }
                });


                RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(textView) {
                };
                return vh;
            }

            @Override
            public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
                TextView textView = (TextView) viewHolder.itemView;
                textView.setText(filters.get(i).getName());
                viewHolder.itemView.setTag(filters.get(i));
                // Every rebind shows the selected item in white and the rest in grey.
                textView.setTextColor(context.getResources().getColor(filters.get(i) == selectedItem[0] ? android.R.color.white : android.R.color.darker_gray));
            }
        });

        toolRecycler.setAdapter(adapter);

        return toolRecycler;
    }

    /**
     * Returns a full-width seek bar with 5dp margins and the given maximum; the caller sets the
     * progress and listener.
     */
    private SeekBar createSeekBar(int maxProgress) {
        SeekBar sb = new SeekBar(context);
        sb.setMax(maxProgress);
        LinearLayout.LayoutParams rotateBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = DensityUtil.dpToPx(context, 5);
        rotateBtnParams.setMargins(margin,
                margin,
                margin,
                margin);
        sb.setLayoutParams(rotateBtnParams);
        return sb;
    }

    /**
     * The main tool list uses a single view type.
     */
    @Override
    public int getItemType(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        View                     view   = LayoutInflater.from(context).inflate(R.layout.view_stickers_item, viewGroup, false);
        RecyclerView.ViewHolder holder = new FilterViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        Filters.Filter   filter = toolFilters.getFilters().get(i);
        holder.titleText.setText(filter.getName());
        holder.thumbnail.setImageResource(filter.getMin());
        // Selection is matched by filter type, not by object identity, so any filter whose type
        // equals the selected one's shows the marker.
        if (selectedFilter != null && filter.getType() == selectedFilter.getType()) {
            holder.selector.setVisibility(VISIBLE);
        } else {
            holder.selector.setVisibility(View.INVISIBLE);
        }
        // The tag is what onClick reads to tell which tool was tapped.
        holder.itemView.setTag(toolFilters.getFilters().get(i));
    }


    @Override
    public void onIndexSelected(int i) {
        if (collageView != null) collageView.setBorderColor(i);
    }

    /**
     * Needs getOverlappingView to have run; before that collageView is null.
     */
    public Bitmap getCollageBitmap() {
        return collageView.getProcessedBitmap();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Caches the thumbnail, title and selection-marker views of one inflated tool item, so binding
     * needs no repeated lookups.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView  titleText;
        private View      selector;


        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgFilter);
            titleText = (TextView) itemView.findViewById(R.id.titleFilter);
            selector = itemView.findViewById(R.id.selectorView);
        }
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Float division, e.g. a 1200x800 bitmap gives 1.5. A zero height gives infinity or NaN,
        // not an exception.
        this.aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        // Alpha 0 makes the GPU view invisible while it stays in the layout.
        gpuImageView.setAlpha(0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Creates a new CollageDrawingView from the stored bitmap on every call and adds it as a
     * child. The returned view is this container, not the collage view.
     */
    public View getOverlappingView() {
        collageView = new CollageDrawingView(context, null);
        collageView.setBitmap(bitmap);
        addView(collageView);
        return this;
    }

    @Override
    public View getPopulatedView() {

        // All three filter sets must be loaded before onClick2, which reads toolFilters at once;
        // the other two are read later when a tool is tapped.
        toolFilters = FilterCreater.createCollageOptionFilters(context);

        layoutFilters = FilterCreater.createCollageLayoutFilters(context);

        aspectFilters = FilterCreater.createCollageAspectFilters(context);


        rootView = onClick2();
        // Replaces whatever the bottom toolbar held with this panel.
        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(rootView);


        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
        fragment.getBottomToolbar().setVisibility(VISIBLE);


        View bottomPadding = new View(context);
        // A 120px spacer is what gets returned to the caller; the real controls live in the
        // toolbar set up above.
        Toolbar.LayoutParams bottomPaddingParams = new Toolbar.LayoutParams(0, 120);
        bottomPadding.setBackgroundColor(context.getResources().getColor(R.color.app_default));
        bottomPadding.setLayoutParams(bottomPaddingParams);

        colorPicker = new ColorOptionsPanel(context, colorPickerContainer);
        // Both the picker's listener and showSwatches in onClick route colour picks to
        // onIndexSelected.
        colorPicker.setListener((Callbacks.IndexCallback) this);

        if (collageView != null) {

            // Select the first tool once the list has been laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = toolRecycler.findViewHolderForAdapterPosition(0);
                    holder.itemView.performClick();
                }
            }, 1);
        }
        return bottomPadding;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Object tag = v.getTag();
        if (tag instanceof Filters.Filter) {
            selectedFilter = (Filters.Filter) tag;
            // Both containers are emptied and the control points hidden, so only the newly chosen
            // tool's controls remain. The aspect case turns the control points back on.
            panelContainer.removeAllViews();
            optionContainer.removeAllViews();
            collageView.setShowControlPoints(false);
            switch (selectedFilter.getType()) {
                case COLLAGE_COLOR:
                    panelContainer.addView(colorPicker.showSwatches((Callbacks.IndexCallback) this));
                    break;
                case COLLAGE_LAYOUT:
                    panelContainer.addView(createFilterList(layoutFilters.getFilters()));
                    break;
                case COLLAGE_ASPECT:

                    collageView.setShowControlPoints(true);

                    panelContainer.addView(createEditPanel(aspectFilters.getFilters()));
                    break;
                case COLLAGE_BORDER:
                    // Display labels and key strings are parallel arrays, so tab positions line up
                    // with the keys createTabLayout compares against.
                    String borderOptions[] = {
                            context.getResources().getString(R.string.string_collage_thickness),
                            context.getResources().getString(R.string.string_collage_radius)
                    };
                    String borderOptionTabs[] = {
                            context.getResources().getString(R.string.ga_collage_thickness),
                            context.getResources().getString(R.string.ga_collage_radius)
                    };

                    panelContainer.addView(createTabLayout(borderOptions, borderOptionTabs));
                    break;
            }
        }

        // Runs on every click, even when the tag is not a Filter, refreshing the selection markers
        // in the main tool list.
        adapter.notifyDataSetChanged();

    }
}
