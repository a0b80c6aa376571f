/*
 * Lets a view inside a FrameLayout be dragged by the finger and tapped. On each press it records
 * the raw touch point and the view's current margins. Each move sets the margins to those start
 * values plus the finger's travel, and a release soon after the press goes to the click listener.
 */
package com.mitador.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DragTouchListener implements View.OnTouchListener {

    private Point downPoint;
    private int startLeftMargin;
    private int startTopMargin;

    private FrameLayout.LayoutParams layoutParams;

    private View.OnClickListener clickListener;

    private long downTime;

    private Point toPoint(MotionEvent event) {
        return new Point((int) event.getRawX(), (int) event.getRawY());
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = Calendar.getInstance().getTimeInMillis();
                // The params are cached on the first press and reused after, so the view must
                // carry FrameLayout.LayoutParams or the cast fails.
                if (layoutParams == null) {
                    layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                }
                downPoint = toPoint(event);
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Point point = toPoint(event);
                // Raw screen coordinates are used, so the offset does not drift as the view itself
                // moves. A press at (100, 200) with margins (10, 20), moved to (130, 180), gives
                // margins (40, 0).
                float changeX = point.x - downPoint.x;
                float changeY = point.y - downPoint.y;
                layoutParams.leftMargin = (int) (changeX + startLeftMargin);
                layoutParams.topMargin = (int) (changeY + startTopMargin);
                v.setLayoutParams(layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP:{
                // A short press counts as a click
                if(Calendar.getInstance().getTimeInMillis() - downTime < 200 && clickListener != null){
                    clickListener.onClick(v);
                }
            }
        }
        return true;
    }
}
