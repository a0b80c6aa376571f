package com.mitador.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitador.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. offset blank rows pad each end of the list, so offset * 2 + 1 rows show
 * and the middle one is the selection. Reported indices count that padding: with offset 1 the
 * first item is index 1. When a drag or fling comes to rest, the wheel snaps to the nearest row and
 * reports it if the selection changed.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {

        public void onSelected(int selectedIndex, String item);
    }

    // Delay between two looks at the scroll position while the wheel settles
    private static final int SETTLE_CHECK_DELAY = 50;

    private LinearLayout itemsLayout;
    // The items with offset blank entries at each end
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    // Selected item position, padding not counted
    private int selection = 0;
    private int itemHeight = 0;
    private boolean scrollPending = false;
    private int lastScrollY;
    private OnWheelViewListener listener;

    /**
     * Runs until two looks in a row see the same scroll position, then snaps.
     */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY;
                postDelayed(this, SETTLE_CHECK_DELAY);
            } else {
                snapToNearest(scrollY);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    /**
     * Takes effect with the next setItems.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * position counts items without the padding. The wheel scrolls there at its next layout, so
     * this may come before setItems.
     */
    public void setSeletion(int position) {
        selection = position;
        scrollPending = true;
        requestLayout();
        refreshItems();
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }

        itemsLayout.removeAllViews();
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        // Every row is alike, so the first one measured gives the height of all.
        itemsLayout.getChildAt(0).measure(0, 0);
        itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        scrollPending = true;
        requestLayout();
        refreshItems();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private TextView createItemView(String item) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(getContext(), 3);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(item);
        return textView;
    }

    /**
     * The row in the middle shows white, the others gray.
     */
    private void refreshItems() {
        int middle = (itemHeight > 0 ? Math.round((float) getScrollY() / itemHeight) : selection) + offset;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            ((TextView) itemsLayout.getChildAt(i)).setTextColor(i == middle ? Color.WHITE : Color.GRAY);
        }
    }

    private void snapToNearest(int scrollY) {
        if (itemHeight == 0) {
            return;
        }
        int row = Math.round((float) scrollY / itemHeight);
        smoothScrollTo(0, row * itemHeight);
        if (row != selection) {
            selection = row;
            if (listener != null) {
                listener.onSelected(selection + offset, items.get(selection + offset));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows offset rows above and below the selected one, whatever height the parent offers.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The selected row can only be scrolled to once the rows are laid out.
        if (scrollPending && itemHeight > 0) {
            scrollPending = false;
            scrollTo(0, selection * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // A lifted finger may leave a fling running, so the snap waits for the wheel to stop.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_DELAY);
        }
        return handled;
    }
}
