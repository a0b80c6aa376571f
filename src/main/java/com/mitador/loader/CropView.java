/*
 * Holds a crop rectangle in image coordinates for an image of imageWidth by imageHeight, and draws
 * a shaded overlay, a thirds grid, a border and corner marks for it onto a canvas it is given.
 * configure creates the rectangle, centred and as large as the aspect ratio allows, so it must run
 * before the getters. draw and onTouch do nothing until aspectRatio is above 0. On touch,
 * hitTestHandle picks a handle on ACTION_DOWN, moveEdge turns each later finger delta into a
 * candidate rectangle, and clampRect decides whether the candidate replaces the current one.
 */
package com.mitador.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.mitador.util.DensityUtil;

public class CropView {

    /**
     * touchRadius is static, so all instances share it, and each constructor call overwrites it
     * with 8% of DensityUtil.getScreenSize for the given context.
     */
    private static float touchRadius = 40;

    // Offsets of the corner handles from the crop border
    private static final float displayWidth = com.mitador.util.CropStyle.getCornerStrokeWidth();
    private static final float displayHeight = com.mitador.util.CropStyle.getBorderStrokeWidth();
    /**
     * insetStart is half the difference between the corner and border stroke widths, and insetEnd
     * adds half the corner stroke to it; with a corner stroke of 6 and a border of 2 they are 2
     * and 5. Both are treated as dp and converted to pixels in the constructor.
     */
    private static final float insetStart = (displayWidth/2f)-(displayHeight/2f);
    private static final float insetEnd = (displayWidth/2f)+insetStart;
    private RectF cropRect;
    private boolean lockAspect;
    private int imageWidth = -1;
    private int imageHeight = -1;

    private float aspectRatio = 0f;

    private float scale = 1f;
    private boolean enabled = true;
    /**
     * touchX and touchY hold the previous touch position, and -1 in touchX means there has been no
     * move yet in this gesture; activeHandle is the hitTestHandle code from the last ACTION_DOWN.
     */
    float touchX = -1;
    float touchY = -1;
    int activeHandle = -1;
    private Paint overlayPaint;
    private Paint gridPaint;
    private Paint cornerPaint;
    private Paint borderPaint;
    private final float cornerInset;
    private final float cornerOverhang;
    private final float cornerLength;

    /**
     * The argument order is height before width.
     */
    public CropView(Context ctx, int ih, int iw) {
        this(ctx, ih, iw, touchRadius);
    }

