package com.mitador.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;

import java.util.ArrayList;

/**
 * Floating menu of the brush tools. Its child with id fab_main is the main button, whose clicks
 * its owner handles; the other children are the items (erase, brush, smart-select in the
 * layout), stacked in a line above the main button and shown only while the menu is open. The
 * index handed to the item listener is the item's place among them, 0 for the first.
 */
public class FloatingActionMenu extends ViewGroup implements View.OnClickListener {

    public interface MenuItemListener {

        public void onMenuItemClick(FloatingActionMenu menu, int index, FloatingActionButton item);
    }

    public interface OnMenuToggleListener {

        public void onMenuToggle(boolean opened);
    }

    private View mainButton;
    private ArrayList<View> items = new ArrayList<>();
    // Space between two buttons, in pixels
    private int mItemGap = 0;
    private boolean opened = false;
    private MenuItemListener itemListener;
    private OnMenuToggleListener toggleListener;

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child.getId() == R.id.fab_main) {
            mainButton = child;
        } else {
            items.add(child);
            child.setOnClickListener(this);
            child.setVisibility(opened ? VISIBLE : GONE);
        }
    }

    public void setmItemGap(int itemGap) {
        this.mItemGap = itemGap;
        requestLayout();
    }

    public void setOnMenuItemClickListener(MenuItemListener listener) {
        this.itemListener = listener;
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        this.toggleListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        setOpened(!opened);
    }

    /**
     * Does nothing when the menu is already closed, so the toggle listener hears changes only.
     */
    public void close() {
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        if (this.opened == opened) {
            return;
        }
        this.opened = opened;
        for (View item : items) {
            item.setVisibility(opened ? VISIBLE : GONE);
        }
        if (toggleListener != null) {
            toggleListener.onMenuToggle(opened);
        }
    }

    /**
     * An item click reaches the listener, if any, and closes the menu.
     */
    @Override
    public void onClick(View view) {
        int index = items.indexOf(view);
        if (index >= 0) {
            if (itemListener != null) {
                itemListener.onMenuItemClick(this, index, (FloatingActionButton) view);
            }
            close();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = mainButton.getMeasuredWidth();
        int height = mainButton.getMeasuredHeight();
        for (View item : items) {
            if (item.getVisibility() != GONE) {
                width = Math.max(width, item.getMeasuredWidth());
                height += mItemGap + item.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * The main button sits at the bottom and the items stack upwards from it, the first item
     * nearest, each centred on the main button.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l + getPaddingLeft() - getPaddingRight()) / 2;
        int bottom = b - t - getPaddingBottom();
        int mainWidth = mainButton.getMeasuredWidth();
        mainButton.layout(centerX - mainWidth / 2, bottom - mainButton.getMeasuredHeight(),
                centerX - mainWidth / 2 + mainWidth, bottom);
        bottom -= mainButton.getMeasuredHeight();
        for (View item : items) {
            if (item.getVisibility() != GONE) {
                bottom -= mItemGap;
                int itemWidth = item.getMeasuredWidth();
                item.layout(centerX - itemWidth / 2, bottom - item.getMeasuredHeight(),
                        centerX - itemWidth / 2 + itemWidth, bottom);
                bottom -= item.getMeasuredHeight();
            }
        }
    }
}
