/*
 * Builds its bar with ProgressDialog2's static helpers and handles its own clicks. Because the
 * buttons have no ids, onClick tells them apart by view reference. Settings opens an activity,
 * while share and save both call the fragment's saveImage and differ only in its flag.
 */
package com.mitador.toolbar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mitador.R;
import com.mitador.activities.SettingsActivity;
import com.mitador.fragments.MitaDorFragment;

/**
 * Top bar of the editor while no tool is open: the app's name, settings, share and save. Share
 * saves the photo first and shares the saved file.
 */
public class MainToolbar extends LinearLayout implements View.OnClickListener {

    private MitaDorFragment fragment;
    private View settingsButton;
    private View shareButton;
    private View saveButton;

    public MainToolbar(Context context, MitaDorFragment fragment) {
        super(context);
        this.fragment = fragment;
        ProgressDialog2.setupBar(this);
        ProgressDialog2.addTitle(this, context.getResources().getString(R.string.app_name));
        // With View.NO_ID, these buttons can be matched only by reference, which is why their
        // views are kept in fields.
        settingsButton = ProgressDialog2.addButton(this, View.NO_ID, "Settings", this);
        shareButton = ProgressDialog2.addButton(this, View.NO_ID, "Share", this);
        saveButton = ProgressDialog2.addButton(this, View.NO_ID, "Save", this);
    }

    @Override
    public void onClick(View view) {
        if (view == settingsButton) {
            getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
        } else if (view == shareButton) {
            // True is the share case; save below passes false.
            fragment.saveImage(true);
        } else if (view == saveButton) {
            fragment.saveImage(false);
        }
    }
}
