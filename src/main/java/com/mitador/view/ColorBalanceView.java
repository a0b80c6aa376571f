/*
 * Adjusts an image's color balance on the GPU by bending tone curves, using four two-color sliders
 * and a shadow, midtone or highlight choice. getPopulatedView fetches the filter list and then
 * builds the slider panel, which must exist before refreshSliders or selectTone run.
 * setGPUImageView must be called before any filter is applied. Each slider move goes to
 * onSliderChanged, which marks that channel as changed, stores the raw value for the current tone,
 * and has updateCurve shift one anchor point of that channel's curve. applyFilter then builds a
 * fresh tone curve filter from only the changed channels and sets it on the view.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.ColorGradientSlider;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ColorBalanceView extends BaseToolView implements Callbacks.SliderCallback {
    private ColorBalanceMode mode = ColorBalanceMode.COLOR_BALANCE_MIDTONE;
    /**
     * These set how far an anchor moves per unit of amount. They are picked by tone, not by
     * slider, so shadows use cyanRedAmplitude whichever slider moved.
     */
    private float magentaGreenAmplitude = 0.4f;
    private float yellowBlueAmplitude = 0.2f;
    private float cyanRedAmplitude = 0.2f;


    /**
     * Last slider value divided by 100, kept signed; its sign picks which way updateCurve moves
     * the anchor.
     */
    private float amount = 0.0f;

    /**
     * Raw slider values per tone, in slider order cyan-red, magenta-green, yellow-blue,
     * brightness; refreshSliders reads them back so each tone shows its own settings.
     */
    private int[] shadowLevels = {0, 0, 0, 0};
    private int[] midtoneLevels = {0, 0, 0, 0};
    private int[] highlightLevels = {0, 0, 0, 0};

    private Bitmap bitmap;

    private Filters filters;
    private ArrayList<Filters.Filter> filterList;
    private View cyanRedRow;
    private View magentaGreenRow;
    private View yellowBlueRow;

    private ColorGradientSlider cyanRedSlider;
    private ColorGradientSlider magentaGreenSlider;
    private ColorGradientSlider yellowBlueSlider;
    private ColorGradientSlider brightnessSlider;

    /**
     * Each flag is set by the first move of its slider and cleared only by reset; applyFilter
     * passes a curve only for channels whose flag is set.
     */
    private boolean cyanRedChanged;
    private boolean magentaGreenChanged;
    private boolean yellowBlueChanged;
    private boolean brightnessChanged;

    /**
     * sliderIndex is the last slider moved (0 to 3); toneIndex is 0 for shadow, 1 for midtone and
     * 2 for highlight.
     */
    private int sliderIndex = 0;
    private int toneIndex = 1;

    private float shadowAnchor, midtoneAnchor, highlightAnchor;

    /**
     * Each curve has five points. Slots 1, 2 and 3 hold the shadow, midtone and highlight anchors
     * that updateCurve replaces, and the ends stay at (0,0) and (1,1). Cyan-red edits redCurve,
     * magenta-green greenCurve, yellow-blue blueCurve and brightness compositeCurve.
     */
    private PointF[] compositeCurve, redCurve, greenCurve, blueCurve;

    private GPUImageView gpuImageView;
    private View brightnessRow;

    public ColorBalanceView(Context pContext, BaseFragment fragment) {
        super(pContext, fragment);
        // resetState sets the anchors and curves before anything reads them; the slider views are
        // not built until getPopulatedView.
        resetState();
    }

    /**
     * Stores a raw value in the level array of the current tone; a toneIndex outside 0 to 2 stores
     * nothing.
     */
    private void setLevel(int i, int val) {
        switch (toneIndex) {
            case 0:
                shadowLevels[i] = val;
                break;
            case 1:
                midtoneLevels[i] = val;
                break;
            case 2:
                highlightLevels[i] = val;
                break;
        }
    }

    /**
     * Any type other than the three color balance ones falls back to the midtone. refreshSliders
     * then loads that tone's stored values into the sliders.
     */
    private void selectTone(FilterCreater.FilterType type) {
        switch (type) {
            case COLOR_BALANCE_SHADOW:
                toneIndex = 0;
                break;
            case COLOR_BALANCE_MIDTONE:
                toneIndex = 1;
                break;
            case COLOR_BALANCE_HIGHLIGHT:
                toneIndex = 2;
                break;
            default:
                toneIndex = 1;
                break;
        }
        refreshSliders();
    }

    // Identity curve passing through the shadow, midtone and highlight anchors.
    private PointF[] createDefaultCurve() {
        return new PointF[]{new PointF(0, 0),
                new PointF(shadowAnchor, shadowAnchor),
                new PointF(midtoneAnchor, midtoneAnchor),
                new PointF(highlightAnchor, highlightAnchor), new PointF(1, 1)};
    }

    /**
     * Builds new arrays, so every earlier anchor edit on all four channels is dropped.
     */
    private void resetCurves() {
        compositeCurve = createDefaultCurve();
        redCurve = createDefaultCurve();
        greenCurve = createDefaultCurve();
        blueCurve = createDefaultCurve();
    }

    private void resetState() {
        // The anchors must be set before resetCurves because createDefaultCurve reads them; this
        // order keeps the new curves on the identity line.
        shadowAnchor = 0.2f;
        midtoneAnchor = 0.5f;
        highlightAnchor = 0.8f;
        resetCurves();
        sliderIndex = 0;
        toneIndex = 1;
        amount = 0.0f;
        magentaGreenAmplitude = 0.4f;
        yellowBlueAmplitude = 0.2f;
        cyanRedAmplitude = 0.2f;
    }

    /**
     * Order matters: createView reads filterList for the radio button tags, so the filters must be
     * fetched first.
     */
    private void initFilters() {
        filters = FilterCreater.createColorBalanceFilters(context);
        filterList = filters.getFilters();
        rootView = createView();
    }

    private void refreshSliders() {
        int[] levels;
        switch (toneIndex) {
            case 0:
                levels = shadowLevels;
                break;
            case 1:
                levels = midtoneLevels;
                break;
            case 2:
                levels = highlightLevels;
                break;
            default:
                levels = midtoneLevels;
        }
        // Needs createView to have run; before that the slider fields are null.
        cyanRedSlider.setProgress(levels[0]);
        magentaGreenSlider.setProgress(levels[1]);
        yellowBlueSlider.setProgress(levels[2]);
        brightnessSlider.setProgress(levels[3]);
    }

    private View createView() {
        View view = inflater.inflate(R.layout.view_color_balance, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout sliderCont = (LinearLayout) view.findViewById(R.id.colorBalanceSliders);

        // The second argument is the index later passed back to onSliderChanged, so 0 to 3 here
        // must match the switches in onSliderChanged and updateCurve.
        cyanRedRow = SliderUtil.createTwoColorSlider(context, 0, this, "",
                Color.CYAN,
                Color.RED);
        cyanRedSlider = (ColorGradientSlider) cyanRedRow.findViewById(R.id.twoColorSlider);
        cyanRedSlider.setProgress(0.00);
        magentaGreenRow = SliderUtil.createTwoColorSlider(context, 1, this, "",
                Color.MAGENTA,
                Color.GREEN);
        magentaGreenSlider = (ColorGradientSlider) magentaGreenRow.findViewById(R.id.twoColorSlider);
        magentaGreenSlider.setProgress(0.00);
        yellowBlueRow = SliderUtil.createTwoColorSlider(context, 2, this, "",
                Color.YELLOW,
                Color.BLUE);
        yellowBlueSlider = (ColorGradientSlider) yellowBlueRow.findViewById(R.id.twoColorSlider);
        yellowBlueSlider.setProgress(0.00);
        brightnessRow = SliderUtil.createTwoColorSlider(context, 3, this, "",
                Color.BLACK,
                Color.WHITE);
        brightnessSlider = (ColorGradientSlider) brightnessRow.findViewById(R.id.twoColorSlider);
        brightnessSlider.setProgress(0.00);
        sliderCont.addView(cyanRedRow);
        sliderCont.addView(magentaGreenRow);
        sliderCont.addView(yellowBlueRow);
        sliderCont.addView(brightnessRow);

        RadioGroup llColorBalanceList = (RadioGroup) view.findViewById(R.id.llColorBalanceList);

        RadioButton shadow = (RadioButton) llColorBalanceList.findViewById(R.id.shadow);
        RadioButton midtone = (RadioButton) llColorBalanceList.findViewById(R.id.midtone);
        RadioButton highlight = (RadioButton) llColorBalanceList.findViewById(R.id.highlight);

        // Midtone starts checked to match toneIndex 1 from resetState.
        midtone.setChecked(true);

        // The tags assume filterList is ordered shadow, midtone, highlight, as the checked change
        // listener also does.
        shadow.setTag(filterList.get(0).getType());
        midtone.setTag(filterList.get(1).getType());
        highlight.setTag(filterList.get(2).getType());

        llColorBalanceList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than shadow or highlight maps to index 1, the midtone.
                int index = 1;
                switch (i) {
                    case R.id.shadow:
                        index = 0;
                        break;
                    case R.id.highlight:
                        index = 2;
                        break;
                }
                FilterCreater.FilterType filterType = filterList.get(index).getType();
                selectTone(filterType);
            }
        });

        // While the button is pressed, gpuImageView gets setDefaultFilter for comparison; on
        // release, onReady rebuilds the filter from the current curves. Returning true keeps the
        // touch stream, so ACTION_UP arrives.
        view.findViewById(R.id.btnCompare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setDefaultFilter(gpuImageView);
                        break;
                    case MotionEvent.ACTION_UP:
                        onReady();
                    default:
                        break;
                }
                return true;
            }
        });

        view.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        return view;
    }

    private void reset() {
        resetState();
        // With every flag false, applyFilter passes no curve. resetState has already put each
        // anchor back on the identity line.
        brightnessChanged = magentaGreenChanged = yellowBlueChanged = cyanRedChanged = false;
        // Fresh zero arrays make refreshSliders show zero for every tone, and onReady then applies
        // a filter with no curves set.
        shadowLevels = new int[]{0, 0, 0, 0};
        midtoneLevels = new int[]{0, 0, 0, 0};
        highlightLevels = new int[]{0, 0, 0, 0};
        refreshSliders();
        onReady();
    }

    // Moves the anchor point of the selected tone on the curve of the active slider.
    private void updateCurve() {

        // Curves are held by reference, so writing an element of curve changes the stored channel
        // curve. A sliderIndex outside 0 to 3 gets a throwaway default curve, so that edit is not
        // kept.
        PointF[] curve;
        switch (sliderIndex) {
            case 0:
                curve = redCurve;
                break;
            case 1:
                curve = greenCurve;
                break;
            case 2:
                curve = blueCurve;
                break;
            case 3:
                curve = compositeCurve;
                break;
            default:
                curve = createDefaultCurve();
        }
        switch (toneIndex) {
            case 0:

                // dy is declared in this case but stays in scope for the later cases, since Java
                // switch cases share one block.
                float dy = 0;
                // Example: shadow at val 50 gives amount 0.5 and dy = 0.2 × 0.5 × cos 60° = 0.05,
                // so the anchor becomes (0.15, 0.2) and the channel is raised in the shadows. At
                // val −50, dy = 0.2 × 0.5 = 0.1 and the anchor becomes (0.2, 0.1), lowering it.
                // Zero takes the else branch with dy 0, which restores the identity point.
                if (amount > 0) {
                    dy = (float) (cyanRedAmplitude * amount * Math.cos(Math.PI / 3));
                    curve[1] = new PointF(shadowAnchor - dy, shadowAnchor - 0);
                } else {
                    dy = (float) (cyanRedAmplitude * Math.abs(amount));
                    curve[1] = new PointF(shadowAnchor - 0, shadowAnchor - dy);
                }

                break;
            case 1:
                // Example: midtone at amount 0.5 gives dy = 0.4 × 0.5 × sin 60° ≈ 0.173, so the
                // anchor becomes (0.5, 0.673). At −0.5, dy = 0.4 × 0.5 × sin 45° ≈ 0.141, giving
                // (0.5, 0.359).
                if (amount > 0) {
                    dy = (float) (magentaGreenAmplitude * amount * Math.sin(Math.PI / 3));
                    curve[2] = new PointF(midtoneAnchor - 0, midtoneAnchor + dy);
                } else {
                    dy = (float) (magentaGreenAmplitude * Math.abs(amount) *
                            Math.sin(Math.PI / 4));
                    curve[2] = new PointF(midtoneAnchor + 0, midtoneAnchor - dy);
                }

                break;
            case 2:
                // Example: highlight at amount 0.5 gives dy = 0.2 × 0.5 = 0.1, so the anchor
                // becomes (0.8, 0.9). At −0.5 the anchor moves right instead, with dy ≈ 0.071,
                // giving (0.871, 0.8), which darkens the channel near the top.
                if (amount > 0) {
                    dy = (float) yellowBlueAmplitude * amount;
                    curve[3] = new PointF(highlightAnchor - 0, highlightAnchor + dy);
                } else {
                    dy = (float) (yellowBlueAmplitude * Math.abs(amount) * Math.cos(Math.PI / 4));
                    curve[3] = new PointF(highlightAnchor + dy, highlightAnchor);
                }
                break;
        }


        applyFilter();
    }

    private void applyFilter() {
        // A new filter is built each time, so channels whose flag is not set keep the filter's own
        // default curves rather than any earlier edit.
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        if (brightnessChanged) {
            curveFilter.setRgbCompositeControlPoints(compositeCurve);
        }
        if (cyanRedChanged) {
            curveFilter.setRedControlPoints(redCurve);
        }
        if (magentaGreenChanged) {
            curveFilter.setGreenControlPoints(greenCurve);
        }
        if (yellowBlueChanged) {
            curveFilter.setBlueControlPoints(blueCurve);
        }
        // gpuImageView must have been set through setGPUImageView first.
        gpuImageView.setFilter(curveFilter);
    }

    @Override
    public void onSliderChanged(SliderUtil.SliderType type, int index, int val) {
        // index is the slider position given in createView.
        sliderIndex = index;
        switch (sliderIndex) {
            case 0:
                cyanRedChanged = true;
                break;
            case 1:
                magentaGreenChanged = true;
                break;
            case 2:
                yellowBlueChanged = true;
                break;
            case 3:
                brightnessChanged = true;
                break;
        }

        // For example, val 50 becomes amount 0.5. The raw value is saved with setLevel before
        // updateCurve, so switching tones can restore it.
        amount = val / 100f;

        setLevel(index, val);

        updateCurve();
    }

    @Override
    public void onReady() {
        // Re-applies the curves after the base class has run, which also puts the curve filter
        // back after a compare press.
        super.onReady();
        applyFilter();
    }

    @Override
    public View getPopulatedView() {

        // Fetches new filters and builds a new panel on every call, so the slider views are
        // replaced, while the stored curves and levels remain.
        initFilters();

        fragment.getBottomToolbar().removeAllViews();
        fragment.getBottomToolbar().addView(rootView);
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.black_alpha_30));
        fragment.getBottomToolbar().setVisibility(View.VISIBLE);

        // The tool lives in the fragment's bottom toolbar, so the view handed back is a zero-size
        // placeholder.
        View emptyView = new View(context);
        emptyView.setLayoutParams(new android.support.v7.widget.Toolbar.LayoutParams(0, 0));

        return emptyView;

    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_protools_balance);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Replaces the translucent black set in getPopulatedView with the primary color.
        fragment.getBottomToolbar().setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

    }

    public enum ColorBalanceMode {
        COLOR_BALANCE_SHADOW,
        COLOR_BALANCE_MIDTONE,
        COLOR_BALANCE_HIGHLIGHT
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

    }

    /**
     * Needed before applyFilter, onReady or the compare button run.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
}
