package com.mitador.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.R;

/**
 * Top bar of an open tool: cancel, the tool's title, help (the tool's tutorial), the brush panel
 * button and apply. Every button's click goes to the listener, which tells them apart by id. The
 * brush button stays hidden until a brush tool shows it.
 */
public class ProgressDialog2 extends LinearLayout {

    private View infoButton;

    public ProgressDialog2(Context context, String title, View.OnClickListener listener) {
        super(context);
        setupBar(this);
        addButton(this, R.id.btnCancel, "Cancel", listener);
        addTitle(this, title);
        infoButton = addButton(this, R.id.btnInfo, "Help", listener);
        addButton(this, R.id.btnBrush, "Brush", listener).setVisibility(GONE);
        addButton(this, R.id.btnTick, "Apply", listener);
    }

    public void setTutorialsVisibility(int visibility) {
        infoButton.setVisibility(visibility);
    }

    /**
     * A horizontal bar as wide and high as the toolbar that holds it.
     */
    static void setupBar(LinearLayout bar) {
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The title takes the room the buttons leave.
     */
    static void addTitle(LinearLayout bar, String title) {
        TextView titleView = new TextView(bar.getContext());
        titleView.setText(title);
        titleView.setTextColor(bar.getResources().getColor(R.color.white));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        bar.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    static TextView addButton(LinearLayout bar, int id, String text, View.OnClickListener listener) {
        TextView button = new TextView(bar.getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(bar.getResources().getColor(R.color.white));
        button.setGravity(Gravity.CENTER);
        int padding = bar.getResources().getDimensionPixelSize(R.dimen.action_bar_menu_back_padding);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        bar.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }
}
