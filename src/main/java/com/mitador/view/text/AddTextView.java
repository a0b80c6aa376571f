/*
 * Runs the text tool: text stickers are placed on an overlay above the edited image and styled
 * from a bottom toolbar. getPopulatedView must run first, since it builds the filter list, the
 * option and tool rows and the color picker that the click and touch handlers use;
 * getOverlappingView then makes the overlay and adds a first sticker. A filter click stores
 * selectedFilter and fills toolsLayout with tabs, a font list or a slider, and the tabs fill
 * optionsLayout. Swatch picks come back through onIndexSelected and are applied according to the
 * filter type. onSecond strips sticker controls and captures the overlay as a bitmap.
 */
package com.mitador.view.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.mitador.activities.TextActivity;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.ColorOptionsPanel;
import com.mitador.fragments.BaseFragment;
import com.mitador.loader.FontScanner;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.view.BaseToolView;
import com.mitador.view.TextStickerView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddTextView extends BaseToolView implements View.OnTouchListener, Callbacks.IndexCallback, Callbacks.AdapterCallback, Callbacks.SliderCallback {
    /**
     * Stickers in creation order; each sticker's view is tagged with its index in this list, which
     * onSecond uses to find it again.
     */
    private ArrayList<TextStickerView> stickers;

    private FrameLayout overlayLayout;
    /**
     * Sticker that every slider, swatch, font pick and activity result is applied to; it stays set
     * after an overlay touch, which only hides its controls.
     */
    private TextStickerView selectedSticker;
    /**
     * Filter whose panel is open; it is null after an overlay touch or ADD_TEXT, so no filter row
     * shows its selector.
     */
    private Filters.Filter selectedFilter;

    private LinearLayout toolsLayout;
    private LinearLayout optionsLayout;
    private LinearLayout colorPickerPanel;

    private ColorOptionsPanel colorPicker;

    private MitaDorRecyclerAdapter filterAdapter;
    private RecyclerView filterRecycler;

    /**
     * Maps a font key to a font file path; it is scanned on first use of the font list and reused
     * after that.
     */
    private HashMap<String, String> fontMap;

    private Filters filters;

    public AddTextView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment);
    }

    /**
     * Panels are chosen by comparing the tag at the tab's position with ga_ resource strings,
     * while tabTitles only supply the visible text, so both arrays must line up index for index.
     */
    private View createTabLayout(String[] tabTitles, final String[] tabTags) {
        TabLayout tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
            tabLayout.setTag(tabTags);
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                String tag = tabTags[position];

                // Each tab replaces whatever panel the previous tab put in the options row.
                optionsLayout.removeAllViews();

                if (tag.equals(context.getResources().getString(R.string.ga_color)))
                    optionsLayout.addView(colorPicker.showSwatches((Callbacks.IndexCallback) AddTextView.this));
                else if (tag.equals(context.getResources().getString(R.string.ga_opacity))) {
                    // Opacity runs 0..255, and the sticker's current opacity is rounded to set the
                    // starting position.
                    SeekBar seekBar = createOpacitySeekBar(255);
                    if (selectedSticker != null)
                        seekBar.setProgress(Math.round((Float) selectedSticker.getOpacity()));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (selectedSticker != null)
                                selectedSticker.setOpacity(progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    optionsLayout.addView(seekBar);
                } else if (tag.equals(context.getResources().getString(R.string.ga_thickness))) {
                    // The thickness slider runs 0..100 in steps of a fifth of a stroke unit:
                    // progress 37 sets width 7.4, and a width of 4.0 starts the bar at 20, so the
                    // widest setting is 20.
                    SeekBar seekBar = createOpacitySeekBar(100);
                    if (selectedSticker != null)
                        seekBar.setProgress((int) (selectedSticker.getStrokeWidth() * 5));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (selectedSticker != null)
                                selectedSticker.setStrokeWidth((float) progress / 5);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    optionsLayout.addView(seekBar);
                } else if (tag.equals(context.getResources().getString(R.string.ga_gradient))) {
                    // A fresh GradientPanel is built on each selection and shares the same color
                    // picker.
                    GradientPanel gradientPanel = new GradientPanel();
                    gradientPanel.setSticker(selectedSticker);
                    gradientPanel.setColorPanel(colorPicker);
                    optionsLayout.addView(gradientPanel.createView(context));
                } else if (tag.equals(context.getResources().getString(R.string.ga_none))) {
                    // None only sets the stroke color to transparent and adds no panel.
                    if (selectedSticker != null)
                        selectedSticker.setStrokeColor(context.getResources().getColor(android.R.color.transparent));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Only the color tab reacts to reselection, by rebuilding its swatches.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                String tag = tabTags[position];
                if (tag.equals(context.getResources().getString(R.string.ga_color))) {
                    optionsLayout.removeAllViews();
                    optionsLayout.addView(colorPicker.showSwatches((Callbacks.IndexCallback) AddTextView.this));
                }
            }


        });

        // TabLayout already selects the first tab when it is added, so this call fires
        // onTabReselected, which shows swatches only when that tab is the color tab.
        tabLayout.getTabAt(0).select();
        return tabLayout;
    }

    /**
     * Shared by the opacity, thickness and transparency sliders: full width with 5dp margins and a
     * range of 0..max.
     */
    private SeekBar createOpacitySeekBar(int max) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(max);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dpToPx(context, 5);
        params.setMargins(margin, margin, margin, margin);
        seekBar.setLayoutParams(params);
        return seekBar;
    }

    /**
     * Horizontal list of "Abc" samples, one per scanned font, each drawn in its own font; the list
     * order follows the HashMap key order.
     */
    private View createFontList() {
        if (fontMap == null)
            fontMap = FontScanner.findFontFiles();

        final ArrayList<String> fontList = new ArrayList<>();
        fontList.addAll(fontMap.keySet());

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final MitaDorRecyclerAdapter adapter = new MitaDorRecyclerAdapter();
        adapter.setDataSource(fontList.size(), new Callbacks.AdapterCallback() {
            @Override
            public int getItemType(int position) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(context);
                textView.setText("Abc");
                textView.setTextSize(30);
                // Item height is 100 raw pixels, not dp.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100);
                int margin = DensityUtil.dpToPx(context, 5);
                textView.setGravity(Gravity.CENTER);
                params.setMargins(margin, margin, margin, margin);
                textView.setLayoutParams(params);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's tag is the font key set in bindViewHolder, and the whole list
                        // is rebound so the white highlight moves to the new font.
                        if (selectedSticker != null)
                            selectedSticker.setFont(fontMap.get(v.getTag()));
                        adapter.notifyDataSetChanged();
                    }
                });

                RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(textView) {
                };
                return viewHolder;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                TextView textView = (TextView) holder.itemView;
                String fontPath = fontMap.get(fontList.get(position));
                DensityUtil.applyFont(fontPath, textView);
                holder.itemView.setTag(fontList.get(position));

                // White marks the row whose path equals the selected sticker's font; every other
                // row, or every row when no sticker is selected, is gray.
                if (selectedSticker != null) {
                    String selectedFontPath = selectedSticker.getFontPath();
                    if (!TextUtils.isEmpty(selectedFontPath) && selectedFontPath.equals(fontPath))
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                    else
                        textView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                } else
                    textView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            }
        });

        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Applies the visibility to every sticker's controls except the selected one, whose controls
     * are left as they are.
     */
    private void setOtherStickersVisibility(int visibility) {
        for (int i = 0; i < stickers.size(); i++) {
            TextStickerView stickerView = stickers.get(i);
            if (stickerView != selectedSticker)
                stickerView.setControlMode(visibility);
        }

    }

    /**
     * Needs filters to be set first, because the filter adapter is sized from it. Rows stack as
     * options, then the 50dp black tool bar, then the filter list; the color picker panel shares
     * the FrameLayout and starts GONE, so when shown it covers them.
     */
    private View createToolsLayout() {
        FrameLayout rootLayout = new FrameLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(params);

        optionsLayout = new LinearLayout(context);
        LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionsLayout.setLayoutParams(optionLayoutParams);

        toolsLayout = new LinearLayout(context);
        toolsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams toolsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 50));
        toolsLayout.setLayoutParams(toolsParams);
        toolsLayout.setGravity(Gravity.CENTER);
        toolsLayout.setBackgroundColor(context.getResources().getColor(android.R.color.black));

        filterRecycler = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        filterAdapter = new MitaDorRecyclerAdapter();
        filterAdapter.setDataSource(filters.getFilters().size(), this);
        filterRecycler.setAdapter(filterAdapter);

        colorPickerPanel = new LinearLayout(context);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        colorPickerPanel.setOrientation(LinearLayout.HORIZONTAL);
        colorPickerPanel.setLayoutParams(panelParams);
        colorPickerPanel.setVisibility(View.GONE);
        colorPickerPanel.setBackgroundColor(context.getResources().getColor(R.color.app_default));

        linearLayout.addView(optionsLayout);
        linearLayout.addView(toolsLayout);
        linearLayout.addView(filterRecycler);
        rootLayout.addView(linearLayout);
        rootLayout.addView(colorPickerPanel);
        return rootLayout;
    }

    /**
     * AddTextView is itself the filter list's adapter callback: there is one view type, and each
     * row's click goes to onClick.
     */
    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_stickers_item, parent, false);
        view.setOnClickListener(this);
        return new FilterViewHolder(view);
    }

    /**
     * Adds a sticker and makes it the selected one. Its view is tagged with the list size before
     * the add, so tags 0, 1, 2 match list indexes, and the other stickers get their controls
     * hidden.
     */
    public void onClick2() {
        TextStickerView stickerView = new TextStickerView(context, fragment);
        stickerView.setParent(overlayLayout);
        stickerView.setOnClickListener(this);
        ViewGroup viewGroup = (ViewGroup) stickerView.getPopulatedView();
        viewGroup.setTag(stickers.size());
        overlayLayout.addView(viewGroup);
        stickers.add(stickerView);
        selectedSticker = stickerView;
        setOtherStickersVisibility(View.GONE);
        // The new sticker's text is typed in TextActivity; the fragment hands its result (1003) back
        // through forwardActivityResult to this, the selected sticker.
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("text_entered", stickerView.getText());
        intent.putExtra("text_color", stickerView.getTextColor());
        intent.putExtra("text_outline_color", stickerView.getStrokeColor());
        intent.putExtra("text_outline_radius", (int) stickerView.getStrokeWidth());
        fragment.startActivityForResult(intent, 1003);
    }

    /**
     * Results reach only the selected sticker, which onClick2 set just before starting the
     * activity.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (selectedSticker != null)
            selectedSticker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        Filters.Filter filter = (Filters.Filter) filters.getFilters().get(position);
        filterViewHolder.titleText.setText(filter.getName());
        filterViewHolder.filterImage.setImageResource(filter.getMin());
        // The selector shows on every row whose filter type matches the open filter.
        if (selectedFilter != null && filter.getType() == selectedFilter.getType())
            filterViewHolder.selectorView.setVisibility(View.VISIBLE);
        else
            filterViewHolder.selectorView.setVisibility(View.INVISIBLE);
        // The row's tag is the Filter itself, which onClick reads to tell filter rows apart from
        // other views.
        filterViewHolder.itemView.setTag(filters.getFilters().get(position));
    }

    @Override
    public void onSliderChanged(SliderUtil.SliderType sliderType, int maxValue, int progress) {

    }

    /**
     * Prepares the stickers for export and returns the overlay's drawing-cache bitmap. For each
     * index 0..n-1 it finds the sticker group by its tag, clears the text background and removes
     * the cancel, copy and push icons for good, so the stickers lose those controls afterwards.
     */
    public Bitmap onSecond() {
        for (int i = 0; i < stickers.size(); i++) {
            ViewGroup group = (ViewGroup) overlayLayout.findViewWithTag(i);
            View txtView = group.findViewById(R.id.txtView);
            if (txtView != null) {
                txtView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            View view1 = group.findViewById(R.id.imgCancel);
            if (view1.getParent() != null) {
                ((ViewGroup) view1.getParent()).removeView(view1);
            }
            View view2 = group.findViewById(R.id.imgCopy);
            if (view2.getParent() != null) {
                ((ViewGroup) view2.getParent()).removeView(view2);
            }
            View view3 = group.findViewById(R.id.imgPush);
            if (view3.getParent() != null) {
                ((ViewGroup) view3.getParent()).removeView(view3);
            }
        }
        // The returned bitmap is the view's own drawing cache, not a copy, and caching stays
        // enabled.
        overlayLayout.setDrawingCacheEnabled(true);
        overlayLayout.buildDrawingCache();
        Bitmap bitmap = overlayLayout.getDrawingCache();
        return bitmap;
    }

    @Override
    public void onIndexSelected(int index) {
        if (selectedSticker != null) {
            FilterCreater.FilterType filterType = selectedFilter.getType();
            if (filterType == FilterCreater.FilterType.COLOR)
                selectedSticker.setTextColor(index);
            else if (filterType == FilterCreater.FilterType.STROKE)
                selectedSticker.setStrokeColor(index);
            else if (filterType == FilterCreater.FilterType.SHADOW)
                selectedSticker.setTextColor(index);
        }
    }

    /**
     * Starts a fresh session: the sticker list and overlay are replaced, the overlay height copies
     * the app image view's current height, and one sticker is added at once, which opens
     * TextActivity.
     */
    public View getOverlappingView() {
        stickers = new ArrayList<>();
        overlayLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MitaDorApplication.getInstance().getImageView().getHeight());
        overlayLayout.setLayoutParams(params);
        overlayLayout.setOnTouchListener(this);
        onClick2();
        return overlayLayout;
    }

    /**
     * Replaces the bottom toolbar's content with the tool rows. filters must be built before
     * createToolsLayout, and colorPicker only after it, because the picker wraps colorPickerPanel.
     * The returned view is a colored strip 200px high.
     */
    @Override
    public View getPopulatedView() {
        filters = FilterCreater.createTextFilters(context);
        rootView = createToolsLayout();
        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(rootView);
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
        fragment.getBottomToolbar().setVisibility(View.VISIBLE);

        View backView = new View(context);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(0, 200);
        backView.setBackgroundColor(context.getResources().getColor(R.color.app_default));
        backView.setLayoutParams(params);

        colorPicker = new ColorOptionsPanel(context, colorPickerPanel);
        colorPicker.setListener((Callbacks.IndexCallback) this);
        return backView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_tools_text);
    }

    /**
     * Sticker clicks change the selection; any other click is checked for a Filter tag, which
     * rebuilds both rows for that filter.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (view instanceof TextStickerView) {
            selectedSticker = (TextStickerView) view;
            setOtherStickersVisibility(View.GONE);
        } else {
            Object tag = view.getTag();
            if (tag instanceof Filters.Filter) {
                selectedFilter = (Filters.Filter) tag;
                toolsLayout.removeAllViews();
                optionsLayout.removeAllViews();

                switch (selectedFilter.getType()) {
                    case COLOR:
                        String[] titles = {context.getResources().getString(R.string.string_color), context.getResources().getString(R.string.string_gradient)};
                        String[] tags = {context.getResources().getString(R.string.ga_color), context.getResources().getString(R.string.ga_gradient)};
                        View colorLayout = createTabLayout(titles, tags);
                        toolsLayout.addView(colorLayout);
                        break;
                    case STROKE:
                        String[] strokeTitles = {context.getResources().getString(R.string.string_none), context.getResources().getString(R.string.string_color), context.getResources().getString(R.string.string_thickness)};
                        String[] strokeTags = {context.getResources().getString(R.string.ga_none), context.getResources().getString(R.string.ga_color), context.getResources().getString(R.string.ga_thickness)};
                        View strokeLayout = createTabLayout(strokeTitles, strokeTags);
                        toolsLayout.addView(strokeLayout);
                        break;
                    case SHADOW:
                        String[] shadowTitles = {context.getResources().getString(R.string.string_none), context.getResources().getString(R.string.string_color), context.getResources().getString(R.string.string_opacity)};
                        String[] shadowTags = {context.getResources().getString(R.string.ga_none), context.getResources().getString(R.string.ga_color), context.getResources().getString(R.string.ga_opacity)};
                        View shadowLayout = createTabLayout(shadowTitles, shadowTags);
                        toolsLayout.addView(shadowLayout);
                        break;
                    case FONT:
                        View fontList = createFontList();
                        toolsLayout.addView(fontList);
                        break;
                    // Transparency puts its slider straight into the tool row, with no tabs,
                    // starting at 0.
                    case TRANPARENCY:
                        SeekBar seekBar = createOpacitySeekBar(255);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (selectedSticker != null)
                                    selectedSticker.setOpacity(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        toolsLayout.addView(seekBar);
                        break;
                    // ADD_TEXT clears the filter so its row is not highlighted, then adds a
                    // sticker.
                    case ADD_TEXT:
                        selectedFilter = null;
                        onClick2();
                        break;

                }

            }
            // Runs for every non-sticker click so the selector follows selectedFilter.
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A touch that reaches the overlay hides the selected sticker's controls, closes the panels
     * and clears the filter. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (selectedSticker != null)
            selectedSticker.setControlMode(View.GONE);
        toolsLayout.removeAllViews();
        optionsLayout.removeAllViews();
        selectedFilter = null;
        ColorOptionsPanel.hide(colorPickerPanel);
        return false;
    }

    /**
     * Holds the image, title and selector views of one filter row inflated from
     * view_stickers_item.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView filterImage;
        private TextView titleText;
        private View selectorView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            titleText = (TextView) itemView.findViewById(R.id.titleFilter);
            selectorView = itemView.findViewById(R.id.selectorView);
        }
    }
}
