/*
 * Shows an editing overlay for spot healing on top of a GPUImageView, where the user drags two
 * circles, A and B, over the image and pinches to resize them, or switches to a mode where drags
 * and pinches pan and zoom the GPU view instead. onDraw previews the bitmap pixels under A inside
 * circle B and draws a magnifier lens in the top-left corner around the active circle.
 * applyHealing converts both circles from view to bitmap pixels using the shared zoom, pan and
 * view-to-bitmap ratios, runs SpotFillFilter on the executor thread and copies the result back
 * into workingBitmap and the GPU view. The filter and workingBitmap are guarded by the view's own
 * lock, which refreshBitmap, undo and the healing job share. setBitmap must run before the overlay
 * is drawn or healing starts, and ratioX and ratioY reflect the bitmap size only when
 * onSizeChanged runs after setBitmap.
 */
package com.mitador.view.selfieviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks.ClickCallback;
import com.mitador.callback.Callbacks.ReleaseCallback;
import com.mitador.callback.Callbacks.TriggerCallback;
import com.mitador.jni.SpotFillFilter;
import com.mitador.loader.ThreadPools;
import com.mitador.util.DensityUtil;
import com.mitador.util.ZoomUtil;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class HealingView extends View implements View.OnTouchListener {

    /**
     * Chooses what touches do: in ZOOM_MODE one-finger drags pan and pinches zoom the GPU view,
     * and in CIRCLE_MODE drags move the nearer circle and pinches resize the circles.
     */
    public enum SelectionMode {
        ZOOM_MODE,
        CIRCLE_MODE
    }

    private Context context;

    // Gestures
    private ScaleGestureDetector scaleDetector;

    /**
     * Set false once a second finger lands, which blocks dragging and the pan commit on release
     * for the rest of that gesture.
     */
    private boolean touching = false;
    private PointF lastPoint = new PointF(0, 0);
    private PointF downPoint = new PointF(0, 0);
    private int pointerId = -1;
    /**
     * offsetX and offsetY are the view centre, ratioX and ratioY convert unzoomed view pixels to
     * bitmap pixels, and zoom is the GPU view magnification, kept between 1 and maxZoom once a
     * pinch ends.
     */
    private float offsetX = 0, offsetY = 0;
    private float ratioX = 1, ratioY = 1;
    private float zoom = 1;

    private Bitmap sourceBitmap;
    private Bitmap workingBitmap;
    private ExecutorService executor;

    private SelectionMode selectionMode;
    private GPUImageView gpuImageView;
    protected ReleaseCallback firstTouchListener;
    protected ClickCallback firstActionListener;
    private TriggerCallback undoListener;

    /**
     * brushScale multiplies baseRadius and stays between minBrushScale and maxBrushScale;
     * maxBrushScale follows zoom, so the circles can grow only as far as the image is zoomed.
     */
    private float brushScale = 1;
    private float maxZoom = 3f;
    private float maxBrushScale = 1;
    private float minBrushScale = 0.5f;
    /**
     * Pan is in units where 2 spans the whole view; dragging upward increases panY, which is why
     * the Y pan is subtracted when mapping to view coordinates.
     */
    private float panX = 0;
    private float panY = 0;
    /**
     * Circle centres in view pixels; the pixels under A are previewed inside B, and A's rectangle
     * is passed to the filter first.
     */
    private PointF pointA = new PointF(0, 0);
    private PointF pointB = new PointF(0, 0);

    // 0 - ptA, 1- ptB
    private int activeCircle = 0;

    // Paints
    private Paint strokePaint;
    // Variables
    private float baseRadius = 0;
    private float radius = 0;
    /**
     * circlePath is rebuilt around B on each draw to clip the preview, while lensPath stays a
     * fixed circle at the view's top-left that clips the magnifier.
     */
    private Path circlePath;
    private Path lensPath;
    private int viewWidth;
    private int viewHeight;
    private int lensWidth;
    private int lensHeight;
    /**
     * Source image as a 3-channel RGB Mat, handed to the filter as its original frame.
     */
    private Mat mat;
    private int bitmapWidth;
    private int bitmapHeight;
    SpotFillFilter spotFillFilter;

    /**
     * Pan values previewed during a zoom-mode drag, copied to panX and panY only on a release that
     * no second finger interrupted.
     */
    private float pendingPanX = 0;
    private float pendingPanY = 0;
    /**
     * needsCompute is true until a heal finishes and again after undo empties the filter's
     * history; firstActionPending lets the first circle-mode release notify firstActionListener
     * once.
     */
    protected boolean needsCompute = true;
    private boolean firstActionPending = true;
    /**
     * Posts dialog and listener work onto the main thread, including from the healing thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    /**
     * Every touch is routed to onTouch, which feeds the scale detector before its own handling.
     */
    public HealingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        executor = ThreadPools.newSingleThreadPool();
    }

    /**
     * Builds the white 2 dp stroke paint and the lens clip circle of diameter lensWidth with its
     * corner at the view origin; it reads lensWidth and lensHeight, so it has to run after
     * setBitmap sets them.
     */
    private void initPaints() {
        strokePaint = new Paint();
        float strokeWidth = DensityUtil.dpToPx(context, 2);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        circlePath = new Path();
        circlePath.addCircle(
                lensWidth / 2,
                lensHeight / 2,
                lensWidth / 2,
                Path.Direction.CCW);
        lensPath = new Path();
        lensPath.addCircle(
                lensWidth / 2,
                lensHeight / 2,
                lensWidth / 2,
                Path.Direction.CCW);
    }

    /**
     * Pulls the filter's current result, converts RGB to RGBA as Utils.matToBitmap needs for an
     * ARGB_8888 bitmap, writes it into workingBitmap in place and pushes it to the GPU view.
     * Synchronized so a heal and an undo never write workingBitmap at once; the result must match
     * workingBitmap's size.
     */
    private synchronized void refreshBitmap() {
        Mat newMat = new Mat();
        spotFillFilter.getProcessedMat(newMat);
        Mat finalMat = new Mat();
        Imgproc.cvtColor(newMat, finalMat, Imgproc.COLOR_RGB2RGBA);
        Utils.matToBitmap(finalMat, workingBitmap);
        newMat.release();
        finalMat.release();
        gpuImageView.setImage(workingBitmap);
        gpuImageView.requestRender();
    }

    /**
     * Posts rather than shows directly, so the dialog is created on the main thread whichever
     * thread calls this.
     */
    private void postProcessingMessage() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(false, "Processing...");
            }
        });
    }

    /**
     * Hides the dialog, notifies firstTouchListener if this is the first heal since start or since
     * undo emptied the history, and hides the circle overlay so the healed image shows plainly.
     */
    private void scheduleFinish() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                if (needsCompute) {
                    fireFirstTouch();
                }
                overlayHidden = true;
                invalidate();
            }
        }, 100);
    }

    /**
     * Clears needsCompute before posting, so later heals do not notify again until undo sets it
     * back.
     */
    private void fireFirstTouch() {
        needsCompute = false;
        if (firstTouchListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    firstTouchListener.onRelease();
                }
            });
        }
    }

    /**
     * Clears the flag before posting, so the listener runs at most once for this view.
     */
    private void fireFirstAction() {
        firstActionPending = false;
        if (firstActionListener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    firstActionListener.onClick2();
                }
            });
        }
    }

    /**
     * Redraws workingBitmap from the filter's current result on the calling thread and hides the
     * overlay.
     */
    public void refresh() {
        refreshBitmap();
        overlayHidden = true;
        invalidate();
    }

    /**
     * Replaces any earlier dialog, dismissing it first if it is still showing. Any exception, such
     * as a ClassCastException when the context is not a BaseActivity, is swallowed.
     */
    public void showDialog(Boolean cancelable, String str) {
        try {
            if (progressDialog == null) {
                progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, str);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, str);
                } else {
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, str);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * An IllegalArgumentException thrown by dismiss is ignored.
     */
    public void hideDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }

    }


    /**
     * Example of the mapping with a 1000 px wide view, a 2000 px wide bitmap (ratioX 2), zoom 2
     * and panX 0: viewTopLeftX = 500 - 500 * 2 = -500, so pointA.x 300 gives (300 + 500) / 2 * 2 =
     * 800 in the bitmap.
     */
    public void applyHealing() {
        postProcessingMessage();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Centre of the zoomed region in view pixels; panX 1 shifts it by half the view
                // width.
                float viewOffsetX = offsetX + panX * (viewWidth / 2f);
                float viewOffsetY = offsetY - panY * (viewHeight / 2f);
                float viewTopLeftX = viewOffsetX - viewWidth / 2f * zoom;
                float viewTopLeftY = viewOffsetY - viewHeight / 2f * zoom;
                // Zoom region coords
                // Map view coords to bitmap coords

                // A
                float viewA_X = pointA.x - viewTopLeftX;
                float viewA_Y = pointA.y - viewTopLeftY;
                float percentA_X = viewA_X / zoom * ratioX;
                float percentA_Y = viewA_Y / zoom * ratioY;

                // B
                float viewB_X = pointB.x - viewTopLeftX;
                float viewB_Y = pointB.y - viewTopLeftY;
                float percentB_X = viewB_X / zoom * ratioX;
                float percentB_Y = viewB_Y / zoom * ratioY;

                // View-to-bitmap scale of the circle radius
                float radiusWidthX = ratioX / zoom;
                float radiusWidthY = ratioY / zoom;

                // Both rectangles are passed as left, top, width, height in bitmap pixels, A first
                // and B second, and they have the same size. The casts truncate toward zero.
                // The filter and workingBitmap change under the view's lock, which undo holds too.
                synchronized (HealingView.this) {
                    spotFillFilter.applyFilterOnRect(
                            (int) (percentA_X - radius * radiusWidthX),
                            (int) (percentA_Y - radius * radiusWidthY),
                            (int) (radius * 2f * radiusWidthX),
                            (int) (radius * 2f * radiusWidthY),
                            (int) (percentB_X - radius * radiusWidthX),
                            (int) (percentB_Y - radius * radiusWidthY),
                            (int) (radius * 2f * radiusWidthX),
                            (int) (radius * 2f * radiusWidthY)
                    );
                    refreshBitmap();
                }
                // This runs on the main thread 100 ms after healing finishes.
                scheduleFinish();
            }
        });
    }

    public void setZoomMode() {
        selectionMode = SelectionMode.ZOOM_MODE;
    }

    public void setCircleMode() {
        selectionMode = SelectionMode.CIRCLE_MODE;
    }

    /**
     * Shares the lock with refreshBitmap and the healing block, so it waits for a running heal to
     * finish. When no undo step remains, undoListener is told and needsCompute is reset so the
     * next heal notifies firstTouchListener again.
     */
    public synchronized void undo() {
        if (spotFillFilter != null && spotFillFilter.isUndoAvailable()) {
            spotFillFilter.undo();
            refreshBitmap();
            overlayHidden = true;
            invalidate();
            if (!spotFillFilter.isUndoAvailable()) {
                if (undoListener != null) {
                    undoListener.onSecond();
                }
                needsCompute = true;
            }
        }
    }

    /**
     * Hides the circles, arrow, preview and lens; a circle-mode touch shows them, and refresh,
     * undo and a finished heal hide them again.
     */
    private boolean overlayHidden = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Everything below uses workingBitmap and strokePaint, which exist only after setBitmap.
        if (!overlayHidden) {

            // Draw the two circles
            canvas.drawCircle(pointA.x, pointA.y, radius, strokePaint);
            canvas.drawCircle(pointB.x, pointB.y, radius, strokePaint);

            // Draw the line between the two circles
            float leng = (float) Math.sqrt((pointB.x - pointA.x) * (pointB.x - pointA.x)
                    + (pointB.y - pointA.y) * (pointB.y - pointA.y));
            float normalX = (pointB.y - pointA.y) / leng;
            float normalY = (pointB.x - pointA.x) / leng;

            // Calculate the angle and the sin/cos of the angle for the arrow head lines
            float angle = (float) Math.atan2(pointB.y - pointA.y, pointB.x - pointA.x);
            // The wings point back from the arrow tip at 45 degrees either side of the reversed
            // direction, each radius long.
            float angleWing1 = (float) Math.PI + angle + (float) Math.PI / 4;
            float angleWing2 = angle + (float) Math.PI - (float) Math.PI / 4;
            // zi is where the line from A to B leaves circle A, and zf is where it enters circle
            // B.
            PointF zi = new PointF(
                    pointA.x + radius * normalY,
                    pointA.y + radius * normalX
            );

            PointF zf = new PointF(
                    pointB.x - radius * normalY,
                    pointB.y - radius * normalX
            );

            // Draw the line for the arrow
            canvas.drawLine(zi.x, zi.y, zf.x, zf.y, strokePaint);
            // Draw the arrow head lines
            canvas.drawLine(zf.x, zf.y,
                    zf.x + (float) Math.cos(angleWing1) * radius,
                    zf.y + (float) Math.sin(angleWing1) * radius, strokePaint);
            canvas.drawLine(zf.x, zf.y,
                    zf.x + (float) Math.cos(angleWing2) * radius,
                    zf.y + (float) Math.sin(angleWing2) * radius, strokePaint);

            // Clips to circle B and draws the bitmap region under A into it, previewing the patch
            // at B's size.
            circlePath = new Path();
            circlePath.addCircle(
                    pointB.x,
                    pointB.y,
                    radius,
                    Path.Direction.CCW);
            float viewOffsetX = offsetX + panX * (viewWidth / 2f);
            float viewOffsetY = offsetY - panY * (viewHeight / 2f);
            float viewTopLeftX = viewOffsetX - viewWidth / 2f * zoom;
            float viewTopLeftY = viewOffsetY - viewHeight / 2f * zoom;
            // Zoom region coords
            float viewA_X = pointA.x - viewTopLeftX;
            float viewA_Y = pointA.y - viewTopLeftY;
            float percentA_X = viewA_X / zoom * ratioX;
            float percentA_Y = viewA_Y / zoom * ratioY;

            canvas.save();
            canvas.clipPath(circlePath);
            // The source rectangle is in bitmap pixels, radius * ratio / zoom on each side as in
            // applyHealing; the destination is B's bounding square in view pixels.
            float radiusWidthX = ratioX / zoom;
            float radiusWidthY = ratioY / zoom;
            canvas.drawBitmap(workingBitmap,
                    new Rect(
                            (int) (percentA_X - radius * radiusWidthX),
                            (int) (percentA_Y - radius * radiusWidthY),
                            (int) (percentA_X + radius * radiusWidthX),
                            (int) (percentA_Y + radius * radiusWidthY)
                    ),
                    new Rect(
                            (int) (pointB.x - radius),
                            (int) (pointB.y - radius),
                            (int) (pointB.x + radius),
                            (int) (pointB.y + radius)
                    ),
                    null);
            canvas.restore();

            // The lens centres on A's bitmap position, or on B's when B is the active circle.
            float zoomX = percentA_X;
            float zoomY = percentA_Y;
            // Zoom region coords
            if (activeCircle == 1) {
                float viewB_X = pointB.x - viewTopLeftX;
                float viewB_Y = pointB.y - viewTopLeftY;
                float percentB_X = viewB_X / zoom * ratioX;
                float percentB_Y = viewB_Y / zoom * ratioY;
                zoomX = percentB_X;
                zoomY = percentB_Y;
            }
            // The lens copies a square half the lens size around the centre into the full lens, a
            // 2x view of bitmap pixels; a 2000 px wide bitmap gives a 500 px lens showing a 250 px
            // square. The two lines after it draw a crosshair whose arms reach lensWidth / 12 from
            // the centre.
            canvas.save();
            canvas.clipPath(lensPath);
            canvas.drawBitmap(workingBitmap,
                    new Rect(
                            (int) zoomX - lensWidth / 4,
                            (int) zoomY - lensHeight / 4,
                            (int) zoomX + lensWidth / 4,
                            (int) zoomY + lensHeight / 4
                    ),
                    new Rect(
                            0,
                            0,
                            lensWidth,
                            lensHeight
                    ),
                    null);
            canvas.restore();
            canvas.drawLine(
                    lensWidth / 2 - lensWidth / 12,
                    lensHeight / 2,
                    lensWidth / 2 + lensWidth / 12,
                    lensHeight / 2,
                    strokePaint
            );
            canvas.drawLine(
                    lensWidth / 2,
                    lensHeight / 2 - lensHeight / 12,
                    lensWidth / 2,
                    lensHeight / 2 + lensHeight / 12,
                    strokePaint
            );
        }
    }

    /**
     * Recomputes the padded-out view size, the ratios, the centre and default circles. baseRadius
     * scales with view area: 1080 x 1920 gives 8 * sqrt(2073600 / 90000) = 8 * 4.8 = 38.4 px. A
     * resets to the centre, B to three radii right and down, and brushScale to 1.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float xPadding = (getPaddingLeft() + getPaddingRight());
        float yPadding = (getPaddingTop() + getPaddingBottom());
        viewWidth = (int) (w - xPadding);
        viewHeight = (int) (h - yPadding);

        ratioX = (float) bitmapWidth / viewWidth;
        ratioY = (float) bitmapHeight / viewHeight;

        offsetX = viewWidth / 2;
        offsetY = viewHeight / 2;

        baseRadius = 8 * (float) Math.sqrt((double) viewWidth * viewHeight / 90000d);
        brushScale = 1;
        radius = baseRadius * brushScale;
        pointA = new PointF(offsetX, offsetY);
        pointB = new PointF(pointA.x + radius * 3, pointA.y + radius * 3);
        invalidate();
    }

    /**
     * Returns true so the view keeps receiving every event of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                int index = event.getActionIndex();
                downPoint = new PointF(event.getX(index), event.getY(index));
                lastPoint = new PointF(event.getX(index), event.getY(index));
                pointerId = event.getPointerId(index);
                pendingPanX = panX;
                pendingPanY = panY;

                // Compares squared distances, which picks the same circle without a square root; a
                // tie goes to B.
                if (selectionMode == SelectionMode.CIRCLE_MODE) {
                    float pointX = downPoint.x;
                    float pointY = downPoint.y;
                    // Pick the circle nearest to the touch
                    float distA = (pointX - pointA.x) * (pointX - pointA.x) + (pointY - pointA.y) * (pointY - pointA.y);
                    float distB = (pointX - pointB.x) * (pointX - pointB.x) + (pointY - pointB.y) * (pointY - pointB.y);

                    if (distA < distB) {
                        activeCircle = 0;
                    } else {
                        activeCircle = 1;
                    }
                    overlayHidden = false;
                }
                break;
            }
            // A second finger stops drag handling so a pinch does not also pan or move a circle.
            case MotionEvent.ACTION_POINTER_DOWN:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (touching && event.getPointerCount() <= 1) {
                    // Check that we get the "move" event for the correct pointer
                    int pointerIndex = event.findPointerIndex(pointerId);

                    // For ACTION_MOVE getActionIndex is 0, so moves apply only while the tracked
                    // pointer sits at index 0.
                    if (event.getActionIndex() == pointerIndex) {
                        // Update the coordinates of the pointer that we track
                        int pointerX = (int) event.getX(pointerIndex);
                        int pointerY = (int) event.getY(pointerIndex);
                        // Zoom mode measures from the down point, so pendingPan is absolute for
                        // the gesture and a drag across the full view width changes pan by 2;
                        // circle mode moves the active circle by the change since the last event.
                        if (selectionMode == SelectionMode.ZOOM_MODE) {
                            float diffX = pointerX - downPoint.x;
                            float diffY = downPoint.y - pointerY;
                            pendingPanX = panX + 2 * (diffX / viewWidth);
                            pendingPanY = panY + 2 * (diffY / viewHeight);
                            ZoomUtil.zoom(gpuImageView, zoom, pendingPanX, pendingPanY);
                            gpuImageView.requestRender();
                        } else {
                            // Pan selection circles
                            float diffX = pointerX - lastPoint.x;
                            float diffY = pointerY - lastPoint.y;
                            if (activeCircle == 0) {
                                pointA.x += diffX;
                                pointA.y += diffY;
                            } else {
                                pointB.x += diffX;
                                pointB.y += diffY;
                            }
                            lastPoint = new PointF(pointerX, pointerY);
                        }
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                // Move the zoom window center
                if (touching) {
                    panX = pendingPanX;
                    panY = pendingPanY;
                }
                touching = true;
                if (selectionMode == SelectionMode.CIRCLE_MODE) {
                    if (firstActionPending) {
                        fireFirstAction();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * In zoom mode it multiplies zoom by the pinch factor and applies it to the GPU view while
     * below maxZoom, raising maxBrushScale to match; at or above maxZoom both are clamped to it.
     * In circle mode it scales brushScale within minBrushScale and maxBrushScale and recomputes
     * radius.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (selectionMode == SelectionMode.ZOOM_MODE) {
                zoom *= detector.getScaleFactor();
                if (zoom < maxZoom) {
                    ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
                    gpuImageView.requestRender();
                    maxBrushScale = zoom;
                } else {
                    zoom = maxZoom;
                    maxBrushScale = maxZoom;
                }
            } else {
                brushScale *= detector.getScaleFactor();
                if (brushScale > maxBrushScale) {
                    brushScale = maxBrushScale;
                } else if (brushScale < minBrushScale) {
                    brushScale = minBrushScale;
                }
                radius = baseRadius * brushScale;
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * A pinch ending below zoom 1 snaps back to 1 with pan and maxBrushScale reset, so the
         * image fills the view again; otherwise the current zoom and pan are reapplied.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (selectionMode == SelectionMode.ZOOM_MODE) {
                if (zoom < 1) {
                    zoom = 1;
                    panX = 0;
                    panY = 0;
                    maxBrushScale = 1;
                    ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
                } else {
                    ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
                }
                gpuImageView.requestRender();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Derives the lens as a square a quarter of the bitmap width. The filter gets an RGB Mat of
     * the pixels, and workingBitmap is a mutable ARGB_8888 copy that refreshBitmap overwrites. It
     * switches to circle mode and builds the paints last, since initPaints needs the lens size.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        lensWidth = sourceBitmap.getWidth() / 4;
        lensHeight = lensWidth;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        selectionMode = SelectionMode.CIRCLE_MODE;
        Mat bitmapMat = new Mat();
        Utils.bitmapToMat(bitmap, bitmapMat);
        mat = new Mat();
        Imgproc.cvtColor(bitmapMat, mat, Imgproc.COLOR_RGBA2RGB);
        bitmapMat.release();

        spotFillFilter = new SpotFillFilter();
        spotFillFilter.setOriginalFrame(mat);
        workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        initPaints();
    }

    public void setFirstActionListener(ClickCallback firstActionListener) {
        this.firstActionListener = firstActionListener;
    }

    public void setFirstTouchListener(ReleaseCallback listener) {
        this.firstTouchListener = listener;
    }

    /**
     * Needed before any zoom gesture or heal, which render through this view.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Called when undo removes the last available step.
     */
    public void setUndoCompleteListener(TriggerCallback listener) {
        this.undoListener = listener;
    }
}
