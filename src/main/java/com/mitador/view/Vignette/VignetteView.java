/*
 * Hosts the vignette tool: a menu with a two-way slider and an outer/inner radio choice, plus a
 * container that holds one VignetteOverlay sized to the bitmap's shape. Each mode switch discards
 * the current overlay and builds a new one, handing it the remembered slider value, the GPU view
 * and the bitmap in that order. Slider moves go to the current overlay, and onReady asks it to
 * install its filter. setBitmap and setGPUImageView must run before getOverlappingView, which
 * creates the first, outer-mode overlay.
 */
package com.mitador.view.Vignette;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VignetteView extends BaseToolView implements Callbacks.SliderCallback {
    /**
     * Current overlay, typed as View and cast at each use; it is replaced on every mode switch.
     */
    private View overlay;
    private Bitmap bitmap;
    private GPUImageView gpuImageView;
    private Filters filters;
    private ArrayList<Filters.Filter> filterList;
    /**
     * Bitmap width divided by height; 0 means no bitmap yet and leaves measuring to the parent.
     */
    private   float aspectRatio=0;
    private VignetteMode mode;
    /**
     * Last slider progress, kept so a rebuilt overlay starts at the same strength.
     */
    private int sliderValue=-50;
    public VignetteView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    private void setFilterType(FilterCreater.FilterType type)
    {
        switch (type)
        {
            case VIGNETTE_OUTER:
            {
                 mode=VignetteMode.MODE_OUTER;
                // Removing all children drops the old overlay, so only one filter circle is
                // active.
                removeAllViews();
                addOuterOverlay();
            }
            break;
            case VIGNETTE_INNER:
            {
                mode=VignetteMode.MODE_INNER;
                this.removeAllViews();

                // Same setup as addOuterOverlay but in inner mode; setBitmap must come last
                // because it builds the filter from the values set before it.
                overlay = new VignetteOverlay(context,null);
                ((VignetteOverlay)overlay).setVignetteMode(VignetteMode.MODE_INNER);
                ((VignetteOverlay)overlay).setCurrentSliderValue(sliderValue);
                ((VignetteOverlay)overlay).setGPUImageView(gpuImageView);
                ((VignetteOverlay)overlay).setBitmap(bitmap);
                this.addView(overlay);
            }
            break;
        }
    }


    /**
     * Loads the vignette filter list, builds the menu and resets the mode to outer.
     */
    private void  loadFilters()
    {
        filters= FilterCreater.createVignetteFilters(context);
        filterList=filters.getFilters();
        inflateMenu();
        mode=VignetteMode.MODE_OUTER;

    }
    private void addOuterOverlay()
    {
        overlay = new VignetteOverlay(context,null);
        ((VignetteOverlay)overlay).setVignetteMode(VignetteMode.MODE_OUTER);
        ((VignetteOverlay)overlay).setCurrentSliderValue(sliderValue);
        ((VignetteOverlay)overlay).setGPUImageView(gpuImageView);
        ((VignetteOverlay)overlay).setBitmap(bitmap);
        this.addView(overlay);
    }
    private void setFilter(int progress) {
        ((VignetteOverlay)overlay).setCurrentSliderValue(progress);
    }

    protected void inflateMenu() {
        rootView = inflater.inflate(R.layout.vignette_filter_menu, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.llSeekBar);
        // A two-way slider starting at the remembered value, reporting back through
        // onSliderChanged.
        View seekbar = SliderUtil.createSlider(context, SliderUtil.SliderType.TWOWAY, 0, this, "", sliderValue);
        seekbar.setLayoutParams(layoutParams);
        linearLayout.addView(seekbar);
        ((RadioGroup) rootView.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two vignette buttons are handled; any other id is ignored.
                switch (i) {
                    case R.id.vignetteOuter: {
                        VignetteView.this.setFilterType(FilterCreater.FilterType.VIGNETTE_OUTER);
                    }
                    break;
                    case R.id.vignetteInner: {
                        VignetteView.this.setFilterType(FilterCreater.FilterType.VIGNETTE_INNER);
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void onSliderChanged(SliderUtil.SliderType type, int id, int progress) {
        sliderValue=progress;
        setFilter(progress);
    }

    @Override
    public void onReady() {
        ((VignetteOverlay)overlay).applyFilter();
    }

    /**
     * Creates the initial outer overlay and returns this container, not the overlay itself.
     */
    public View getOverlappingView() {

        addOuterOverlay();
        return this;
    }

    @Override
    public View getPopulatedView() {
        loadFilters();

        return rootView;
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);
    }
    // Fits the view to the bitmap's aspect ratio once a bitmap is set.
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a 1080x1920 spec and a ratio of 0.75, 1080 / 0.75 = 1440 < 1920, so the height
        // becomes 1440; if the fitted height did not fit, the width would be cut instead.
        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = MeasureSpec.getSize(heightSpec);
            if ((width / aspectRatio) < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }

    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        aspectRatio = (float)this.bitmap.getWidth()/(float)this.bitmap.getHeight();
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView=gpuImageView;
    }

    public enum VignetteMode
    {
        MODE_OUTER,MODE_INNER,
    }
}
