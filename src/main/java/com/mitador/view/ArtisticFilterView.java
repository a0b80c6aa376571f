/*
 * Builds the artistic-filter tool panel: a wheel picks one of three groups (charcoal, paint,
 * modern), a horizontal thumbnail strip picks a style within the group, and slider popups in the
 * fragment's bottom toolbar tune that style. Every change is rebuilt as a GPUImage filter and set
 * on the shared GPUImageView. Control runs from getPopulatedView to showFilterGroup and then
 * applyCurrentFilter, which dispatches on shadeFilterType to one of the apply methods. Slider
 * changes update shared fields such as hsv, shadeLevels and charcoalStrength, then rerun the
 * matching apply method. The modern styles chain a gray-shade pass with a two-input blend against
 * a bundled texture, and a tab row picks the blend mode. setBitmap and setGPUImageView must be
 * called before getPopulatedView, because the first group is rendered during that call.
 */
package com.mitador.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.analytics.Analytics;
import com.mitador.callback.Callbacks;
import com.mitador.customfilter.blend.ColorBlendFilter;
import com.mitador.customfilter.blend.DarkenBlendFilter;
import com.mitador.customfilter.blend.ExclusionBlendFilter;
import com.mitador.customfilter.blend.FilterGroup;
import com.mitador.customfilter.blend.GrayShadeFilter;
import com.mitador.customfilter.blend.HardLightBlendFilter;
import com.mitador.customfilter.blend.HueBlendFilter;
import com.mitador.customfilter.blend.LookupGroupFilter;
import com.mitador.customfilter.blend.LuminosityBlendFilter;
import com.mitador.customfilter.blend.MaxBlendFilter;
import com.mitador.customfilter.blend.NormalBlendFilter;
import com.mitador.customfilter.blend.OpacityFilter;
import com.mitador.customfilter.blend.OverlayBlendFilter;
import com.mitador.customfilter.blend.OverlayBlendFilter2;
import com.mitador.customfilter.blend.ScreenBlendFilter;
import com.mitador.customfilter.blend.SoftLightBlendFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.BusinessModel;
import com.mitador.models.Filters;
import com.mitador.models.MultiFilters;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.view.blend.GenericSliderBox;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Acts as the thumbnail strip's click listener, view-holder adapter callback and thumbnail filter
 * source, and as the sliders' change callback, so taps, item binding and slider moves all come
 * back to this instance.
 */
