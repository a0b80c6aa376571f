/*
 * Wraps each subclass's layout inside a shared shell layout that has a toolbar, makes the
 * toolbar's home button act as back, and plays horizontal slide transitions on entry and on back.
 * onCreate stores the context, the application singleton and an inflater. Subclasses then call
 * setContentView with their own layout id. That layout is inflated into the shell's content frame
 * before the toolbar is wired, and passing -1 gives the shell with an empty frame.
 */
package com.mitador.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;

public class AppBaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    protected LayoutInflater layoutInflater;
    protected Context activity = null;
    protected MitaDorApplication application;

    static {
        // Runs once per class load, before any instance inflates a layout, so vector drawables
        // referenced from resources work through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Called only from setContentView, because the toolbar view exists only after the shell layout
     * has been set.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }
    
    protected void slideInFromRight(){
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    protected void slideInFromLeft(){
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the closing transition mirrors the slide used on
        // entry.
        slideInFromLeft();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        slideInFromRight();
        application = MitaDorApplication.getInstance();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same reverse slide;
            // every other item returns false.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResId) {
        // The shell layout is always set first, so the toolbar lookup in setupToolbar cannot miss.
        super.setContentView(R.layout.activity_base);
        if (layoutResId !=-1) {
            getLayoutInflater().inflate(layoutResId,
                    (FrameLayout) findViewById(R.id.content_frame), true);
        }
        setupToolbar();
    }
    
}
