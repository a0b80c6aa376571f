/*
 * Hosts one of three blur editors (lens circle, tilt shift, mask cutout) over a bitmap shown in a
 * GPUImageView, and builds the menu that drives them. getPopulatedView inflates a menu with a
 * slider and a radio group. Choosing a radio button swaps the single child editor through
 * applyFilterType. Moving the slider stores the progress and pushes a new blur radius to the
 * active child. onReady commits the child's effect, and onMeasure sizes the container to the
 * bitmap's aspect ratio. setBitmap and setGPUImageView must run before any child is created, since
 * each child gets these references only at creation.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks.SliderCallback;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.models.Filters;
import com.mitador.tutorials.TutorialsFragment;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.util.TouchMode;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FocusView extends BaseToolView implements SliderCallback
{
    private ArrayList<Filters.Filter> filterList;
    private Filters filters;
    /**
     * The single active blur child. setFilter, onReady, toggleZoomMode, getTouchMode and undo
     * branch on its type, and while it is null every branch is skipped.
     */
    private View currentView;
    private GPUImageView gpuImageView;
    private Bitmap bitmap;
    public enum FocusMode
    {
        MODE_CIRCLE,
        MODE_SHIFT,
        MODE_MASK
    }
    private FocusMode mode;
    /**
     * Slider position, used both as the slider's starting value and as the radius source for each
     * newly built child.
     */
    private int progress = 50;
    /**
     * Width divided by height of the bitmap; 0 means no bitmap yet, so onMeasure passes the
     * parent's specs through unchanged.
     */
    private float aspectRatio = 0;


    public FocusView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Linear map from slider position to blur radius, progress / 10 + 0.5: 0 gives 0.5, 37 gives
     * 4.2, 50 (the default) gives 5.5 and 100 gives 10.5.
     */
    private float toRadius(int progress)
    {
        return 0.5f + ((float)progress * 10/100);
    }

    /**
     * Each case clears the previous tool view so only one child is active. It builds the new one
     * from the stored progress, bitmap and GPUImageView. Those must be set before switching,
     * because later setter calls do not reach an existing child. The fragment must be a
     * MitaDorFragment.
     */
    private void applyFilterType(FilterCreater.FilterType type)
    {
        switch (type) {
            case FOCUS_CIRCLE:
                mode = FocusMode.MODE_CIRCLE;
                removeAllViews();
                currentView = new BrushCursorView(context,null);
                ((BrushCursorView)currentView).setBlurRadius(toRadius(progress));
                ((BrushCursorView)currentView).setGPUImageView(gpuImageView);
                ((BrushCursorView)currentView).setBitmap(bitmap);
                addView(currentView);
                ((MitaDorFragment)fragment).hideMenus();
                ((MitaDorFragment)fragment).setUndoVisible(false);
                break;

            case FOCUS_TILT_SHIFT:
                mode = FocusMode.MODE_SHIFT;
                removeAllViews();
                currentView = new TiltShiftView(context, null);
                ((TiltShiftView)currentView).setBlurRadius(toRadius(progress));
                ((TiltShiftView)currentView).setGPUImageView(gpuImageView);
                ((TiltShiftView)currentView).setBitmap(bitmap);
                addView(currentView);
                ((MitaDorFragment)fragment).hideMenus();
                ((MitaDorFragment)fragment).setUndoVisible(false);
                break;

            case FOCUS_MASK:
                mode = FocusMode.MODE_MASK;
                removeAllViews();
                currentView = new BlurCutoutView(context, null);
                ((BlurCutoutView)currentView).setBlurRadius(toRadius(progress));
                ((BlurCutoutView)currentView).setGPUImageView(gpuImageView);
                ((BlurCutoutView)currentView).setBitmap(bitmap);
                addView(currentView);
                ((MitaDorFragment)fragment).setUndoVisible(false);
                break;
        }
    }

    /**
     * Creates the focus filter set, inflates the menu into rootView through onClick2 and marks
     * circle mode as the default; it creates no child itself.
     */
    private void onSecond()
    {
        filters = FilterCreater.createFocusFilters(context);
        filterList = filters.getFilters();

        // default setting
        onClick2();
        mode = FocusMode.MODE_CIRCLE;

    }

    /**
     * Re-renders the active child at the new radius through updateFilter(true); with no child
     * present nothing happens.
     */
    private void setFilter(int progress)
    {
        if(currentView instanceof BrushCursorView)
        {
            ((BrushCursorView)currentView).setBlurRadius(toRadius(progress));
            ((BrushCursorView)currentView).updateFilter(true);
        }
        else if(currentView instanceof TiltShiftView)
        {
            ((TiltShiftView)currentView).setBlurRadius(toRadius(progress));
            ((TiltShiftView)currentView).updateFilter(true);
        }
        else if(currentView instanceof BlurCutoutView)
        {
            ((BlurCutoutView)currentView).setBlurRadius(toRadius(progress));
            ((BlurCutoutView)currentView).updateFilter(true);
        }
    }
    /**
     * Reuses one MATCH_PARENT by WRAP_CONTENT params object for both the menu root and the slider.
     * The slider starts at the stored progress and reports back to this view through
     * onSliderChanged.
     */
    protected void onClick2() {
        rootView = inflater.inflate(
                R.layout.focus_filter_menu, null);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        rootView.setLayoutParams(params);
        LinearLayout llSeekBar = (LinearLayout) rootView.findViewById(R.id.llSeekBar);
        View slider = SliderUtil.createSlider(context, SliderUtil.SliderType.NORMAL_TOUCHUP, 0, this, "", progress);
        slider.setLayoutParams(params);
        llSeekBar.addView(slider);

        RadioGroup rg=(RadioGroup)rootView.findViewById(R.id.radioGroup);
        // Checked ids other than the three buttons, such as -1 when the group is cleared, reach
        // the default branch and leave the current child in place.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.blurLens:
                        applyFilterType(FilterCreater.FilterType.FOCUS_CIRCLE);
                        break;
                    case R.id.blurShift:
                        applyFilterType(FilterCreater.FilterType.FOCUS_TILT_SHIFT);
                        break;
                    case R.id.blurMask:
                        applyFilterType(FilterCreater.FilterType.FOCUS_MASK);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onSliderChanged(SliderUtil.SliderType type, int id, int progress) {
        // Stored before setFilter so that a later mode switch builds its new child at the same
        // radius.
        this.progress = progress;
        setFilter(progress);
    }

    @Override
    public void onReady()
    {
        // Commits the current effect; each child type exposes its own method for this, and with no
        // child nothing is applied.
        if(currentView instanceof BrushCursorView)
        {
            ((BrushCursorView)currentView).applyFilter();
        }
        else if(currentView instanceof TiltShiftView)
        {
            ((TiltShiftView)currentView).applyEffect();
        }
        else if(currentView instanceof BlurCutoutView)
        {
            ((BlurCutoutView)currentView).onClick2();
        }
    }

    @Override
    public void toggleZoomMode()
    {
        super.toggleZoomMode();
        // Only the mask child tracks touch mode. isZoomMode is read after super has toggled it, so
        // a switch into zoom sets TOUCH_ZOOM and a switch out restores FG_MODE painting.
        if(currentView instanceof BlurCutoutView)
        {
            if(isZoomMode())
            {
                ((BlurCutoutView)currentView).setToolMode(TouchMode.TOUCH_ZOOM);
            }
            else
            {
                ((BlurCutoutView)currentView).setToolMode(TouchMode.FG_MODE);
            }
        }
    }

    /**
     * Creates the lens child that matches the circle default chosen in onSecond, using the stored
     * progress, bitmap and GPUImageView. It returns the container rather than the child and does
     * not call the fragment's menu methods.
     */
    public View getOverlappingView() {
        currentView = new BrushCursorView(context,null);
        ((BrushCursorView)currentView).setBlurRadius(toRadius(progress));
        ((BrushCursorView)currentView).setGPUImageView(gpuImageView);
        ((BrushCursorView)currentView).setBitmap(bitmap);
        addView(currentView);
        return this;
    }

    @Override
    public View getPopulatedView() {
        onSecond();
        return rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_tools_focus);
    }

    @Override
    public TouchMode getTouchMode() {
        // The mask child switches between zoom and foreground painting itself, so its mode takes
        // priority over the base class value.
        if(currentView instanceof BlurCutoutView)
        {
            return ((BlurCutoutView)currentView).getTouchMode();
        }

        return super.getTouchMode();
    }

    @Override
    public void undo()
    {
        // Undo acts only in mask mode, where it calls finishMask; in the lens and tilt-shift modes
        // it does nothing.
        if(currentView instanceof BlurCutoutView)
            ((BlurCutoutView)currentView).finishMask();
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // After cleanup a focus tutorial dialog is shown, which requires the context to be a
        // BaseActivity.
        TutorialsFragment fragmentTuts = new TutorialsFragment();
        fragmentTuts.setType(context, TutorialsManager.Type.FOCUS);
        fragmentTuts.show(
                ((BaseActivity) context).getSupportFragmentManager(), "tutorials");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: 1000 by 1000 available with aspect 1.5 gives 1000 / 1.5 ≈ 666.7, less than
        // 1000, so height becomes 667 and width stays 1000. With aspect 0.75, 1000 / 0.75 ≈ 1333
        // is not below 1000, so width becomes 750.
        if(aspectRatio != 0)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // fit the bitmap's aspect ratio inside the available space
            if((width / aspectRatio) < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        // The ratio takes effect at the next measure pass. An existing child keeps the bitmap it
        // was given, so this only affects children built afterwards.
        aspectRatio = (float)bitmap.getWidth()/(float)bitmap.getHeight();
    }

    public void setGPUImageView(GPUImageView gpuImageView)
    {
        // Stored only; a child already created keeps the earlier GPUImageView reference.
        this.gpuImageView = gpuImageView;
    }
}