public class ArtisticFilterView extends BaseToolView implements View.OnClickListener, Callbacks.AdapterCallback, Callbacks.SliderCallback, HorizScrollView.ThumbnailFilterSource {
    private LinearLayout toolsLayout;
    private Bitmap bitmap;
    private GPUImageView gpuImageView;
    private WheelView wheelView;
    private MultiFilters multiFilters;
    private ArrayList<Filters> filterList;
    private Filters currentFilters;
    /**
     * Group currently chosen on the wheel; it starts on the charcoal group, which getPopulatedView
     * shows first.
     */
    private FilterCreater.FilterType wheelFilterType = FilterCreater.FilterType.ARTISTIC_CHARCOAL;
    /**
     * Style selected inside the current group. applyCurrentFilter, onClick, refreshPaintFilter and
     * bindViewHolder all dispatch on it or compare against it, so it must be updated before they
     * run.
     */
    private FilterCreater.FilterType shadeFilterType = FilterCreater.FilterType.ARTISTIC_CHARCOAL_SHADE1;
    private HorizScrollView filterScroll;
    /**
     * Cached per-style filters, which resetFilters clears on every group switch.
     * applyCharcoalFilter reuses the charcoal one, but applyModernFilter replaces it on each call.
     */
    private GrayShadeFilter charcoalFilter = null;
    private GPUImageKuwaharaFilter oilFilter = null;
    private FilterGroup waterFilter = null;
    private LookupGroupFilter cartoonFilter = null;
    /**
     * Chooses 0.8 instead of 1.0 as the numerator of the charcoal gray multiplier; it is set back
     * to false on every group switch.
     */
    private boolean useReducedRange = false;
    /**
     * Number of gray bands for the shade filter. Only 2, 3 or 4 are ever assigned, so the divisor
     * shadeLevels - 1 in the multiplier is never zero.
     */
    private int shadeLevels = 2;
    private float charcoalStrength = 0.5f;
    /**
     * RGBA mix color with channels from 0 to 1. updateRgbFromHsv rewrites only the first three
     * entries, so the alpha entry stays 1.
     */
    private float[] rgbColor = new float[]{1.0f, 0.0f, 0.0f, 1.0f};
    private int alpha = 255;
    private float brightness = 0.5f;
    /**
     * Holds hue in degrees, then saturation and value from 0 to 1, the layout Color.HSVToColor
     * expects. The value entry is copied from brightness once and is never changed afterwards.
     */
    private float[] hsv = new float[]{180.0f, 0.5f, brightness};
    /**
     * Paint, blend, shade and hue settings are fed by slider ids 3, 4, 5 and 6. The percentage
     * sliders are stored divided by 100; the hue slider is stored as raw degrees.
     */
    private float paintStrength = 0.5f;
    private float blendStrength = 0.5f;
    private float shadeAmount = 0.5f;
    private float hueValue = 0.0f;
    /**
     * Last filter handed to the GPUImageView; onReady sets it on the view again.
     */
    private GPUImageFilter currentGpuFilter;
    /**
     * Texture decoded for each modern style and used as the second input of the blend filter.
     */
    private Bitmap modernBitmap = null;
    /**
     * Blend mode chosen from the tab row. It persists across group switches and decides which tab
     * setupTabs selects first.
     */
    private FilterCreater.FilterType blendMode = FilterCreater.FilterType.BLEND_SCREEN;
    private TabLayout tabLayout;
    private int tabIndex = 0;
    /**
     * Holder for the slider popup currently shown; each create*Controls call replaces it.
     */
    private GenericSliderBox sliderPopup = null;

