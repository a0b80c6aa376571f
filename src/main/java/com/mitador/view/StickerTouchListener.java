/*
 * Resizes and rotates a sticker view with one drag. ACTION_DOWN snapshots the layout params,
 * margins, rotation, text size and the view's centre in parent coordinates; each later ACTION_MOVE
 * scales size and text by the ratio of the current to the starting distance between a corner-based
 * point and that centre, moving the margins so the centre stays put, and rotates by the angle
 * swept around the centre since the previous move. The view must use FrameLayout.LayoutParams and
 * sit in a parent View.
 */
package com.mitador.view;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mitador.R;

class StickerTouchListener implements View.OnTouchListener {

    private View view;
    private int startWidth;
    private int startHeight;
    private double startRotation;
    private int startLeftMargin;
    private int startTopMargin;
    private FrameLayout.LayoutParams layoutParams;
    private float startTextSize;
    private StrokeTextView textView;
    private Point startPoint;
    private Point centerPoint;

    private float lastRawX = -1;
    private float lastRawY = -1;

    public StickerTouchListener(View view, String stickerType) {
        super();
        this.view = view;
        if (TextUtils.isEmpty(stickerType) || stickerType.equals("text"))
            textView = (StrokeTextView) view.findViewById(R.id.txtView);
    }

    /**
     * Euclidean distance truncated to two decimals: (3,4) from the origin gives 5.0, and (1,1)
     * gives 1.41.
     */
    private float distance(Point intPoint, Point centerPoint) {
        int x1 = intPoint.x;
        int y1 = intPoint.y;
        int x2 = centerPoint.x;
        int y2 = centerPoint.y;
        int sqr1 = (x1 - x2) * (x1 - x2);
        int sqr2 = (y1 - y2) * (y1 - y2);
        double distance = Math.sqrt(sqr1 + sqr2);
        int res = (int) (distance * 100);
        float f = res / 100f;
        return f;
    }

    private Point getCornerPoint(MotionEvent event) {
        // Adds the event position, which is relative to the touched view, to this view's right and
        // bottom edges.
        return new Point(view.getRight() + (int) event.getX(), view.getBottom() + (int) event.getY());
    }

    private void updateCenter() {
        int x = view.getLeft() + view.getWidth() / 2;
        int y = view.getTop() + view.getHeight() / 2;

        this.centerPoint = new Point(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                startPoint = getCornerPoint(event);
                startWidth = layoutParams.width;
                startHeight = layoutParams.height;
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;
                // The starting rotation is truncated to whole degrees.
                startRotation = (int) view.getRotation();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                updateCenter();
                if (textView != null)
                    startTextSize = textView.getTextSize();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Moves under 5 raw px on both axes return false without updating the last point,
                // so small moves add up until they pass the threshold.
                if (lastRawX != -1) {
                    float dx = Math.abs(rawX - lastRawX);
                    float dy = Math.abs(rawY - lastRawY);
                    if (dx < 5 && dy < 5)
                        return false;
                }
                Point currentPoint = getCornerPoint(event);
                float firstDistance = distance(centerPoint, startPoint);
                float newDistance = distance(centerPoint, currentPoint);
                // With a start distance of 100 and a current one of 150, scale is 1.5: a 200 px
                // width becomes 300 and the left margin drops by 50, keeping the centre fixed.
                float scale = newDistance / firstDistance;
                if (textView != null)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTextSize * scale);
                int finalWidth = (int) (startWidth * scale);
                int finalHeight = (int) (startHeight * scale);
                int leftMargin = (finalWidth - startWidth) / 2;
                int topMargin = (finalHeight - startHeight) / 2;
                layoutParams.leftMargin = (int) (startLeftMargin - leftMargin);
                layoutParams.topMargin = (int) (startTopMargin - topMargin);
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                view.setLayoutParams(layoutParams);
                int[] parentLocation = new int[2];
                ((View) view.getParent()).getLocationOnScreen(parentLocation);
                // The centre is shifted by the parent's screen position so it can be compared with
                // the raw screen coordinates of the event.
                float centerRawX = centerPoint.x + parentLocation[0];
                float centerRawY = centerPoint.y + parentLocation[1];
                double angle1 = Math.atan2(event.getRawY() - centerRawY, event.getRawX() - centerRawX);
                double angle2 = Math.atan2(lastRawY - centerRawY, lastRawX - centerRawX);
                // Adds only the angle swept since the last move; the remainder by 360 keeps the
                // value under one turn and keeps its sign.
                double newAngle = startRotation + Math.toDegrees(angle1 - angle2);
                startRotation = newAngle % 360;

                view.setRotation((float) startRotation);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
        }
        return true;
    }
}
