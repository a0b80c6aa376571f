/*
 * Turns finger strokes into a point-based cutout: stroke points are collected in view coordinates,
 * mapped through the current pan and zoom into bitmap pixels, and handed to the native
 * CutoutPointFilter as foreground or background points, which yields a single-channel mask.
 * setBitmap has to run first, since it builds the source Mat, the mask Mat, displayBitmap and the
 * point list, then calls updateFilter(true). Mask work goes through a single-thread executor, so
 * frame setup, point sets and undo run in submission order; each result is copied into
 * displayBitmap and pushed to the subclass via updateFilter(false), while dialogs and callbacks
 * are posted back to the main looper. In TOUCH_ZOOM mode touches pan and pinch-zoom the GPUImage
 * view instead.
 */
package com.mitador.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.jni.CutoutPointFilter;
import com.mitador.loader.ThreadPools;
import com.mitador.util.DensityUtil;
import com.mitador.util.TouchMode;
import com.mitador.util.ZoomUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class CutoutTouchView extends View implements View.OnTouchListener,
        BrushSliderView.BrushSizeListener, FloatingActionMenu.MenuItemListener {
    /**
     * Lets executor tasks post dialog and callback work back onto the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Mask rendered as an ARGB bitmap the size of the source; written on the executor thread and
     * read by the subclass filter and by maskOutColor.
     */
    protected Bitmap displayBitmap;
    protected Callbacks.ReleaseCallback firstTouchListener;
    protected TouchMode toolMode;
    protected GPUImageView gpuImageView;
    private float scale = 1.0f;
    private Paint foregroundPaint;
    private Paint backgroundPaint;
    private Path strokePath;
    private float lastX;
    private float lastY;
    private ExecutorService executor;
    private Mat sourceMat;
    private Mat maskMat;
    private CutoutPointFilter cutoutFilter;
    private int previewWidth;
    private Bitmap sourceBitmap;
    private int previewHeight;
    private Context context;
    private ProgressDialog progressDialog;
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Committed pan offset in GL units, where 2 spans the whole view: a drag across the full width
     * adds 2.
     */
    private float offsetX = 0, offsetY = 0;
    /**
     * Offset while a pan drag is under way; copied into offsetX/offsetY on ACTION_UP.
     */
    private float pendingOffsetX = 0, pendingOffsetY = 0;
    private float centerX = 0, centerY = 0;
    /**
     * Raw view coordinates of the current stroke; cleared when a foreground or background set is
     * queued.
     */
    private ArrayList<org.opencv.core.Point> touchPoints;
    private boolean touching = false;
    /**
     * Pinch zoom factor, held at 3 at most while scaling and reset to 1 if a gesture ends below 1.
     */
    private float zoom = 1;
    Point cursorPoint;
    private Paint previewBorderPaint;
    private int brushRadius = 3;
    private int eraseRadius = 3;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private PointF touchDownPoint = new PointF(0, 0);
    private boolean isPanning = false;
    private int pointerId = -1;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set back to false by the first applyMask, which then notifies firstTouchListener once.
     */
    protected boolean pendingFirstTouch = true;
    /**
     * The first onSizeChanged only records sizes; later ones also rebuild the subclass filter.
     */
    private boolean sizeInitialized = false;

    public CutoutTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A single thread keeps the mask tasks in submission order.
        this.executor = ThreadPools.newSingleThreadPool();
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach shuts the executor down, so a reattached view needs a new pool before it can
        // queue mask work again.
        if (executor.isShutdown()) {
            executor = ThreadPools.newSingleThreadPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets tasks already queued finish but rejects new submissions until the view is
        // attached again.
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Returns a mutable ARGB_8888 copy of original in which each pixel whose mask pixel equals
     * colorToReplace exactly, alpha included, is transparent; the mask is read with the original's
     * width and height, so it must be at least that large. With Color.BLACK, a mask pixel
     * 0xFF000000 clears the pixel while 0xFF010101 keeps it.
     */
    public static Bitmap maskOutColor(Bitmap original, Bitmap mask, int colorToReplace) {
        int w, h;
        int[] pixels;
        int[] maskPixels;
        Bitmap result;
        w = original.getWidth();
        h = original.getHeight();
        result = original.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);

        maskPixels = new int[w * h];
        mask.getPixels(maskPixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < w * h; i++) {
            pixels[i] = maskPixels[i] == colorToReplace ? Color.TRANSPARENT : pixels[i];
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Runs on the executor: reads the processed mask, renders it into displayBitmap, stores the
     * cutout if a save was requested, and pushes the mask to the subclass before the one-time
     * first-touch callback is posted.
     */
    private void applyMask() {
        cutoutFilter.getProcessedMaskMat(maskMat);
        Utils.matToBitmap(maskMat, displayBitmap);
        if (savePending) {
            saveResultBitmap();
        }
        updateFilter(false);
        if (pendingFirstTouch) {
            pendingFirstTouch = false;
            if (firstTouchListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstTouchListener.onRelease();
                    }
                });
            }
        }
    }

    protected abstract void updateFilter(boolean init);

    private void onStrokePoint(org.opencv.core.Point point) {

    }

    /**
     * Posts a non-cancelable progress dialog, since this is reached from the touch path and the
     * dialog must be created on the main thread.
     */
    private void onSecond() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(false, "Processing...");
            }
        });
    }

    private void postDismissProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    /**
     * Keeps only points inside the visible window and converts each to bitmap pixels. With
     * viewWidth 1000, centerX 500, offsetX 0 and zoom 2, x0 is 500 and x00 is -500, so the window
     * spans -500 to 1500; view x 300 becomes (300 + 500) / 2 = 400, and with scaleX 2 (a 2000 px
     * bitmap) bitmap x 800.
     */
    private void refresh() {
        ArrayList<org.opencv.core.Point> viewPoints = new ArrayList<>();
        float x0 = centerX + offsetX * viewWidth / 2;
        // The y term is subtracted because the pan offset counts upward, matching dy = down.y - y
        // in onTouch.
        float y0 = centerY - offsetY * viewHeight / 2;
        float x00 = x0 - viewWidth / 2f * zoom;
        float y00 = y0 - viewHeight / 2f * zoom;
        for (int i = 0; i < touchPoints.size(); i++) {
            org.opencv.core.Point p = touchPoints.get(i);
            if (p.x < x00 ||
                    p.y < y00 ||
                    p.x > x0 + viewWidth / 2f * zoom ||
                    p.y > y0 + viewHeight / 2f * zoom)
                continue;
            float x = (float) p.x - x00;
            float y = (float) p.y - y00;
            x /= zoom;
            y /= zoom;
            float bitmapX = x;
            float bitmapY = y;
            bitmapX *= scaleX;
            bitmapY *= scaleY;
            viewPoints.add(new org.opencv.core.Point(bitmapX, bitmapY));
        }
        // No mask work happens when every point falls outside the visible window.
        if (viewPoints.size() == 0) {
            return;
        }

        org.opencv.core.Point[] fgPoints = new org.opencv.core.Point[viewPoints.size()];
        for (int i = 0; i < viewPoints.size(); i++) {
            fgPoints[i] = viewPoints.get(i);
        }
        final org.opencv.core.MatOfPoint2f pointArray = new org.opencv.core.MatOfPoint2f(fgPoints);
        // Foreground and background sets clear the stroke and queue the filter update, so they run
        // after setOriginalFrame and any earlier task; brush and erase modes call the filter
        // directly on the calling thread without redrawing the mask.
        switch (toolMode) {
            case FG_MODE:
                onSecond();
                touchPoints.clear();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        cutoutFilter.setForegroundPoints(pointArray);
                        applyMask();
                        postSaveResult(true);
                        postDismissProgress();
                    }
                });
                break;
            case BG_MODE:
                onSecond();
                touchPoints.clear();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        cutoutFilter.setBackgroundPoints(pointArray);
                        applyMask();
                        postSaveResult(true);
                        postDismissProgress();
                    }
                });
                break;
            case TOUCH_BRUSH:
                cutoutFilter.resetPoints(pointArray);
                break;
            case TOUCH_ERASE:
                cutoutFilter.removePoint(pointArray);
                break;
        }
    }

    @Override
    public void onMenuItemClick(FloatingActionMenu menu, int index, FloatingActionButton fab) {
        // Indexes 0 and 3 select background marking, 1 and 2 foreground; any other index leaves
        // the mode unchanged.
        switch (index) {
            case 0:
                toolMode = TouchMode.BG_MODE;
                break;
            case 1:
                toolMode = TouchMode.FG_MODE;
                break;
            case 2:
                toolMode = TouchMode.FG_MODE;
                break;
            case 3:
                toolMode = TouchMode.BG_MODE;
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a fresh dialog through BaseActivity, dismissing one that is showing first;
     * the context must be a BaseActivity.
     */
    public void showProgress(Boolean cancelable, String message) {
        try {
            if (progressDialog == null) {
                // IF DIALOG IS NOT INSTANTIATED
                progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, message);
            } else {
                if (progressDialog.isShowing()) {
                    // if dialog is showing and you want to show a new dialog, close current dialog and create a new.
                    progressDialog.dismiss();

                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, message);
                } else {
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, message);
                }
            }
        } catch (Exception e) {
            // failures to show the dialog are ignored
        }
    }

    @Override
    public void onBrushSizeChanged(int size) {
        // The slider only changes a radius in brush or erase mode; in other modes the size is
        // ignored.
        if (toolMode == TouchMode.TOUCH_BRUSH)
            setBrushRadius(size);
        else if (toolMode == TouchMode.TOUCH_ERASE)
            setEraseRadius(size);
    }

    protected abstract void onSaveResult(boolean saved);

    /**
     * post {@link #onSaveResult(boolean)} with the {@link #mainHandler}
     *
     * @param saved saved
     */
    public void postSaveResult(final boolean saved) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSaveResult(saved);
            }
        });
    }

    /**
     * initialise paints here.
     */
    protected void initPaints() {
        // Both stroke paints and the loupe border share a 4 dp width, converted to pixels for the
        // current density.
        float strokeWidth = DensityUtil.dpToPx(context, 4);
        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(Color.argb(255, 255, 255, 255));
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        strokePath = new Path();

        previewBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewBorderPaint.setColor(Color.argb(255, 255, 255, 255));
        previewBorderPaint.setStyle(Paint.Style.STROKE);
        previewBorderPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Never cleared once set, so every later mask update rebuilds and stores the cutout.
     */
    private boolean savePending = false;

    public void requestSave() {
        savePending = true;
    }

    /**
     * Builds the cutout from the current mask and hands it to MitaDorApplication. Pixels whose
     * displayed mask is opaque Color.BLACK become transparent in the stored result.
     */
    protected void saveResultBitmap() {
        Mat cutoutMat = new Mat();
        // Starts from an all-black three-channel image of the source size; copyTo then fills only
        // the pixels where maskMat is non-zero.
        cutoutMat.create(sourceMat.rows(), sourceMat.cols(), org.opencv.core.CvType.CV_8UC3);
        cutoutMat.setTo(new org.opencv.core.Scalar(0, 0, 0));
        // copy only the masked pixels of the source
        sourceMat.copyTo(cutoutMat, maskMat);

        Bitmap cutout = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Utils.matToBitmap(cutoutMat, cutout, true);
        // Pixels outside the mask are black in both cutout and mask; the all-zero mask renders as
        // opaque black in displayBitmap, which is what maskOutColor turns transparent here.
        Bitmap maskedBitmap = maskOutColor(cutout, displayBitmap, Color.BLACK);
        MitaDorApplication.getInstance().setCroppedBitmap(maskedBitmap);
        cutoutMat.release();
    }

    public TouchMode getTouchMode() {
        return this.toolMode;
    }

    /**
     * Undoes the last point set and redraws the mask on the executor, after any queued point task.
     * When no further undo remains, onSaveResult(false) is posted so the subclass can hide undo.
     */
    public void finishMask() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                cutoutFilter.undo();
                cutoutFilter.getProcessedMaskMat(maskMat);
                if (!cutoutFilter.isUndoAvailable()) {
                    postSaveResult(false);
                }
                // The mask is copied to displayBitmap only after undo, so the subclass redraws the
                // restored state.
                Utils.matToBitmap(maskMat, displayBitmap);
                if (savePending) {
                    saveResultBitmap();
                }
                updateFilter(false);
            }
        });
    }

    public void dismissProgress() {
        try {
            // CHECKING IF DIALOG IS SHOWING OR NOT
            if (progressDialog != null && progressDialog.isShowing()) {
                // DISMISSING THE DIALOG
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (toolMode) {
            case FG_MODE:
                canvas.drawPath(strokePath, foregroundPaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, backgroundPaint);
                break;
        }
        if (touching) {
            // Same view-to-bitmap mapping as refresh, applied to the current cursor.
            float x0 = centerX + offsetX * viewWidth / 2;
            float y0 = centerY - offsetY * viewHeight / 2;
            float x00 = x0 - viewWidth / 2f * zoom;
            float y00 = y0 - viewHeight / 2f * zoom;
            float dx = cursorPoint.x - x00;
            float dy = cursorPoint.y - y00;
            dx /= zoom;
            dy /= zoom;
            float bitmapX = dx;
            float bitmapY = dy;
            bitmapX *= scaleX;
            bitmapY *= scaleY;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // The circle uses previewWidth for both centre coordinates; this works because
            // setBitmap makes previewHeight equal previewWidth.
            canvas.drawCircle(previewWidth / 2, previewWidth / 2, previewHeight / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sourceBitmap, new Rect((int) bitmapX - previewWidth / 4, (int) bitmapY - previewHeight / 4, (int) bitmapX + previewWidth / 4, (int) bitmapY + previewHeight / 4), new Rect(0, 0, previewWidth, previewHeight), paint);
            canvas.drawCircle(previewWidth / 2, previewWidth / 2, previewWidth / 7, previewBorderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);
        // Ratios from padded view size to bitmap pixels; with a 2000 px bitmap in a 1000 px wide
        // view, scaleX is 2.
        scaleX = ((float) bitmapWidth) / (float) viewWidth;
        scaleY = ((float) bitmapHeight) / (float) viewHeight;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The first size pass after construction only stores sizes; any later size change rebuilds
        // the filter group.
        if(sizeInitialized)
            updateFilter(true);
        sizeInitialized = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A single finger pans from its ACTION_DOWN point; a second finger stops panning so the
        // pinch only zooms, and ACTION_UP commits the pending offset only if panning was still
        // active.
        if (toolMode == TouchMode.TOUCH_ZOOM) {
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //DOWN USED AS BASE REFERENCE POINT
                    isPanning = true;
                    int pointerIndex = event.getActionIndex();
                    touchDownPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                    pointerId = event.getPointerId(pointerIndex);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isPanning = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isPanning = false;
                    break;
                case MotionEvent.ACTION_UP:
                    //TOUCH UP---COMMIT THE PAN OFFSET
                    if (isPanning) {
                        offsetX = pendingOffsetX;
                        offsetY = pendingOffsetY;
                    }
                    isPanning = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //TOUCH MOVED---PAN THE IMAGE
                    if (isPanning && event.getPointerCount() <= 1) {
                        int pointerIndex2 = event.findPointerIndex(pointerId);
                        // Only moves reported for the tracked pointer id are applied.
                        if (event.getActionIndex() == pointerIndex2) {
                            int x = (int) event.getX(pointerIndex2);
                            int y = (int) event.getY(pointerIndex2);
                            float dx = x - touchDownPoint.x;
                            float dy = touchDownPoint.y - y;
                            // Converts pixels to GL offset units: a 250 px drag in a 1000 px wide
                            // view adds 2 * 250 / 1000 = 0.5.
                            pendingOffsetX = offsetX + 2 * dx / viewWidth;
                            pendingOffsetY = offsetY + 2 * dy / viewHeight;
                            ZoomUtil.zoom(gpuImageView, zoom, pendingOffsetX, pendingOffsetY);
                            gpuImageView.requestRender();
                        }
                    }
                    break;
            }
        } else {
            // In drawing modes each event's point is appended in view coordinates, and ACTION_UP
            // hands the whole stroke to refresh.
            int x = (int) event.getX();
            int y = (int) event.getY();
            touchPoints.add(new org.opencv.core.Point(x, y));
            cursorPoint = new Point(x, y);
            touching = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    strokePath.reset();
                    strokePath.moveTo(x, y);
                    onStrokePoint(new org.opencv.core.Point(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    // A path segment is added only for moves of 5 px or more on either axis, but
                    // lastX/lastY advance on every event, so the next segment starts from the
                    // latest point.
                    if (dx >= 5 || dy >= 5) {
                        strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    }
                    onStrokePoint(new org.opencv.core.Point(x, y));
                    break;
                case MotionEvent.ACTION_UP:
                    strokePath.reset();
                    refresh();
                    touching = false;
                    break;
            }
            invalidate();
            lastX = x;
            lastY = y;
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The loupe is a quarter of the bitmap width and square.
        previewWidth = sourceBitmap.getWidth() / 4;
        previewHeight = previewWidth;
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        toolMode = TouchMode.FG_MODE;
        Mat sourceRgba = new Mat();
        Utils.bitmapToMat(bitmap, sourceRgba);
        sourceMat = new Mat();
        Imgproc.cvtColor(sourceRgba, sourceMat, Imgproc.COLOR_RGBA2RGB);
        sourceRgba.release();
        // The native filter is created once; setOriginalFrame is queued on the executor so it runs
        // before any point task submitted later.
        if (cutoutFilter == null) {
            cutoutFilter = new CutoutPointFilter();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    cutoutFilter.setOriginalFrame((Mat) sourceMat);
                }
            });
            // The radii are sent with the zoom at this moment.
            cutoutFilter.setPointSize(brushRadius, zoom);
            cutoutFilter.setPointRadius(eraseRadius, zoom);
        }
        maskMat = new Mat();
        displayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskMat.create(displayBitmap.getHeight(), displayBitmap.getWidth(), org.opencv.core.CvType.CV_8UC1);
        // The mask starts all zero, so displayBitmap begins opaque black, marking every pixel as
        // outside the cutout.
        maskMat.setTo(new org.opencv.core.Scalar(0));
        Utils.matToBitmap(maskMat, displayBitmap);
        touchPoints = new ArrayList<>();
        updateFilter(true);
    }

    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        // Forwarded with the current zoom only when a filter already exists; otherwise setBitmap
        // sends the stored value later.
        if (cutoutFilter != null)
            cutoutFilter.setPointSize(this.brushRadius, zoom);
    }

    public void setEraseRadius(int eraseRadius) {
        this.eraseRadius = eraseRadius;
        if (cutoutFilter != null)
            cutoutFilter.setPointRadius(this.eraseRadius, zoom);
    }

    public void setFirstTouchListener(Callbacks.ReleaseCallback firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    public void setToolMode(TouchMode mode) {
        this.toolMode = mode;
    }

    /**
     * Each scale event multiplies zoom by the gesture factor; above 3 it is held at 3 without
     * re-zooming the view, and at the gesture end a zoom below 1 resets zoom and every offset to
     * the unzoomed state.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom *= detector.getScaleFactor();
            if (zoom < 3) {
                ZoomUtil.zoom(gpuImageView, zoom, offsetX, offsetY);
                gpuImageView.requestRender();
            } else
                zoom = 3;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (zoom < 1) {
                zoom = 1;
                offsetX=0;
                offsetY=0;
                pendingOffsetX=0;
                pendingOffsetY=0;
                ZoomUtil.zoom(gpuImageView, zoom, 0, 0);
            } else
                ZoomUtil.zoom(gpuImageView, zoom, offsetX, offsetY);
            gpuImageView.requestRender();
        }
    }
}