    public ArtisticFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Inflates the panel layout and loads the wheel's group list. It must run before setupWheel
     * and showFilterGroup, which read filterList, wheelView, toolsLayout and tabLayout.
     */
    private void initViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView = inflater.inflate(R.layout.view_wheel_filter_artistic, null);
        rootView.setLayoutParams(params);

        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        toolsLayout = (LinearLayout) rootView.findViewById(R.id.tools);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        multiFilters = FilterCreater.createArtisticFilters(context);
        filterList = multiFilters.getFilters();
    }

    /**
     * Called from the tab listener. It records the chosen mode and rebuilds the modern chain,
     * keeping the current texture and slider values.
     */
    private void setBlendFilter(Filters.Filter filter) {
        FilterCreater.FilterType bm = filter.getType();
        blendMode = bm;
        applyModernFilter();
    }

    /**
     * Clearing the cached filters sends applyCharcoalFilter and applyOilFilter into their create
     * branches, which call setFilter on the view. The reuse branch of applyCharcoalFilter only
     * requests a render, so it would keep drawing whatever filter the view already holds.
     */
    private void resetFilters() {
        charcoalFilter = null;
        oilFilter = null;
        cartoonFilter = null;
        waterFilter = null;
        useReducedRange = false;
    }

    /**
     * Switching group loads the group's style list and default style, rebuilds the thumbnail strip
     * over bitmap, then applies the default style. Only the modern group shows the blend tabs.
     * hideTabs runs first in that case too, so setupTabs does not add a second set of tabs.
     */
    private void showFilterGroup(FilterCreater.FilterType type) {
        Filters filters = null;
        switch (type) {
            case ARTISTIC_CHARCOAL:
                filters = FilterCreater.createArtisticCharcoalFilters(context);
                shadeFilterType = FilterCreater.FilterType.ARTISTIC_CHARCOAL_SHADE1;
                hideTabs();
                break;
            case ARTISTIC_PAINT:
                filters = FilterCreater.createArtisticPaintFilters(context);
                shadeFilterType = FilterCreater.FilterType.ARTISTIC_PAINT_WATER;
                hideTabs();
                break;
            case ARTISTIC_MODERN:
                filters = FilterCreater.createArtisticModernFilters(context);
                shadeFilterType = FilterCreater.FilterType.ARTISTIC_MODERN0;
                hideTabs();
                setupTabs();
                break;
        }

        // Must run before applyCurrentFilter, so the first style of the new group gets freshly
        // created filters that are set on the view.
        resetFilters();

        currentFilters = filters;
        // A new strip is built on every group switch and wired back to this instance for clicks,
        // item views and thumbnail filters.
        filterScroll = new HorizScrollView(context, fragment);
        filterScroll.setFilterList(filters);
        filterScroll.setOnClickListener(this);
        filterScroll.setIAddListItemView(this);
        filterScroll.setHandleSeekBarVisibility(false);
        filterScroll.setThumbGenerationLogic(this);
        filterScroll.setGPUImageView(gpuImageView);

        // The old strip is removed first, so the tools row holds a single strip.
        toolsLayout.removeAllViews();
        toolsLayout.addView(filterScroll.initWithBitmap(bitmap));

        applyCurrentFilter();
    }

    /**
     * The listener subtracts one from the wheel's selectedIndex to index filterList, matching the
     * offset of 1 set here. For example, selectedIndex 2 maps to filterList.get(1).
     */
    private void setupWheel() {
        wheelView.setOffset(1);
        wheelView.setSeletion(0);
        wheelView.setItems(Arrays.asList(getFiltersNameForWheel()));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                final int index = selectedIndex - 1;
                wheelFilterType = filterList.get(index).getType();
                // Preset to the group's first style; showFilterGroup then overwrites it with its
                // own default for that group.
                shadeFilterType = filterList.get(index).getFilters().get(0).getType();
                showFilterGroup(wheelFilterType);
                filterScroll.onClick();

                // Logs the group, then its first style, the same pair getPopulatedView logs for
                // the initial group.
                Analytics.getInstance().trackEvent(getScreenName(), currentFilters.getDescription() + " - " + "Selected");
                Analytics.getInstance().trackEvent(getScreenName(), currentFilters.getDescription(), currentFilters.getFilters().get(0).getLabel() + " - " + "Selected");
            }
        });
    }

    /**
     * Replaces whatever is in the fragment's bottom toolbar with the slider set for the style. The
     * three charcoal styles share one set, the three paint styles another, and the nine modern
     * styles a third. The bars animate in only when a set was built, so any other type leaves the
     * toolbar empty.
     */
    private void showControlsFor(FilterCreater.FilterType type) {
        fragment.getBottomToolbar().removeAllViews();

        View populatedView = null;

        switch (type) {
            case ARTISTIC_CHARCOAL_SHADE1:
                populatedView = createCharcoalControls();

                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                populatedView = createCharcoalControls();

                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                populatedView = createCharcoalControls();

                break;
            case ARTISTIC_PAINT_WATER:
            case ARTISTIC_PAINT_OIL:
            case ARTISTIC_PAINT_CARTOON:
                populatedView = createPaintControls();

                break;
            case ARTISTIC_MODERN0:
            case ARTISTIC_MODERN1:
            case ARTISTIC_MODERN2:
            case ARTISTIC_MODERN3:
            case ARTISTIC_MODERN4:
            case ARTISTIC_MODERN5:
            case ARTISTIC_MODERN6:
            case ARTISTIC_MODERN7:
            case ARTISTIC_MODERN8:
                populatedView = createModernControls();
                break;
        }

        if (populatedView != null) {
            fragment.getBottomToolbar().addView(populatedView);
            ViewAnimations.showBars(fragment);
        }
    }

    /**
     * Maps a blend mode to a two-input filter class and gives it the current blendStrength as its
     * opacity. Any mode not listed falls back to a screen blend. A fresh filter is built on every
     * call, so opacity changes take effect by rebuilding the whole chain.
     */
    private GPUImageTwoInputFilter createBlendFilter(FilterCreater.FilterType mode) {
        GPUImageTwoInputFilter filter = null;
        switch (mode) {
            case BLEND_SCREEN:
                filter = new ScreenBlendFilter();
                ((ScreenBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_MULTIPLY:
                filter = new NormalBlendFilter();
                ((NormalBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_OVERLAY:
                filter = new OverlayBlendFilter2();
                ((OverlayBlendFilter2) filter).setOpacity(blendStrength);
                break;
            case BLEND_SOFTLIGHT:
                filter = new SoftLightBlendFilter();
                ((SoftLightBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_HARDLIGHT:
                filter = new HardLightBlendFilter();
                ((HardLightBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_EXCLUSION:
                filter = new ExclusionBlendFilter();
                ((ExclusionBlendFilter) filter).setOpacity(blendStrength);
                break;
            case DAILY_DARKEN:
                filter = new DarkenBlendFilter();
                ((DarkenBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_LIGHTEN:
                filter = new MaxBlendFilter();
                ((MaxBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_COLOR:
                filter = new ColorBlendFilter();
                ((ColorBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_HUE:
                filter = new HueBlendFilter();
                ((HueBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_DODGE:
                filter = new OverlayBlendFilter();
                ((OverlayBlendFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_BURN:
                filter = new OpacityFilter();
                ((OpacityFilter) filter).setOpacity(blendStrength);
                break;
            case BLEND_LUMINOSITY:
                filter = new LuminosityBlendFilter();
                ((LuminosityBlendFilter) filter).setOpacity(blendStrength);
                break;
            default:
                filter = new ScreenBlendFilter();
                ((ScreenBlendFilter) filter).setOpacity(blendStrength);
                break;
        }
        return filter;
    }

    /**
     * Sets the defaults for the selected style and applies it. The charcoal styles differ only in
     * band count (2, 3 or 4); each resets hue to 180, saturation to 0.5 and strength to 0.5, which
     * discards earlier slider edits. Paint styles keep paintStrength. Each modern style decodes
     * its own texture before rebuilding the chain, keeping the slider values and the blend mode.
     */
    private void applyCurrentFilter() {
        switch (shadeFilterType) {
            case ARTISTIC_CHARCOAL_SHADE1:
                shadeLevels = 2;
                hsv[0] = 180f;
                hsv[1] = 0.5f;
                charcoalStrength = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                shadeLevels = 3;
                hsv[0] = 180f;
                hsv[1] = 0.5f;
                charcoalStrength = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                shadeLevels = 4;
                hsv[0] = 180f;
                hsv[1] = 0.5f;
                charcoalStrength = 0.5f;
                applyCharcoalFilter();
                break;
            case ARTISTIC_PAINT_WATER:
                applyWaterFilter();
                break;
            case ARTISTIC_PAINT_OIL:
                applyOilFilter();
                break;
            case ARTISTIC_PAINT_CARTOON:
                applyCartoonFilter();
                break;
            case ARTISTIC_MODERN0:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_0);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN1:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_1);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN2:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_2);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN3:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_3);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN4:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_4);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN5:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_5);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN6:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_6);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN7:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_7);
                applyModernFilter();
                break;
            case ARTISTIC_MODERN8:
                modernBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.modern_artistic_8);
                applyModernFilter();
                break;
        }
    }

    /**
     * Copies group names in filterList order, so wheel positions line up with filterList indices
     * once the offset is subtracted.
     */
    private String[] getFiltersNameForWheel() {
        String[] strings = new String[filterList.size()];
        for (int i = 0; i < filterList.size(); i++) {
            strings[i] = filterList.get(i).getName();
        }
        return strings;
    }

    /**
     * Slider ids 0 to 2 route through onSliderChanged to strength, hue and saturation. Initial
     * positions come from the current fields: strength 0.5 gives 50, hue 180 gives 180, and
     * saturation 0.5 gives 50.
     */
    private View createCharcoalControls() {
        Resources res = context.getResources();
        ArrayList<View> controls1 = new ArrayList<>();
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, 0, this, res.getString(R.string.string_shade), (int) (charcoalStrength * 100f)));
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.HUE, 1, this, res.getString(R.string.string_hue), (int) (hsv[0])));
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, 2, this, res.getString(R.string.string_saturation), (int) (hsv[1] * 100)));

        sliderPopup = new GenericSliderBox(context, fragment);
        sliderPopup.hideAcceptButton();
        // The accept button is hidden and the first callback does nothing; the second callback
        // closes the toolbar.
        sliderPopup.setContent("", controls1, new Callbacks.TwoStateCallback() {
            @Override
            public void onClick2() {

            }

            @Override
            public void onSecond() {
                hidePopup();
            }
        });

        return sliderPopup.getPopulatedView();
    }

    /**
     * The modern sliders use ids 4 to 6 for mix, shade and hue color. Their initial positions are
     * blendStrength and shadeAmount times 100, and hueValue in degrees.
     */
    private View createModernControls() {
        Resources res = context.getResources();
        ArrayList<View> controls1 = new ArrayList<>();
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, 4, this, res.getString(R.string.string_mixing), (int) (blendStrength * 100)));
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, 5, this, res.getString(R.string.string_shade), (int) (shadeAmount * 100)));
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.HUE, 6, this, res.getString(R.string.string_color), (int) (hueValue)));

        sliderPopup = new GenericSliderBox(context, fragment);
        sliderPopup.hideAcceptButton();
        sliderPopup.setContent("", controls1, new Callbacks.TwoStateCallback() {
            @Override
            public void onClick2() {

            }

            @Override
            public void onSecond() {
                hidePopup();
            }
        });

        return sliderPopup.getPopulatedView();
    }

    /**
     * A single unlabeled paint slider with id 3; the same slider drives whichever of the three
     * paint styles is selected.
     */
    private View createPaintControls() {
        context.getResources();
        ArrayList<View> controls1 = new ArrayList<>();
        controls1.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL_TOUCHUP, 3, this, "", (int) (paintStrength * 100f)));

        sliderPopup = new GenericSliderBox(context, fragment);
        sliderPopup.hideAcceptButton();
        sliderPopup.setContent("", controls1, new Callbacks.TwoStateCallback() {
            @Override
            public void onClick2() {

            }

            @Override
            public void onSecond() {
                hidePopup();
            }
        });

        return sliderPopup.getPopulatedView();
    }

    /**
     * Only hides the bars; slider values already applied stay in effect.
     */
    private void hidePopup() {
        ViewAnimations.hideBars(fragment);
    }

    /**
     * Reapplies only when a paint style is selected; any other style is ignored.
     */
    private void refreshPaintFilter() {
        switch (shadeFilterType) {
            case ARTISTIC_PAINT_WATER:
                applyWaterFilter();
                break;
            case ARTISTIC_PAINT_OIL:
                applyOilFilter();
                break;
            case ARTISTIC_PAINT_CARTOON:
                applyCartoonFilter();
                break;
        }
    }

    /**
     * The water and cartoon filters take the strength in their constructors, so they are rebuilt
     * on every change and swapped in with setFilter.
     */
    private void applyWaterFilter() {
        waterFilter = new FilterGroup(paintStrength);
        currentGpuFilter = waterFilter;
        gpuImageView.setFilter(waterFilter);
    }

    /**
     * Radius is 5 plus 10 times paintStrength, truncated: strength 0.5 gives 10, 0 gives 5, and 1
     * gives 15. Both branches set the filter on the view, so reusing the cached filter only saves
     * an allocation.
     */
    private void applyOilFilter() {
        if (oilFilter == null) {
            oilFilter = new GPUImageKuwaharaFilter();
            oilFilter.setRadius((int) (5.0f + 10.0f * paintStrength));
            currentGpuFilter = oilFilter;
            gpuImageView.setFilter(oilFilter);
        } else {
            oilFilter.setRadius((int) (5.0f + 10.0f * paintStrength));
            currentGpuFilter = oilFilter;
            gpuImageView.setFilter(oilFilter);
        }
    }

    private void applyCartoonFilter() {
        cartoonFilter = new LookupGroupFilter(paintStrength);
        currentGpuFilter = cartoonFilter;
        gpuImageView.setFilter(cartoonFilter);
    }

    /**
     * Recomputes band count, threshold, gray step and mix color. The gray multiplier is
     * 1/(shadeLevels - 1), or 0.8/(shadeLevels - 1) when useReducedRange is set, so 3 bands give
     * 0.5 or 0.4. A newly created filter is set on the view. An existing one is updated in place
     * and only rerendered, so it must already be the view's filter.
     */
    private void applyCharcoalFilter() {
        if (charcoalFilter == null) {
            charcoalFilter = new GrayShadeFilter();
            charcoalFilter.setShadeCount(shadeLevels);
            charcoalFilter.setThreshold(charcoalStrength);

            if (useReducedRange) {
                charcoalFilter.setGrayMultiplier(0.8f / (float) (shadeLevels - 1));
            } else {
                charcoalFilter.setGrayMultiplier(1.0f / (float) (shadeLevels - 1));
            }

            // The mix color is derived from hsv on every call, which is how hue and saturation
            // slider changes reach the shader.
            updateRgbFromHsv();
            charcoalFilter.setMixColor(rgbColor);

            currentGpuFilter = charcoalFilter;
            gpuImageView.setFilter(charcoalFilter);

        } else {
            charcoalFilter.setShadeCount(shadeLevels);
            charcoalFilter.setThreshold(charcoalStrength);

            if (useReducedRange) {
                charcoalFilter.setGrayMultiplier(0.8f / (float) (shadeLevels - 1));
            } else {
                charcoalFilter.setGrayMultiplier(1.0f / (float) (shadeLevels - 1));
            }

            updateRgbFromHsv();
            charcoalFilter.setMixColor(rgbColor);
            currentGpuFilter = charcoalFilter;
            gpuImageView.requestRender();
        }
    }

    /**
     * Builds a fresh chain on every call. The gray-shade pass uses a fixed 3 bands, saturation 0.8
     * and the reduced multiplier 0.8/2 = 0.4, tinted by hueValue and thresholded by shadeAmount.
     * The call overwrites shadeLevels, hsv and charcoalStrength and replaces charcoalFilter. The
     * charcoal styles reset those values in applyCurrentFilter before using them.
     */
    private void applyModernFilter() {
        GPUImageTwoInputFilter blendFilter = createBlendFilter(blendMode);
        blendFilter.setBitmap(modernBitmap);

        shadeLevels = 3;
        hsv[0] = hueValue;
        hsv[1] = 0.8f;
        charcoalStrength = shadeAmount;
        charcoalFilter = new GrayShadeFilter();
        charcoalFilter.setShadeCount(shadeLevels);
        charcoalFilter.setThreshold(charcoalStrength);
        charcoalFilter.setGrayMultiplier(0.8f / (float) (shadeLevels - 1));
        updateRgbFromHsv();
        charcoalFilter.setMixColor(rgbColor);

        // the shade filter runs first, then the texture blend on top of it
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(charcoalFilter);
        filterGroup.addFilter(blendFilter);

        currentGpuFilter = filterGroup;
        gpuImageView.setFilter(filterGroup);
    }

    /**
     * Alpha is 255, so the conversion yields an opaque color. For example, hsv {180, 0.5, 0.5}
     * gives red about 0.25 and green and blue about 0.5.
     */
    private void updateRgbFromHsv() {
        int rgb = Color.HSVToColor(alpha, hsv);
        rgbColor[0] = Color.red(rgb) / 255f;
        rgbColor[1] = Color.green(rgb) / 255f;
        rgbColor[2] = Color.blue(rgb) / 255f;
    }

    /**
     * A tap on a different thumbnail switches to that style and applies it; a tap on the already
     * selected thumbnail opens its slider controls. Tags that are not Filters.Filter are ignored.
     */
    @Override
    public void onClick(View v) {
        BusinessModel filtersModel = (BusinessModel) v.getTag();

        if (filtersModel instanceof Filters.Filter) {
            Filters.Filter model = (Filters.Filter) filtersModel;

            if (model.getType() != shadeFilterType) {
                shadeFilterType = model.getType();
                applyCurrentFilter();
                filterScroll.onClick();

                Analytics.getInstance().trackEvent(getScreenName(), currentFilters.getDescription(), ((Filters.Filter) filtersModel).getLabel() + " - " + "Selected");

            } else {
                showControlsFor(shadeFilterType);
            }
        }
    }

    /**
     * Source image for the thumbnails; it must be set before getPopulatedView, which passes it to
     * the strip.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Shared view that every apply method renders into; it must be set before getPopulatedView.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Adds one tab per blend filter, then selects the tab matching blendMode. The listener sends
     * later tab picks to setBlendFilter.
     */
    private void setupTabs() {
        Filters filters = FilterCreater.createBlendFilters(context, true);

        if (blendMode != null) {
            tabIndex = FilterCreater.findFilterIndex(filters, blendMode);
        }

        for (Filters.Filter filter : filters.getFilters()) {
            tabLayout.addTab(tabLayout.newTab().setText(filter.getName()).setTag(filter));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                Filters.Filter filter = (Filters.Filter) tab.getTag();
                setBlendFilter(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setVisibility(View.VISIBLE);

        // Reselects the stored index, so the blend mode chosen earlier stays highlighted across
        // group switches.
        tabLayout.getTabAt(tabIndex).select();
    }

    /**
     * Clears the tabs so a later setupTabs starts from an empty row, and hides the row for groups
     * that have no blend modes.
     */
    private void hideTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All strip items share a single view type.
     */
    @Override
    public int getItemType(int position) {
        return 0;
    }

    /**
     * Item clicks come back to onClick, which reads the item's tag as the filter model.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View root = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        root.setOnClickListener(this);
        return new HorizScrollView.FilterViewHolder(root);
    }

    /**
     * Builds thumbnail previews from fixed defaults rather than current slider values. These are a
     * black mix color, threshold 0.5, paint strength 0.5 (oil radius 10), and gray multipliers 1,
     * 0.5 and 1/3, which equal 1/(bands - 1) for 2, 3 and 4 bands. Modern styles and any other
     * type get a pass-through GPUImageFilter.
     */
    @Override
    public GPUImageFilter createFilter(FilterCreater.FilterType type) {
        GPUImageFilter filter = null;
        switch (type) {
            case ARTISTIC_CHARCOAL_SHADE1:
                filter = new GrayShadeFilter();
                ((GrayShadeFilter) filter).setShadeCount(2.0f);
                ((GrayShadeFilter) filter).setGrayMultiplier(1.0f);
                ((GrayShadeFilter) filter).setThreshold(0.5f);
                ((GrayShadeFilter) filter).setMixColor(new float[]{0f, 0f, 0f, 1f});
                break;
            case ARTISTIC_CHARCOAL_SHADE2:
                filter = new GrayShadeFilter();
                ((GrayShadeFilter) filter).setShadeCount(3.0f);
                ((GrayShadeFilter) filter).setGrayMultiplier(0.5f);
                ((GrayShadeFilter) filter).setThreshold(0.5f);
                ((GrayShadeFilter) filter).setMixColor(new float[]{0f, 0f, 0f, 1f});
                break;
            case ARTISTIC_CHARCOAL_SHADE3:
                filter = new GrayShadeFilter();
                ((GrayShadeFilter) filter).setShadeCount(4.0f);
                ((GrayShadeFilter) filter).setGrayMultiplier(1.0f / 3.0f);
                ((GrayShadeFilter) filter).setThreshold(0.5f);
                ((GrayShadeFilter) filter).setMixColor(new float[]{0f, 0f, 0f, 1f});
                break;
            case ARTISTIC_PAINT_WATER:
                filter = new FilterGroup(0.5f);
                break;
            case ARTISTIC_PAINT_OIL:
                filter = new GPUImageKuwaharaFilter();
                ((GPUImageKuwaharaFilter) filter).setRadius((int) (5.0f + 10.0f * 0.5f));
                break;
            case ARTISTIC_PAINT_CARTOON:
                filter = new LookupGroupFilter(0.5f);
                break;
            default:
                filter = new GPUImageFilter();
                break;
        }
        return filter;
    }

    /**
     * After the strip's own binding runs, the item matching shadeFilterType gets the
     * holo_blue_dark background, the slider icon and the black_alpha_50 overlay, and the other
     * items lose them. An item with no tag also gets the highlighted look.
     */
    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        filterScroll.bindViewHolder(position, holder);

        Filters.Filter filter = (Filters.Filter) holder.itemView.getTag();

        if (filter != null && filter.getType() != shadeFilterType) {
            View view = holder.itemView.findViewById(R.id.viewBg);
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } else {
            View view = holder.itemView.findViewById(R.id.viewBg);
            view.setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
            holder.itemView.findViewById(R.id.imgSlider).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.viewBgTransparent).setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
        }
    }

    /**
     * Slider ids map to fields: 0 to 2 set charcoal strength, hue and saturation; 3 sets paint
     * strength; 4 to 6 set blend mix, shade and hue. Percentage sliders divide by 100, so 75
     * becomes 0.75, while hue sliders pass degrees unchanged. Each change updates the matching
     * filter at once, and unknown ids are ignored.
     */
    @Override
    public void onSliderChanged(SliderUtil.SliderType type, int id, int i) {
        switch (id) {
            case 0:
                charcoalStrength = (float) i / 100.0f;
                applyCharcoalFilter();
                break;
            case 1:
                hsv[0] = (float) i;
                applyCharcoalFilter();
                break;
            case 2:
                hsv[1] = (float) i / 100.0f;
                applyCharcoalFilter();
                break;
            case 3:
                paintStrength = (float) i / 100.0f;
                refreshPaintFilter();
                break;
            case 4:
                blendStrength = (float) i / 100.0f;
                applyModernFilter();
                break;
            case 5:
                shadeAmount = (float) i / 100.0f;
                applyModernFilter();
                break;
            case 6:
                hueValue = (float) i;
                applyModernFilter();
                break;
        }
    }

    /**
     * Puts a pass-through filter on the given view; a null view is skipped.
     */
    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(new GPUImageFilter());
        }
    }

    /**
     * Once ready, sets the last built filter on the view again, but only if both the filter and
     * the view exist.
     */
    @Override
    public void onReady() {
        if (currentGpuFilter != null && gpuImageView != null) {
            gpuImageView.setFilter(currentGpuFilter);
        }
    }

    /**
     * The order matters. initViews creates the views and the group list, showFilterGroup renders
     * the first group and sets currentFilters, and setupWheel needs filterList. The analytics
     * calls read currentFilters, so they must come after showFilterGroup.
     */
    @Override
    public View getPopulatedView() {
        initViews();
        showFilterGroup(wheelFilterType);
        setupWheel();

        Analytics.getInstance().trackEvent(getScreenName(), currentFilters.getDescription() + " - " + "Selected");
        Analytics.getInstance().trackEvent(getScreenName(), currentFilters.getDescription(), currentFilters.getFilters().get(0).getLabel() + " - " + "Selected");

        return rootView;
    }

    /**
     * The screen name comes from a string resource and tags every analytics event this panel
     * sends.
     */
    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_instant_artistic);
    }

}
