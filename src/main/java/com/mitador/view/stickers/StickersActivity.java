/*
 * Shows one tab per sticker category in a ViewPager, with each page a StickersFragment built for
 * that category. The category list starts from the local inventory chosen by the drawer id in the
 * intent. A later network request appends its categories to the same list and refreshes the pager.
 * A toolbar view, titled for the drawer entry, provides the cancel button that closes the screen.
 */
package com.mitador.view.stickers;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.R;
import com.mitador.toolbar.ProgressDialog2;
import com.mitador.constants.UrlConstants;

import java.util.ArrayList;

public class StickersActivity extends AppCompatActivity implements View.OnClickListener,
        Response.ErrorListener, Response.Listener<Object> {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UrlConstants.TYPE type = UrlConstants.TYPE.stickers;
    private int drawerId = -1;
    private ArrayList<Stickers> stickers;
    private FragmentStatePagerAdapter pagerAdapter;
    private StickersFragment[] fragments;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        // The intent extra overwrites the stickers default, and getSerializableExtra yields null
        // when the caller sent no type.
        type = (UrlConstants.TYPE) getIntent().getSerializableExtra("type");
        drawerId = getIntent().getIntExtra("drawer_id", -1);

        String title = getResources().getString(R.string.string_social_stickers);

        // Drawer id 0 and any unmatched id keep the stickers title. Only the frame and lightmix
        // entries change it.
        if (drawerId == 0) {
            // Do nothing;
        } else if (drawerId == R.id.drawer_social_frame) {
            title = getResources().getString(R.string.string_social_frames);
        } else if (drawerId == R.id.drawer_creative_lightmix) {
            title = getResources().getString(R.string.string_creative_lightmix);
        }

        // The activity is passed as the click listener, so the view's cancel button reaches
        // onClick. The tick and info buttons are hidden.
        ProgressDialog2 view = new ProgressDialog2(this, title, this);
        view.findViewById(R.id.btnTick).setVisibility(View.GONE);
        view.findViewById(R.id.btnInfo).setVisibility(View.GONE);
        toolbar.addView(view);

        setSupportActionBar(toolbar);

        // Must be assigned before the adapter is attached, because getCount and getPageTitle read
        // this list. onResponse later appends to this same instance.
        stickers = StickersInventory.getStickersByCategory(drawerId);
        fragments = new StickersFragment[stickers.size()];
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pagerAdapter = new StickersPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);

        // Requested after the list and adapter exist, since onResponse appends to one and notifies
        // the other.
        StickersInventory.requestStickerList(type, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logs the error. The tabs from the local inventory stay as they are.
        Log.d("Test", "onErrorResponse " + error);
    }

    class StickersPagerAdapter extends FragmentStatePagerAdapter {

        public StickersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        /**
         * Sets the type on the shared category model and hands the model to the fragment directly.
         * Only type, tab position and category id go into the arguments that the fragment's
         * onCreateView reads.
         */
        @Override
        public Fragment getItem(int position) {
            StickersFragment fragment = new StickersFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", type);
            bundle.putInt("TAB_POSITION", position);
            Stickers stickersModel = stickers.get(position);
            bundle.putInt("ID", stickersModel.getId());
            stickersModel.setType(type);
            fragment.setStickers(stickersModel);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stickers.get(position).getName();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch(Exception e) {
                // Do nothing;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Other response types are ignored. Fetched categories go after the local ones: with 3
        // local and 2 fetched, the pager shows 5 tabs, and the new ones sit at positions 3 and 4.
        if (response instanceof StickersList) {
            StickersList stickersList = (StickersList) response;
            stickers.addAll(stickersList.getStickers());
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
