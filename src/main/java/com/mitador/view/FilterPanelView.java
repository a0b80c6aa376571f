/*
 * Lets the user pick a photo filter on a GPU image view and tune it. A wheel chooses a filter
 * group from `filterList`, and a horizontal strip shows the items of that group. Tapping an item
 * installs its filter, and tapping the highlighted item again opens sliders for groups that have
 * them. Sliders and the draggable circle overlay both write into shared state: the four-slot
 * `filterStrengths` array and three cached filters (light leak, paper texture, vintage), which are
 * re-tuned in place and re-rendered rather than rebuilt. `setBitmap` and `setGPUImageView` must
 * run before `getPopulatedView`, because the strip, the `PortraitFilter` and `applyFilter` read
 * them. Groups that use the overlay (GRUNGE, VINTAGE) also need `getOverlappingView` to have run
 * first.
 */
package com.mitador.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.analytics.Analytics;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks.AdapterCallback;
import com.mitador.callback.Callbacks.PointCallback;
import com.mitador.callback.Callbacks.SliderCallback;
import com.mitador.callback.Callbacks.TwoStateCallback;
import com.mitador.customfilter.BnwFilter;
import com.mitador.customfilter.CoolFilter;
import com.mitador.customfilter.CrossProcessFilter;
import com.mitador.customfilter.DailyKelvinFilter;
import com.mitador.customfilter.DramaFilter;
import com.mitador.customfilter.DualImageBlendFilter;
import com.mitador.customfilter.GlowFilter;
import com.mitador.customfilter.GradientOverlayFilter;
import com.mitador.customfilter.LightAdjusmentFilter;
import com.mitador.customfilter.OverlayFilter;
import com.mitador.customfilter.PortraitFilter;
import com.mitador.customfilter.SepiaFilter;
import com.mitador.customfilter.ToneAdjustFilterGroup;
import com.mitador.customfilter.VintageFilter;
import com.mitador.customfilter.VintageToneFilter;
import com.mitador.customfilter.VividFilter;
import com.mitador.customfilter.WarmFadeFilter;
import com.mitador.customfilter.blend.OverlayBlendFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.models.MultiFilters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterCreater.FilterType;
import com.mitador.util.SliderUtil;
import com.mitador.util.SliderUtil.SliderType;
import com.mitador.view.blend.GenericSliderBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the strip's click listener, item-view adapter and thumbnail filter source, and also
 * receives moves of the circle overlay and slider changes, so all user input funnels into the same
 * strength array and `applyFilter`.
 */
public class FilterPanelView extends BaseToolView implements View.OnClickListener, AdapterCallback, PointCallback, SliderCallback, HorizScrollView.ThumbnailFilterSource {

    // User interface
    private LinearLayout toolsLayout;
    /**
     * Replaced with a new instance each time `loadFilterGroup` runs.
     */
    private HorizScrollView filterScrollView;
    private WheelView wheelView;
    private GPUImageView gpuImageView;
    /**
     * Null when the selected group has no sliders; otherwise index i holds the slider that writes
     * `filterStrengths[i]`.
     */
    private ArrayList<View> sliderViews;
    private GenericSliderBox sliderPanel = null;

    // Filter information
    private FilterType selectedType = FilterType.DAILY;
    /**
     * Type of the highlighted strip item; `onClick` compares it with the tapped item to choose
     * between opening sliders and switching filters.
     */
    private FilterType selectedItemType = FilterType.DAILY_CLARITY;

    /**
     * Slot meaning depends on the filter: retro uses all four as blend parameters; paper texture
     * uses slot 0 as intensity, slot 1 times 360 as tint hue and slot 2 as tint amount; vintage
     * uses slot 0 as intensity and slot 1 as focus strength; glow and drama use slot 0 only.
     */
    private float filterStrengths[] = new float[4];

    /**
     * Last filter returned by `createFilter` for the selected item; `onReady` reinstalls it.
     */
    private GPUImageFilter currentFilter;
    /**
     * Non-null means this filter instance is already installed on the view, so later changes only
     * re-tune it and request a render; `applyFilter(true)` clears it.
     */
    private DualImageBlendFilter lightLeakFilter;
    private ToneAdjustFilterGroup paperTextureFilter;
    private VintageToneFilter vintageFilter;

