/*
 * Draws an editable photo collage inside a custom view and turns touch input into edits of that
 * collage. A layout method picked by collageType builds one cell rectangle per photo and a set of
 * draggable divider handles from the collage size, the border thickness and the stored handle
 * offsets. Each cell holds a bitmap and a stored transform; the selected cell's transform is
 * instead kept in live fields that gestures change and that selectCell copies back and forth.
 * onTouch handles handle dragging and one-finger panning, TransformGestureListener handles pinch,
 * long-press and tap, and drawCollage paints either the screen preview or the exported bitmap.
 */
package com.mitador.view.collageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.loader.PhotoLoader;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.MultiTouchDetector;
import com.mitador.util.Vector2D;
import com.mitador.view.GalleryRecents;

import java.util.ArrayList;

/**
 * Also serves as its own touch listener and as the callback for the photo picker opened from empty
 * cells.
 */
public class CollageDrawingView extends View implements View.OnTouchListener,
        Callbacks.UriCallback {
    /**
     * Selects which layout method builds the cells; onSizeChanged sets it to COLLAGE_TWO on every
     * resize.
     */
    FilterCreater.FilterType collageType;
    private Bitmap bitmap;
    /**
     * Committed transform of the selected cell only; the other cells keep theirs in cellTransforms
     * until selected.
     */
    private float scale;
    private float rotation;
    private float translateX;
    private float translateY;
    /**
     * Uncommitted part of the current gesture, added on top of rotation and translateX/Y while
     * drawing and folded into them when the gesture ends.
     */
    private float deltaRotation;
    private float deltaX;
    private float deltaY;

    private float aspectRatio;
    private float centerX;
    private float centerY;

    private float gestureScale;
    private float widthRatio;
    private float heightRatio;

    /**
     * Where the single finger first touched; one-finger pan deltas are measured from here, not
     * from the previous move.
     */
    private float touchDownX;
    private float touchDownY;

    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId;

    /**
     * True only while exactly one finger is down; a second finger clears it until the next
     * ACTION_DOWN.
     */
    private boolean touchActive;
    private boolean pointerDown;
    private boolean gestureStarted;

    private MultiTouchDetector gestureDetector;

    private boolean dragging; // Dragging a bitmap
    private boolean controlPointDragging;

    private int selectedIndex; // The selected cell's index

    /**
     * Cell whose bitmap is being dragged after a long press, and the cell under the finger it will
     * swap with on release.
     */
    private int dragSourceIndex;
    private int dragTargetIndex;
    private float dragX;
    private float dragY;

    /**
     * Cell that was tapped while empty; onUriPicked puts the picked photo here.
     */
    private int pendingIndex;

    private ArrayList<Rect> cellRects;
    private ArrayList<Rect> extraRects;
    private ArrayList<Bitmap> cellBitmaps;
    /**
     * Each CollageBounds is used with left as scale, top as rotation in radians, and right and
     * bottom as x and y offsets from the cell centre.
     */
    private ArrayList<CollageBounds> cellTransforms; // Stores the transform
    // (rotation, scale,
    // translation) of
    // each cell entry

    private ArrayList<Path> cellPaths; // Shape of each cell (other than
    // rectangular)

    private ArrayList<Point> controlPoints;
    /**
     * Per-handle offsets from each handle's default position, in the unrotated layout; they
     * survive relayouts, which is how dragged dividers keep their place.
     */
    private ArrayList<Point> controlPointOffsets;
    /**
     * Only cleared by setCollageType; each layout appends the same mode sequence, so entry i still
     * matches handle i after a relayout.
     */
    private ArrayList<ControlPointMode> controlPointModes;

    private int activeControlPointIndex;
    /**
     * Drawn radius of a handle; controlPointHitRadius is the minimum spacing kept between handles
     * and from the collage edge.
     */
    private int controlPointRadius;
    private int controlPointHitRadius;

    private Paint handlePaint;
    private Paint bitmapPaint;
    private Paint controlPointPaint;
    private Paint controlPointOutlinePaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint bitmapBackgroundPaint; // Paint used to fill the background
    // before drawing individual
    // bitmaps
    private Paint selectionPaint;
    private Paint whiteStrokePaint;
    private Paint dragOverlayPaint; // Used to indicate the cell being dragged
    // over

    private float strokeWidth;
    private int selectionWidth;

    /**
     * Size of the bitmap given to setBitmap, reused as the decode size for photos picked later.
     */
    private int imageWidth;
    private int imageHeight;

    private int viewWidth;
    private int viewHeight;
    private int viewMinSize;

    private int aspectX;
    private int aspectY;

    private int collageWidth;
    private int collageHeight;

    private int borderThickness;
    /**
     * Multiplied by 5 when used as the corner radius of rectangular cells.
     */
    private int borderRadius;
    private int borderColor;
    /**
     * Accumulated collage rotation in radians, applied around (centerX, centerY) after each layout
     * is built.
     */
    private float collageOrientation;
    private boolean showControlPoints;

    /**
     * Counts quarter turns only, so getProcessedBitmap can swap the output width and height.
     */
    private int rotationDegrees;

    private Context context;

    /**
     * All geometry stays empty here; it is first built when onSizeChanged runs and calls
     * setCollageType.
     */
    public CollageDrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.scale = 1.0f;
        this.rotation = 0.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.deltaRotation = 0.0f;
        this.deltaX = 0.0f;
        this.deltaY = 0.0f;
        this.aspectRatio = 0.0f;
        this.centerX = 0.0f;
        this.centerY = 0.0f;
        this.gestureScale = 1.0f;
        this.widthRatio = 1.0f;
        this.heightRatio = 1.0f;
        this.touchDownX = 0.0f;
        this.touchDownY = 0.0f;
        this.lastTouchX = 0.0f;
        this.lastTouchY = 0.0f;
        this.activePointerId = -1;
        this.touchActive = false;
        this.pointerDown = false;
        this.gestureStarted = false;
        this.dragging = false;
        this.controlPointDragging = false;
        this.selectedIndex = -1;

        this.dragSourceIndex = -1;
        this.dragTargetIndex = -1;
        this.dragX = 0.0f;
        this.dragY = 0.0f;

        this.pendingIndex = -1;
        this.activeControlPointIndex = -1;
        this.borderThickness = 5;
        this.borderRadius = 0;
        this.borderColor = Color.WHITE;
        this.collageOrientation = 0.0f;

        this.aspectX = 1;
        this.aspectY = 1;

        this.collageType = FilterCreater.FilterType.COLLAGE_TWO;
        this.showControlPoints = false;

        this.rotationDegrees = 0;

        this.context = context;
        // Custom views skip onDraw unless this flag is cleared.
        this.setWillNotDraw(false);
        this.setOnTouchListener(this);

        this.gestureScale = 1.0f;
        // Receives every touch event first, from onTouch, and reports pinch, long-press and tap to
        // the listener.
        this.gestureDetector = new MultiTouchDetector(context,
                new TransformGestureListener());
        this.cellRects = new ArrayList<Rect>();
        this.extraRects = new ArrayList<Rect>();
        this.cellBitmaps = new ArrayList<Bitmap>();
        this.controlPoints = new ArrayList<Point>();
        this.controlPointOffsets = new ArrayList<Point>();
        this.controlPointModes = new ArrayList<ControlPointMode>();
        this.cellTransforms = new ArrayList<CollageBounds>();
        this.cellPaths = new ArrayList<Path>();
        // Must run after context is stored, since the dp sizes are converted through it.
        this.initPaints();
    }

    /**
     * Returns the scale that makes the cell's bitmap cover the whole cell, or 1 when the cell is
     * empty.
     */
    private float computeScale(int index) {
        Bitmap b = cellBitmaps.get(index); // Bitmap in the cell

        float scale = 1.0f;
        if (b != null) {
            Rect cellRect = cellRects.get(index); // Bounds of the cell

            int w = b.getWidth(); // Bitmap width
            int h = b.getHeight(); // Bitmap height

            float wr = (float) w / cellRect.width(); // Ratio of the width
            float hr = (float) h / cellRect.height(); // Ratio of the height
            // Dividing by the smaller ratio makes the short side fit and the long side overflow;
            // e.g. a 1000x500 bitmap in a 250x250 cell gives wr 4, hr 2, scale 0.5, so it draws
            // 500x250 and is cropped by the clip.
            float max = wr < hr ? wr : hr; // Smaller of the two ratios

            scale = 1 / max; // Scale factor of the bitmap that fills the cell
        }

        return scale;
    }

    /**
     * Rotates two opposite corners by collageOrientation about the collage centre and returns the
     * box they span; for quarter turns that is the rotated rectangle, up to int truncation.
     */
    private Rect rotateRect(Rect r) {
        PointF topLeft = new PointF(r.left, r.top);

        PointF bottomRight = new PointF(r.right, r.bottom);

        float cosTheta = (float) Math.cos(collageOrientation);
        float sinTheta = (float) Math.sin(collageOrientation);

        float rotatedLeft = (topLeft.x - centerX) * cosTheta
                - (topLeft.y - centerY) * sinTheta + centerX;
        float rotatedTop = (topLeft.x - centerX) * sinTheta
                + (topLeft.y - centerY) * cosTheta + centerY;

        float rotatedRight = (bottomRight.x - centerX) * cosTheta
                - (bottomRight.y - centerY) * sinTheta + centerX;
        float rotatedBottom = (bottomRight.x - centerX) * sinTheta
                + (bottomRight.y - centerY) * cosTheta + centerY;

        // Sorting the rotated corners keeps left < right and top < bottom; e.g. at π/2 about
        // (100,100), (50,80,150,120) maps its corners to (120,50) and (80,150), giving
        // (80,50,120,150).
        int left = rotatedLeft < rotatedRight ? (int) rotatedLeft
                : (int) rotatedRight;
        int right = rotatedLeft < rotatedRight ? (int) rotatedRight
                : (int) rotatedLeft;
        int top = rotatedTop < rotatedBottom ? (int) rotatedTop
                : (int) rotatedBottom;
        int bottom = rotatedTop < rotatedBottom ? (int) rotatedBottom
                : (int) rotatedTop;
        return new Rect(left, top, right, bottom);
    }

    /**
     * When save is true the selection outline and the plus marks of empty cells are left out, so
     * the output holds only photos and borders.
     */
    private void drawCollage(Canvas canvas, boolean save) {
        Rect rect = new Rect((int) centerX - collageWidth / 2, (int) centerY
                - collageHeight / 2, (int) centerX + collageWidth / 2,
                (int) centerY + collageHeight / 2);
        Rect transformedRect = rotateRect(rect);
        // The borders are not drawn as lines: this fill in the border colour shows through the
        // gaps the layouts leave between cells.
        canvas.drawRect(transformedRect, backgroundPaint);

        // Draw individual bitmaps for each of the cells
        for (int i = 0; i < cellBitmaps.size(); i++) {

            Bitmap cellBitmap = cellBitmaps.get(i);
            if (cellBitmap != null) {
                Rect cellRect = cellRects.get(i);

                // Order matters: move the bitmap centre to the origin, scale and rotate about it,
                // then move it to the cell centre plus the cell's offset.
                Matrix m = new Matrix();

                m.postTranslate(-cellBitmap.getWidth() / 2, -cellBitmap.getHeight() / 2); // Centers
                // the
                // image
                // on
                // the
                // origin
                
                float tx = cellRect.left + cellRect.width() / 2;
                float ty = cellRect.top + cellRect.height() / 2;
                // The selected cell uses the live transform
                if (i == selectedIndex) {
                    // The selected cell shows committed values plus the running gesture deltas, so
                    // a pan or pinch is visible before it ends.
                    tx += translateX + deltaX;
                    ty += translateY + deltaY;

                    m.postScale(scale, scale);
                    m.postRotate((rotation + deltaRotation) * 180.0f
                            / (float) Math.PI);

                } else { // Apply the bitmap's current transformation when it is
                    // time to draw
                    CollageBounds t = cellTransforms.get(i);

                    // Stored transform of an unselected cell; the rotation slot is converted from
                    // radians to degrees for postRotate.
                    tx += t.getRight();
                    ty += t.getBottom();

                    m.postScale(t.getLeft(), t.getLeft());
                    m.postRotate(t.getTop() * 180.0f / (float) Math.PI);
                }
                m.postTranslate(tx, ty);

                // Each cell's clip must not carry over to the next cell, so the clip is set
                // between save and this cell's restore.
                canvas.save(); // Save the canvas/matrix state
                Path path = cellPaths.get(i);
                if (path == null) {
                    Path junkPath = new Path();
                    RectF rectF = new RectF(cellRect.left, cellRect.top,
                            cellRect.right, cellRect.bottom);
                    // Round corners come from clipping to this shape; a radius of 0 gives plain
                    // rectangles.
                    junkPath.addRoundRect(rectF, borderRadius * 5,
                            borderRadius * 5, Path.Direction.CCW);
                    canvas.clipPath(junkPath);

                    // Black shows wherever the transformed bitmap does not cover the cell.
                    canvas.drawRect(cellRects.get(i), bitmapBackgroundPaint);
                    canvas.drawBitmap(cellBitmap, m, bitmapPaint);

                    // The outline is inset by selectionWidth + 1 so the stroke stays inside the
                    // clip and is not cut.
                    if (i == selectedIndex && !save) {
                        canvas.drawRoundRect(new RectF(
                                cellRect.left + selectionWidth + 1, cellRect.top
                                + selectionWidth + 1, cellRect.right
                                - selectionWidth - 1, cellRect.bottom
                                - selectionWidth - 1), borderRadius * 5,
                                borderRadius * 5, selectionPaint);
                    }
                } else {
                    // Cells with a path, like the middle cell of the five-cell layout, are clipped
                    // to that shape and get a circular border stroke.
                    canvas.clipPath(path);
                    canvas.drawPath(path, bitmapBackgroundPaint);
                    canvas.drawBitmap(cellBitmap, m, bitmapPaint);

                    int radius = 0;

                    int width = cellRect.width();
                    int height = cellRect.height();

                    // Radius of the largest circle that fits the cell; e.g. a 297x297 rect gives
                    // 148.
                    radius = width / 2 < height / 2 ? width / 2 : height / 2;
                    if (borderThickness > 0) {
                        canvas.drawCircle(cellRect.left
                                + (cellRect.right - cellRect.left) / 2,
                                cellRect.top
                                        + (cellRect.bottom - cellRect.top) / 2,
                                radius, borderPaint);
                    }

                    if (i == selectedIndex && !save) {
                        canvas.drawCircle(
                                cellRect.left
                                        + (cellRect.right - cellRect.left) / 2,
                                cellRect.top
                                        + (cellRect.bottom - cellRect.top) / 2,
                                radius - selectionWidth, selectionPaint);
                    }

                }
                // Removes this cell's clip before the next cell is drawn.
                canvas.restore(); // Restore the previous matrix

            } else {
                // Empty cells get the same clip and black fill so the layout still shows them.
                canvas.save();
                if (cellPaths.get(i) == null) {
                    Rect cellRect = cellRects.get(i);
                    Path junkPath = new Path();
                    RectF rectF = new RectF(cellRect.left, cellRect.top,
                            cellRect.right, cellRect.bottom);
                    junkPath.addRoundRect(rectF, borderRadius * 5,
                            borderRadius * 5, Path.Direction.CCW);
                    canvas.clipPath(junkPath);
                    canvas.drawRect(cellRects.get(i), bitmapBackgroundPaint);
                } else {
                    canvas.clipPath(cellPaths.get(i));
                    canvas.drawPath(cellPaths.get(i), bitmapBackgroundPaint);
                    Rect cellRect = cellRects.get(i);
                    int radius = 0;

                    int width = cellRect.width();
                    int height = cellRect.height();

                    radius = width / 2 < height / 2 ? width / 2 : height / 2;
                    // Pulling the radius in by half the border width puts the whole stroke just
                    // inside the cell's circle.
                    radius -= (borderThickness / 2);
                    if (borderThickness > 0) {
                        canvas.drawCircle(cellRect.left
                                + (cellRect.right - cellRect.left) / 2,
                                cellRect.top
                                        + (cellRect.bottom - cellRect.top) / 2,
                                radius, borderPaint);
                    }
                }
                canvas.restore();

                // The plus mark is on-screen only and invites a tap, which opens the photo picker
                // through selectCell.
                if (!save) {
                    Rect cellRect = cellRects.get(i);
                    // Draw a plus symbol in the middle

                    Point center = new Point(
                            cellRect.left + (cellRect.right - cellRect.left)
                                    / 2,
                            cellRect.top + (cellRect.bottom - cellRect.top) / 2);

                    // Arm length is a fifth of the shorter side; e.g. a 300x200 cell gives 40, so
                    // each line runs 20 pixels each side of the centre.
                    int newWidth = cellRect.width() / 5;
                    int newHeight = cellRect.height() / 5;

                    int length = newWidth < newHeight ? newWidth : newHeight;

                    /**
                     * Horizontal line.
                     */
                    canvas.drawLine(center.x - length / 2, center.y, center.x
                            + length / 2, center.y, handlePaint);

                    /**
                     * Vertical line.
                     */
                    canvas.drawLine(center.x, center.y - length / 2, center.x,
                            center.y + length / 2, handlePaint);
                }
            }

        }
    }

    /**
     * Strict comparisons, so a point on a cell's edge or in a border gap hits no cell.
     */
    private boolean containsPoint(Point p, Rect r) {
        return (p.x > r.left && p.x < r.right && p.y > r.top && p.y < r.bottom);
    }

    /**
     * Used to break ties where cell rects overlap, as the centre circle does in the five-cell
     * layout: the cell whose centre is nearest wins.
     */
    private float distanceSquaredToCenter(Point p, Rect r) {
        Point center = new Point(r.left + (r.right - r.left) / 2, r.top
                + (r.bottom - r.top) / 2);
        return (p.x - center.x) * (p.x - center.x) + (p.y - center.y)
                * (p.y - center.y);
    }

    /**
     * Fits the largest collage of aspectX:aspectY into the view; e.g. a 1080x1500 view at 4:3
     * gives 1080x810, and at 1:2 gives 750x1500.
     */
    private void computeCollageSize() {
        float aspectRatio = (float) aspectY / aspectX;
        if ((float) viewHeight / viewWidth >= aspectRatio) {
            collageWidth = viewWidth;
            collageHeight = (int) (aspectRatio * viewWidth);
        } else {
            collageHeight = viewHeight;
            collageWidth = (int) (viewHeight / aspectRatio);
        }
    }

    /**
     * Appends count default transforms and null paths, so callers clear cellTransforms first;
     * cellBitmaps is rebuilt to exactly count entries.
     */
    private void setCellCount(int count) {
        for (int i = 0; i < count; i++) {
            CollageBounds t = new CollageBounds();
            t.setTop(0.0f);
            t.setLeft(1.0f);
            t.setRight(0.0f);
            t.setBottom(0.0f);
            cellTransforms.add(t);
            cellPaths.add(null);
        }

        // Photos already placed are packed to the front in order; e.g. [A, null, B] with count 2
        // becomes [A, B], with count 4 becomes [A, B, null, null], and [A, B, C] with count 2
        // drops C.
        ArrayList<Bitmap> existingBitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < cellBitmaps.size(); i++) {
            if (cellBitmaps.get(i) != null) {
                existingBitmaps.add(cellBitmaps.get(i));
            }
        }

        // Only on the very first build is the bitmap given to setBitmap placed in cell 0.
        if (cellBitmaps.size() == 0) {
            existingBitmaps.add(bitmap);
        }
        cellBitmaps.clear();

        for (int i = 0; i < count; i++) {
            if (i < existingBitmaps.size()) {
                cellBitmaps.add(existingBitmaps.get(i));
            } else {
                cellBitmaps.add(null);
            }

        }

    }

    /**
     * Returns every cell to no rotation, no offset and cover scale; expects cellTransforms to hold
     * one entry per rect already.
     */
    private void resetCellTransforms() {
        for (int i = 0; i < cellRects.size(); i++) {
            CollageBounds currentCellTransform = new CollageBounds(); // Create
            // the
            // struct

            // for each
            // cell
            currentCellTransform.setTop(0.0f);
            float scale = computeScale(i);

            currentCellTransform.setLeft(scale);

            // Only the live scale is synced; the live rotation and offsets are not changed here.
            if (i == selectedIndex) {
                this.scale = scale;
            }

            currentCellTransform.setRight(0.0f);
            currentCellTransform.setBottom(0.0f);
            cellTransforms.set(i, currentCellTransform);
        }
    }

    /**
     * Does nothing for the cell already selected, so tapping it again does not open the picker.
     */
    private void selectCell(int index) {
        if (index != selectedIndex) {

            if (selectedIndex == -1) {
                selectedIndex = 0; // Reset selected index to bitmap 0 if none was selected
            }

            // The live transform of the cell losing selection is saved into its slot before
            // anything else, so it is kept even if the picker opens.
            CollageBounds previousTransform = cellTransforms.get(selectedIndex); // Get
            // the
            // previous
            // selected
            // cell's
            // transform
            // information
            previousTransform.setRight(translateX); // Update its x translate
            // information
            previousTransform.setBottom(translateY); // Update its y translate
            // information
            previousTransform.setLeft(scale); // Update its scale information
            previousTransform.setTop(rotation); // Update its rotation information
            cellTransforms.set(selectedIndex, previousTransform); // Update
            // the
            // information
            // in the
            // corresponding
            // position

            if (cellBitmaps.size() - 1 < index || cellBitmaps.get(index) == null) {
                // Tapping an empty cell keeps the old selection and opens the picker; onUriPicked
                // later selects this cell.
                pendingIndex = index;

                showGallery();
            } else {
                // Loads the new cell's stored values into the live fields that drawing and
                // gestures use.
                selectedIndex = index; // Update the new selected index

                // Load the new selected index's respective
                // transformations
                CollageBounds currentTransform = cellTransforms
                        .get(selectedIndex);
                rotation = currentTransform.getTop();
                scale = currentTransform.getLeft();
                translateX = currentTransform.getRight();
                translateY = currentTransform.getBottom();
            }

            invalidate();
        }
    }

    /**
     * Rotates the cell rects in place as well as the handles, both about the collage centre;
     * layouts rebuild from unrotated values each time, so the angle is applied once.
     */
    private void rotateControlPoints() {
        float cosAngle = (float) Math.cos(collageOrientation);
        float sinAngle = (float) Math.sin(collageOrientation);

        for (int i = 0; i < cellRects.size(); i++) {
            Rect orig = cellRects.get(i);
            Rect rotated = rotateRect(orig);
            cellRects.set(i, rotated);
        }

        for (int i = 0; i < controlPoints.size(); i++) {
            Point orig = controlPoints.get(i);
            float rotatedX = (float) (orig.x - centerX) * cosAngle
                    - (float) (orig.y - centerY) * sinAngle + centerX;
            float rotatedY = (float) (orig.x - centerX) * sinAngle
                    + (float) (orig.y - centerY) * cosAngle + centerY;
            controlPoints.set(i, new Point((int) rotatedX, (int) rotatedY));
        }
    }

    /**
     * Moves each handle half a border width across its gap so it sits in the middle of the gap;
     * e.g. with border 5 a handle at x 297 moves to 299.
     */
    private void offsetControlPoints() {
        for (int i = 0; i < controlPoints.size(); i++) {
            Point point = controlPoints.get(i);
            ControlPointMode mode = controlPointModes.get(i);

            // HORIZONTAL handles sit on vertical dividers and move sideways, so they shift in x;
            // VERTICAL ones shift in y.
            if (mode == ControlPointMode.HORIZONTAL) {
                point.x += borderThickness / 2;
            } else {
                point.y += borderThickness / 2;
            }

            controlPoints.set(i, point);
        }
    }

    /**
     * Two Cell Collage Layout
     */
    private void layoutTwoCells() {
        // Two side-by-side cells split by one horizontal-mode handle, built in the unrotated frame
        // and rotated at the end.
        cellRects.clear();
        controlPoints.clear();

        // Top-left corner of the inner area, one border width inside the collage's top-left
        // corner.
        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        // Removes two outer borders and one gap; e.g. a 600x600 collage at (300,300), border 5:
        // left 5, width 585, handle x 297, rect0 (5,5,297,595), rect1 (302,5,595,595).
        int width = collageWidth - (3 * borderThickness);
        int height = collageHeight - (2 * borderThickness);

        // Offsets are created only when empty, so dragged positions survive relayouts from border
        // or aspect changes.
        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
        }

        Point controlPoint0 = new Point(left + width / 2
                + controlPointOffsets.get(0).x, top + height / 2
                + controlPointOffsets.get(0).y);
        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        // Both cells take their split from the handle before offsetControlPoints moves it, so the
        // rects border the gap exactly.
        Rect rect0 = new Rect(left, top, controlPoints.get(0).x, top + height);
        Rect rect1 = new Rect(controlPoints.get(0).x + borderThickness, top,
                left + width + borderThickness, top + height);

        cellRects.add(rect0);
        cellRects.add(rect1);

        // Must run after the rects are built and before rotation, which turns both.
        offsetControlPoints();

        // With no orientation the rotation is skipped, keeping exact integer coordinates.
        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    /**
     * Three Cell Collage Layout (Type 1)
     */
    private void layoutThreeOneToTwo() {
        // One full-height cell on the left; the right column is split by a vertical-mode handle
        // into two stacked cells.
        cellRects.clear();
        controlPoints.clear();

        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        int width = collageWidth - (3 * borderThickness);
        // Three borders in height count the outer two plus the gap in the right column; rect0 has
        // no such gap, so it spans height plus one border.
        int height = collageHeight - (3 * borderThickness);

        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
        }

        Point controlPoint0 = new Point(left + width / 2
                + controlPointOffsets.get(0).x, top + height / 2
                + controlPointOffsets.get(0).y);
        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        // The second handle sits in the middle of the right column and follows the first handle's
        // y, plus its own vertical offset.
        Point controlPoint1 = new Point(controlPoint0.x + width / 4
                + borderThickness, controlPoint0.y
                + controlPointOffsets.get(1).y);
        controlPoints.add(controlPoint1);

        controlPointModes.add(ControlPointMode.VERTICAL);

        // rect1 ends at the second handle's y and rect2 starts one border below it.
        Rect rect0 = new Rect(left, top, controlPoints.get(0).x, top + height
                + borderThickness);
        Rect rect1 = new Rect(controlPoints.get(0).x + borderThickness, top,
                left + width + borderThickness, controlPoints.get(1).y);
        Rect rect2 = new Rect(rect1.left, rect1.bottom + borderThickness,
                rect1.right, top + height + borderThickness);
        cellRects.add(rect0);
        cellRects.add(rect1);
        cellRects.add(rect2);

        offsetControlPoints();

        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    /**
     * Three Cell Collage Layout (Type 2)
     */
    private void layoutThreeVertical() {
        // Three columns split by two horizontal-mode handles.
        cellRects.clear();
        controlPoints.clear();

        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        // Removes two outer borders and two gaps; e.g. collage 600, border 5: width 580, handles
        // at x 198 and 396, columns (5,198), (203,396) and (401,595).
        int width = collageWidth - (4 * borderThickness);
        int height = collageHeight - (2 * borderThickness);

        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
        }

        Point controlPoint0 = new Point(left + width / 3
                + controlPointOffsets.get(0).x, top + height / 2
                + controlPointOffsets.get(0).y);

        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        // The border term puts the second split after the first gap so all three columns get about
        // a third of width.
        Point controlPoint1 = new Point(left + width * 2 / 3 + borderThickness
                + controlPointOffsets.get(1).x, top + height / 2
                + controlPointOffsets.get(1).y);
        controlPoints.add(controlPoint1);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        Rect rect0 = new Rect(left, top, controlPoints.get(0).x, top + height);
        Rect rect1 = new Rect(controlPoints.get(0).x + borderThickness, top,
                controlPoints.get(1).x, top + height);
        Rect rect2 = new Rect(controlPoints.get(1).x + borderThickness, top,
                left + width + 2 * borderThickness, top + height);

        cellRects.add(rect0);
        cellRects.add(rect1);
        cellRects.add(rect2);

        offsetControlPoints();

        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    /**
     * Four Cell Collage Layout (Type 1)
     */
    private void layoutFourOneToThree() {
        // Full-height cell on the left; the right column is split into three stacked cells by two
        // vertical-mode handles.
        cellRects.clear();
        controlPoints.clear();

        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        int width = collageWidth - (3 * borderThickness);
        // Four borders in height cover the outer two and the right column's two gaps; rect0 spans
        // height plus two borders.
        int height = collageHeight - (4 * borderThickness);

        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
        }

        Point controlPoint0 = new Point(left + width / 2
                + controlPointOffsets.get(0).x, top + height / 2
                + controlPointOffsets.get(0).y);
        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        // Both vertical handles share the centre of the right column; their defaults are a third
        // and two thirds down, the second after one gap.
        Point controlPoint1 = new Point(controlPoint0.x + width / 4
                + borderThickness, top + height / 3
                + controlPointOffsets.get(1).y);
        controlPoints.add(controlPoint1);

        controlPointModes.add(ControlPointMode.VERTICAL);

        Point controlPoint2 = new Point(controlPoint0.x + width / 4
                + borderThickness, top + height * 2 / 3 + borderThickness
                + controlPointOffsets.get(2).y);
        controlPoints.add(controlPoint2);

        controlPointModes.add(ControlPointMode.VERTICAL);

        // Each right-column cell starts one border below the previous cell's bottom, so moving a
        // handle moves two cells' shared edge.
        Rect rect0 = new Rect(left, top, controlPoints.get(0).x, top + height
                + borderThickness * 2);
        Rect rect1 = new Rect(controlPoints.get(0).x + borderThickness, top,
                left + width + borderThickness, controlPoints.get(1).y);
        Rect rect2 = new Rect(rect1.left, rect1.bottom + borderThickness,
                rect1.right, controlPoints.get(2).y);
        Rect rect3 = new Rect(rect2.left, rect2.bottom + borderThickness,
                rect2.right, top + height + borderThickness * 2);
        cellRects.add(rect0);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);

        offsetControlPoints();

        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    /**
     * Four Cell Collage Layout (Type 2)
     */
    private void layoutFourEqual() {
        // Two by two grid: one horizontal-mode handle for the centre column split and one
        // vertical-mode handle per column for the row splits.
        cellRects.clear();
        controlPoints.clear();

        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        int width = collageWidth - (3 * borderThickness);
        int height = collageHeight - (3 * borderThickness);

        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
        }

        Point controlPoint0 = new Point(left + width / 2
                + controlPointOffsets.get(0).x, top + height / 2
                + controlPointOffsets.get(0).y);
        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.HORIZONTAL);

        // This handle has no x offset and sits a quarter across, in the left column; its y sets
        // the left column's row split only.
        Point controlPoint1 = new Point(left + width / 4, top + height / 2
                + controlPointOffsets.get(1).y);
        controlPoints.add(controlPoint1);

        controlPointModes.add(ControlPointMode.VERTICAL);

        Point controlPoint2 = new Point(controlPoint0.x + width / 4
                + borderThickness, top + height
                / 2 + controlPointOffsets.get(2).y);
        controlPoints.add(controlPoint2);

        controlPointModes.add(ControlPointMode.VERTICAL);

        // The left column's cells split at controlPoint1.y and the right column's at
        // controlPoint2.y, so each column's rows move independently.
        Rect rect0 = new Rect(left, top, controlPoint0.x,
                controlPoint1.y);
        Rect rect1 = new Rect(controlPoint0.x + borderThickness, top, left
                + width + borderThickness, controlPoint2.y);
        Rect rect2 = new Rect(left, controlPoint1.y + borderThickness,
                controlPoint0.x, top + height + borderThickness);
        Rect rect3 = new Rect(controlPoint0.x + borderThickness,
                controlPoint2.y + borderThickness, left + width + borderThickness,
                top + height + borderThickness);
        
        cellRects.add(rect0);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);

        offsetControlPoints();

        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    /**
     * Five Cell Collage Layout (Type 1): four cells with a circular cell in the middle
     */
    private void layoutFiveOneToFour() {
        // Four quadrant cells plus a circular fifth cell laid over the middle of them; the two
        // vertical-mode handles move the row split of each column.
        cellRects.clear();
        controlPoints.clear();

        int left = borderThickness + (int) centerX - collageWidth / 2;
        int top = borderThickness + (int) centerY - collageHeight / 2;

        int width = collageWidth - (3 * borderThickness);
        int height = collageHeight - (3 * borderThickness);

        if (controlPointOffsets.size() == 0) {
            controlPointOffsets.add(new Point(0, 0));
            controlPointOffsets.add(new Point(0, 0));
        }

        // The handles sit a quarter and three quarters across; the column split at width/2 is
        // fixed, having no handle.
        Point controlPoint0 = new Point(left + width / 4 - borderThickness,
                top + height / 2 + controlPointOffsets.get(0).y);
        controlPoints.add(controlPoint0);

        controlPointModes.add(ControlPointMode.VERTICAL);

        Point controlPoint1 = new Point(left + width * 3 / 4 + 2
                * borderThickness, top + height / 2 + controlPointOffsets.get(1).y);
        controlPoints.add(controlPoint1);

        controlPointModes.add(ControlPointMode.VERTICAL);

        // Quadrant columns meet at width/2, ignoring the handles' x, which only places the
        // handles.
        Rect rect0 = new Rect(left, top, left + width / 2, controlPoint0.y);
        Rect rect1 = new Rect(left + width / 2 + borderThickness, top,
                left + width + borderThickness, controlPoint1.y);
        Rect rect2 = new Rect(left, controlPoint0.y + borderThickness,
                left + width / 2, top + height + borderThickness);
        Rect rect3 = new Rect(left + width / 2 + borderThickness,
                controlPoint1.y + borderThickness, left + width + borderThickness,
                top + height + borderThickness);
        // Centre square from a quarter to three quarters of the inner area; e.g. collage 600,
        // border 5 gives (151,151,448,448).
        Rect rect4 = new Rect(left + width / 4, top + height / 4, left + width
                * 3 / 4 + borderThickness, top + height * 3 / 4
                + borderThickness);
        cellRects.add(rect0);
        cellRects.add(rect1);
        cellRects.add(rect2);
        cellRects.add(rect3);
        cellRects.add(rect4);

        // The circle, radius half the shorter side of rect4, becomes cell 4's clip and border
        // shape; cell 4 is drawn after the quadrants, so it is on top.
        Path path = new Path();
        int radius = 0;

        int width4 = rect4.width();
        int height4 = rect4.height();

        radius = width4 / 2 < height4 / 2 ? width4 / 2 : height4 / 2;

        path.addCircle(
                rect4.left + (rect4.right - rect4.left) / 2,
                rect4.top + (rect4.bottom - rect4.top) / 2, radius,
                Path.Direction.CCW);

        // Needs at least five entries in cellPaths, which setCellCount(5) provides before this
        // runs.
        cellPaths.set(4, path);

        offsetControlPoints();

        if (collageOrientation != 0.0f) {
            rotateControlPoints();
        }
    }

    private void onScaleChanged() {}

    /**
     * Sizes in dp are turned into pixels so handles and selection look the same on all screen
     * densities.
     */
    private void initPaints() {

        // strokeWidth is also used to place the handle outline ring in onDraw.
        strokeWidth = DensityUtil.dpToPx(context, 4);
        selectionWidth = DensityUtil.dpToPx(context, 2);
        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(strokeWidth);

        bitmapPaint = new Paint();

        controlPointOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        controlPointOutlinePaint.setColor(Color.argb(255, 255, 255, 255));
        controlPointOutlinePaint.setStyle(Paint.Style.STROKE);
        controlPointOutlinePaint.setStrokeWidth(strokeWidth);

        controlPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        controlPointPaint.setColor(Color.argb(255, 0, 0, 255));
        controlPointPaint.setStyle(Paint.Style.FILL);

        // Fills the whole collage area behind the cells, so its colour becomes the border colour.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(borderColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Stroke used only for circular cells, whose gaps cannot come from the background fill
        // alone.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);

        bitmapBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapBackgroundPaint.setColor(Color.BLACK);
        bitmapBackgroundPaint.setStyle(Paint.Style.FILL);

        dragOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Half-transparent white laid over the drop target while a bitmap is dragged.
        dragOverlayPaint.setColor(Color.argb(127, 255, 255, 255));
        dragOverlayPaint.setStyle(Paint.Style.FILL);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.argb(255, 255, 255, 255));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(5f);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(Color.argb(127, 0, 0, 255));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(selectionWidth);

    }

    /**
     * The context is cast to BaseActivity, so this view must be created with that activity; the
     * picker reports back through onUriPicked.
     */
    private void showGallery() {
        GalleryRecents gallery = GalleryRecents.getInstance(context,
                ((BaseActivity) context).getCurrentFragment());
        gallery.showBottomSheetWithListener(this);
    }

    private void onTransformEnd() {}

    /**
     * Clears both committed and in-progress transform values of the selected cell.
     */
    private void resetTransform() {
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.scale = 1.0f;
        this.rotation = 0.0f;

        this.deltaX = 0.0f;
        this.deltaY = 0.0f;
        this.deltaRotation = 0.0f;
        this.gestureScale = 1.0f;
    }

    /**
     * Rebuilds only geometry for the current type; bitmaps, stored transforms and cell count are
     * left as they are.
     */
    private void layoutCells() {
        switch (collageType) {
            case COLLAGE_TWO:
                layoutTwoCells();
                break;
            case COLLAGE_THREE_ONE_2_TWO:
                layoutThreeOneToTwo();
                break;
            case COLLAGE_THREE_VERTICAL:
                layoutThreeVertical();
                break;
            case COLLAGE_FOUR_ONE_2_THREE:
                layoutFourOneToThree();
                break;
            case COLLAGE_FOUR_EQUAL:
                layoutFourEqual();
                break;
            case COLLAGE_FIVE_ONE_2_FOUR:
                layoutFiveOneToFour();
                break;

            default:
                break;
        }
    }

    /**
     * Swaps only the bitmaps; each cell's stored transform stays with the cell, not the bitmap.
     */
    private void swapCellBitmaps() {
        if (this.dragSourceIndex != this.dragTargetIndex) {
            Bitmap b0 = cellBitmaps.get(this.dragSourceIndex);
            Bitmap b1 = cellBitmaps.get(this.dragTargetIndex);
            cellBitmaps.set(this.dragTargetIndex, b0);
            cellBitmaps.set(this.dragSourceIndex, b1);
            // The target cell now holds the dragged photo, so it becomes the selection, saving the
            // old live transform first.
            selectCell(this.dragTargetIndex);
        }
    }

    /**
     * After clearing the cell, selects the first cell that still has a photo; with none left,
     * selectedIndex stays -1.
     */
    public void removeSelectedBitmap() {
        cellBitmaps.set(selectedIndex, null);
        selectedIndex = -1;
        // The first cell in index order with a bitmap wins, and its stored transform is loaded
        // into the live fields.
        for (int i = 0; i < cellBitmaps.size(); i++) {
            if (cellBitmaps.get(i) != null) {
                selectedIndex = i;
                CollageBounds currentTransform = cellTransforms.get(i);
                rotation = currentTransform.getTop();
                scale = currentTransform.getLeft();
                translateX = currentTransform.getRight();
                translateY = currentTransform.getBottom();
                break;
            }
        }
        invalidate();
    }

    /**
     * Refits the collage to x:y, rebuilds cells and fits every photo to its new cell.
     */
    public void setAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;

        this.computeCollageSize();
        this.layoutCells();
        // Needed because cell sizes change; old scales and offsets would no longer cover the
        // cells.
        this.resetCellTransforms();

        invalidate();
    }

    /**
     * Places the picked photo into the cell that was tapped while empty and selects it.
     */
    @Override
    public void onUriPicked(Uri uri) {
        // The picked photo is decoded through PhotoLoader with the first bitmap's width and height
        // as the size arguments.
        Bitmap b = PhotoLoader.getInstance().decodeSampled(uri, imageWidth, imageHeight);
        // pendingIndex is not cleared, so it still names this cell afterwards.
        selectedIndex = pendingIndex;

        cellBitmaps.set(selectedIndex, b);
        resetTransform();

        CollageBounds currentCellTransform = new CollageBounds(); // Create the
        // struct for
        // each cell
        currentCellTransform.setTop(0.0f);
        // The new photo starts centred, unrotated and at cover scale, both live and stored.
        this.scale = computeScale(selectedIndex);
        currentCellTransform.setLeft(scale);

        currentCellTransform.setRight(0.0f);
        currentCellTransform.setBottom(0.0f);
        cellTransforms.set(selectedIndex, currentCellTransform);

        invalidate();
    }

    /**
     * Handles are only drawn, and only grabbable in ACTION_DOWN, while this is true.
     */
    public void setShowControlPoints(boolean showControlPoints) {
        this.showControlPoints = showControlPoints;
        invalidate();
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    /**
     * Renders the collage without selection marks into a new bitmap of collage size, in the
     * bitmap's config from setBitmap.
     */
    public Bitmap getProcessedBitmap() {
        // After an odd number of quarter turns the collage is rotated, so output width and height
        // are swapped.
        Bitmap b = Bitmap.createBitmap(((rotationDegrees / 90) % 2 == 0) ? collageWidth
                : collageHeight, ((rotationDegrees / 90) % 2 == 0) ? collageHeight
                : collageWidth, bitmap.getConfig());
        Canvas canvas = new Canvas(b);
        // Moves the collage centre to the output's centre; e.g. view centre (540,750) and a
        // 1080x1080 output shift by (0,-210).
        canvas.translate(-(int) (centerX - b.getWidth() / 2), -(int) (centerY - b
                .getHeight() / 2));
        // Drawn with save true, so the exported image has no selection outline or plus marks.
        drawCollage(canvas, true);
        return b;
    }

    /**
     * Draws in layers: collage, then handles, then the drag preview on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.drawCollage(canvas, false);

        // Handles are drawn in the same coordinates used for hit tests in onTouch.
        if (showControlPoints) {
            for (int i = 0; i < controlPoints.size(); i++) {
                Point p = controlPoints.get(i);
                canvas.drawCircle(p.x, p.y, controlPointRadius,
                        controlPointPaint);
                // The ring's radius is raised by half its stroke so it circles the filled disc
                // without covering it.
                canvas.drawCircle(p.x, p.y, controlPointRadius + strokeWidth
                        / 2.0f, controlPointOutlinePaint);
            }
        }

        // dragging is set only by onLongPress on a cell with a bitmap, so b is not null here.
        if (dragging) { // Draw a bitmap where the user's finger is moving
            Bitmap b = cellBitmaps.get(dragSourceIndex);
            Rect cellRect = cellRects.get(dragSourceIndex);

            float wr = (float) cellRect.width() / b.getWidth();
            float hr = (float) cellRect.height() / b.getHeight();
            // Half of the larger ratio is half the cover scale; e.g. a 600x1200 bitmap from a
            // 300x300 cell gives ratios 0.5 and 0.25, so scale 0.25 and a 150x300 preview.
            float scale = wr > hr ? wr / 2 : hr / 2;

            Point center = new Point(
                    cellRect.left + (cellRect.right - cellRect.left) / 2,
                    cellRect.top + (cellRect.bottom - cellRect.top) / 2);

            Matrix m = new Matrix();

            m.postTranslate(-b.getWidth() / 2, -b.getHeight() / 2);

            m.postScale(scale, scale);

            m.postTranslate(dragX, dragY);

            // The target cell is lit with its own shape, rectangle or circle, to show where the
            // photo will land.
            if (cellPaths.get(dragTargetIndex) == null) {
                Rect r = cellRects.get(dragTargetIndex);
                Path junkPath = new Path();
                RectF rectF = new RectF(r.left, r.top, r.right, r.bottom);
                junkPath.addRoundRect(rectF, borderRadius * 5,
                        borderRadius * 5, Path.Direction.CCW);
                canvas.drawRect(r, dragOverlayPaint);
            } else {
                canvas.drawPath(cellPaths.get(dragTargetIndex),
                        dragOverlayPaint);
            }

            canvas.drawBitmap(b, m, bitmapPaint); // Draw the transformed bitmap
        }
    }

    /**
     * Each size change rebuilds the whole collage as a fresh two-cell layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        // Padding is taken off, so the collage fits the content area.
        this.viewWidth = (int) (w - horizontalPadding);
        this.viewHeight = (int) (h - verticalPadding);

        this.widthRatio = (float) imageWidth / viewWidth;
        this.heightRatio = (float) imageHeight / viewHeight;

        // The collage centre; layouts, rotation, export and the handle bounds all measure from
        // here.
        this.centerX = viewWidth / 2;
        this.centerY = viewHeight / 2;

        this.viewMinSize = this.viewWidth < this.viewHeight ? this.viewWidth
                : this.viewHeight;

        // Start square on the shorter side; setCollageType then recomputes it for the 1:1 aspect
        // it sets.
        this.collageWidth = viewMinSize;
        this.collageHeight = viewMinSize;

        // Resets type, orientation, aspect and handle offsets; photos already placed are kept by
        // setCellCount.
        this.setCollageType(FilterCreater.FilterType.COLLAGE_TWO);

        // e.g. a 1080-pixel wide view gives a radius of 21 and a hit radius of 84.
        controlPointRadius = viewWidth / 50;
        controlPointHitRadius = controlPointRadius * 4;
    }

    /**
     * Returns true for every event, so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including those this method ignores, so pinch, long-press
        // and tap still work.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            // A new first finger resets the gesture: single-touch handling is on again and any
            // earlier drag is ended.
            case MotionEvent.ACTION_DOWN: {
                this.touchActive = true;
                this.gestureStarted = true;
                this.dragging = false;

                final int pointerIndex = event.getActionIndex();
                this.touchDownX = event.getX(pointerIndex);
                this.touchDownY = event.getY(pointerIndex);

                this.lastTouchX = touchDownX;
                this.lastTouchY = touchDownY;

                this.activePointerId = event.getPointerId(pointerIndex);
                this.pointerDown = true;

                // Grabs a handle if the finger is within about 2.45 handle radii of it; when
                // several are in range the last in the list wins.
                if (showControlPoints) {
                    for (int i = 0; i < controlPoints.size(); i++) {
                        float vX = controlPoints.get(i).x - touchDownX;
                        float vY = controlPoints.get(i).y - touchDownY;

                        // Compares squared distances against 6r²; e.g. r 21 gives 2646, about 51
                        // pixels.
                        if ((vX * vX + vY * vY) < controlPointRadius
                                * 6 * controlPointRadius) {
                            this.controlPointDragging = true;
                            this.activeControlPointIndex = i;
                        }
                    }
                } else {
                    this.controlPointDragging = false;
                }

                break;
            }

            // Releasing ends a handle drag, completes a bitmap drag with a swap, or commits a
            // one-finger pan.
            case MotionEvent.ACTION_UP: {
                this.controlPointDragging = false;

                // After a second finger has touched, the pan is not committed here; onScaleEnd
                // folds in the deltas instead.
                if (!touchActive) {
                    return true;
                }

                // A swap happens even if the finger ends outside every cell; the last cell it was
                // over is used.
                if (dragging) {
                    this.dragging = false;
                    this.swapCellBitmaps();
                } else {
                    // Folds the pan into the committed offset, then zeroes the deltas so they are
                    // not added twice.
                    this.translateX += deltaX;
                    this.translateY += deltaY;

                    this.deltaX = 0.0f;
                    this.deltaY = 0.0f;

                    this.onTransformEnd();
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                this.activePointerId = -1;
                break;
            }

            // A second finger disables all single-finger paths, handle drags included, until the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchActive = false;
                pointerDown = false;
                this.controlPointDragging = false;
                this.gestureStarted = false;
                break;
            }

            // Lifting one of several fingers does not turn single-touch handling back on.
            case MotionEvent.ACTION_POINTER_UP: {
                this.controlPointDragging = false;

                if (!touchActive) {
                    return true;
                }

                break;
            }

            // With one finger down, the move drags a handle, moves a dragged bitmap, or pans the
            // selected photo, in that order of priority.
            case MotionEvent.ACTION_MOVE: {

                if (!touchActive) {
                    return true;
                }

                // Find the index of the active pointer and fetch its position
                final int pointerIndex = event.findPointerIndex(activePointerId);

                // If the pointer that moved wasn't our active pointer, ignore the event.
                if (event.getActionIndex() != pointerIndex) {
                    // Ignores moves whose action index is not the tracked pointer's.
                    return true;
                }

                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Handle drag: the offset moves only along the handle's axis, and the whole layout
                // is rebuilt from the offsets.
                if (controlPointDragging) {
                    Point controlPoint = controlPointOffsets.get(activeControlPointIndex);
                    ControlPointMode mode = controlPointModes.get(activeControlPointIndex);

                    float deltaX = x - lastTouchX;
                    float deltaY = y - lastTouchY;
                    // Rotates the finger's movement by the negative orientation into the unrotated
                    // frame of the offsets; e.g. at π/2 a 10-pixel move right gives about (0,
                    // -10), so only a VERTICAL handle moves.
                    float modDeltaX = (float) Math.cos(-collageOrientation) * deltaX
                            - (float) Math.sin(-collageOrientation) * deltaY;
                    float modDeltaY = (float) Math.sin(-collageOrientation) * deltaX
                            + (float) Math.cos(-collageOrientation) * deltaY;

                    // Only the component along the handle's axis is added; the other one is
                    // dropped.
                    float newX = controlPoint.x
                            + (mode == ControlPointMode.HORIZONTAL ? modDeltaX : 0.0f);
                    float newY = controlPoint.y
                            + (mode == ControlPointMode.VERTICAL ? modDeltaY : 0.0f);

                    // Screen position the handle would reach, used only for the spacing checks
                    // below.
                    float vX = x - lastTouchX + controlPoints.get(activeControlPointIndex).x;
                    float vY = y - lastTouchY + controlPoints.get(activeControlPointIndex).y;

                    // The move is refused when the handle would come within the hit radius of
                    // another handle or of the collage's inner edge.
                    boolean overlaps = false;

                    for (int i = 0; i < controlPoints.size(); i++) {
                        if (i == activeControlPointIndex) {
                            continue;
                        }
                        float nvX = controlPoints.get(i).x - vX;
                        float nvY = controlPoints.get(i).y - vY;

                        if ((nvX * nvX + nvY * nvY) < controlPointHitRadius
                                * controlPointHitRadius) {
                            overlaps = true;
                            break;
                        }
                    }

                    // Inner edges of the collage, one border width inside its outer rectangle.
                    int borderLeft = (int) centerX - collageWidth / 2 + borderThickness;
                    int borderTop = (int) centerY - collageHeight / 2 + borderThickness;
                    int borderRight = (int) centerX + collageWidth / 2 - borderThickness;
                    int borderBottom = (int) centerY + collageHeight / 2 - borderThickness;

                    if (vX - borderLeft <= controlPointHitRadius
                            || borderRight - vX <= controlPointHitRadius
                            || vY - borderTop <= controlPointHitRadius
                            || borderBottom - vY <= controlPointHitRadius) {
                        overlaps = true;
                    }

                    // Refused moves change nothing, so the handle stops at the last allowed spot
                    // while lastTouch still follows the finger.
                    if (!overlaps) {
                        controlPoint.x = (int) newX;
                        controlPoint.y = (int) newY;

                        controlPointOffsets.set(activeControlPointIndex, controlPoint);

                        // Rebuilds rects and handles from the new offset, so neighbouring cells
                        // resize together.
                        layoutCells();
                    }
                } else if (dragging) {
                    // Bitmap drag: the preview follows the finger and the drop target is the cell
                    // under it with the nearest centre.
                    this.dragX = x;
                    this.dragY = y;

                    Point p = new Point((int) x, (int) y);

                    // Any real distance inside the view is below this, so the first contained cell
                    // always replaces it.
                    float closestDistanceSquared = this.viewWidth
                            * this.viewWidth;
                    int closestIndex = -1;

                    for (int i = 0; i < cellRects.size(); i++) {
                        boolean containsTouchPoint = containsPoint(p,
                                cellRects.get(i));

                        if (containsTouchPoint) {
                            float currentDistanceSquared = distanceSquaredToCenter(
                                    p, cellRects.get(i));
                            if (currentDistanceSquared < closestDistanceSquared) {
                                closestDistanceSquared = currentDistanceSquared;
                                closestIndex = i;
                            }
                        }
                    }

                    // Over a gap or outside all cells the previous target is kept.
                    if (closestIndex != -1) {
                        this.dragTargetIndex = closestIndex; // Cell the dragged
                        // bitmap will be
                        // swapped with
                    }

                } else {
                    // Pan deltas are measured from the touch-down point, so they hold the whole
                    // pan so far, not one step.
                    this.deltaX = x - touchDownX;
                    this.deltaY = y - touchDownY;

                    this.onTransformEnd();
                }

                // Kept for every branch, since handle drags move by the step since the last event.
                lastTouchX = x;
                lastTouchY = y;

                break;
            }
        }

        // Redraws after every event, even ones that change nothing.
        invalidate();

        return true;
    }

    /**
     * Sets the first cell's photo, the decode size for later photos and the export bitmap config.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        this.aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        this.selectedIndex = 0;
    }

    /**
     * Both paints need the colour: gaps show the background fill, and circular cells use the
     * stroke.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        backgroundPaint.setColor(this.borderColor);
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Only the drawing reads the radius, so no relayout is needed.
     */
    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    /**
     * Thickness changes the gaps, so cells are rebuilt; photos keep their stored scale and
     * offsets.
     */
    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
        borderPaint.setStrokeWidth(this.borderThickness);
        this.layoutCells();
        invalidate();
    }

    /**
     * Adds diff radians to the orientation and one quarter turn to rotationDegrees, whatever diff
     * is; then rebuilds and refits all photos.
     */
    public void setCollageOrientation(float diff) {
        collageOrientation += diff;
        rotationDegrees += 90;
        this.layoutCells();
        this.resetCellTransforms();
        invalidate();
    }

    /**
     * Starts the chosen layout from scratch: handles, offsets, transforms, orientation and aspect
     * are reset, while placed photos are carried over.
     */
    public void setCollageType(FilterCreater.FilterType collageType) {

        this.collageType = collageType;
        // cellTransforms must be emptied here because setCellCount only appends.
        this.cellRects.clear();
        this.cellTransforms.clear();
        this.controlPoints.clear();
        this.controlPointModes.clear();
        this.controlPointOffsets.clear();
        this.collageOrientation = 0;
        this.rotationDegrees = 0;
        this.resetTransform();
        this.aspectX = 1;
        this.aspectY = 1;

        // Must run before the layouts, which size the cells from collageWidth and collageHeight.
        this.computeCollageSize();

        // setCellCount runs before each layout, so the layouts can index cellPaths and
        // resetCellTransforms can read a bitmap for each rect.
        switch (this.collageType) {
            case COLLAGE_TWO:
                setCellCount(2);
                layoutTwoCells();
                break;
            case COLLAGE_THREE_ONE_2_TWO:
                setCellCount(3);
                layoutThreeOneToTwo();
                break;
            case COLLAGE_THREE_VERTICAL:
                setCellCount(3);
                layoutThreeVertical();
                break;
            case COLLAGE_FOUR_ONE_2_THREE:
                setCellCount(4);
                layoutFourOneToThree();
                break;
            case COLLAGE_FOUR_EQUAL:
                setCellCount(4);
                layoutFourEqual();
                break;
            case COLLAGE_FIVE_ONE_2_FOUR:
                setCellCount(5);
                layoutFiveOneToFour();
                break;
        }

        // Cell 0 becomes the selection even if it holds no photo.
        this.selectedIndex = 0;

        // Fits each photo to its new cell; also copies cell 0's scale into the live scale.
        this.resetCellTransforms();

        invalidate();
    }

    /**
     * Axis a handle moves along: HORIZONTAL moves in x, VERTICAL in y.
     */
    public enum ControlPointMode {
        HORIZONTAL, VERTICAL
    }

    /**
     * Turns detector callbacks into changes of the selected cell's transform, drag starts and cell
     * selection.
     */
    private class TransformGestureListener extends MultiTouchDetector.SimpleMultiTouchListener
            implements MultiTouchDetector.MultiTouchListener {

        /**
         * Two-finger span at the start of a pinch and now; the angle between them is the rotation
         * so far.
         */
        private Vector2D previousSpan = new Vector2D();
        private Vector2D currentSpan = new Vector2D();

        private float focusX;
        private float focusY;

        TransformGestureListener() {
            super();
        }

        /**
         * Rotation and pan are totals since onScaleBegin, but scale is multiplied in step by step,
         * so it is committed at once.
         */
        @Override
        public boolean onScale(MultiTouchDetector detector) {
            currentSpan.set(detector.getCurrentVectorX(), detector.getCurrentVectorY());
            // drawCollage treats rotation as radians, converting it with 180/π, so this angle is
            // added in the same units.
            deltaRotation = Vector2D.angleBetween(previousSpan, currentSpan);
            deltaX = detector.getFocusX() - focusX;
            deltaY = detector.getFocusY() - focusY;

            // Changes the committed scale directly; onScaleEnd has no scale to fold in.
            scale *= detector.getScaleFactor();
            onScaleChanged();
            invalidate();
            return true;
        }

        /**
         * Records the focus and span that later deltas are measured from, and clears leftover
         * deltas.
         */
        @Override
        public boolean onScaleBegin(MultiTouchDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            previousSpan.set(detector.getCurrentVectorX(), detector.getCurrentVectorY());
            gestureScale = 1.0f;
            deltaRotation = 0.0f;
            deltaX = 0.0f;
            deltaY = 0.0f;
            return true;
        }

        /**
         * Commits rotation and pan, then zeroes the deltas so drawing does not count them twice.
         */
        @Override
        public void onScaleEnd(MultiTouchDetector detector) {
            super.onScaleEnd(detector);
            rotation += deltaRotation;
            translateX += deltaX;
            translateY += deltaY;

            deltaRotation = 0.0f;
            deltaX = 0.0f;
            deltaY = 0.0f;

            gestureScale = 1.0f;
        }

        /**
         * Starts a bitmap drag from the cell under the finger, with the nearest centre winning
         * where cells overlap.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            Point p = new Point((int) x, (int) y);

            float closestDistanceSquared = viewWidth
                    * viewWidth;
            int closestIndex = -1;

            for (int i = 0; i < cellRects.size(); i++) {
                boolean containsTouchPoint = containsPoint(p,
                        cellRects.get(i));

                if (containsTouchPoint) {
                    float currentDistanceSquared = distanceSquaredToCenter(
                            p, cellRects.get(i));
                    if (currentDistanceSquared < closestDistanceSquared) {
                        closestDistanceSquared = currentDistanceSquared;
                        closestIndex = i;
                    }
                }
            }

            // Long-pressing an empty cell or a gap starts nothing.
            if (closestIndex != -1) {
                if (cellBitmaps.get(closestIndex) != null) {
                    dragSourceIndex = closestIndex;
                    dragTargetIndex = closestIndex;
                    dragging = true;
                    controlPointDragging = false;
                    dragX = x;
                    dragY = y;
                }

            }

            invalidate();

        }

        /**
         * Selects the tapped cell, or opens the picker if it is empty; taps on gaps are ignored.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            float closestDistanceSquared = viewWidth * viewWidth;

            Point tapPoint = new Point((int) event.getX(), (int) event.getY());

            int closestIndex = -1;
            for (int i = 0; i < cellRects.size(); i++) {
                boolean containsTouchPoint = containsPoint(tapPoint,
                        cellRects.get(i));

                if (containsTouchPoint) {
                    float currentDistanceSquared = distanceSquaredToCenter(
                            tapPoint, cellRects.get(i));
                    if (currentDistanceSquared < closestDistanceSquared) {
                        closestDistanceSquared = currentDistanceSquared;
                        closestIndex = i;
                    }
                }
            }

            // selectCell does nothing for the cell already selected.
            if (closestIndex != -1) {
                selectCell(closestIndex);
            }

            return true;
        }
    }

}
