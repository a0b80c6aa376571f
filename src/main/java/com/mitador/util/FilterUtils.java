/*
 * Builds slider panels for a set of photo adjustments and turns slider movements into GPUImage
 * filter settings. showPanel picks a panel by FilterType, sets the shared single-slider value back
 * to 50 and places the panel in the fragment's bottom toolbar. Each slider is created with this
 * object as its callback and a Sliders ordinal as its id, so every change arrives in
 * onSliderChanged. That handler stores the value in a field, then either builds the filter through
 * createFilter and hands it to the listener with setGroupFilter, or changes the existing filter's
 * parameters and asks the listener to refresh. Slider values and most filter instances stay in
 * fields for the lifetime of this object, so they carry over from one panel to the next.
 */
package com.mitador.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.callback.Callbacks.SliderCallback;
import com.mitador.callback.Callbacks.TwoStateCallback;
import com.mitador.customfilter.BrightnessContrastExposureFilter;
import com.mitador.customfilter.ColorMatrixFilter;
import com.mitador.customfilter.DramaFilter;
import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.SoftLightFilter;
import com.mitador.customfilter.blend.FilterGroup;
import com.mitador.customfilter.blend.GrayShadeFilter;
import com.mitador.customfilter.blend.LookupGroupFilter;
import com.mitador.customfilter.mono.GrayLevelFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.view.blend.GenericSliderBox;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class FilterUtils implements SliderCallback {
  private Context context;
  private BaseFragment fragment;
  private GenericSliderBox panel;
  
  /**
   * Passed to every GenericSliderBox built here as the panel's two-state callback.
   */
  private TwoStateCallback viewHost;
  
  /**
   * First stage of the tone group. It is created once and reused if the group is ever rebuilt.
   */
  private GPUImageHighlightShadowFilter toneCurve = null;
  /**
   * Holds toneCurve followed by highlightFilter. While it is null, updateToneFilter builds and
   * installs it instead of updating it.
   */
  private GPUImageFilterGroup toneFilter;
  /**
   * Second stage of the tone group. Its input range and gamma come from the shadow, gamma and
   * highlight sliders.
   */
  private GPUImageLevelsFilter highlightFilter = null;
  
  /**
   * Scratch value shared by the get...Curve methods. Each call overwrites it, so it carries
   * nothing from one call to the next.
   */
  private float tempValue = 0;
  /**
   * Tone slider positions are raw slider values and go through toFraction. The gamma default of
   * -25 becomes 0.75 in getGammaCurve.
   */
  private int shadowValue = 0;
  private int highlightValue = 0;
  private int gammaValue = -25;
  
  /**
   * Scale for the RGB control-point offset, the shadow boost and the highlight damping. At a full
   * fraction of 1, each of these moves by 0.3.
   */
  private float curveFactor = 0.3f;
  private float curveSpread = 0.3f;
  private float gammaShiftFactor = 0.75f;
  /**
   * Passed unchanged as the last two setMin arguments, so the levels output range stays 0 to 1.
   */
  private float lowlightOffset = 0.0f;
  private float luminanceRange = 1.0f;
  private float effectIntensity = 1.0f;
  /**
   * Set as a side effect, shadowBoost by getShadowCurve and highlightDamp by getHighlightCurve.
   * setMin reads both, so those getters must run before it.
   */
  private float shadowBoost = 0.0f;
  private float highlightDamp = 1.0f;
  
  /**
   * Three-point control curves, one per channel, rebuilt by computeCurves from the RGB slider
   * values.
   */
  private PointF[] redCurve;
  private PointF[] greenCurve;
  private PointF[] blueCurve;
  
  private BrightnessContrastExposureFilter brushLightFilter = null;

  /**
   * Brush light positions. The exposure default of 50 becomes 0.5 through getExposure.
   */
  private int exposureValue = 50;
  private int contrastValue = 0;
  private int brightnessValue = 0;

  private ColorMatrixFilter brushColorFilter = null;

  /**
   * getHue passes the hue as a raw value, with no division by 100. The saturation default of 50
   * gives a scale of 1.5.
   */
  private int hueValue = 180;
  private int saturationValue = 50;
  private int intensityValue = 0;

  private int redValue = 50;
  private int greenValue = 0;
  private int blueValue = 0;

  /**
   * Only stored by onSliderChanged and used as the starting positions of the doodle sliders. No
   * filter reads them.
   */
  private int doodleSizeValue = 1;
  private int doodleTransparencyValue = 0;

  private GPUImageWhiteBalanceFilter warmthFilter = null;

  /**
   * Through getTemperature and getTint, the defaults map to a temperature of 6000 and a tint of
   * -100.
   */
  private int temperatureValue = 50;
  private int tintValue = -50;

  /**
   * Position of whichever single-slider filter is active. GRAY, BNW, COLOR, SLATE, POSTER and the
   * touch-up filters all read this one field, so they keep no separate positions. showPanel and
   * createFilter both set it back to 50.
   */
  private int sliderValue = 50;

  private GPUImageToneCurveFilter brushRgbFilter = null;

  private GrayLevelFilter grayFilter = null;
  
  /**
   * Shared by the BNW and SLATE paths. Whichever path updated it last decides its shade count,
   * threshold and gray multiplier.
   */
  private GrayShadeFilter bnwFilter = null;
  /**
   * COLOR and HAIR_SHADES use separate SoftLightFilter instances, each with its own mix color.
   */
  private SoftLightFilter colorFilter = null;
  private SoftLightFilter hairShadesFilter = null;
  
  private GPUImagePosterizeFilter posterFilter = null;
  private FilterGroup waterFilter = null;
  private GPUImageKuwaharaFilter oilFilter = null;
  private LookupGroupFilter toonFilter = null;
  private DramaFilter dramaFilter = null;
  private GaussianBlurFilter blurFilter = null;
  private GPUImageEmbossFilter embossFilter = null;
  private GPUImageSketchFilter sketchFilter = null;

  /**
   * Receives newly built filters through setGroupFilter. Gets refresh() after an existing filter
   * is changed in place.
   */
  private FilterListener listener;

  /**
   * Only way to get an instance. The constructor only stores its arguments and builds no filter or
   * view.
   */
  public static FilterUtils create(Context context, BaseFragment fragment, FilterListener listener, TwoStateCallback viewHost) {
    return new FilterUtils(context, fragment, listener, viewHost);
  }
  
  private FilterUtils(Context context, BaseFragment fragment, FilterListener listener, TwoStateCallback viewHost) {
    this.context = context;
    this.fragment = fragment;
    this.listener = listener;
    this.viewHost = viewHost;
  }

  /**
   * Builds a new lookup group on every call and installs it, rather than updating the previous
   * one. Slider 50 gives a strength of 0.5.
   */
  private void applyToon() {
    toonFilter = new LookupGroupFilter(sliderValue / 100.0f);
    applyGroupFilter(toonFilter);
  }

  /**
   * Like applyToon, this replaces the drama filter on every slider change, here in NORMAL_SPLASH
   * mode.
   */
  private void applyDrama() {
    dramaFilter = new DramaFilter(DramaFilter.Mode.NORMAL_SPLASH, sliderValue / 100.0f);
    applyGroupFilter(dramaFilter);
  }

  /**
   * Builds a new blur filter on every call, sets its radius from sliderValue and installs it.
   */
  private void applyBlur() {
    blurFilter = new GaussianBlurFilter();
    updateBlurRadius();
    applyGroupFilter(blurFilter);
  }

  /**
   * The first call builds the filter through createFilter, which also sets its strength, and
   * installs it. Later calls only change the line size and refresh.
   */
  private void applySketch() {
    if (sketchFilter == null) {
      createFilter(FilterCreater.FilterType.SKETCH);
      applyGroupFilter(sketchFilter);
    } else {
      updateSketchStrength();
      listener.refresh();
    }
  }

  private void applyEmboss() {
    if (embossFilter == null) {
      createFilter(FilterCreater.FilterType.EMBOSS);
      applyGroupFilter(embossFilter);
    } else {
      updateEmbossStrength();
      listener.refresh();
    }
  }

  /**
   * The radius runs from 2 at slider 0 to 27 at slider 100. Slider 50 gives 2 + 12 = 14, and
   * slider 49 gives the same 14.
   */
  private void updateBlurRadius() {
    // integer division: the radius grows in whole steps
    float val = 2.0f + sliderValue / 4;
    blurFilter.setBlurSize(val);
  }

  /**
   * The line size grows linearly from 0.1 at slider 0 to 0.9 at slider 100, and slider 50 gives
   * 0.5. Multiplying by 0.8f first makes the division a float division.
   */
  private void updateSketchStrength() {
    float val = 0.1f + (0.8f * sliderValue / 100);
    // The strength is the line size of the sketch group's edge filter (after its grayscale).
    ((GPUImage3x3TextureSamplingFilter) sketchFilter.getFilters().get(1)).setLineSize(val);
  }

  /**
   * The intensity runs from 0 to 4 across the slider, so slider 50 gives 2.0.
   */
  private void updateEmbossStrength() {
    float val = 4.0f * (sliderValue / 100.0f);
    embossFilter.setIntensity(val);
  }

  // 45 degrees, used for all three channel curves
  private static final double CURVE_ANGLE = Math.PI / 4;

  /**
   * Each curve keeps the endpoints (0,0) and (1,1) and adds a third point moved from (0.5, 0.5)
   * along a 45-degree line. A positive fraction moves the point up and left, and zero or negative
   * moves it down and right. Example: red 50 gives fraction 0.5 and an offset of 0.3 × 0.5 × 0.707
   * ≈ 0.106, so the point is (0.394, 0.606); red -50 gives (0.606, 0.394). Zero leaves the point
   * on the diagonal.
   */
  private void computeCurves() {
    float x, y;
    if (getRedCurveValue() > 0.0f) {
      x = 0.5f - (curveFactor * getRedCurveValue() * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f + (curveFactor * getRedCurveValue() * (float) Math.sin(CURVE_ANGLE));
      redCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    } else {
      x = 0.5f + (curveFactor * Math.abs(getRedCurveValue()) * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f - (curveFactor * Math.abs(getRedCurveValue()) * (float) Math.sin(CURVE_ANGLE));
      redCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    }

    if (getGreenCurveValue() > 0.0f) {
      x = 0.5f - (curveFactor * getGreenCurveValue() * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f + (curveFactor * getGreenCurveValue() * (float) Math.sin(CURVE_ANGLE));
      greenCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    } else {
      x = 0.5f + (curveFactor * Math.abs(getGreenCurveValue()) * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f - (curveFactor * Math.abs(getGreenCurveValue()) * (float) Math.sin(CURVE_ANGLE));
      greenCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    }

    if (getBlueCurveValue() > 0.0f) {
      x = 0.5f - (curveFactor * getBlueCurveValue() * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f + (curveFactor * getBlueCurveValue() * (float) Math.sin(CURVE_ANGLE));
      blueCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    } else {
      x = 0.5f + (curveFactor * Math.abs(getBlueCurveValue()) * (float) Math.cos(CURVE_ANGLE));
      y = 0.5f - (curveFactor * Math.abs(getBlueCurveValue()) * (float) Math.sin(CURVE_ANGLE));
      blueCurve = new PointF[] {
          new PointF(0, 0),
          new PointF(1, 1),
          new PointF(x, y)
      };
    }
  }

  /**
   * Curves are recomputed from all three channel values before either branch, so moving one
   * channel also resends the other two.
   */
  private void applyRgbCurves() {
    computeCurves();
    if (brushRgbFilter == null) {
      createFilter(FilterCreater.FilterType.BRUSH_RGB);
      applyGroupFilter(brushRgbFilter);
    } else {
      brushRgbFilter.setRedControlPoints(redCurve);
      brushRgbFilter.setGreenControlPoints(greenCurve);
      brushRgbFilter.setBlueControlPoints(blueCurve);

      listener.refresh();
    }
  }

  private float getExposure() {
    return toFraction(exposureValue);
  }

  /**
   * Maps the fraction to a multiplier around 1, with the negative side compressed by half. So -50
   * gives 0.75, 0 gives 1.0 and 50 gives 1.5.
   */
  private float getContrastCurve() {
    tempValue = toFraction(contrastValue);

    if (tempValue < 0.0f)
      tempValue = 1.0f + tempValue * 0.5f;
    else
      tempValue = 1.0f + tempValue;

    return tempValue;
  }

  /**
   * Halves the fraction, so 50 gives 0.25 and -100 gives -0.5.
   */
  private float getBrightnessCurve() {
    tempValue = toFraction(brightnessValue);
    tempValue = tempValue * 0.5f;
    return tempValue;
  }

  /**
   * As a side effect, a negative shadow sets shadowBoost, which setMin reads later. Example: -50
   * gives 0.3 * 0.5 = 0.15. A value of zero or above resets shadowBoost to 0.
   */
  private float getShadowCurve() {
    tempValue = toFraction(shadowValue);
    if (tempValue < 0.0f)
      shadowBoost = curveFactor * Math.abs(tempValue);
    else
      shadowBoost = 0.0f;
    return tempValue;
  }

  /**
   * For either sign the result equals 1 plus the fraction. The default -25 gives 0.75, and 40
   * gives 1.4.
   */
  private float getGammaCurve() {
    tempValue = toFraction(gammaValue);

    if (tempValue > 0)
      tempValue = 1.0f + tempValue;
    else
      tempValue = 1.0f - Math.abs(tempValue);

    return tempValue;
  }

  /**
   * A positive fraction leaves the returned highlight at 1.0 and lowers highlightDamp instead: 50
   * gives a damp of 1 - 0.3 × 0.5 = 0.85. Zero or negative resets the damp to 1 and returns 1 plus
   * the fraction, so -50 gives 0.5.
   */
  private float getHighlightCurve() {
    tempValue = toFraction(highlightValue);
    if (tempValue > 0.0f) {
      highlightDamp = 1.0f - (curveFactor * tempValue);
      tempValue = 1.0f;
    } else {
      highlightDamp = 1.0f;
      tempValue = 1.0f + tempValue;
    }
    return tempValue;
  }

  private float getRedCurveValue() {
    return toFraction(redValue);
  }

  private float getGreenCurveValue() {
    return toFraction(greenValue);
  }

  private float getBlueCurveValue() {
    return toFraction(blueValue);
  }

  /**
   * Equivalent to (100 + saturation) / 100. So -100 gives 0, 0 gives 1.0 and the default 50 gives
   * 1.5.
   */
  private float getSaturationScale() {
    return 2.0f * (100.0f + saturationValue) / 200.0f;
  }

  /**
   * Same mapping as the saturation scale, so the default 0 gives 1.0.
   */
  private float getIntensityScale() {
    return 2.0f * (100.0f + intensityValue) / 200.0f;
  }

  /**
   * Centres on 5000 and scales the negative side by 1000 and the positive side by 2000. So -50
   * gives 4500, 0 gives 5000 and 50 gives 6000.
   */
  private float getTemperature() {
    float temp = temperatureValue / 100.0f;
    if (temp < 0.0f)
      temp = ((temp * 1000.0f) + 5000.0f);
    else
      temp = ((temp * 2000.0f) + 5000.0f);

    return temp;
  }

  /**
   * Equivalent to twice the slider value, so the default -50 gives -100.
   */
  private float getTint() {
    return (tintValue / 100.0f) * 200.0f;
  }

  /**
   * Spreads slider 0 to 100 over 0 to 360 degrees, so 50 gives 180.
   */
  private float getHueAngle() {
    return sliderValue * 3.6f;
  }

  /**
   * Slider 0 gives 1.0, slider 50 gives 1.5 and slider 100 gives 2.0.
   */
  private float getGrayLevel() {
    return 1.0f + (float) sliderValue / 100.0f;
  }

  /**
   * Used only for newly built filters. Filters that already exist are changed in place and need
   * only listener.refresh().
   */
  private void applyGroupFilter(GPUImageFilter filter) {
    listener.setGroupFilter(filter);
  }

  /**
   * Two two-way sliders whose values onSliderChanged only stores.
   */
  private View buildDoodlePanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.DOODLE_SIZE.ordinal(), this, resources.getString(R.string.doodle_size), doodleSizeValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.DOODLE_TRANSPARENCY.ordinal(), this, resources.getString(R.string.doodle_transparency), doodleTransparencyValue));

    // Each panel builder replaces panel, so this field holds only the most recently built box.
    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_adjustment_lighting), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * One NORMAL slider with an empty title. It starts at sliderValue, which showPanel has just set
   * to 50.
   */
  private View buildSimplePanel(int sliderId) {
    context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, sliderId, this, "", sliderValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent("", sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * buildHairShadesPanel sets each radio button's id to its index, so checkedId picks the matching
   * entry of hairShadeColors before the shade is reapplied.
   */
  private RadioGroup.OnCheckedChangeListener onShadeItemClick = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      hairShadeIndex = checkedId;
      applyHairShade();
    }
  };

  /**
   * Parallel to hairShadeDrawables: entry i is the mix color for the button that shows drawable i.
   * Both arrays must keep the same length and order.
   */
  private static final int[] hairShadeColors = {
      Color.rgb(21, 46, 161),
      Color.rgb(187, 0, 38),
      Color.rgb(225, 205, 10),
      Color.rgb(179, 105, 72),
      Color.rgb(77, 54, 36),
      Color.rgb(26, 23, 36),
      Color.rgb(164, 131, 85),
      Color.rgb(231, 225, 197),
      Color.rgb(184, 161, 108),
      Color.rgb(62, 28, 18),
      Color.rgb(156, 31, 46),
      Color.rgb(23, 23, 23),
      Color.rgb(123, 90, 77),
      Color.rgb(49, 44, 41)
  };

  private static final int[] hairShadeDrawables = {
      R.drawable.hair_color_1,
      R.drawable.hair_color_2,
      R.drawable.hair_color_3,
      R.drawable.hair_color_4,
      R.drawable.hair_color_5,
      R.drawable.hair_color_6,
      R.drawable.hair_color_7,
      R.drawable.hair_color_8,
      R.drawable.hair_color_9,
      R.drawable.hair_color_10,
      R.drawable.hair_color_11,
      R.drawable.hair_color_12,
      R.drawable.hair_color_13,
      R.drawable.hair_color_14
  };
  
  /**
   * Inflates the shade selector and adds one 50dp square button per drawable, each with a 10dp top
   * and left margin. Below the alpha slider it places the selector, which sets hairShadeIndex.
   */
  private View buildHairShadesPanel() {
    LayoutInflater inflater = LayoutInflater.from(context);
    Resources resources = context.getResources();

    View shadesView = inflater.inflate(R.layout.hair_shade_selector, null);
    RadioGroup rg = (RadioGroup) shadesView.findViewById(R.id.radioGroup);

    View v;
    RadioButton r;
    int w = DensityUtil.dpToPx(context, 50);
    int m = DensityUtil.dpToPx(context, 10);
    // A single LayoutParams instance is shared by every item added in the loop.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
    lp.setMargins(m, m, 0, 0);

    for (int idx = 0; idx < hairShadeDrawables.length; idx++) {
      v = inflater.inflate(R.layout.view_hair_item, rg, false);
      v.setLayoutParams(lp);

      r = (RadioButton) v.findViewById(R.id.radioItem);
      // This id doubles as the index into hairShadeColors that onShadeItemClick reads.
      r.setId(idx);
      r.setBackgroundDrawable(resources.getDrawable(hairShadeDrawables[idx]));
      rg.addView(v);
    }

    rg.setOnCheckedChangeListener(onShadeItemClick);

    ArrayList<View> sliderViews = new ArrayList<View>();
    // The HAIRSHADES slider sets the mix alpha and starts at hairShadeAlpha.
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL, Sliders.HAIRSHADES.ordinal(), this, "", hairShadeAlpha));
    sliderViews.add(shadesView);

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_shades), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * Same as buildSimplePanel but with the NORMAL_TOUCHUP slider type.
   */
  private View buildTouchupPanel(int sliderId) {
    context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL_TOUCHUP, sliderId, this, "", sliderValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent("", sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * Three two-way sliders start at the current brush light values. Each one routes through
   * onSliderChanged to updateLightFilter.
   */
  private View buildLightingPanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.EXPOSURE.ordinal(), this, resources.getString(R.string.string_exposure), exposureValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.CONTRAST.ordinal(), this, resources.getString(R.string.string_contrast), contrastValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.BRIGHTNESS.ordinal(), this, resources.getString(R.string.string_brightness), brightnessValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_adjustment_lighting), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * The shadow, gamma and highlight sliders all feed updateToneFilter, so moving any one of them
   * recomputes all three tone values.
   */
  private View buildTonePanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.SHADOW.ordinal(), this, resources.getString(R.string.string_shadow), shadowValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.GAMMA.ordinal(), this, resources.getString(R.string.string_gamma), gammaValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.HIGHLIGHT.ordinal(), this, resources.getString(R.string.string_highlight), highlightValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_adjustment_tone), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * A hue slider plus two two-color sliders for saturation (black to red) and intensity (black to
   * white).
   */
  private View buildColorPanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.HUE, Sliders.HUE.ordinal(), this, resources.getString(R.string.string_hue), hueValue));
    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.SATURATION.ordinal(), this, resources.getString(R.string.string_saturation), Color.BLACK, Color.RED, saturationValue));
    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.INTENSITY.ordinal(), this, resources.getString(R.string.string_intensity), Color.BLACK, Color.WHITE, intensityValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_adjustment_color), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * One two-color slider per channel, each starting at that channel's stored value and feeding
   * applyRgbCurves.
   */
  private View buildRgbPanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.RED.ordinal(), this, resources.getString(R.string.string_red), 0xff00ffff, Color.RED, redValue));
    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.GREEN.ordinal(), this, resources.getString(R.string.string_green), 0xffff00ff, Color.GREEN, greenValue));
    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.BLUE.ordinal(), this, resources.getString(R.string.string_blue), 0xffffff00, Color.BLUE, blueValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_adjustment_rgb), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * Temperature runs on a two-color slider and tint on a two-way slider, and both feed
   * updateWarmthFilter.
   */
  private View buildWarmthPanel() {
    Resources resources = context.getResources();

    ArrayList<View> sliderViews = new ArrayList<View>();

    sliderViews.add(SliderUtil.createTwoColorSlider(context, Sliders.TEMPERATURE.ordinal(), this, resources.getString(R.string.string_temperature), Color.BLUE, 0xffffff00, temperatureValue));
    sliderViews.add(SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, Sliders.TINT.ordinal(), this, resources.getString(R.string.string_tint), tintValue));

    panel = new GenericSliderBox(context, fragment);
    panel.setContent(resources.getString(R.string.string_brush_warmth), sliderViews, viewHost);

    return panel.getPopulatedView();
  }

  /**
   * The first call builds the filter from the current values. Later calls resend all three values,
   * whichever slider moved.
   */
  private void updateLightFilter() {
    if (brushLightFilter == null) {
      createFilter(FilterCreater.FilterType.BRUSH_LIGHT);
      applyGroupFilter(brushLightFilter);
    } else {
      brushLightFilter.setExposure(getExposure()); // exposure
      brushLightFilter.setBrightness(getBrightnessCurve()); // brightness
      brushLightFilter.setContrast(getContrastCurve()); // contrast
      listener.refresh();
    }
  }

  /**
   * The first call builds and installs the two-stage group. Later calls recompute all three tone
   * values on the existing stages.
   */
  private void updateToneFilter() {
    if (toneFilter == null) {
      createFilter(FilterCreater.FilterType.BRUSH_TONE);
      applyGroupFilter(toneFilter);
    } else {
      // getShadowCurve and getHighlightCurve must run before setMin, because they set shadowBoost
      // and highlightDamp, which setMin's arguments read.
      toneCurve.setShadows(getShadowCurve());
      toneCurve.setHighlights(getHighlightCurve());
      // For GPUImageLevelsFilter the five values are input minimum, gamma, input maximum, output
      // minimum and output maximum. Example: shadow -50, gamma -25 and highlight 50 give
      // setMin(0.15, 0.75, 0.85, 0, 1).
      highlightFilter.setMin(shadowBoost,
          getGammaCurve(),
          highlightDamp,
          lowlightOffset,
          effectIntensity);

      listener.refresh();
    }
  }

  /**
   * Each update calls reset() before setting hue, saturation and scale. The creation path in
   * createFilter sets the same three values without calling reset().
   */
  private void updateColorBrush() {
    if (brushColorFilter == null) {
      createFilter(FilterCreater.FilterType.BRUSH_COLOR);
      applyGroupFilter(brushColorFilter);
    } else {
      brushColorFilter.reset();
      brushColorFilter.setHue(getHue());
      brushColorFilter.setSaturation(getSaturationScale());
      brushColorFilter.setScale(getIntensityScale());

      listener.refresh();
    }
  }

  /**
   * Resends both temperature and tint, whichever one changed.
   */
  private void updateWarmthFilter() {
    if (warmthFilter == null) {
      createFilter(FilterCreater.FilterType.BRUSH_WARMTH);
      applyGroupFilter(warmthFilter);
    } else {
      warmthFilter.setTemperature(getTemperature());
      warmthFilter.setTint(getTint());

      listener.refresh();
    }
  }

  /**
   * The first call builds the filter at the level createFilter computes. Later calls set the level
   * from sliderValue and refresh.
   */
  private void updateGrayFilter() {
    if (grayFilter == null) {
      createFilter(FilterCreater.FilterType.GRAY);
      applyGroupFilter(grayFilter);
    } else {
      grayFilter.setLevel(getGrayLevel());
      listener.refresh();
    }
  }

  /**
   * Turns the slider into a hue at saturation 0.7 and full value, normalises it to 0–1 per channel
   * and mixes it at full alpha. Slider 50 gives hue 180. colorFilter must already exist; both
   * callers run this only after it has been created.
   */
  private void updateColorFilter() {
    int rgba = Color.HSVToColor(new float[] { getHueAngle(), 0.7f, 1.0f });

    float r = Color.red(rgba) / 255.0f;
    float g = Color.green(rgba) / 255.0f;
    float b = Color.blue(rgba) / 255.0f;

    colorFilter.setMixColor(new float[] { r, g, b, 1.0f });
  }

  private int hairShadeAlpha = 50;
  private int hairShadeIndex = 0;

  /**
   * The alpha comes from the slider, so the default 50 gives 0.5. The first build in createFilter
   * instead uses a fixed 0.5 alpha.
   */
  private void updateHairShadeColor() {
    int rgba = hairShadeColors[hairShadeIndex];

    float r = Color.red(rgba) / 255.0f;
    float g = Color.green(rgba) / 255.0f;
    float b = Color.blue(rgba) / 255.0f;
    float a = hairShadeAlpha / 100.0f;

    hairShadesFilter.setMixColor(new float[] { r, g, b, a });
  }

  private void applyColorFilter() {
    if (colorFilter == null) {
      createFilter(FilterCreater.FilterType.COLOR);
      applyGroupFilter(colorFilter);
    } else {
      updateColorFilter();
      listener.refresh();
    }
  }

  private void applyHairShade() {
    if (hairShadesFilter == null) {
      createFilter(FilterCreater.FilterType.HAIR_SHADES);
      applyGroupFilter(hairShadesFilter);
    } else {
      updateHairShadeColor();
      listener.refresh();
    }
  }

  /**
   * Two shades, a threshold of sliderValue/100 (0.5 at 50), a gray multiplier of 1 and an all-zero
   * mix color.
   */
  private void updateBnwFilter() {
    bnwFilter.setShadeCount(2);

    bnwFilter.setThreshold(sliderValue / 100.0f);

    bnwFilter.setGrayMultiplier(1.0f / 1);

    float data[] = new float[] { 0, 0, 0, 0 };
    bnwFilter.setMixColor(data);
  }

  private void applyBnwFilter() {
    if (bnwFilter == null) {
      createFilter(FilterCreater.FilterType.BNW);
      applyGroupFilter(bnwFilter);
    } else {
      updateBnwFilter();
      listener.refresh();
    }
  }

  /**
   * The shade count grows in steps of 20 slider points: slider 0 gives 2, slider 50 gives 4 and
   * slider 100 gives 7. The threshold stays fixed at 0.5.
   */
  private void updateSlateFilter() {
    int levels = (sliderValue / 20) + 2;

    bnwFilter.setShadeCount(levels);
    bnwFilter.setThreshold(0.5f);

    // For slider 0 to 100 the divisor runs from 1 to 6, so slider 50 gives a multiplier of 1/3.
    bnwFilter.setGrayMultiplier(1.0f / (levels - 1));

    float data[] = new float[] { 0, 0, 0, 0 };
    bnwFilter.setMixColor(data);
  }

  /**
   * The color level count runs 2 to 6 in steps of 25 slider points, so slider 50 gives 4.
   */
  private void updatePosterFilter() {
    int levels = (sliderValue / 25) + 2;

    posterFilter.setColorLevels(levels);
  }

  /**
   * This shares bnwFilter with BNW. When it is null, the filter is created through the SLATE case.
   */
  private void applySlate() {
    if (bnwFilter == null) {
      createFilter(FilterCreater.FilterType.SLATE);
      applyGroupFilter(bnwFilter);
    } else {
      updateSlateFilter();
      listener.refresh();
    }
  }

  private void applyPoster() {
    if (posterFilter == null) {
      createFilter(FilterCreater.FilterType.POSTER);
      applyGroupFilter(posterFilter);
    } else {
      updatePosterFilter();
      listener.refresh();
    }
  }

  /**
   * Builds a new group on every slider change and installs it, so no earlier water filter is
   * reused.
   */
  private void createWaterFilter() {
    waterFilter = new FilterGroup(sliderValue / 100.0f);
    applyGroupFilter(waterFilter);
  }

  /**
   * Truncates 5 + 10 × fraction to an int, so slider 0 gives 5, slider 50 gives 10, slider 33
   * gives 8 and slider 100 gives 15.
   */
  private void updateOilFilter() {
    int val = (int) (5 + 10 * (sliderValue / 100.0f));
    oilFilter.setRadius(val);
  }

  private void applyOil() {
    if (oilFilter == null) {
      createFilter(FilterCreater.FilterType.OIL);
      applyGroupFilter(oilFilter);
    } else {
      updateOilFilter();
      listener.refresh();
    }
  }

  /**
   * Returns the stored hue value unscaled, unlike the other getters, which divide by 100.
   */
  public float getHue() {
    return hueValue;
  }

  /**
   * Divides by 100, so -25 gives -0.25 and 50 gives 0.5.
   */
  public float toFraction(int value) {
    return value / 100.0f;
  }

  /**
   * Clears the bottom toolbar first, so only one panel is ever shown.
   */
  public void showPanel(FilterCreater.FilterType type) {
    fragment.getBottomToolbar().removeAllViews();
    View panelView = null;
    // Only the shared single-slider value is reset here. Brush values such as exposureValue or
    // redValue keep their last settings.
    sliderValue = 50;
    switch (type) {
    case HAIR_SHADES:
      panelView = buildHairShadesPanel();
      break;
    case BRUSH_LIGHT:
      panelView = buildLightingPanel();
      break;
    case BRUSH_TONE:
      panelView = buildTonePanel();
      break;
    case BRUSH_COLOR:
      panelView = buildColorPanel();
      break;
    case BRUSH_RGB:
      panelView = buildRgbPanel();
      break;
    case BRUSH_WARMTH:
      panelView = buildWarmthPanel();
      break;
    case GRAY:
      panelView = buildSimplePanel(Sliders.GRAY.ordinal());
      break;
    case BNW:
      panelView = buildSimplePanel(Sliders.BNW.ordinal());
      break;
    case COLOR:
      panelView = buildSimplePanel(Sliders.COLOR.ordinal());
      break;
    case SLATE:
      panelView = buildSimplePanel(Sliders.SLATE.ordinal());
      break;
    case POSTER:
      panelView = buildSimplePanel(Sliders.POSTER.ordinal());
      break;
    case WATER:
      panelView = buildTouchupPanel(Sliders.WATER.ordinal());
      break;
    case OIL:
      panelView = buildTouchupPanel(Sliders.OIL.ordinal());
      break;
    case TOON:
      panelView = buildTouchupPanel(Sliders.TOON.ordinal());
      break;
    case DRAMA:
      panelView = buildTouchupPanel(Sliders.DRAMA.ordinal());
      break;
    case BLUR:
      panelView = buildTouchupPanel(Sliders.BLUR.ordinal());
      break;
    case SKETCH:
      panelView = buildTouchupPanel(Sliders.SKETCH.ordinal());
      break;
    case MOTION:
      panelView = buildTouchupPanel(Sliders.MOTION.ordinal());
      break;
    case EMBOSS:
      panelView = buildTouchupPanel(Sliders.EMBOSS.ordinal());
      break;
    case DOODLE_SIZE:
      panelView = buildDoodlePanel();
      break;
    default:
      break;
    }
    // Types with no case leave panelView null. The toolbar then stays empty and the bars are not
    // shown.
    if (panelView != null) {
      fragment.getBottomToolbar().addView(panelView);
      ViewAnimations.showBars(fragment);
    }
  }

  /**
   * id must be a Sliders ordinal: values()[id] throws ArrayIndexOutOfBoundsException for any other
   * value.
   */
  @Override
  public void onSliderChanged(SliderUtil.SliderType type, int id, int value) {
    switch (Sliders.values()[id]) {
    case EXPOSURE:
      exposureValue = value;
      updateLightFilter();
      break;
    case CONTRAST:
      contrastValue = value;
      updateLightFilter();
      break;
    case BRIGHTNESS:
      brightnessValue = value;
      updateLightFilter();
      break;
    case SHADOW:
      shadowValue = value;
      updateToneFilter();
      break;
    case GAMMA:
      gammaValue = value;
      updateToneFilter();
      break;
    case HIGHLIGHT:
      highlightValue = value;
      updateToneFilter();
      break;
    case HUE:
      hueValue = value;
      updateColorBrush();
      break;
    case SATURATION:
      saturationValue = value;
      updateColorBrush();
      break;
    case INTENSITY:
      intensityValue = value;
      updateColorBrush();
      break;
    case TEMPERATURE:
      temperatureValue = value;
      updateWarmthFilter();
      break;
    case TINT:
      tintValue = value;
      updateWarmthFilter();
      break;
    case RED:
      redValue = value;
      applyRgbCurves();
      break;
    case GREEN:
      greenValue = value;
      applyRgbCurves();
      break;
    case BLUE:
      blueValue = value;
      applyRgbCurves();
      break;
    // Every single-slider case writes the shared sliderValue before applying its filter.
    case GRAY:
      sliderValue = value;
      updateGrayFilter();
      break;
    case BNW:
      sliderValue = value;
      applyBnwFilter();
      break;
    case COLOR:
      sliderValue = value;
      applyColorFilter();
      break;
    case SLATE:
      sliderValue = value;
      applySlate();
      break;
    case POSTER:
      sliderValue = value;
      applyPoster();
      break;
    case WATER:
      sliderValue = value;
      createWaterFilter();
      break;
    case OIL:
      sliderValue = value;
      applyOil();
      break;
    case TOON:
      sliderValue = value;
      applyToon();
      break;
    case DRAMA:
      sliderValue = value;
      applyDrama();
      break;
    case BLUR:
      sliderValue = value;
      applyBlur();
      break;
    case EMBOSS:
      sliderValue = value;
      applyEmboss();
      break;
    // MOTION, DOODLE_SIZE and DOODLE_TRANSPARENCY only store the value and touch no filter.
    case MOTION:
      sliderValue = value;
      break;
    case SKETCH:
      sliderValue = value;
      applySketch();
      break;
    case HAIRSHADES:
      hairShadeAlpha = value;
      applyHairShade();
      break;
    case DOODLE_SIZE:
      doodleSizeValue = value;
      break;
    case DOODLE_TRANSPARENCY:
      doodleTransparencyValue = value;
      break;
    default:
      break;
    }
  }

  /**
   * Returns the filter for type, building it if it is missing and configuring it from the current
   * fields. Types without a case, such as MOTION or DOODLE_SIZE, return null. sliderValue is set
   * to 50 first, so the single-slider filters configured here start from the midpoint. WATER,
   * TOON, DRAMA and BLUR always get a new instance, while the other types reuse the stored one.
   */
  public GPUImageFilter createFilter(FilterCreater.FilterType type) {
    sliderValue = 50;
    GPUImageFilter filter = null;
    switch (type) {
    // The first build mixes the selected shade at a fixed alpha of 0.5.
    case HAIR_SHADES:
      if (hairShadesFilter == null) {
        hairShadesFilter = new SoftLightFilter();

        int rgba = hairShadeColors[hairShadeIndex];

        float r = Color.red(rgba) / 255.0f;
        float g = Color.green(rgba) / 255.0f;
        float b = Color.blue(rgba) / 255.0f;
        float a = 0.5f;

        hairShadesFilter.setMixColor(new float[] { r, g, b, a });

      }
      filter = hairShadesFilter;
      break;
    case BRUSH_LIGHT:
      if (brushLightFilter == null) {
        brushLightFilter = new BrightnessContrastExposureFilter();
        brushLightFilter.setExposure(getExposure()); // exposure
        brushLightFilter.setBrightness(getBrightnessCurve()); // brightness
        brushLightFilter.setContrast(getContrastCurve()); // contrast
      }
      filter = brushLightFilter;
      break;
    case BRUSH_TONE:
      // A new group is made only while toneFilter is null. Its stages are reused if they exist and
      // are added highlight/shadow first, then levels.
      if (toneFilter == null) {
        toneFilter = new GPUImageFilterGroup();
        if (toneCurve == null)
          toneCurve = new GPUImageHighlightShadowFilter();
        if (highlightFilter == null)
          highlightFilter = new GPUImageLevelsFilter();
        // Same order as in updateToneFilter: the two getters set shadowBoost and highlightDamp
        // before setMin reads them.
        toneCurve.setShadows(getShadowCurve());
        toneCurve.setHighlights(getHighlightCurve());
        highlightFilter.setMin(shadowBoost,
            getGammaCurve(),
            highlightDamp,
            lowlightOffset,
            effectIntensity);

        toneFilter.addFilter(toneCurve);
        toneFilter.addFilter(highlightFilter);
      }
      filter = toneFilter;
      break;
    case BRUSH_COLOR:
      if (brushColorFilter == null) {
        brushColorFilter = new ColorMatrixFilter();
        brushColorFilter.setHue(getHue());
        brushColorFilter.setSaturation(getSaturationScale());
        brushColorFilter.setScale(getIntensityScale());
      }
      filter = brushColorFilter;
      break;
    case BRUSH_RGB:
      if (brushRgbFilter == null) {
        computeCurves();
        brushRgbFilter = new GPUImageToneCurveFilter();
        brushRgbFilter.setRedControlPoints(redCurve);
        brushRgbFilter.setGreenControlPoints(greenCurve);
        brushRgbFilter.setBlueControlPoints(blueCurve);
      }
      filter = brushRgbFilter;
      break;
    case BRUSH_WARMTH:
      if (warmthFilter == null) {
        warmthFilter = new GPUImageWhiteBalanceFilter();
        warmthFilter.setTemperature(getTemperature());
        warmthFilter.setTint(getTint());
      }
      filter = warmthFilter;
      break;
    case GRAY:
      if (grayFilter == null) {
        grayFilter = new GrayLevelFilter();
      }
      // Unlike the BRUSH_ cases, GRAY and the cases below reconfigure the filter even when it
      // already exists.
      grayFilter.setLevel(getGrayLevel());
      filter = grayFilter;
      break;
    case BNW:
      if (bnwFilter == null) {
        bnwFilter = new GrayShadeFilter();
      }
      updateBnwFilter();
      filter = bnwFilter;
      break;
    case COLOR:
      if (colorFilter == null) {
        colorFilter = new SoftLightFilter();
      }

      updateColorFilter();
      filter = colorFilter;
      break;
    // Reuses the bnwFilter instance that BNW may have created, then switches it to the slate
    // settings.
    case SLATE:
      if (bnwFilter == null) {
        bnwFilter = new GrayShadeFilter();
      }

      updateSlateFilter();

      filter = bnwFilter;
      break;
    case POSTER:
      if (posterFilter == null) {
        posterFilter = new GPUImagePosterizeFilter();
      }

      updatePosterFilter();

      filter = posterFilter;
      break;
    case WATER:
      waterFilter = new FilterGroup(sliderValue / 100.0f);
      filter = waterFilter;
      break;
    case OIL:
      if (oilFilter == null) {
        oilFilter = new GPUImageKuwaharaFilter();
      }

      updateOilFilter();

      filter = oilFilter;
      break;
    case TOON:
      toonFilter = new LookupGroupFilter(sliderValue / 100.0f);
      filter = toonFilter;
      break;
    case DRAMA:
      dramaFilter = new DramaFilter(DramaFilter.Mode.NORMAL_SPLASH, sliderValue / 100.0f);
      filter = dramaFilter;
      break;
    case BLUR:
      blurFilter = new GaussianBlurFilter();
      updateBlurRadius();
      filter = blurFilter;
      break;
    case SKETCH:
      if (sketchFilter == null) {
        sketchFilter = new GPUImageSketchFilter();
      }

      updateSketchStrength();

      filter = sketchFilter;
      break;
    case EMBOSS:
      if (embossFilter == null) {
        embossFilter = new GPUImageEmbossFilter();
      }

      updateEmbossStrength();
      filter = embossFilter;
      break;
    default:
      break;
    }

    return filter;
  }

  /**
   * Ordinals serve as slider ids: SliderUtil receives them and onSliderChanged maps them back, so
   * reordering the constants shifts both sides together. HUE_RED and HUE_WHITE have no case in
   * onSliderChanged.
   */
  public enum Sliders {
    EXPOSURE,
    CONTRAST,
    BRIGHTNESS,
    SHADOW,
    GAMMA,
    HIGHLIGHT,
    HUE,
    HUE_RED,
    HUE_WHITE,
    SATURATION,
    INTENSITY,
    TEMPERATURE,
    TINT,
    RED,
    GREEN,
    BLUE,
    GRAY,
    BNW,
    COLOR,
    SLATE,
    POSTER,
    WATER,
    OIL,
    TOON,
    DRAMA,
    BLUR,
    MOTION,
    SKETCH,
    EMBOSS,
    HAIRSHADES,
    DOODLE_SIZE,
    DOODLE_TRANSPARENCY
  }

  /**
   * Implemented by the image host. setGroupFilter installs a newly built filter, and refresh
   * redraws after an installed filter changes.
   */
  public interface FilterListener {
    public void setGroupFilter(GPUImageFilter filter);

    public void refresh();
  }
}