    // Configuration information
    private Bitmap sourceBitmap;
    private ArrayList<Filters> filterList;
    private Filters selectedFilters;
    private MultiFilters multiFilters;
    /**
     * Stays 0 until `setBitmap` runs, and `onMeasure` then measures normally.
     */
    private float aspectRatio = 0;

    // Overlay
    private CircleOverlayView overlayView;
    // Suppresses filter updates while the sliders are being created
    private boolean updatingSliders = true;

    public FilterPanelView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Builds the 80dp-high root view and loads every filter group into `filterList`, which the
     * wheel names are taken from.
     */
    private void initViews() {
        int height = DensityUtil.dpToPx(context, 80);
        LinearLayout.LayoutParams lp = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        // Inflated without a parent, so the layout params are set explicitly on the next line.
        rootView = inflater.inflate(R.layout.view_wheel_filter, null);
        rootView.setLayoutParams(lp);

        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        toolsLayout = (LinearLayout) rootView.findViewById(R.id.tools);

        multiFilters = FilterCreater.createInstantFilters(context);
        filterList = multiFilters.getFilters();
    }

    /**
     * Presets strengths for the group, points `selectedType` and `selectedItemType` at the group's
     * first item, and rebuilds the strip. For example, RETRO leaves the slots at [0.6, 0.3, 0.6,
     * 0.4] and selects RETRO1.
     */
    private void loadFilterGroup(FilterType filterType) {
        // Remove the previous overlay
        removeAllViews();

        // Load up filter
        Filters filterGroup = null;
        // Types not listed here leave `filterGroup` null and keep the previous selected types.
        switch (filterType) {
            case GRUNGE:
                filterStrengths[0] = 0.70f;
                filterStrengths[1] = 0.40f;
                filterStrengths[2] = 0.25f;
                filterStrengths[3] = 0.25f;

                filterGroup = FilterCreater.createGrungeFilters(context);
                selectedType = FilterType.GRUNGE;
                selectedItemType = FilterType.PAPER_TEXTURE1;

                // The circle overlay is added only for GRUNGE and VINTAGE, whose paper texture and
                // vintage filters read its centre and radii; `removeAllViews` above drops it for
                // every other group.
                addView(overlayView);
                break;
            case VINTAGE:
                // Only slots 0 and 1 are set, so slots 2 and 3 keep whatever values they held
                // before.
                filterStrengths[0] = 0.50f;
                filterStrengths[1] = 0.50f;

                filterGroup = FilterCreater.createVintageFilters(context);
                selectedType = FilterType.VINTAGE;
                selectedItemType = FilterType.VINTAGE1;

                addView(overlayView);
                break;
            case RETRO:
                filterStrengths[0] = 0.6f;
                filterStrengths[1] = 0.3f;
                filterStrengths[2] = 0.6f;
                filterStrengths[3] = 0.4f;

                filterGroup = FilterCreater.createRetroFilters(context);
                selectedType = FilterType.RETRO;
                selectedItemType = FilterType.RETRO1;
                break;
            case GLOW:
                // GLOW, DRAMA, DAILY and BNW leave the strengths untouched, so the values set by
                // the wheel (0.6) carry over.
                filterGroup = FilterCreater.createGlowFilters(context);
                selectedType = FilterType.GLOW;
                selectedItemType = FilterType.GLOW_GLAMOUR;
                break;
            case DRAMA:
                filterGroup = FilterCreater.createDramaFilters(context);
                selectedType = FilterType.DRAMA;
                selectedItemType = FilterType.DRAMA_NORMAL;
                break;
            case DAILY:
                filterGroup = FilterCreater.createDailyFilters(context);
                selectedType = FilterType.DAILY;
                selectedItemType = FilterType.DAILY_CLARITY;
                break;
            case BNW:
                filterGroup = FilterCreater.createBnwFilters(context);
                selectedType = FilterType.BNW;
                selectedItemType = FilterType.BNW_NORMAL;
                break;
            default:
                break;
        }
        selectedFilters = filterGroup;

        // Load it up
        filterScrollView = new HorizScrollView(context, fragment);
        filterScrollView.setFilterList(filterGroup);
        filterScrollView.setOnClickListener(this);
        filterScrollView.setIAddListItemView(this);
        filterScrollView.setHandleSeekBarVisibility(false);
        filterScrollView.setThumbGenerationLogic(this);
        filterScrollView.setGPUImageView(gpuImageView);

        toolsLayout.removeAllViews();
        // The old strip is removed so only the current group's items show.
        toolsLayout.addView(filterScrollView.initWithBitmap(sourceBitmap));
    }

