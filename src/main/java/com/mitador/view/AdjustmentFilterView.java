/*
 * Builds a row of image-adjustment tool buttons and previews each adjustment live on a shared
 * GPUImageView. Tapping a button stores its filter type, asks FilterUtils for a matching GPU
 * filter, applies it and opens that type's control panel. On confirm (onClick2), the rendered
 * frame is captured, saved and made the new baseline; on cancel (onSecond), the view falls back to
 * the baseline. setGPUImageView must be called before any preview, confirm or reset, because those
 * paths dereference gpuImageView without a check. setBitmap supplies the first baseline, and undo
 * replaces it with a fetched bitmap.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.layout.ViewAnimations;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterUtils;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AdjustmentFilterView extends BaseToolView implements Callbacks.TwoStateCallback, FilterUtils.FilterListener {
    private ArrayList<Filters.Filter> filterItems;
    private Filters filters;
    private FilterUtils filterUtils;
    private FilterCreater.FilterType selectedType;
    /**
     * Kept only as the bitmap handed in through setBitmap; later baselines are written to
     * currentBitmap instead.
     */
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;
    /**
     * Baseline that onReady reloads into the view, so it must hold a real bitmap before onReady
     * runs.
     */
    private Bitmap currentBitmap;
    private GPUImageView gpuImageView;

    public AdjustmentFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    private void setupFilters() {
        filters = FilterCreater.createAdjustmentFilters(context);
        filterItems = filters.getFilters();
        // Passes this view twice, so the helper's callbacks come back to this class.
        filterUtils = FilterUtils.create(context, fragment, this, this);
        rootView = createFilterLayout();
    }

    private View createFilterLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Every item below gets weight 1 against a sum of 5, so each item takes a fifth of the
        // row's width.
        linearLayout.setWeightSum(5);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 lets the weight alone decide each item's width; the same params object is
        // shared by all items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        for (Filters.Filter filter : filterItems) {
            View toolItem = inflater.inflate(R.layout.view_item_adjustment_filter, null);
            Drawable image = ContextCompat.getDrawable(context, filter.getMin());
            ((ImageView) toolItem.findViewById(R.id.toolImage)).setImageDrawable(image);
            // The click handler reads this tag back to learn which adjustment was tapped.
            toolItem.setTag(filter.getType());

            ((TextView) toolItem.findViewById(R.id.toolTitle)).setText(filter.getName());
            toolItem.setLayoutParams(params);
            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter is built and applied before the panel opens, so the preview
                    // already shows the adjustment when its controls appear.
                    selectedType = (FilterCreater.FilterType) v.getTag();
                    setGroupFilter(filterUtils.createFilter(selectedType));
                    filterUtils.showPanel(selectedType);
                }
            });
            linearLayout.addView(toolItem);
        }
        return linearLayout;
    }

    @Override
    public void onClick2() {
        ViewAnimations.hideBars(fragment);
        try {
            // capture() renders the current filter onto the image and can block, which is why
            // InterruptedException is caught below.
            currentBitmap = gpuImageView.capture();
            // Keeps a mutable copy of the captured frame apart from the bitmap that is saved and
            // reused as the baseline.
            editedBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
            saveImage(currentBitmap);
            // Reloads the captured frame with a pass-through filter, so the adjustment already
            // baked into it is not applied a second time.
            onReady();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDefaultFilter(GPUImageView gpuImageView) {
        gpuImageView.setImage(app.getEditedBitmap());
        // A plain GPUImageFilter passes pixels through unchanged, so the view shows the app's
        // edited bitmap as it is.
        gpuImageView.setFilter(new GPUImageFilter());
    }

    @Override
    public void onSecond() {
        ViewAnimations.hideBars(fragment);
        onReady();
    }

    @Override
    public void refresh() {
        // Redraws with the current filter, so a filter whose parameters changed in place shows the
        // new values.
        gpuImageView.requestRender();
    }

    @Override
    public void onReady() {
        super.onReady();
        // Resets to the baseline with no adjustment; both confirm and cancel end here.
        gpuImageView.setImage(currentBitmap);
        gpuImageView.setFilter(new GPUImageFilter());
    }

    @Override
    public View getPopulatedView() {
        setupFilters();
        return rootView;
    }

    @Override
    public String getScreenName() {
        return context.getResources().getString(R.string.ga_tools_adjustment);
    }

    @Override
    public void undo() {
        fetchBitmap(new BaseToolView.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                currentBitmap = bitmap;
                // The fetched bitmap becomes the new baseline, and onReady shows it without any
                // filter.
                editedBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
                onReady();
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // The baseline and the original start out as the same bitmap object.
        currentBitmap = originalBitmap;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void setGroupFilter(GPUImageFilter filter) {
        gpuImageView.setFilter(filter);
    }
}
