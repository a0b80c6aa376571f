package com.mitador.toolbar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mitador.R;

/**
 * Top bar of the cut-out tools. On the stand-alone cut-out screen it holds back, the title and
 * next. In the editor (setFilterId) it is a tool bar like ProgressDialog2: cancel, title, help,
 * brush and apply, where the lasso first shows next, to close its outline, and apply after that.
 * Clicks go to the listener, which tells the buttons apart by id; next goes to nextListener
 * instead when one is given.
 */
public class CutoutToolFragment extends LinearLayout implements View.OnClickListener {

    private View.OnClickListener listener;
    private View.OnClickListener nextListener;
    private int filterId = -1;

    private View backButton;
    private View cancelButton;
    private View infoButton;
    private View nextButton;
    private View tickButton;

    public CutoutToolFragment(Context context, View.OnClickListener listener) {
        this(context, null, listener, null);
    }

    public CutoutToolFragment(Context context, String title, View.OnClickListener listener) {
        this(context, title, listener, null);
    }

    public CutoutToolFragment(Context context, String title, View.OnClickListener listener,
            View.OnClickListener nextListener) {
        super(context);
        this.listener = listener;
        this.nextListener = nextListener;
        ProgressDialog2.setupBar(this);
        backButton = ProgressDialog2.addButton(this, R.id.btnBack, "Back", this);
        cancelButton = ProgressDialog2.addButton(this, R.id.btnCancel, "Cancel", this);
        cancelButton.setVisibility(GONE);
        ProgressDialog2.addTitle(this, title);
        infoButton = ProgressDialog2.addButton(this, R.id.btnInfo, "Help", this);
        infoButton.setVisibility(GONE);
        ProgressDialog2.addButton(this, R.id.btnBrush, "Brush", this).setVisibility(GONE);
        nextButton = ProgressDialog2.addButton(this, R.id.btnNext, "Next", this);
        tickButton = ProgressDialog2.addButton(this, R.id.btnTick, "Apply", this);
        tickButton.setVisibility(GONE);
    }

    public void setTutorialsVisibility(int visibility) {
        infoButton.setVisibility(visibility);
    }

    /**
     * Turns the bar into the editor's bar for the tool with this drawer id.
     */
    public void setFilterId(int filterId) {
        this.filterId = filterId;
        backButton.setVisibility(GONE);
        cancelButton.setVisibility(VISIBLE);
        boolean lasso = filterId == R.id.drawer_creative_cutout_lasso;
        nextButton.setVisibility(lasso ? VISIBLE : GONE);
        tickButton.setVisibility(lasso ? GONE : VISIBLE);
    }

    /**
     * The lasso is back to drawing its outline, so next shows again instead of apply.
     */
    public void reset() {
        if (filterId == R.id.drawer_creative_cutout_lasso) {
            nextButton.setVisibility(VISIBLE);
            tickButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // The lasso's outline is closed: what follows is applied.
            if (filterId == R.id.drawer_creative_cutout_lasso) {
                nextButton.setVisibility(GONE);
                tickButton.setVisibility(VISIBLE);
            }
            if (nextListener != null) {
                nextListener.onClick(view);
                return;
            }
        }
        listener.onClick(view);
    }
}
