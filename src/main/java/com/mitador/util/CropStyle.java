/*
 * Static factories for the crop overlay's paints, each call building a new Paint that callers can
 * change freely. Corner and border widths are scaled from dp by the display density, while the
 * grid line stays at 1 px.
 */
package com.mitador.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints of the crop overlay. Stroke widths are in dp.
 */
public class CropStyle {

    /**
     * The getters return these dp values unscaled, so a caller must multiply by density to get
     * pixels.
     */
    private static final float CORNER_STROKE_WIDTH = 6f;
    private static final float BORDER_STROKE_WIDTH = 2f;

    public static float getCornerStrokeWidth() {
        return CORNER_STROKE_WIDTH;
    }

    public static float getBorderStrokeWidth() {
        return BORDER_STROKE_WIDTH;
    }

    /**
     * Darkens the image outside the crop rect.
     */
    public static Paint getOverlayPaint() {
        Paint paint = new Paint();
        // Alpha 128 of 255 is about half-transparent black.
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getGridPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(128, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        // This width is in pixels and is not scaled by density.
        paint.setStrokeWidth(1f);
        return paint;
    }

    public static Paint getCornerPaint(Context context) {
        return strokePaint(context, CORNER_STROKE_WIDTH);
    }

    public static Paint getBorderPaint(Context context) {
        return strokePaint(context, BORDER_STROKE_WIDTH);
    }

    private static Paint strokePaint(Context context, float widthDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // At density 2.0, corners are drawn 12 px wide and the border 4 px wide.
        paint.setStrokeWidth(widthDp * context.getResources().getDisplayMetrics().density);
        return paint;
    }
}
