/*
 * Builds the blend tool panel: a scrollable tab row of the default blend filters, an optional seek
 * bar and a cancel button. configure supplies the filter and seek listeners, the preselected
 * filter type and the seek position, and must be called before getPopulatedView. Choosing a tab
 * reports its Filter to the filter listener; cancelling shows the action bar again and hides the
 * bottom toolbar.
 */
package com.mitador.view.blend;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mitador.R;
import com.mitador.activities.MitaDorActivity;
import com.mitador.callback.Callbacks;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.view.BaseToolView;

public class BlendFilterView extends BaseToolView implements View.OnClickListener {

    private LinearLayout tabContainer;
    private SeekBar seekBar;

    private Callbacks.FilterCallback filterListener;
    private SeekBar.OnSeekBarChangeListener seekListener;

    /**
     * Tab to select on build, updated as the user switches tabs so a rebuilt panel reopens on the
     * last choice, unless a blend type is set, which takes precedence.
     */
    private int selectedTabIndex = 0;
    private int seekProgress = 50;


    private FilterCreater.FilterType blendFilterType;
    /**
     * Type last reported from onClick, used to skip repeat clicks on the same filter.
     */
    private FilterCreater.FilterType currentFilterType;

    public BlendFilterView(Context con, BaseFragment fragment) {
        super(con, fragment);
    }

    public void configure(Callbacks.FilterCallback filterListener, SeekBar.OnSeekBarChangeListener seekListener, FilterCreater.FilterType filterType, int progress) {
        this.seekListener = seekListener;
        this.filterListener = filterListener;
        this.blendFilterType = filterType;
        this.seekProgress = progress;
    }

    public void notifyFilterSelected(Filters.Filter filter) {
        // Assumes configure has set a listener.
        filterListener.onFilterSelected(filter);
    }

    private void restoreActionBar() {
        ((MitaDorActivity) context).getSupportActionBar().show();
        ViewAnimations.hide(fragment.getBottomToolbar());

    }

    private View createTabs() {

        Filters mainFilters = FilterCreater.createDefaultBlendFilters(context);
        // A preset blend type overrides the remembered tab index.
        if (blendFilterType != null) {
            selectedTabIndex = FilterCreater.findFilterIndex(mainFilters, blendFilterType);
        }


        TabLayout tabs = new TabLayout(context);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setTabGravity(TabLayout.GRAVITY_CENTER);
        for (Filters.Filter filter : mainFilters.getFilters()) {
            TabLayout.Tab tab = tabs.newTab().setText(filter.getName());
            // Each tab carries its Filter as a tag so the listener can report it without a lookup.
            tab.setTag(filter);
            tabs.addTab(tab);
        }
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                Filters.Filter filter = (Filters.Filter) tab.getTag();
                if (filterListener != null)
                    filterListener.onFilterSelected(filter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        // Selecting after the listener is attached reports the initial filter. TabLayout already
        // selects the first tab added, so index 0 triggers onTabReselected, which does nothing,
        // and no filter is reported for it.
        TabLayout.Tab selectedTab = tabs.getTabAt(selectedTabIndex);
        selectedTab.select();
        return tabs;
    }

    @Override
    public View getPopulatedView() {
        rootView = inflater.inflate(R.layout.view_blend_sliderbox, null);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.sliding_tabs);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                restoreActionBar();
            }
        });
        // The seek bar appears only when a seek listener was configured, and it starts at the
        // configured progress.
        if (seekListener != null) {
            rootView.findViewById(R.id.seekBar).setVisibility(View.VISIBLE);
            seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
            seekBar.setProgress(seekProgress);
            seekBar.setOnSeekBarChangeListener(seekListener);
        } else
            rootView.findViewById(R.id.seekBar).setVisibility(View.GONE);
        // Clearing first keeps repeated calls from stacking tab rows.
        tabContainer.removeAllViews();
        tabContainer.addView(createTabs());
        return rootView;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Filters.Filter filter = (Filters.Filter) view.getTag();
        // Views without a Filter tag are ignored, and a filter of the same type as the last one
        // reported is not sent again.
        if (filter != null && filter.getType() != currentFilterType) {
            currentFilterType = filter.getType();
            notifyFilterSelected(filter);
        }
    }

    public void setBlendFilterType(FilterCreater.FilterType type) {
        this.blendFilterType = type;
    }
}