    /**
     * Groups whose selected item opens a slider panel on a second tap; DAILY and BNW have none.
     */
    private boolean hasSliders(FilterType type) {
        return (type == FilterType.GRUNGE || type == FilterType.VINTAGE ||
                type == FilterType.GLOW || type == FilterType.DRAMA || type == FilterType.RETRO);
    }

    /**
     * The wheel is given an offset of 1, and the listener subtracts 1 from `selectedIndex` before
     * indexing `filterList`, so index 1 picks the first group.
     */
    private void setupWheel() {
        wheelView.setOffset(1);
        wheelView.setSeletion(0);
        wheelView.setItems(Arrays.asList(getFiltersNameForWheel()));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedFilters = filterList.get(selectedIndex - 1);
                selectedType = selectedFilters.getType();

                Filters.Filter filter = selectedFilters.getFilters().get(0);
                selectedItemType = filter.getType();

                // All four slots are reset to 0.6 before `loadFilterGroup`, which overwrites some
                // of them per group. For VINTAGE the result is [0.5, 0.5, 0.6, 0.6].
                filterStrengths[0] = 0.6f;
                filterStrengths[1] = 0.6f;
                filterStrengths[2] = 0.6f;
                filterStrengths[3] = 0.6f;
                loadFilterGroup(selectedType);
                // A full reset drops the cached filters so the new group's first item gets fresh
                // instances.
                applyFilter(true);
                filterScrollView.onClick();
                // Logs the group choice, then the group together with its first item's label.
                Analytics.getInstance().trackEvent(getScreenName(), selectedFilters.getDescription() + " - Selected");
                Analytics.getInstance().trackEvent(getScreenName(), selectedFilters.getDescription(), selectedFilters.getFilters().get(0).getLabel() + " - Selected");
            }
        });
    }

    /**
     * With `resetFilter` set, the caches are cleared and a new filter is built and installed.
     * Without it, `createFilter` re-tunes a cached filter in place, and a render request is enough
     * because that same object is already on the view. If no cache exists, the freshly built
     * filter is installed.
     */
    private void applyFilter(boolean resetFilter) {
        // Make sure we create the filter if it doesn't exist yet
        if (resetFilter) {
            lightLeakFilter = null;
            paperTextureFilter = null;
            vintageFilter = null;

            currentFilter = createFilter(selectedItemType, false);
            gpuImageView.setFilter(currentFilter);
        } else {
            currentFilter = createFilter(selectedItemType, false);
            if (lightLeakFilter != null || paperTextureFilter != null || vintageFilter != null) {
                gpuImageView.requestRender();
            } else {
                gpuImageView.setFilter(currentFilter);
            }
        }
    }

    /**
     * Each RETRO item gets a hue (50 to 350 degrees in steps of 50) and a pair of drawables for
     * the leak and scratch layers. For RETRO1, HSV(50, 0.6, 1) gives roughly RGB (1.0, 0.9, 0.4).
     */
    private void createLightLeak(FilterType type) {
        int color1 = 0;
        int color2 = 0;

        float concreteHue = 0;
        float saturation = 0.6f;
        float value = 1f;

        switch (type) {
            case RETRO1:
                concreteHue = 50f;
                color1 = R.drawable.lightleak3;
                color2 = R.drawable.scratch2;
                break;
            case RETRO2:
                concreteHue = 100f;
                color1 = R.drawable.lightleak4;
                color2 = R.drawable.scratch3;
                break;
            case RETRO3:
                concreteHue = 150f;
                color1 = R.drawable.lightleak5;
                color2 = R.drawable.scratch4;
                break;
            case RETRO4:
                concreteHue = 200f;
                color1 = R.drawable.lightleak3;
                color2 = R.drawable.scratch5;
                break;
            case RETRO5:
                concreteHue = 250f;
                color1 = R.drawable.lightleak4;
                color2 = R.drawable.scratch2;
                break;
            case RETRO6:
                concreteHue = 300f;
                color1 = R.drawable.lightleak5;
                color2 = R.drawable.scratch3;
                break;
            case RETRO7:
                concreteHue = 350f;
                color1 = R.drawable.flare3;
                color2 = R.drawable.scratch4;
                break;
            default:
                break;
        }

        float hsv[] = new float[3];
        hsv[0] = concreteHue;
        hsv[1] = saturation;
        hsv[2] = value;

        // The colour is built fully opaque, then each channel is divided by 255 into the 0–1
        // range, with alpha fixed at 1.0.
        int rgb = Color.HSVToColor(255, hsv);
        float colorvec[] = {
                (float)Color.red(rgb) / 255.0f,
                (float)Color.green(rgb) / 255.0f,
                (float)Color.blue(rgb) / 255.0f,
                1.0f
        };

        lightLeakFilter = new DualImageBlendFilter(context, color1, color2, colorvec);
    }

    /**
     * Picks a random integer from 1 to 10 and stores it as 0.1–1.0 in slot 1, which `createFilter`
     * multiplies by 360. A roll of 7 gives 0.7, a 252-degree tint, and the GRUNGE "Style" slider
     * starts at 70.
     */
    private void createPaperTexture(FilterType type) {
        int previousValue = new Random().nextInt(10) + 1;
        filterStrengths[1] = previousValue / 10f;

        int paperId = 0;
        switch (type) {
            case PAPER_TEXTURE1:
                paperId = R.drawable.old1;
                break;
            case PAPER_TEXTURE2:
                paperId = R.drawable.old2;
                break;
            case PAPER_TEXTURE3:
                paperId = R.drawable.old3;
                break;
            case PAPER_TEXTURE4:
                paperId = R.drawable.old4;
                break;
            case PAPER_TEXTURE5:
                paperId = R.drawable.old5;
                break;
            case PAPER_TEXTURE6:
                paperId = R.drawable.old6;
                break;
            case PAPER_TEXTURE7:
                paperId = R.drawable.old7;
                break;
            default:
                break;
        }
        // Slot 0 gives the starting intensity; `createFilter` sets intensity, vignette and tint
        // again right after this.
        paperTextureFilter = new ToneAdjustFilterGroup(context, paperId, filterStrengths[0]);
    }

    private void createVintage(FilterType filterType) {
        vintageFilter = new VintageToneFilter(context, filterType);
    }

    /**
     * Names are taken in `filterList` order, so a wheel position minus one equals the list index
     * used in `onSelected`.
     */
    private String[] getFiltersNameForWheel() {
        String[] filterNames = new String[filterList.size()];

        for (int i = 0; i < filterList.size(); i++) {
            filterNames[i] = filterList.get(i).getName();
        }
        return filterNames;
    }

    /**
     * Builds one slider per strength slot the group uses, giving each slider the same index as its
     * slot, so `onSliderChanged` writes back to the right place. Each starts at strength times
     * 100, so 0.25 shows as 25. Groups without sliders get null and no panel.
     */
    private void getSliderInformation() {
        Resources res = context.getResources();
        sliderViews = new ArrayList<>();
        switch (selectedType) {
            case VINTAGE:
                // Adding at indexes 0, 1, … in order is the same as appending, which keeps slider
                // index equal to list position.
                sliderViews.add(0, SliderUtil.createSlider(context, SliderType.NORMAL, 0, this,
                        res.getString(R.string.string_strength), (int) (filterStrengths[0] * 100f)));
                sliderViews.add(1, SliderUtil.createSlider(context, SliderType.NORMAL, 1, this,
                        res.getString(R.string.string_vignette), (int) (filterStrengths[1] * 100f)));
                break;
            case GLOW:
                // GLOW and DRAMA show a single touch-up slider with an empty label, driving slot
                // 0.
                sliderViews.add(0, SliderUtil.createSlider(context, SliderType.NORMAL_TOUCHUP, 0, this,
                        "",
                        (int) (filterStrengths[0] * 100f)));
                break;
            case DRAMA:
                sliderViews.add(0, SliderUtil.createSlider(context, SliderType.NORMAL_TOUCHUP, 0, this,
                        "",
                        (int) (filterStrengths[0] * 100f)));
                break;
            case RETRO:
                sliderViews.add(0, SliderUtil.createSlider(context, SliderType.NORMAL, 0, this,
                        res.getString(R.string.string_strength), (int) (filterStrengths[0] * 100f)));
                sliderViews.add(1, SliderUtil.createSlider(context, SliderType.NORMAL, 1, this,
                        res.getString(R.string.string_wash), (int) (filterStrengths[1] * 100f)));
                sliderViews.add(2, SliderUtil.createSlider(context, SliderType.NORMAL, 2, this,
                        res.getString(R.string.string_leak), (int) (filterStrengths[2] * 100f)));
                sliderViews.add(3, SliderUtil.createSlider(context, SliderType.NORMAL, 3, this,
                        "Scratch",
                        (int) (filterStrengths[3] * 100f)));
                break;
            case GRUNGE:
                // GRUNGE exposes slots 0–2; slot 3 is preset but has no slider.
                sliderViews.add(0, SliderUtil.createSlider(context, SliderType.NORMAL_TOUCHUP, 0, this,
                        "Strength",
                        (int) (filterStrengths[0] * 100f)));
                sliderViews.add(1, SliderUtil.createSlider(context, SliderType.NORMAL, 1, this,
                        "Style",
                        (int) (filterStrengths[1] * 100f)));
                sliderViews.add(2, SliderUtil.createSlider(context, SliderType.NORMAL, 2, this,
                        "Grunge",
                        (int) (filterStrengths[2] * 100f)));
                break;
            default:
                // no sliders
                sliderViews = null;
                break;
        }

        if (sliderViews != null) {
            // The bottom toolbar is cleared so only this slider panel is shown.
            fragment.getBottomToolbar().removeAllViews();
            sliderPanel = new GenericSliderBox(context, fragment);
            sliderPanel.hideAcceptButton();
            // The second callback hides the bars; the first does nothing.
            sliderPanel.setContent("", sliderViews, new TwoStateCallback() {
                @Override
                public void onClick2() {
                }

                @Override
                public void onSecond() {
                    FilterPanelView.this.hideSliders();
                }
            });

            // The panel is shown only when the slider box actually produced a view.
            View view = sliderPanel.getPopulatedView();
            if (view != null) {
                fragment.getBottomToolbar().addView(view);
                ViewAnimations.showBars(fragment);
            }
        }
    }

    /**
     * Only animates the bars away; the slider views stay in the toolbar until the next
     * `getSliderInformation` clears them.
     */
    private void hideSliders() {
        ViewAnimations.hideBars(fragment);
    }

    @Override
    public int getItemType(int position) {
        return 0; // all types are the same for this filter panel
    }

    /**
     * Each strip item gets this panel as its click listener, so `onClick` receives the tap and
     * reads the item's tag.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        view.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(view);
    }

    /**
     * Used for strip thumbnails. Passing `true` makes retro, paper and vintage items return a
     * plain pass-through filter, so building thumbnails never creates or overwrites the cached
     * filters.
     */
    @Override
    public GPUImageFilter createFilter(FilterType type) {
        return createFilter(type, true);
    }

    public GPUImageFilter createFilter(FilterType type, boolean isSelector) {
        GPUImageFilter filterToUse = null;
        switch (type) {
            case RETRO1:
            case RETRO2:
            case RETRO3:
            case RETRO4:
            case RETRO5:
            case RETRO6:
            case RETRO7:
                if (isSelector) {
                    filterToUse = new GPUImageFilter();
                } else {
                    // Created only once per reset; after that, slider moves only push new blend
                    // parameters into the same instance.
                    if (lightLeakFilter == null) {
                        createLightLeak(type);
                    }
                    lightLeakFilter.setBlendParams(filterStrengths[0], filterStrengths[1],
                            filterStrengths[2], filterStrengths[3]);
                    filterToUse = lightLeakFilter;
                }
                break;
            case PAPER_TEXTURE1:
            case PAPER_TEXTURE2:
            case PAPER_TEXTURE3:
            case PAPER_TEXTURE4:
            case PAPER_TEXTURE5:
            case PAPER_TEXTURE6:
            case PAPER_TEXTURE7:
            case PAPER_TEXTURE8:
            case PAPER_TEXTURE9:
            case PAPER_TEXTURE10:
            case PAPER_TEXTURE11:
            case PAPER_TEXTURE12:
            case PAPER_TEXTURE13:
                if (isSelector) {
                    filterToUse = new GPUImageFilter();
                } else {
                    if (paperTextureFilter == null) {
                        createPaperTexture(type);
                    }
                    // Re-applies intensity, the overlay's vignette circle, and a tint whose hue is
                    // slot 1 times 360 degrees (0.4 gives 144) with slot 2 as the amount.
                    paperTextureFilter.setIntensity(filterStrengths[0]);
                    paperTextureFilter.setVignette(overlayView.getNormalizedCenterPoint(),
                            overlayView.getExcludeCircleRadius(), overlayView.getBaseCircleRadius());
                    paperTextureFilter.setTint(filterStrengths[1] * 360f, filterStrengths[2]);
                    filterToUse = paperTextureFilter;
                }
                break;

            // DAILY
            case DAILY_CLARITY:
                // The clarity filter is built from the source bitmap itself.
                filterToUse = new PortraitFilter(sourceBitmap);
                break;
            case DAILY_DARKEN:
                filterToUse = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.DARKEN);
                break;
            case DAILY_LIGHT:
                filterToUse = new LightAdjusmentFilter(LightAdjusmentFilter.Mode.LIGHTEN);
                break;
            case DAILY_GRUNGE:
                // Blends the application's edited bitmap over the image at 0.75 opacity.
                filterToUse = new OverlayBlendFilter2();
                ((OverlayBlendFilter2) filterToUse).setOpacity(0.75f);
                ((OverlayBlendFilter2) filterToUse).setBitmap(MitaDorApplication.getInstance().getEditedBitmap());
                break;
            case DAILY_XPRO:
                // Tone curves map input to output, both in 0–1. Blue is lifted at black (0 to
                // 0.15) and lowered at white (1 to 0.85). Red and the composite channel get
                // S-curves; for example red maps 0.2 to 0.1 and 0.65 to 0.75.
                filterToUse = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) filterToUse).setBlueControlPoints(new PointF[]{
                        new PointF(0.0f, 0.15f),
                        new PointF(1.0f, 0.85f)
                });
                ((GPUImageToneCurveFilter) filterToUse).setRedControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f),
                        new PointF(0.2f, 0.1f),
                        new PointF(0.65f, 0.75f),
                        new PointF(1.0f, 1.0f)
                });
                ((GPUImageToneCurveFilter) filterToUse).setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f),
                        new PointF(0.2f, 0.15f),
                        new PointF(0.65f, 0.7f),
                        new PointF(1.0f, 1.0f)
                });
                break;
            case DAILY_LOMO:
                filterToUse = new CrossProcessFilter();
                break;
            case DAILY_PLUTO:
                filterToUse = new DailyKelvinFilter(DailyKelvinFilter.Mode.COLD);
                break;
            case DAILY_MARS:
                filterToUse = new DailyKelvinFilter(DailyKelvinFilter.Mode.WARM);
                break;
            case DAILY_MORNING:
                filterToUse = new WarmFadeFilter();
                break;
            case DAILY_DREAMY:
                filterToUse = new GradientOverlayFilter();
                break;
            case DAILY_MEMORY:
                filterToUse = new VintageFilter();
                break;
            case DAILY_POSTCARD:
                filterToUse = new SepiaFilter();
                break;
            case DAILY_BLEACH:
                filterToUse = new VividFilter();
                break;
            case DAILY_COLD:
                filterToUse = new CoolFilter();
                break;

            // Additional filters
            case PAPER_RANDOM:
                // Always uses the same drawable, with slot 0 read only once at construction.
                filterToUse = new OverlayFilter(context, R.drawable.old3, filterStrengths[0]);
                break;
            case VINTAGE1:
            case VINTAGE2:
            case VINTAGE3:
            case VINTAGE4:
            case VINTAGE5:
            case VINTAGE6:
            case VINTAGE7:
                if (isSelector) {
                    filterToUse = new GPUImageFilter();
                } else {
                    if (vintageFilter == null) {
                        createVintage(type);
                    }
                    // Slot 0 sets the intensity, and slot 1 sets focus-region strength around the
                    // overlay circle.
                    vintageFilter.applyIntensity(filterStrengths[0]);
                    vintageFilter.setFocusRegion(overlayView.getNormalizedCenterPoint(),
                            overlayView.getExcludeCircleRadius(),
                            overlayView.getBaseCircleRadius(), filterStrengths[1]);
                    filterToUse = vintageFilter;
                }
                break;

            // BLACK and WHITE
            case BNW_NORMAL:
                filterToUse = new BnwFilter(BnwFilter.Mode.NORMAL);
                break;
            case BNW_DRAMA:
                filterToUse = new BnwFilter(BnwFilter.Mode.DRAMA);
                break;
            case BNW_NOIR:
                filterToUse = new BnwFilter(BnwFilter.Mode.NOIR);
                break;
            case BNW_VINTAGE:
                filterToUse = new BnwFilter(BnwFilter.Mode.VINTAGE);
                break;
            case BNW_WASH:
                filterToUse = new BnwFilter(BnwFilter.Mode.WASH);
                break;
            case BNW_VENUS:
                filterToUse = new BnwFilter(BnwFilter.Mode.VENUS);
                break;
            case BNW_MARS:
                filterToUse = new BnwFilter(BnwFilter.Mode.MARS);
                break;
            case BNW_POP:
                filterToUse = new BnwFilter(BnwFilter.Mode.POP);
                break;

            case GLOW_GLAMOUR:
                // Glow and drama filters take slot 0 at construction and are not cached, so each
                // slider change builds a new instance that `applyFilter` installs.
                filterToUse = new GlowFilter(GlowFilter.Mode.GLAMOUR, filterStrengths[0]);
                break;
            case GLOW_HOT:
                filterToUse = new GlowFilter(GlowFilter.Mode.HOT, filterStrengths[0]);
                break;
            case GLOW_COLD:
                filterToUse = new GlowFilter(GlowFilter.Mode.COLD, filterStrengths[0]);
                break;
            case DRAMA_NORMAL:
                filterToUse = new DramaFilter(DramaFilter.Mode.NORMAL, filterStrengths[0]);
                break;
            case DRAMA_BRIGHT:
                filterToUse = new DramaFilter(DramaFilter.Mode.BRIGHT, filterStrengths[0]);
                break;
            case DRAMA_DARK:
                filterToUse = new DramaFilter(DramaFilter.Mode.DARK, filterStrengths[0]);
                break;
            default:
                // Unknown types fall back to a pass-through filter.
                filterToUse = new GPUImageFilter();
                break;
        }
        return filterToUse;
    }

    /**
     * Lets the strip bind the thumbnail first, then highlights the item whose type matches the
     * selection. The slider icon and dark veil appear only on the selected item, and only in
     * groups that have sliders.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        filterScrollView.bindViewHolder(position, holder);

        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();
        if (filter == null || filter.getType() == selectedItemType) {
            // highlight the selected filter
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
        } else {
            holder.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        if (hasSliders(selectedType) && selectedItemType == filter.getType()) {
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
        } else {
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
        }
    }

    /**
     * Called when the circle overlay moves. Updates the vignette of the paper texture if it
     * exists, otherwise the focus region of the vintage filter, then re-renders; with neither
     * cached, nothing happens.
     */
    @Override
    public void onPointChanged(PointF point, float width, float height) {
        if (paperTextureFilter != null) {
            paperTextureFilter.setVignette(overlayView.getNormalizedCenterPoint(),
                    overlayView.getExcludeCircleRadius(),
                    overlayView.getBaseCircleRadius());
            applyFilter(false);
        } else if (vintageFilter != null) {
            vintageFilter.setFocusRegion(overlayView.getNormalizedCenterPoint(),
                    overlayView.getExcludeCircleRadius(),
                    overlayView.getBaseCircleRadius(), filterStrengths[1]);
            applyFilter(false);
        }
    }

    /**
     * Writes the slider value as a fraction into the slot with the same index (45 becomes 0.45);
     * other indexes are ignored.
     */
    @Override
    public void onSliderChanged(SliderType type, int index, int value) {
        switch (index) {
            case 0:
                filterStrengths[0] = value / 100f;
                break;
            case 1:
                filterStrengths[1] = value / 100f;
                break;
            case 2:
                filterStrengths[2] = value / 100f;
                break;
            case 3:
                filterStrengths[3] = value / 100f;
                break;
        }

        // `onClick` sets the flag around slider creation so initial values don't trigger renders.
        // It starts true and is first cleared after a slider panel is built.
        if (!updatingSliders) {
            applyFilter(false);
        }
    }

    /**
     * The default is a pass-through filter, so the image shows unfiltered.
     */
    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
    }

    /**
     * Reinstalls the current filter once the base view reports ready.
     */
    @Override
    public void onReady() {
        super.onReady();
        gpuImageView.setFilter(currentFilter);
    }

    /**
     * Creates the circle overlay over the source bitmap with this panel as its listener, and
     * returns the panel itself. `loadFilterGroup` later adds the overlay for GRUNGE and VINTAGE,
     * so `setBitmap` must come first.
     */
    public View getOverlappingView() {
        overlayView = new CircleOverlayView(context, null);
        overlayView.setBitmap(sourceBitmap);
        overlayView.setOverlayChangeListener(this);

        return this;
    }

    /**
     * The order matters. `initViews` fills `filterList` and finds `toolsLayout`; `loadFilterGroup`
     * needs `toolsLayout` and sets the DAILY selection; `setupWheel` reads `filterList` names;
     * `applyFilter` builds the selected item's filter.
     */
    @Override
    public View getPopulatedView() {
        initViews();
        loadFilterGroup(FilterType.DAILY);
        setupWheel();
        applyFilter(true);

        Analytics.getInstance().trackEvent(
                getScreenName(),
                selectedFilters.getDescription() + " - Selected");
        Analytics.getInstance().trackEvent(getScreenName(), selectedFilters.getDescription(), selectedFilters.getFilters().get(0).getLabel() + " - Selected");

        return rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_instant_filter);
    }

    /**
     * A second tap on the highlighted item opens sliders when its group has them. A tap on any
     * other filter item selects it with a full reset. Views whose tag is not a filter item are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        BusinessModel businessModel = (BusinessModel) v.getTag();
        if (businessModel instanceof Filters.Filter) {
            Filters.Filter filter = (Filters.Filter) businessModel;
            if (filter.getType() == selectedItemType && hasSliders(selectedType)) {
                // Set while sliders are built so their initial callbacks only store values without
                // rendering.
                updatingSliders = true;
                getSliderInformation();
                updatingSliders = false;
            } else {
                selectedItemType = filter.getType();
                applyFilter(true);
                filterScrollView.onClick();
                Analytics.getInstance().trackEvent(
                        getScreenName(),
                        selectedFilters.getDescription(),
                        ((Filters.Filter) businessModel).getLabel() + " - Selected");
            }
        }
    }

    /**
     * Shrinks the view to the bitmap's aspect ratio inside the offered space. With a 4:3 bitmap
     * (1.333) and 1080×1920 space, the view ratio 0.5625 is smaller, so the size becomes 1080×810.
     * With 1920×1080 space it becomes 1440×1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int newHeight;
            int newWidth;
            // A height of 0 gives an infinite ratio, which takes the height-limited branch and
            // yields 0×0.
            float viewAspectRatio = (float) widthSize / heightSize;
            if (viewAspectRatio < aspectRatio) {
                // limited by narrow width; restrict height
                newWidth = widthSize;
                newHeight = Math.round(newWidth / aspectRatio);
            } else {
                // limited by short height; restrict width
                newHeight = heightSize;
                newWidth = Math.round(newHeight * aspectRatio);
            }

            int newWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores the bitmap and its width-to-height ratio, which `onMeasure` uses; this must run
     * before `getOverlappingView` and `getPopulatedView`.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        aspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
    }

    /**
     * Shared with every strip created by `loadFilterGroup` and used by `applyFilter`, so it must
     * be set before `getPopulatedView`.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