    public CropView(Context ctx, int height, int width, float touch) {
        imageHeight = height;
        imageWidth = width;
        touchRadius = DensityUtil.getScreenSize(ctx)*0.08f;

        overlayPaint = com.mitador.util.CropStyle.getOverlayPaint();
        gridPaint = com.mitador.util.CropStyle.getGridPaint();
        cornerPaint = com.mitador.util.CropStyle.getCornerPaint(ctx);
        borderPaint = com.mitador.util.CropStyle.getBorderPaint(ctx);
        DisplayMetrics metrics = ctx.getResources()
                .getDisplayMetrics();
        cornerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                insetStart, metrics);
        cornerOverhang= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                insetEnd, metrics);
        // cornerLength is the 20 dp reach of each corner mark along the border; it also sets the
        // minimum crop size in clampRect.
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, metrics);
    }

    /**
     * Returns 1 to 4 for the top-left, top-right, bottom-right and bottom-left corners, tested as
     * squares of side twice touchRadius. It returns 5 to 8 for the top, right, bottom and left
     * edges, which count only when lockAspect is true, 9 anywhere inside, and -1 otherwise.
     * Corners are tested first, so a touch near a corner never resolves to an edge.
     */
    private int hitTestHandle(float x, float y, RectF rect) {
        if (touchAreaAround(rect.left, rect.top).contains(x, y))
            return 1;
        else if (touchAreaAround(rect.right, rect.top).contains(x, y))
            return 2;
        else if (touchAreaAround(rect.right, rect.bottom).contains(x, y))
            return 3;
        else if (touchAreaAround(rect.left, rect.bottom).contains(x, y))
            return 4;
        else if (Math.abs(rect.top-y) < touchRadius && lockAspect)
            return 5;
        else if (Math.abs(rect.right-x) < touchRadius && lockAspect)
            return 6;
        else if (Math.abs(rect.bottom-y) < touchRadius && lockAspect)
            return 7;
        else if (Math.abs(rect.left-x) < touchRadius && lockAspect)
            return 8;
        else if (rect.contains(x, y))
            return 9;
        else
            return -1;
    }

    private RectF touchAreaAround(float x, float y) {
        return new RectF(
                x - touchRadius, y - touchRadius,
                x + touchRadius, y + touchRadius);
    }

    /**
     * When lockAspect is false, a corner drag ignores dy and moves the horizontal edge by dx
     * divided by aspectRatio, which keeps the ratio: with ratio 2, dragging the bottom-right
     * corner by dx 10 adds 10 to the width and 5 to the height. When lockAspect is true, corners
     * use dy directly. Handle 9 shifts the whole rectangle; -1 leaves edit empty, which clampRect
     * rejects, so the rectangle stays put.
     */
    private RectF moveEdge(int handle, float dx, float dy, RectF rect) {
        RectF edit = new RectF();
        if (handle == 1) {
            edit.set(
                    rect.left+dx,
                    rect.top+((!lockAspect)? dx/aspectRatio : dy),
                    rect.right,
                    rect.bottom);
        } else if (handle == 2) {
            edit.set(
                    rect.left,
                    rect.top + ((!lockAspect)? (-1f*(dx/aspectRatio)) : dy),
                    rect.right + dx,
                    rect.bottom);
        } else if (handle == 3) {
            edit.set(rect.left, rect.top, rect.right + dx,
                    rect.bottom + ((!lockAspect)? dx/aspectRatio : dy));
        } else if (handle == 4) {
            edit.set(rect.left + dx, rect.top, rect.right, rect.bottom + ((!lockAspect)? (-1f*(dx/aspectRatio)) : dy));
        } else if (handle == 5 && lockAspect) {
            edit.set(rect.left, rect.top+dy, rect.right, rect.bottom);
        } else if (handle == 6) {
            edit.set(rect.left, rect.top, rect.right+dx, rect.bottom);
        } else if (handle == 7) {
            edit.set(rect.left, rect.top, rect.right, rect.bottom+dy);
        } else if (handle == 8) {
            edit.set(rect.left+dx, rect.top, rect.right, rect.bottom);
        } else if (handle == 9) {
            edit.set(rect.left+dx, rect.top+dy, rect.right+dx, rect.bottom+dy);
        }
        return clampRect(edit, rect, handle);
    }

    /**
     * Returns the candidate only if both of its sides are at least cornerOverhang plus four
     * cornerLength and it lies within the image; otherwise the current rectangle is kept. A move
     * (handle 9) that leaves the image is instead applied per axis: an axis takes the new position
     * only when the old and new spans both lie strictly inside the image. In a 1000-wide image,
     * moving a rectangle at left 100 by dx -150 keeps left at 100, while a dy that stays inside
     * still applies.
     */
    private RectF clampRect(RectF edit, RectF rect, int handle) {
        RectF out = rect;
        if (cornerOverhang + cornerLength *4 > edit.width()
                || cornerOverhang + cornerLength *4 > edit.height()) {
            Log.d("Translate", "false");
        } else {
            RectF boundRect = new RectF(0, 0, imageWidth, imageHeight);
            if (!boundRect.contains(edit)) {
                Log.d("Translate", "false");
                if (handle == 9) {
                    float left = rect.left;
                    float top = rect.top;
                    float right = rect.right;
                    float bottom = rect.bottom;
                    if (left > 0 && right < imageWidth) {
                        if (edit.left > 0 && edit.right < imageWidth) {
                            left = edit.left;
                            right = edit.right;
                        }
                    }
                    if (top > 0 && bottom < imageHeight) {
                        if (edit.top > 0 && edit.bottom < imageHeight) {
                            top = edit.top;
                            bottom = edit.bottom;
                        }
                    }
                    out = new RectF(left, top, right, bottom);
                }
            } else {
                out = edit;
            }
        }
        return out;
    }

    /**
     * The four bands cover the area outside the crop without overlapping: full-width strips above
     * and below it, and side strips limited to its height.
     */
    private void drawOverlay(Canvas canvas) {
        // Draw translucent overlay
        canvas.drawRect(0, 0, imageWidth, cropRect.top, overlayPaint);
        canvas.drawRect(0, cropRect.bottom, imageWidth, imageHeight, overlayPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageWidth, cropRect.bottom, overlayPaint);
    }

    private void drawGrid(Canvas canvas) {
        // Draw grid
        float dx = cropRect.width()/3f;
        float dx2 = cropRect.left;
        canvas.drawLine(dx2+dx, cropRect.top, dx2+dx, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.right-dx, cropRect.top, cropRect.right-dx, cropRect.bottom,
                gridPaint);
        float dy = cropRect.height()/3f;
        float dy2 = cropRect.top;
        canvas.drawLine(cropRect.left, dy2+dy, cropRect.right, dy2+dy, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom-dy, cropRect.right, cropRect.bottom-dy,
                gridPaint);
    }

    /**
     * True when a crop spanning the scaled image width would fit within the image height at the
     * current ratio. For a 1000 by 800 image, ratio 1.5 gives 666.7 < 800, so the width is the
     * limit; ratio 1 gives 1000, so the height is.
     */
    private boolean isWidthLimited() {
        return (imageWidth*scale)/aspectRatio < imageHeight;
    }

    private void drawCornerHandles(Canvas canvas) {
        // Draw corner handles
        float lx = cropRect.left;
        float ty = cropRect.top;
        float rx = cropRect.right;
        float by = cropRect.bottom;
        // Each corner gets an L of two lines pushed outward by cornerInset, and the vertical line
        // also reaches cornerOverhang past the corner. When lockAspect is true, an extra bar of
        // twice cornerLength marks the middle of each edge, matching edge handles 5 to 8.
        canvas.drawLine(lx - cornerInset, ty - cornerOverhang, lx - cornerInset, ty + cornerLength, cornerPaint);
        canvas.drawLine(lx, ty - cornerInset, lx + cornerLength, ty - cornerInset, cornerPaint);
        if (lockAspect)
            canvas.drawLine(((lx+rx)/2f) - cornerLength, ty - cornerInset, ((lx+rx)/2f)+cornerLength, ty - cornerInset, cornerPaint);
        canvas.drawLine(rx + cornerInset, ty - cornerOverhang, rx + cornerInset, ty + cornerLength, cornerPaint);
        canvas.drawLine(rx, ty - cornerInset, rx - cornerLength, ty - cornerInset, cornerPaint);
        if (lockAspect)
            canvas.drawLine(rx + cornerInset, ((ty+by)/2f) - cornerLength, rx + cornerInset, ((ty+by)/2f)+cornerLength, cornerPaint);
        canvas.drawLine(lx - cornerInset, by + cornerOverhang, lx - cornerInset, by - cornerLength, cornerPaint);
        canvas.drawLine(lx, by + cornerInset, lx + cornerLength, by + cornerInset, cornerPaint);
        if (lockAspect)
            canvas.drawLine(((lx+rx)/2f) - cornerLength, by + cornerInset, ((lx+rx)/2f)+cornerLength, by + cornerInset, cornerPaint);
        canvas.drawLine(rx + cornerInset, by + cornerOverhang, rx + cornerInset, by - cornerLength, cornerPaint);
        canvas.drawLine(rx, by + cornerInset, rx - cornerLength, by + cornerInset, cornerPaint);
        if (lockAspect)
            canvas.drawLine(lx - cornerInset, ((ty+by)/2f) - cornerLength, lx - cornerInset, ((ty+by)/2f)+cornerLength, cornerPaint);
    }

    public PointF getTopLeft() {
        return new PointF(cropRect.left, cropRect.top);
    }

    public PointF getBottomRight() {
        return new PointF(cropRect.right, cropRect.bottom);
    }

    /**
     * Keeps the image size and sets lockAspect to false, so corner drags again hold the new ratio.
     */
    public void setAspectRatio(float ratio) {
        configure(ratio, false, -1, -1);
    }

    /**
     * A positive width replaces both image dimensions, and a positive ratio replaces aspectRatio;
     * otherwise the earlier values stay. The rectangle is always rebuilt centred, which discards
     * any user edits: with scale 1, a 1000 by 800 image at ratio 1.5 gives (0, 66.7, 1000, 733.3).
     */
    public void configure(float ratio, boolean lockAxis, int width, int height) {
        if (width > 0) {
            imageWidth = width;
            imageHeight = height;
        }
        lockAspect = lockAxis;
        if (ratio > 0)
            aspectRatio = ratio;
        // Crop rect
        float cx = (float) (imageWidth / 2.0);
        float cy = (float) (imageHeight / 2.0);
        float cwidth = 0;
        float cheight = 0;
        if (isWidthLimited()) {
            cwidth = scale * imageWidth;
            cheight = cwidth / aspectRatio;
        } else {
            cheight = scale * imageHeight;
            cwidth = aspectRatio * cheight;
        }
        cropRect = new RectF(cx - (cwidth / 2f), cy - (cheight / 2f),
                cx + (cwidth / 2f), cy + (cheight / 2f));
    }

    public void draw(Canvas canvas) {
        // Draw crop overlay once an aspect ratio is set
        if (aspectRatio > 0) {
            drawOverlay(canvas);
            drawGrid(canvas);
            canvas.drawRect(cropRect, borderPaint);
            drawCornerHandles(canvas);
        }
    }

    public boolean onTouch(MotionEvent event) {
        // Get crop rect edit
        if (aspectRatio > 0) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    activeHandle = hitTestHandle(x, y, cropRect);
                } break;
                case MotionEvent.ACTION_MOVE: {
                    // The first move of a gesture only records its position, because touchX is -1
                    // at the start and again after ACTION_UP or ACTION_CANCEL; later moves apply
                    // the delta from the previous event.
                    if (touchX != -1) {
                        cropRect = moveEdge(activeHandle, x - touchX, y - touchY, cropRect);
                    }
                    touchX = x;
                    touchY = y;
                } break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP : {
                    touchX = -1;
                } break;
            }
        }
        // The event is reported as handled in every case, even before an aspect ratio is set.
        return true;
    }
}
