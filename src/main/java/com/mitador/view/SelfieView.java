/*
 * Hosts the selfie retouching tools over a shared GPUImageView. getPopulatedView builds a strip of
 * filter buttons, and tapping one makes showTool swap in one tool view (smooth, tone, teeth, hair,
 * spot or filter picker) as this layout's only child, fed with the GPUImageView and currentBitmap.
 * The mode field records whether a tool is open, with MODE_SELFIE meaning the plain preview, and
 * onReady, undo and setDefaultFilter branch on it. The tick button captures the rendered image
 * into currentBitmap and saves it, while cancel drops the tool without capturing; both put the
 * filter strip back in the sub toolbar. setBitmap and setGPUImageView must run before a tool opens
 * or onReady is called, since those paths dereference both.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.analytics.Analytics;
import com.mitador.callback.Callbacks.ClickCallback;
import com.mitador.callback.Callbacks.MarkerCallback;
import com.mitador.callback.Callbacks.ReleaseCallback;
import com.mitador.callback.Callbacks.TriggerCallback;
import com.mitador.toolbar.ProgressDialog2;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;
import com.mitador.view.selfieviews.BrushEditorView;
import com.mitador.view.selfieviews.FilterPickerView;
import com.mitador.view.selfieviews.HealingView;
import com.mitador.view.selfieviews.PlainBrushView;
import com.mitador.view.selfieviews.SmoothBrushView;
import com.mitador.view.selfieviews.ToneBrushView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Registers itself as the listener on each tool it creates, on the seek bar and on the
 * ProgressDialog2, so those components report back through the callback methods below.
 */
