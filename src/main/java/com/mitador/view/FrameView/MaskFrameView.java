/*
 * Shows a frame picture over photos placed in the frame's cells, which a native mask filter finds
 * in the frame's pixels, and composes the result at the frame's own resolution. A tap selects a
 * cell, and tapping an empty one opens the gallery; one finger pans the selected photo, two
 * fingers scale, rotate and move it, and a long press drags a photo onto another cell to swap the
 * two. The selected cell's transform lives in the view's fields, while each other cell's is parked
 * in a CollageBounds. setFirstBitmap must come before setBitmapFrame, and both before the first
 * layout, which fits the frame to the view.
 */
package com.mitador.view.FrameView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.jni.MaskGenerationFilter;
import com.mitador.loader.PhotoLoader;
import com.mitador.util.MultiTouchDetector;
import com.mitador.util.Vector2D;
import com.mitador.view.GalleryRecents;
import com.mitador.view.collageview.CollageBounds;

import java.util.ArrayList;
import java.util.Calendar;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class MaskFrameView extends View implements View.OnTouchListener, Callbacks.UriCallback
{
    /**
     * Saved transform per cell, reusing the bounds fields: top is rotation in radians, left is
     * scale, and right and bottom are the x and y offsets from the cell center in view pixels.
     */
    private ArrayList<CollageBounds> cellTransforms = new ArrayList<CollageBounds>();
    /**
     * Cell rectangles in view coordinates, recomputed from frameRects on each size change.
     */
    private ArrayList<Rect>   cellRects   = new ArrayList<>();
    /**
     * Cell rectangles in frame bitmap pixels, as the mask filter returned them.
     */
    private ArrayList<Rect>   frameRects  = new ArrayList<>();
    /**
     * Photo per cell, parallel to the rect lists; null marks an empty cell, which is drawn as a
     * plus sign.
     */
    private ArrayList<Bitmap> cellBitmaps = new ArrayList<>();

    private Paint                  paint;
    private MultiTouchDetector     gestureDetector;
    private Context                context;
    private Bitmap                 frameBitmap;
    private Bitmap                 firstBitmap;
    private Paint                  strokePaint;
    /**
     * Size of the frame bitmap, which is also the size of the composed output.
     */
    private int                    bitmapWidth;
    private int                    bitmapHeight;
    /**
     * Size of the first photo, passed as the target size when decoding gallery picks.
     */
    private int                    firstHeight;
    private int                    firstWidth;
    /**
     * Top-left corner of the fitted frame inside the view, in view pixels.
     */
    private int                    offsetX;
    private int                    offsetY;
    /**
     * Committed transform of the active cell; rotation is in radians and the translations are
     * offsets from the cell center.
     */
    private float scale         = 1.0f;
    private float rotation      = 0.0f;
    private float translateX    = 0.0f;
    private float translateY    = 0.0f;
    /**
     * Changes from a gesture in progress; they are drawn on top of the committed values and folded
     * into them when the gesture ends.
     */
    private float rotationDelta = 0.0f;
    private float translateDeltaX = 0.0f;
    private float translateDeltaY = 0.0f;
    private float scaleDelta = 1.0f;
    private float widthRatio = 1.0f;
    private float heightRatio = 1.0f;
    /**
     * View pixels per frame pixel, set in onSizeChanged so the whole frame fits in the view.
     */
    private float fitScale = 1.0f;
    private float aspectRatio = 1.0f;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Movement allowance in pixels: an up within it can count as a tap, and moving past twice it
     * rules out a long press.
     */
    private float tapSlop;
    /**
     * Finger position where the dragged photo's preview is drawn.
     */
    private float  dragX;
    private float  dragY;
    private int   centerX = 0;
    private int   centerY = 0;
    private int   viewWidth;
    private int   viewHeight;
    /**
     * Cell whose transform is held in the live fields; -1 until setFirstBitmap makes cell 0
     * active.
     */
    private int   activeIndex;
    private int   pointerId;
    /**
     * Cell whose photo is being dragged; the next two are the cell under the finger during a drag
     * and the empty cell awaiting a gallery pick.
     */
    private int   pressedIndex;
    private int   dropIndex;
    private int   pendingIndex;
    private int   tapTimeout;
    private long  pressTime;
    private int   longPressTimeout;
    /**
     * True for a gesture that has had only one finger down; a second finger clears it so the
     * one-finger pan, drag and commit steps are skipped.
     */
    private boolean touching;
    private boolean dragging;
    private boolean pointerDown;
    /**
     * Stays true while the finger has not moved past twice tapSlop; a long press requires it.
     */
    private boolean clickCandidate;

    public MaskFrameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.tapSlop = 10.0f;
        this.downX = 0.f;
        this.downY = 0.f;
        this.scale = 1.0f;
        this.rotation = 0.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.activeIndex = -1;
        this.pressedIndex = -1;
        this.dropIndex = -1;
        this.dragX = 0.0f;
        this.dragY = 0.0f;
        this.pendingIndex = -1;
        this.pointerId = -1;
        this.touching = false;
        this.pointerDown = false;
        this.clickCandidate = false;
        this.dragging = false;
        this.context = context;
        this.scale = 1.0f;
        // Keeps onDraw enabled, and routes this view's touches to onTouch.
        setWillNotDraw(false);
        setOnTouchListener(this);
        // The detector reports two-finger gestures to the inner listener, which edits the active
        // cell's transform.
        gestureDetector = new MultiTouchDetector(context, new MaskFrameView.ScaleGestureListener());
        cellRects = new ArrayList();
        cellBitmaps = new ArrayList();
        this.cellTransforms = new ArrayList();
        // A tap must end within 400 ms, and a long press needs the finger held still for more than
        // 1200 ms.
        tapTimeout = 400;
        longPressTimeout = 1200;
        initPaints();
    }

    private void initPaints()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
    }

    /**
     * Gives each cell the identity transform (scale 1 in left, zero rotation and offsets) and puts
     * the first photo in cell 0, leaving the rest empty. Both lists are appended to, so they line
     * up with the rect lists filled just before.
     */
    private void initCells(int totalCells)
    {
        int i;

        for (i = 0; i < totalCells; ++i)
        {
            CollageBounds uploadStickerBounds = new CollageBounds();
            uploadStickerBounds.setTop(0.0f);
            uploadStickerBounds.setLeft(1.0f);
            uploadStickerBounds.setRight(0.0f);
            uploadStickerBounds.setBottom(0.0f);
            cellTransforms.add(uploadStickerBounds);
        }

        // Only the first cell starts with a photo
        for (i = 0; i < totalCells; ++i)
        {
            if (i == 0)
            {
                cellBitmaps.add(firstBitmap);
            }
            else
            {
                cellBitmaps.add(null);
            }
        }
    }

    /**
     * Draws each cell's photo clipped to its cell, then the fitted, centered frame on top, so only
     * the frame's open areas show the photos.
     */
    private void drawCells(Canvas canvas, boolean greyed)
    {
        int i;

        Bitmap cellBitmap;
        for (i = 0; i < cellBitmaps.size(); ++i)
        {
            cellBitmap = cellBitmaps.get(i);

            if (cellBitmap == null)
            {
                // Empty cell: draw a plus sign in its center
                Rect rect = cellRects.get(i);
                Point cellCenter = new Point(rect.left + ((rect.right - rect.left) / 2), rect.top + ((rect.bottom
                    - rect.top) / 2));
                // The plus arms are a fifth of the cell: a 200 by 100 cell gets a 40 px horizontal
                // arm and a 20 px vertical one.
                int crossWidth = rect.width() / 5;
                int crossHeight = rect.height() / 5;
                canvas.drawLine((float) cellCenter.x - (crossWidth / 2), (float) cellCenter.y, cellCenter.x +
                    (crossWidth / 2), (float) cellCenter.y, strokePaint);
                canvas.drawLine((float) cellCenter.x, (float) cellCenter.y - (crossHeight / 2), cellCenter.x,
                    cellCenter.y + (crossHeight / 2), strokePaint);
            }
            else
            {

                float lastDx;
                float lastDy;
                Rect rect = cellRects.get(i);
                int left = rect.left;
                int top = rect.top;
                Matrix matrix = new Matrix();
                // Centering the photo on the origin first makes scale and rotation turn it about
                // its own center before it is moved to the cell center plus its offset.
                matrix.postTranslate(-cellBitmap.getWidth() / 2, -cellBitmap.getHeight() / 2);
                float bitmapCenterX = left + rect.width() / 2;
                float bitmapCenterY = top + rect.height() / 2;

                // The active cell uses its live fields plus any gesture deltas, so a pan or pinch
                // shows while it happens; other cells use their saved bounds.
                if (i == activeIndex)
                {
                    lastDx = (bitmapCenterX + (translateX + translateDeltaX));
                    lastDy = (translateY + translateDeltaY + bitmapCenterY);
                    matrix.postScale(scale, scale);
                    // Rotation is kept in radians, but Matrix takes degrees.
                    matrix.postRotate((rotation + rotationDelta) * 180.0f / (float) Math.PI);
                }
                else
                {
                    CollageBounds uploadStickerBounds = cellTransforms.get(i);
                    lastDx = (bitmapCenterX + uploadStickerBounds.getRight());
                    lastDy = (bitmapCenterY + uploadStickerBounds.getBottom());
                    matrix.postScale(uploadStickerBounds.getLeft(), uploadStickerBounds.getLeft());
                    matrix.postRotate(uploadStickerBounds.getTop() * 180.0f / (float) Math.PI);
                }

                matrix.postTranslate(lastDx, lastDy);
                canvas.save();
                // Clipping to the cell keeps a large or moved photo from spilling into neighbours;
                // save and restore undo the clip before the next cell.
                Path path = new Path();
                path.addRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), Path.Direction.CCW);
                canvas.clipPath(path);
                canvas.drawBitmap(cellBitmap, matrix, paint);
                canvas.restore();
            }
        }

        // The frame is scaled by fitScale about its own center and placed at the view center,
        // matching the offsets scaleRects uses.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate(viewWidth / 2, viewHeight / 2);
        canvas.drawBitmap(frameBitmap, matrix, paint);
    }

    /**
     * Strict comparisons, so a point exactly on a cell's edge counts as outside it.
     */
    private boolean containsPoint(Point point, Rect rect)
    {
        return point.x > rect.left && point.x < rect.right && point.y > rect.top && point.y < rect.bottom;
    }

    /**
     * Squared distance from the point to the cell center, enough to find the nearest cell without
     * a square root.
     */
    private float distanceSquared(Point point, Rect cellRect)
    {
        Point cellCenter = new Point(cellRect.left + (cellRect.right - cellRect.left) / 2, cellRect.top + (cellRect
            .bottom - cellRect.top) / 2);
        return (float) ((point.x - cellCenter.x) * (point.x - cellCenter.x) + (point.y - cellCenter.y) * (point.y
            - cellCenter.y));
    }

    /**
     * Returns the scale at which the cell's photo just covers the cell, using the smaller size
     * ratio. A 1000 by 500 photo in a 200 by 200 cell has ratios 5 and 2.5, so the scale is 1 /
     * 2.5 = 0.4 and the photo is drawn 400 by 200. The cell must hold a photo.
     */
    private float computeCellScale(int forIndex)
    {
        Bitmap targetBitmap = cellBitmaps.get(forIndex);
        Rect cellRect = cellRects.get(forIndex);
        int bitmapWidth = targetBitmap.getWidth();
        int bitmapHeight = targetBitmap.getHeight();
        float widthRatio = (float) bitmapWidth / (float) cellRect.width();
        float heightRatio = (float) bitmapHeight / (float) cellRect.height();
        float ratio;

        if (widthRatio < heightRatio)
        {
            ratio = widthRatio;
        }
        else
        {
            ratio = heightRatio;
        }

        return 1.0f / ratio;
    }

    /**
     * Rebuilds each view rect from its frame rect, so repeated size changes never compound. With
     * fitScale 0.5 and offsetX 20, a frame left edge of 100 becomes 70.
     */
    private void scaleRects()
    {
        for (int i = 0; i < cellRects.size(); ++i)
        {
            Rect rect = cellRects.get(i);
            rect.set(frameRects.get(i));
            rect.left = offsetX + (int) (rect.left * fitScale);
            rect.top = offsetY + (int) (rect.top * fitScale);
            rect.right = offsetX + (int) (rect.right * fitScale);
            rect.bottom = offsetY + (int) (rect.bottom * fitScale);
            cellRects.set(i, rect);
        }
    }

    /**
     * The context must be a BaseActivity; the bottom sheet reports the chosen image back through
     * onUriPicked.
     */
    private void openGallery()
    {
        GalleryRecents galleryRecents = GalleryRecents.getInstance(context, ((BaseActivity) context)
            .getCurrentFragment());
        galleryRecents.showBottomSheetWithListener(this);
    }

    /**
     * Makes a cell active, first saving the current cell's live transform into its bounds, so
     * activeIndex must be valid. An empty target only records pendingIndex and opens the gallery,
     * leaving the old cell active until onUriPicked; a filled one has its saved transform loaded
     * into the live fields.
     */
    private void selectCell(int newCellIndex)
    {
        if (newCellIndex == activeIndex)
        {
            return;
        }

        // Store the transform of the cell being left
        CollageBounds uploadStickerBounds = cellTransforms.get(activeIndex);
        uploadStickerBounds.setRight(translateX);
        uploadStickerBounds.setBottom(translateY);
        uploadStickerBounds.setLeft(scale);
        uploadStickerBounds.setTop(rotation);
        cellTransforms.set(activeIndex, uploadStickerBounds);

        // An index past the end of the photo list also counts as empty.
        if ((cellBitmaps.size() - 1) < newCellIndex || cellBitmaps.get(newCellIndex) == null)
        {
            pendingIndex = newCellIndex;
            openGallery();
        }
        else
        {
            activeIndex = newCellIndex;
            uploadStickerBounds = cellTransforms.get(newCellIndex);
            rotation = uploadStickerBounds.getTop();
            scale = uploadStickerBounds.getLeft();
            translateX = uploadStickerBounds.getRight();
            translateY = uploadStickerBounds.getBottom();
        }

        invalidate();
    }

    /**
     * Returns the live transform to identity, with no gesture deltas.
     */
    private void resetTransform()
    {
        translateX = 0.0f;
        translateY = 0.0f;
        scale = 1.0f;
        rotation = 0.0f;
        translateDeltaX = 0.0f;
        translateDeltaY = 0.0f;
        rotationDelta = 0.0f;
        scaleDelta = 1.0f;
    }

    /**
     * Exchanges the photos of the pressed and drop cells while the saved transforms stay with
     * their cells. The pressed photo is non-null, so selectCell activates the drop cell instead of
     * opening the gallery, unless that cell is already active.
     */
    private void swapCells()
    {
        if (pressedIndex == dropIndex)
        {
            return;
        }

        Bitmap droppedCellBitmap = cellBitmaps.get(pressedIndex);
        Bitmap dropCellBitmap = cellBitmaps.get(dropIndex);
        cellBitmaps.set(dropIndex, droppedCellBitmap);
        cellBitmaps.set(pressedIndex, dropCellBitmap);
        selectCell(dropIndex);
    }

    /**
     * The previous cell's transform was saved by selectCell before the gallery opened, so the live
     * fields can be reset here. The picked photo fills the pending cell at its cover scale, and
     * that scale is saved in the cell's bounds as well.
     */
    @Override
    public void onUriPicked(Uri uri)
    {
        Bitmap bitmap = PhotoLoader.getInstance().decodeSampled
            (uri, firstWidth, firstHeight);
        activeIndex = pendingIndex;
        cellBitmaps.set(activeIndex, bitmap);
        resetTransform();
        CollageBounds uploadStickerBounds = new CollageBounds();
        uploadStickerBounds.setTop(0.0f);
        scale = computeCellScale(activeIndex);
        uploadStickerBounds.setLeft(scale);
        uploadStickerBounds.setRight(0.0f);
        uploadStickerBounds.setBottom(0.0f);
        cellTransforms.set(activeIndex, uploadStickerBounds);
        invalidate();
    }

    /**
     * Renders the composition at the frame bitmap's size and config. The local fitScale is frame
     * pixels per view pixel, the inverse of the field: a 2000 by 1000 frame in a 1000 by 1000 view
     * has ratios 2 and 1, giving 2. A size change must have happened first so the view sizes are
     * set.
     */
    public Bitmap getProcessedBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, frameBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        float widthRatio = (float) bitmapWidth / (float) viewWidth;
        float heightRatio = (float) bitmapHeight / (float) viewHeight;
        float fitScale = widthRatio > heightRatio ? widthRatio : heightRatio;
        Matrix matrix;

        for (int i = 0; i < cellBitmaps.size(); ++i)
        {
            Bitmap cellBitmap = cellBitmaps.get(i);

            // Empty cells stay blank here; the plus sign is only drawn on screen.
            if (cellBitmap == null)
            {
                continue;
            }

            // Map the cell rect from view coordinates back to frame bitmap coordinates
            Rect rect = new Rect(cellRects.get(i));
            // Removing the fitted frame's offset and multiplying by fitScale turns view pixels
            // into frame pixels; offsets and scales below use the same factor.
            rect.left -= offsetX;
            rect.top -= offsetY;
            rect.right -= offsetX;
            rect.bottom -= offsetY;
            rect.left = (int) (rect.left * fitScale);
            rect.top = (int) (rect.top * fitScale);
            rect.right = (int) (rect.right * fitScale);
            rect.bottom = (int) (rect.bottom * fitScale);
            matrix = new Matrix();
            matrix.postTranslate(-cellBitmap.getWidth() / 2, -cellBitmap.getHeight() / 2);
            float bitmapCenterX = rect.left + rect.width() / 2;
            float bitmapCenterY = rect.top + rect.height() / 2;

            if (i == activeIndex)
            {
                bitmapCenterX = (bitmapCenterX + (translateX + translateDeltaX) * fitScale);
                bitmapCenterY = ((translateY + translateDeltaY) * fitScale + bitmapCenterY);
                matrix.postScale(scale * fitScale, scale * fitScale);
                matrix.postRotate((rotation + rotationDelta) * 180.0f / (float) Math.PI);
            }
            else
            {
                CollageBounds uploadStickerBounds = cellTransforms.get(i);
                bitmapCenterX = (bitmapCenterX + uploadStickerBounds.getRight() * fitScale);
                bitmapCenterY = (bitmapCenterY + uploadStickerBounds.getBottom() * fitScale);
                matrix.postScale(uploadStickerBounds.getLeft() * fitScale, uploadStickerBounds.getLeft() * fitScale);
                matrix.postRotate(uploadStickerBounds.getTop() * 180.0f / (float) Math.PI);
            }

            matrix.postTranslate(bitmapCenterX, bitmapCenterY);
            canvas.save();
            Path path = new Path();
            path.addRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), Path.Direction.CCW);
            canvas.clipPath(path);
            canvas.drawBitmap(cellBitmap, matrix, paint);
            canvas.restore();
        }

        // The frame is drawn last at its own size, covering the photos everywhere outside its open
        // areas.
        canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawCells(canvas, false);

        // While dragging, draw a half-size copy of the pressed cell's photo under the finger
        if (dragging)
        {
            Bitmap targetBitmap = cellBitmaps.get(pressedIndex);
            Rect cellRect = cellRects.get(pressedIndex);
            // The preview uses half the cover scale: a 200 by 200 cell and a 1000 by 500 photo
            // give 0.2 and 0.4, so the scale is 0.2 and the preview is 200 by 100, centered on the
            // finger.
            float scaleWidth = (float) cellRect.width() / (float) targetBitmap.getWidth();
            float scaleHeight = (float) cellRect.height() / (float) targetBitmap.getHeight();
            float scale;

            if (scaleWidth > scaleHeight)
            {
                scale = scaleWidth / 2.0f;
            }
            else
            {
                scale = scaleHeight / 2.0f;
            }

            int left = cellRect.left;
            int top = cellRect.top;
            int right = cellRect.right;
            int bottom = cellRect.bottom;
            Point cellCenter = new Point(left + (right - left) / 2, top + (bottom - top) / 2);
            Matrix matrix = new Matrix();
            matrix.postTranslate(-targetBitmap.getWidth() / 2, -targetBitmap.getHeight() / 2);
            matrix.postScale(scale, scale);
            matrix.postTranslate(dragX, dragY);
            canvas.drawBitmap(targetBitmap, matrix, paint);
        }
    }

    /**
     * Runs at layout, so the frame bitmap must already be set; FrameView adds the view only after
     * setBitmapFrame.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (width - horizontalPadding);
        viewHeight = (int) (height - verticalPadding);
        // Fit the frame bitmap inside the view and center it
        widthRatio = (float) bitmapWidth / (float) viewWidth;
        heightRatio = (float) bitmapHeight / (float) viewHeight;
        // Taking the larger ratio makes the whole frame fit. A 2000 by 1000 frame in a 1000 by 800
        // view has ratios 2 and 1.25, so fitScale is 0.5, the frame is drawn 1000 by 500, and the
        // offsets are 0 and 150.
        fitScale = widthRatio > heightRatio ? widthRatio : heightRatio;
        fitScale = 1.0f / fitScale;
        float scaledBitmapWidth = fitScale * (float) bitmapWidth;
        float scaledBitmapHeight = fitScale * (float) bitmapHeight;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        offsetX = centerX - (int) scaledBitmapWidth / 2;
        offsetY = centerY - (int) scaledBitmapHeight / 2;
        scaleRects();
        // On the first layout the first photo starts at the scale that covers cell 0, so the frame
        // must have yielded at least one cell.
        if (oldWidth == 0 && oldHeight == 0)
        {
            scale = computeCellScale(0);
        }
    }

    /**
     * Handles one-finger input: a tap selects, a drag pans the active photo, and a long press
     * drags a photo to another cell. The multi-touch detector sees every event first so pinches
     * run alongside, and every event is consumed so the gesture keeps arriving here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        gestureDetector.onTouchEvent(motionEvent);
        int actionMask = motionEvent.getActionMasked();

        long timeElapsed;
        int index;

        switch (actionMask)
        {
            // Each new gesture starts as a possible tap or long press, timed from this moment.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                clickCandidate = true;
                dragging = false;
                index = motionEvent.getActionIndex();
                downX = motionEvent.getX(index);
                downY = motionEvent.getY(index);
                lastX = downX;
                lastY = downY;
                pointerId = motionEvent.getPointerId(index);
                pointerDown = true;
                pressTime = Calendar.getInstance().getTimeInMillis();
                break;
            // A second finger hands the gesture to the pinch listener; clearing touching makes the
            // one-finger steps skip until the next down.
            case MotionEvent.ACTION_POINTER_DOWN:
                touching = false;
                pointerDown = false;
                clickCandidate = false;
                break;
            case MotionEvent.ACTION_MOVE:
            {

                if (!touching)
                {
                    return true;
                }

                index = motionEvent.findPointerIndex(pointerId);

                if (motionEvent.getActionIndex() != index)
                {
                    return true;
                }

                float currentX = motionEvent.getX(index);
                float currentY = motionEvent.getY(index);
                timeElapsed = Calendar.getInstance().getTimeInMillis() - pressTime;
                float dx = Math.abs(currentX - downX);
                float dy = Math.abs(currentY - downY);

                // Moving more than 20 px in either axis rules out a long press for the rest of the
                // gesture.
                if (dx > tapSlop * 2.0f || dy > tapSlop * 2.0f)
                {
                    clickCandidate = false;
                }

                // Long press on a filled cell starts dragging its photo
                if (timeElapsed > longPressTimeout && clickCandidate)
                {
                    Point touchPoint = new Point((int) currentX, (int) currentY);
                    float minDistance = viewWidth * viewWidth;
                    int closestCellIndex = -1;

                    // Among cells containing the point, the one whose center is nearest wins,
                    // which settles overlapping cells; only a cell holding a photo can start a
                    // drag.
                    for (int i = 0; i < cellRects.size(); ++i)
                    {
                        Rect rect = cellRects.get(i);

                        if (containsPoint(touchPoint, rect))
                        {
                            float distance = distanceSquared(touchPoint, cellRects.get(i));

                            if (distance < minDistance)
                            {
                                minDistance = distance;
                                closestCellIndex = i;
                            }
                        }
                    }

                    if (closestCellIndex != -1 && cellBitmaps.get(closestCellIndex) != null)
                    {
                        pressedIndex = closestCellIndex;
                        dragging = true;
                    }
                }

                // While dragging, the preview follows the finger and the drop cell tracks the cell
                // under it; outside every cell the last drop cell is kept.
                if (dragging)
                {
                    dragX = currentX;
                    dragY = currentY;
                    Point touchPoint = new Point((int) currentX, (int) currentY);
                    float minDistance = viewWidth * viewWidth;
                    int closestCellIndex = -1;

                    for (int i = 0; i < cellRects.size(); ++i)
                    {
                        Rect rect = cellRects.get(i);

                        if (containsPoint(touchPoint, rect))
                        {
                            float distance = distanceSquared(touchPoint, cellRects.get(i));

                            if (distance < minDistance)
                            {
                                minDistance = distance;
                                closestCellIndex = i;

                            }
                        }

                    }

                    if (closestCellIndex != -1)
                    {
                        dropIndex = closestCellIndex;
                    }
                }
                else
                {
                    // The pan delta is measured from the down point rather than the last move, so
                    // each move replaces it and it is added to the committed offset only once, on
                    // up.
                    translateDeltaX = currentX - downX;
                    translateDeltaY = currentY - downY;
                }


                lastX = currentX;
                lastY = currentY;
                break;
            }
            case MotionEvent.ACTION_UP:
                index = motionEvent.findPointerIndex(pointerId);
                int upIndex = motionEvent.getActionIndex();

                // Only the tracked pointer lifting can count as a tap.
                if (upIndex == index)
                {
                    float currentX = motionEvent.getX(index);
                    float currentY = motionEvent.getY(index);
                    Point touchPoint = new Point((int) currentX, (int) currentY);
                    float dx = Math.abs(touchPoint.x - downX);
                    float dy = Math.abs(touchPoint.y - downY);
                    timeElapsed = Calendar.getInstance().getTimeInMillis() - pressTime;

                    // A short tap selects the touched cell
                    if (dx < tapSlop && dy < tapSlop && timeElapsed < tapTimeout)
                    {
                        float minDistance = viewWidth * viewWidth;
                        int closestCellIndex = -1;

                        for (int i = 0; i < cellRects.size(); ++i)
                        {
                            Rect rect = cellRects.get(i);

                            if (containsPoint(touchPoint, rect))
                            {
                                float distance = distanceSquared(touchPoint, cellRects.get(i));

                                if (distance < minDistance)
                                {
                                    minDistance = distance;
                                    closestCellIndex = i;
                                }
                            }
                        }

                        // A tap returns before any drag or pan is committed.
                        if (closestCellIndex != -1)
                        {
                            selectCell(closestCellIndex);
                            return true;
                        }
                    }
                }

                // After a second finger joined, the pinch listener commits its own changes, so
                // nothing is committed here.
                if (!touching)
                {
                    return true;
                }

                if (dragging)
                {
                    dragging = false;
                    swapCells();
                }
                else
                {
                    translateX += translateDeltaX;
                    translateY += translateDeltaY;
                    translateDeltaX = 0.0f;
                    translateDeltaY = 0.0f;
                }

                break;
            // Clearing the pointer id means later events of this gesture no longer match the
            // tracked pointer.
            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!touching)
                {
                    return true;
                }

                break;
            default:
                break;
        }

        // Every handled event redraws, so live deltas and the drag preview show at once.
        invalidate();
        return true;
    }

    /**
     * Turns two-finger gestures into changes of the active cell's transform: rotation and
     * translation go into the delta fields, while scale is applied straight to the live scale.
     */
    private class ScaleGestureListener extends MultiTouchDetector.SimpleMultiTouchListener implements
        MultiTouchDetector.MultiTouchListener
    {
        private Vector2D startVector;
        private Vector2D currentVector;
        private float    lastFocusX;
        private float    lastFocusY;

        public ScaleGestureListener()
        {
            startVector = new Vector2D();
            currentVector = new Vector2D();
        }

        @Override
        public boolean onScale(MultiTouchDetector detector)
        {
            currentVector.set(detector.getCurrentVectorX(), detector.getCurrentVectorY());
            // The angle is treated as radians, since drawing converts it with 180/π; it and the
            // focus shift are measured from the gesture start, so each call replaces them instead
            // of adding up.
            rotationDelta = Vector2D.angleBetween(startVector, currentVector);
            translateDeltaX = detector.getFocusX() - lastFocusX;
            translateDeltaY = detector.getFocusY() - lastFocusY;
            // Each reported factor multiplies the live scale at once, so scale needs no commit
            // step in onScaleEnd.
            scale = scale * detector.getScaleFactor();
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(MultiTouchDetector detector)
        {
            // The start focus and finger vector are the references onScale measures from.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            startVector.set(detector.getCurrentVectorX(), detector.getCurrentVectorY());
            scaleDelta = 1.0f;
            rotationDelta = 0.0f;
            translateDeltaX = 0.0f;
            translateDeltaY = 0.0f;
            return true;
        }

        @Override
        public void onScaleEnd(MultiTouchDetector detector)
        {
            // Folds the finished gesture's rotation and translation into the committed values and
            // clears the deltas, so the drawing does not jump.
            super.onScaleEnd(detector);
            rotation += rotationDelta;
            translateX += translateDeltaX;
            translateY += translateDeltaY;
            rotationDelta = 0.0f;
            translateDeltaX = 0.0f;
            translateDeltaY = 0.0f;
            scaleDelta = 1.0f;
        }
    }

    /**
     * Takes the frame picture and finds its photo cells. The picture is converted to an RGBA Mat
     * and then to three-channel RGB for the mask filter, which reports how many cells it found and
     * each cell's rect in frame pixels. setFirstBitmap must have run, since initCells puts that
     * photo in cell 0.
     */
    public void setBitmapFrame(Bitmap displayBitmap)
    {
        frameBitmap = displayBitmap;
        bitmapWidth = displayBitmap.getWidth();
        bitmapHeight = displayBitmap.getHeight();
        int i;

        // Find the frame's photo cells with the native mask filter
        Mat self = new Mat();
        self.create(bitmapHeight, bitmapWidth, org.opencv.core.CvType.CV_8UC4);
        Utils.bitmapToMat(displayBitmap, self);
        Mat pool = new Mat();
        pool.create(self.rows(), self.cols(), org.opencv.core.CvType.CV_8UC3);
        Imgproc.cvtColor(self, pool, Imgproc.COLOR_RGBA2RGB);
        MaskGenerationFilter maskGenerationFilter = new MaskGenerationFilter();
        maskGenerationFilter.setOriginalFrame(pool);
        int totalCells = maskGenerationFilter.getMaskCount();

        // A frame with no cells leaves the cell lists empty.
        if (totalCells > 0)
        {
            for (i = 0; i < totalCells; i++)
            {
                Rect rect = maskGenerationFilter.getMaskRect(i);
                // Each rect is kept twice: the view copy is rescaled by scaleRects, while the
                // frame copy stays as found.
                cellRects.add(rect);
                frameRects.add(new Rect(rect));
            }

            initCells(totalCells);
        }

        // The Mats hold native memory, so they and the filter are released once the rects have
        // been copied out.
        self.release();
        pool.release();
        maskGenerationFilter.release();
    }

    /**
     * Records the first photo and its size, which becomes the decode size for gallery picks, and
     * makes cell 0 active.
     */
    public void setFirstBitmap(Bitmap firstBitmap)
    {
        this.firstBitmap = firstBitmap;
        this.firstWidth = this.firstBitmap.getWidth();
        this.firstHeight = this.firstBitmap.getHeight();
        this.aspectRatio = (float)this.firstBitmap.getWidth() / (float)this.firstBitmap.getHeight();
        this.activeIndex = 0;
    }
}
