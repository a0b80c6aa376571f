/*
 * A cutout editing screen. On its first view creation it binds the GPUImageView, makes the overlap
 * frame the contentLayout, and fills the top panel with one tappable item per cutout filter from
 * FilterCreater. Tapping an item maps its filter type to a TouchMode kept in touchMode. refresh
 * runs on each resume and puts a new CutoutToolFragment, built with this fragment, into the main
 * toolbar. The inflated rootView is kept when the view is re-created and is detached from its old
 * parent before it is returned.
 */
package com.mitador.fragments;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.toolbar.CutoutToolFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout topPanel;
    private GPUImageView gpuImageView;

    private Filters filters;
    private ArrayList<Filters.Filter> filterList;

    private int layoutId = R.layout.fragment_cutout;
    /**
     * Starts in FG_MODE, the same mode a tap on a CUTOUT_FG item selects.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;

    /**
     * Only four filter types change the mode; any other type leaves touchMode as it was.
     */
    private void setTouchMode(final FilterCreater.FilterType type) {
        switch (type) {
            case CUTOUT_FG:
                touchMode = TouchMode.FG_MODE;
                break;
            case CUTOUT_ERASE:
                touchMode = TouchMode.TOUCH_ERASE;
                break;
            case CUTOUT_BRUSH:
                touchMode = TouchMode.TOUCH_BRUSH;
                break;
            case CUTOUT_BG:
                touchMode = TouchMode.BG_MODE;
                break;
        }
    }

    @Override
    public void refresh() {
        // CutoutToolFragment is passed where a LinearLayout is required, so it is a LinearLayout
        // placed into the main toolbar. A fresh one replaces the previous one on every resume.
        setContentLayout(new CutoutToolFragment(context, this));
    }

    @Override
    public void handleUri(Uri uri) {

    }

    @Override
    public void init() {
    }

    protected View buildFilterTools() {

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The weight sum of 4 with a weight of 1 per item gives each item a quarter of the row.
        // With three filters, for example, they fill three quarters and the rest stays empty.
        layout.setWeightSum(4);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        for (Filters.Filter filter : filterList) {
            // Inflated without a parent, so the shared params are set explicitly below. Every item
            // uses the same params object.
            View toolItem = LayoutInflater.from(context).inflate(R.layout.view_item_adjustment_filter, null);

            // The filter's getMin value is used as the drawable resource id for the icon.
            Drawable d = ContextCompat.getDrawable(context, filter.getMin());
            ((ImageView) toolItem.findViewById(R.id.toolImage)).setImageDrawable(d);

            // The tag carries the filter type so the shared click logic can read it back. The cast
            // in onClick relies on it being a FilterCreater.FilterType.
            toolItem.setTag(filter.getType());
            ((TextView) toolItem.findViewById(R.id.toolTitle)).setText(filter.getName());
            toolItem.setLayoutParams(params);

            toolItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterCreater.FilterType tag = (FilterCreater.FilterType) v.getTag();
                    setTouchMode(tag);
                }
            });

            layout.addView(toolItem);
        }

        return layout;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called only for the base class's side effect of registering with the host; its return
        // value is discarded.
        super.onCreateView(inflater, container, savedInstanceState);

        // Building only once keeps the filter list and top panel from being duplicated when the
        // view is re-created. An existing root may still be attached to the previous container, so
        // it is detached before reuse.
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);

            gpuImageView = (GPUImageView) rootView.findViewById(R.id.gpuimage);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.overlap_frame);
            topPanel = (LinearLayout) rootView.findViewById(R.id.topPanel);

            filters = FilterCreater.createCutoutFilters(context);
            filterList = filters.getFilters();

            topPanel.addView(buildFilterTools());
        } else if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }
}