public class SelfieView extends BaseToolView implements SeekBar.OnSeekBarChangeListener, ClickCallback,
                                                        ReleaseCallback, TriggerCallback {
    /**
     * MODE_SELFIE is the idle preview with no tool open; the other values record which tool
     * showTool opened.
     */
    public enum SelfieMode {
        MODE_SELFIE, MODE_SMOOTH, MODE_SHARP, MODE_HAIR, MODE_SPOT, MODE_RESIZE, MODE_TEETH, MODE_FILTER
    }

    private SelfieMode mode = SelfieMode.MODE_SELFIE;

    private Filters filters;
    private ArrayList<Filters.Filter> filterList;
    /**
     * originalBitmap keeps the image given to setBitmap, while currentBitmap starts as the same
     * object and is replaced by each captured result or undo fetch, so cancel can compare the two
     * references to tell whether an edit has been committed.
     */
    private Bitmap originalBitmap;
    /**
     * Zero until setBitmap runs; while it is zero, onMeasure passes the parent's measure specs
     * through unchanged.
     */
    private float aspectRatio = 0f;
    private MarkerCallback bottomToolBarListener;
    /**
     * The tool view shown as this layout's only child; the methods below choose their behaviour
     * from its runtime class, so its type decides how undo, zoom, release and touch-mode queries
     * are handled.
     */
    private View currentTool;
    /**
     * Set by the filter-strip click just before showTool; the radio listener in getBottomView
     * reads its label for analytics, so it is non-null whenever that listener fires.
     */
    private Filters.Filter selectedFilter;
    private ProgressDialog2 progressDialog2;
    private GPUImageView gpuImageView;
    /**
     * Tracks whether the brush panel is shown so btnBrush can toggle it; onRelease sets it when it
     * opens the brush slider.
     */
    private boolean brushEnabled = false;
    private Bitmap currentBitmap;

    public SelfieView(Context context, BaseFragment fragment) {
        super(context, fragment);
        setWillNotDraw(false);
    }

    /**
     * Hides compare and undo, clears the bottom toolbar, then replaces this layout's children with
     * a new tool view wired to the shared GPUImageView and currentBitmap. It ends by putting a
     * ProgressDialog2 titled after the tool into the fragment's content area. For an unmatched
     * type no tool is created, mode is unchanged and the title stays empty. The fragment must be a
     * MitaDorFragment for the casts.
     */
    private void showTool(FilterCreater.FilterType type) {
        String title = "";
        ((MitaDorFragment) fragment).setCompareVisible(false);
        ((MitaDorFragment) fragment).setUndoVisible(false);
        fragment.getBottomToolbar().removeAllViews();

        switch (type) {
            case SELFIE_SMOOTH:
                mode = SelfieMode.MODE_SMOOTH;
                // Clearing first keeps exactly one tool view attached.
                removeAllViews();
                // Smooth and tone brushes start in brush mode 0, which the radio group from
                // getBottomView maps to autoMode.
                currentTool = new SmoothBrushView(context, null);
                ((BrushEditorView) currentTool).setFirstTouchListener(this);
                ((BrushEditorView) currentTool).setUndoCompleteListener(this);

                ((SmoothBrushView) currentTool).setGPUImageView(gpuImageView);
                ((SmoothBrushView) currentTool).setBitmap(currentBitmap);
                ((BrushEditorView) currentTool).setMode(0);
                addView(currentTool);
                title = context.getResources().getString(R.string.string_selfie_smooth);
                fragment.getSubToolbar().removeAllViews();
                // Inflates the level seek bar and auto/manual radio group into the sub toolbar
                // cleared just above; only the smooth and tone tools get these controls.
                getBottomView();

                break;
            case SELFIE_SHARP:
                mode = SelfieMode.MODE_SHARP;
                removeAllViews();
                currentTool = new ToneBrushView(context, null);
                ((BrushEditorView) currentTool).setFirstTouchListener(this);
                ((BrushEditorView) currentTool).setUndoCompleteListener(this);

                ((ToneBrushView) currentTool).setGPUImageView(gpuImageView);
                ((ToneBrushView) currentTool).setBitmap(currentBitmap);
                ((BrushEditorView) currentTool).setMode(0);
                addView(currentTool);
                title = context.getResources().getString(R.string.string_selfie_sharp);
                fragment.getSubToolbar().removeAllViews();
                getBottomView();
                break;
            case SELFIE_TEETH:
                mode = SelfieMode.MODE_TEETH;
                removeAllViews();
                // The teeth brush starts in brush mode 1, the manual mode, and gets no seek-bar
                // panel.
                currentTool = new PlainBrushView(context, null);
                ((BrushEditorView) currentTool).setFirstTouchListener(this);
                ((BrushEditorView) currentTool).setUndoCompleteListener(this);

                ((PlainBrushView) currentTool).setGPUImageView(gpuImageView);
                ((PlainBrushView) currentTool).setBitmap(currentBitmap);
                ((BrushEditorView) currentTool).setMode(1);
                addView(currentTool);
                title = context.getResources().getString(R.string.string_selfie_teeth);
                fragment.getSubToolbar().removeAllViews();
                ((MitaDorFragment) fragment).showHint("Move your finger on teeth region to whiten it.");
                break;
            case SELFIE_HAIR:
                mode = SelfieMode.MODE_HAIR;
                removeAllViews();

                // The hair tool supplies its own control view, which goes into the sub toolbar,
                // and the toolbar is made visible.
                currentTool = new FilterPickerView(context, null);
                ((FilterPickerView) currentTool).setGPUImageView(gpuImageView);
                ((FilterPickerView) currentTool).setBitmap(currentBitmap);
                fragment.getSubToolbar().removeAllViews();
                fragment.getSubToolbar().addView(((FilterPickerView) currentTool).getPopulatedView());
                fragment.getSubToolbar().setVisibility(View.VISIBLE);
                ((MitaDorFragment) fragment).showHint("Select hair by moving your finger on it");
                addView(currentTool);
                title = context.getResources().getString(R.string.string_selfie_hair);
                break;
            case SELFIE_SPOT:
                mode = SelfieMode.MODE_SPOT;
                removeAllViews();
                currentTool = new HealingView(context, null);
                ((HealingView) currentTool).setFirstTouchListener(this);
                ((HealingView) currentTool).setGPUImageView(gpuImageView);
                ((HealingView) currentTool).setBitmap(currentBitmap);
                ((HealingView) currentTool).setUndoCompleteListener(this);
                ((HealingView) currentTool).setFirstActionListener(this);

                addView(currentTool);
                fragment.getSubToolbar().removeAllViews();
                ((MitaDorFragment) fragment).showHint("Drag finger to spot area and lift your finger up to remove");
                title = context.getResources().getString(R.string.string_selfie_spot);
                break;

            case CUTOUT_FILTER:
                mode = SelfieMode.MODE_FILTER;
                removeAllViews();
                // The filter tool is built with the fragment and, like the hair tool, fills the
                // sub toolbar with its own populated view.
                currentTool = new SelfieFilterView(context, fragment);
                ((SelfieFilterView) currentTool).setGPUImageView(gpuImageView);
                ((SelfieFilterView) currentTool).setBitmap(currentBitmap);
                ((SelfieFilterView) currentTool).setFirstTouchListener(this);
                addView(currentTool);
                fragment.getSubToolbar().removeAllViews();
                fragment.getSubToolbar().addView(((SelfieFilterView) currentTool).getPopulatedView());
                title = context.getResources().getString(R.string.string_auto);
                break;
            default:
                break;
        }
        // The dialog receives this view as listener; this class's onClick handles the btnTick,
        // btnCancel and btnBrush ids.
        progressDialog2 = new ProgressDialog2(context, title, this);
        fragment.setContentLayout(progressDialog2);
        // Only the spot tool turns the zoom control on when opened.
        if (type == FilterCreater.FilterType.SELFIE_SPOT) {
            ((MitaDorFragment) fragment).setZoomVisible(true);
        }
    }

    /**
     * Rebuilds the filter list and the strip from scratch on each call. It leaves mode at
     * MODE_SMOOTH, so onReady and undo treat the view as having a tool open until a tick or cancel
     * sets MODE_SELFIE.
     */
    private void initFilters() {
        filters = FilterCreater.createSelfieFilters(context);
        filterList = filters.getFilters();
        rootView = createFilterList();
        mode = SelfieMode.MODE_SMOOTH;
    }

    /**
     * Builds the healing tool's bottom bar: a full-size horizontal layout holding one centred,
     * weight-1 Apply label that calls applyHealing. The click casts currentTool, so the healing
     * tool must still be open when it is tapped.
     */
    private View getBottomHealingView() {
        View bottomView;
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setWeightSum(1);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        bottomView = layout;

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        TextView applyText = new TextView(context);
        applyText.setText("Apply");
        applyText.setLayoutParams(params);
        applyText.setGravity(Gravity.CENTER_HORIZONTAL);
        applyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HealingView) currentTool).applyHealing();
            }
        });
        layout.addView(applyText);
        return bottomView;
    }

    /**
     * Inflates the smooth/tone controls straight into the sub toolbar; with attachToRoot true the
     * returned view is the sub toolbar itself, so findViewById searches all of it. The seek bar
     * runs 0 to 10 and starts at the tool's current level, and changes take effect only in
     * onStopTrackingTouch.
     */
    private View getBottomView() {
        final View bottomView = inflater.inflate(R.layout.view_layout_selfie, fragment.getSubToolbar(), true);
        final SeekBar seekBar = (SeekBar) bottomView.findViewById(R.id.seekBar);
        seekBar.setMax(10);
        seekBar.setProgress(((BrushEditorView) currentTool).getLevel());
        seekBar.setOnSeekBarChangeListener(this);

        final TextView suggestionText = (TextView) bottomView.findViewById(R.id.tvTouchSuggestion);
        final RadioGroup radioGroup = (RadioGroup) bottomView.findViewById(R.id.radioGroup);
        RadioButton radioButton_auto = (RadioButton) radioGroup.findViewById(R.id.autoMode);
        RadioButton radioButton_manual = (RadioButton) radioGroup.findViewById(R.id.manualMode);

        ((MitaDorFragment) fragment).setCompareVisible(false);
        ((MitaDorFragment) fragment).setUndoVisible(false);

        // Auto sets brush mode 0, hides the level bar (INVISIBLE, so it keeps its space) and the
        // touch hint, and turns zoom off; manual sets mode 1, shows the hint and removes the bar.
        // Any other id leaves mode at 0. Both paths hide compare and undo, then pass the mode to
        // the brush.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This local shadows the field and holds the brush's 0/1 mode, not a SelfieMode.
                int mode = 0;
                switch (checkedId) {

                    case R.id.autoMode:
                        seekBar.setVisibility(View.INVISIBLE);
                        suggestionText.setVisibility(View.GONE);
                        ((MitaDorFragment) fragment).setZoomVisible(false);
                        Analytics.getInstance().trackEvent(getScreenName(), selectedFilter.getLabel(), context.getResources().getString(R.string.ga_auto));
                        break;

                    case R.id.manualMode:
                        mode = 1;
                        suggestionText.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.GONE);
                        Analytics.getInstance().trackEvent(getScreenName(), selectedFilter.getLabel(), context.getResources().getString(R.string.ga_manual));
                        break;
                }
                ((MitaDorFragment) fragment).setCompareVisible(false);
                ((MitaDorFragment) fragment).setUndoVisible(false);
                ((BrushEditorView) currentTool).setMode(mode);
            }
        });

        return bottomView;
    }

    /**
     * Leaves the open tool without keeping its edits: the tool view is removed, mode returns to
     * MODE_SELFIE and onReady redisplays the unchanged currentBitmap.
     */
    private void resetToSelfie() {
        removeAllViews();
        mode = SelfieMode.MODE_SELFIE;
        ((MitaDorFragment) fragment).setZoomVisible(false);
        gpuImageView.getGPUImage().requestRender();
        onReady();
    }

    /**
     * Commits the open tool: after a render request, the GPUImageView output is captured as the
     * new currentBitmap and saved, and onReady shows it through a pass-through filter. If capture
     * is interrupted the trace is printed and neither the save nor onReady runs.
     */
    private void applyResult() {
        removeAllViews();
        mode = SelfieMode.MODE_SELFIE;
        ((MitaDorFragment) fragment).setZoomVisible(false);
        gpuImageView.getGPUImage().requestRender();
        try {
            currentBitmap = gpuImageView.capture();
            saveImage(currentBitmap);
            onReady();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the healing tool is open, replacing the bottom toolbar with the Apply bar
     * and showing zoom.
     */
    @Override
    public void onClick2() {
        if (currentTool instanceof HealingView) {
            fragment.getBottomToolbar().removeAllViews();
            fragment.getBottomToolbar().addView(getBottomHealingView());
            ((MitaDorFragment) fragment).setZoomVisible(true);
        }
    }

    /**
     * With no tool open the original image is loaded, otherwise the latest committed bitmap.
     * Either way a base GPUImageFilter, which passes pixels through unchanged, replaces any
     * effect.
     */
    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        if (mode == SelfieMode.MODE_SELFIE) {
            gpuImageView.setImage(originalBitmap);
        } else {
            gpuImageView.setImage(currentBitmap);
        }
        gpuImageView.setFilter(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());
    }

    @Override
    public void onSecond() {
        ((MitaDorFragment) fragment).setCompareVisible(false);
        ((MitaDorFragment) fragment).setUndoVisible(false);
    }

    /**
     * Updates the fragment's controls by tool type when a tool reports a release. A brush in mode
     * 0 enables compare, while in mode 1 the brush slider menu opens and brushEnabled is set, with
     * the teeth brush then calling onBrushHidden at once. Healing enables compare and undo, and
     * the filter tool enables compare only.
     */
    @Override
    public void onRelease() {
        if (currentTool instanceof BrushEditorView) {
            if (currentTool instanceof SmoothBrushView || currentTool instanceof ToneBrushView) {
                // These ids exist only in the layout that getBottomView inflates for smooth and
                // tone, hence the type check above.
                fragment.getSubToolbar().findViewById(R.id.seekBar).setVisibility(View.VISIBLE);
                fragment.getSubToolbar().findViewById(R.id.tvTouchSuggestion).setVisibility(View.GONE);
            }
            if (((BrushEditorView) currentTool).getMode() == 0) {
                ((MitaDorFragment) fragment).setCompareVisible(true);
            } else if (((BrushEditorView) currentTool).getMode() == 1) {
                ((MitaDorFragment) fragment).showBrushSliderWithMenu((BrushEditorView) currentTool, (BrushEditorView) currentTool);
                brushEnabled = true;
                if (currentTool instanceof PlainBrushView) {
                    ((MitaDorFragment) fragment).onBrushHidden();
                }
            }
        } else if (currentTool instanceof HealingView) {
            ((MitaDorFragment) fragment).setCompareVisible(true);
            ((MitaDorFragment) fragment).setUndoVisible(true);
        } else if (currentTool instanceof SelfieFilterView) {
            ((MitaDorFragment) fragment).setCompareVisible(true);
        }
    }

    /**
     * Lays the filters out as equal-width items (width 0, weight 1 each) in a row whose weight sum
     * is 6, so each item takes a sixth of the row; four filters, for example, fill two thirds and
     * leave the rest empty.
     */
    protected View createFilterList() {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setWeightSum(6.0f);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;

        for (Filters.Filter filter : filterList) {

            View child = inflater.inflate(R.layout.view_item_adjustment_filter, null);
            // filter.getMin() is used as the drawable resource id for the item's icon.
            Drawable i = ContextCompat.getDrawable(context, filter.getMin());
            ImageView drawable = (ImageView) child.findViewById(R.id.toolImage);
            drawable.setImageDrawable(i);
            // The tag carries the Filter itself, which the click listener reads back to pick the
            // tool.
            child.setTag(filter);
            TextView title = (TextView) child.findViewById(R.id.toolTitle);
            title.setText(filter.getName());
            child.setLayoutParams(params);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap records the filter, logs the selection and opens the tool for the
                    // filter's type.
                    selectedFilter = (Filters.Filter) v.getTag();
                    FilterCreater.FilterType filterType = selectedFilter.getType();
                    Analytics.getInstance().trackAction(getScreenName(), selectedFilter.getLabel() + " - Selected");
                    showTool(filterType);
                }
            });
            linearLayout.addView(child);
        }
        return linearLayout;
    }

    /**
     * With no tool open, super.onReady runs and the view shows currentBitmap through a
     * pass-through filter; otherwise the open tool re-renders through whichever refresh method its
     * type offers.
     */
    @Override
    public void onReady() {
        if (mode == SelfieMode.MODE_SELFIE) {
            super.onReady();
            gpuImageView.setImage(currentBitmap);
            gpuImageView.setFilter(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());
        } else {
            if (currentTool != null) {
                if (currentTool instanceof FilterPickerView) {
                    ((FilterPickerView) currentTool).refreshFilter();
                } else if (currentTool instanceof BrushEditorView) {
                    ((BrushEditorView) currentTool).resetFilter();
                } else if (currentTool instanceof HealingView) {
                    ((HealingView) currentTool).refresh();
                } else if (currentTool instanceof SelfieFilterView) {
                    ((SelfieFilterView) currentTool).onReady();
                }
            }
        }
    }

    /**
     * After the base class flips zoom mode, the open tool is switched to match: the hair picker
     * between TOUCH_ZOOM and FG_MODE, brushes between zoom and their previous touch mode, and the
     * healing tool between zoom and circle mode.
     */
    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        if (currentTool != null && currentTool instanceof FilterPickerView) {
            if (isZoomMode()) {
                ((FilterPickerView) currentTool).setToolMode(TouchMode.TOUCH_ZOOM);
            } else {
                ((FilterPickerView) currentTool).setToolMode(TouchMode.FG_MODE);
            }
        }else if(currentTool != null && currentTool instanceof BrushEditorView){
            if(isZoomMode()){
                ((BrushEditorView) currentTool).enterZoomMode();
            }else {
                ((BrushEditorView) currentTool).restoreTouchMode();
            }
        }else if(currentTool != null && currentTool instanceof HealingView){
            if(isZoomMode()){
                ((HealingView) currentTool).setZoomMode();
            }else {
                ((HealingView) currentTool).setCircleMode();
            }
        }

    }

    public View getOverlappingView() {
        return this;
    }

    /**
     * Builds a fresh filter strip on every call, which also sets mode to MODE_SMOOTH, and hides
     * the fragment's top panel.
     */
    @Override
    public View getPopulatedView() {
        initFilters();
        ((MitaDorFragment) fragment).hideTopPanel();
        return rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_instant_selfie);
    }

    /**
     * Returns the open tool's own touch mode for the three brush types and the hair picker; for
     * any other tool, or none, it returns TOUCH_ZOOM.
     */
    @Override
    public TouchMode getTouchMode() {
        if (currentTool instanceof SmoothBrushView) {
            return ((SmoothBrushView) currentTool).getTouchMode();
        } else if (currentTool instanceof ToneBrushView) {
            return ((ToneBrushView) currentTool).getTouchMode();
        } else if (currentTool instanceof PlainBrushView) {
            return ((PlainBrushView) currentTool).getTouchMode();
        } else if (currentTool instanceof FilterPickerView) {
            return ((FilterPickerView) currentTool).getTouchMode();
        }
        return TouchMode.TOUCH_ZOOM;
    }

    /**
     * With no tool open, fetchBitmap hands back a bitmap through its callback, and that bitmap
     * becomes currentBitmap and is shown by onReady. Otherwise the call goes to the open tool,
     * with the hair picker getting finishMask rather than an undo.
     */
    @Override
    public void undo() {
        if (mode == SelfieMode.MODE_SELFIE) {
            fetchBitmap(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    currentBitmap = bitmap;
                    onReady();
                }
            });
        } else {
            if (currentTool != null) {
                if (currentTool instanceof FilterPickerView) {
                    ((FilterPickerView) currentTool).finishMask();
                } else if (currentTool instanceof BrushEditorView) {
                    ((BrushEditorView) currentTool).undo();
                } else if (currentTool instanceof HealingView) {
                    ((HealingView) currentTool).undo();
                }
            }
        }
    }

    /**
     * After base cleanup, leaving while mode is MODE_HAIR shows the hair tutorial dialog; context
     * must be a BaseActivity for the fragment-manager cast.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        if (mode == SelfieMode.MODE_HAIR) {
            TutorialsFragment tutorialsFragment = new TutorialsFragment();
            tutorialsFragment.setType(context, TutorialsManager.Type.HAIR);
            tutorialsFragment.show(((BaseActivity) context).getSupportFragmentManager(), "tutorials");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tick commits the tool's result, hides the bottom toolbar and puts the filter strip
            // back in the sub toolbar.
            case R.id.btnTick:
                applyResult();
                fragment.refresh();
                fragment.getBottomToolbar().removeAllViews();
                fragment.getBottomToolbar().setVisibility(GONE);
                fragment.getSubToolbar().removeAllViews();
                fragment.getSubToolbar().addView(rootView);
                ((MitaDorFragment) fragment).hideTopPanel();
                break;
            // Cancel discards the tool's work but restores the same toolbars as tick.
            case R.id.btnCancel:
                resetToSelfie();
                fragment.refresh();
                fragment.getBottomToolbar().removeAllViews();
                fragment.getBottomToolbar().setVisibility(GONE);
                fragment.getSubToolbar().removeAllViews();
                fragment.getSubToolbar().addView(rootView);
                ((MitaDorFragment) fragment).hideTopPanel();
                // Reference comparison: the two differ only after an earlier tick captured a new
                // bitmap or an undo fetched one, so compare and undo reappear only when there is a
                // committed edit.
                if (currentBitmap != originalBitmap) {
                    ((MitaDorFragment) fragment).setCompareVisible(true);
                    ((MitaDorFragment) fragment).setUndoVisible(true);
                }
                break;
            // For the teeth brush the button only hides the panel and leaves brushEnabled
            // untouched; for other tools it toggles the panel and the flag together.
            case R.id.btnBrush:
                if (currentTool instanceof PlainBrushView) {
                    ((MitaDorFragment) fragment).hideBrushPanel();
                    break;
                }
                if (brushEnabled) {
                    ((MitaDorFragment) fragment).hideBrushPanel();
                } else {
                    ((MitaDorFragment) fragment).showBrushPanel();
                }
                brushEnabled = !brushEnabled;
                break;
            default:
                break;
        }

    }

    /**
     * Fits the view to the bitmap's aspect ratio inside the offered size and forces both
     * dimensions as EXACTLY. Example: ratio 2.0 in 1080x1920 gives 1080/2 = 540, which is below
     * 1920, so the size is 1080x540. In 1920x800, 1920/2 = 960 is not below 800, so width becomes
     * round(800*2) = 1600, giving 1600x800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSize / aspectRatio < heightSize) {
                heightSize = Math.round(widthSize / aspectRatio);
            } else {
                widthSize = Math.round(heightSize * aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Intermediate progress is ignored; the level is applied once, when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentTool instanceof BrushEditorView) {
            ((BrushEditorView) currentTool).setLevel(seekBar.getProgress());
        }
    }

    /**
     * Both bitmap fields take the same object, so cancel sees no committed edit until a capture
     * replaces currentBitmap. The ratio is width over height, so a 1080x1440 bitmap gives 0.75 for
     * onMeasure.
     */
    public void setBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        this.currentBitmap = bitmap;
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
    }

    public void setBottomToolBarChangedListener(MarkerCallback listener) {
        this.bottomToolBarListener = listener;
    }

    /**
     * Shared with every tool that showTool creates and drawn to by onReady and applyResult.
     */
    public void setGPUImageView(GPUImageView imageView) {
        gpuImageView = imageView;
    }
}
