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
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.jni.CutoutLassoFilter;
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

/**
 * This view draws the touch points and calculates the mask for the selected region.
 * The mask can be rebuilt from another bitmap with {@link #refineMask(Bitmap)}.
 */
public abstract class LassoCutoutView extends View implements View.OnTouchListener, BrushSliderView.BrushSizeListener, FloatingActionMenu.MenuItemListener {
    protected Bitmap resultBitmap;
    protected GPUImageView gpuImageView;
    protected int viewWidth;
    protected int viewHeight;
    protected TouchMode toolMode;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    Point touchPoint;
    private Context context;
    private ScaleGestureDetector scaleDetector;
    private float scaleFactor = 1.f;
    private boolean hasLaidOut;
    /**
     * True when user is drawing on the the view.
     */
    private boolean isDrawing = false;
    /**
     * Brush initial size
     */
    private int initialBrushSize = 3;
    private int initialBrushSizeY = 3;
    /**
     * For GPUImage gesture handling.
     */
    private float panX = 0.0f;                // Current X pan in preview
    private float panY = 0.0f;                // Current Y pan in preview
    /**
     * The pan of an ongoing drag; it is copied into panX/panY only on ACTION_UP, and only while
     * isTouchActive.
     */
    private float pendingPanX = 0.0f;
    private float pendingPanY = 0.0f;
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    private float zoom = 1.0f;
    private ExecutorService executor;
    /**
     * Translation factor is image pixels per view pixel.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Touch points in view pixels. The list is created in setBitmap and is null before that.
     */
    private ArrayList<org.opencv.core.Point> touchPoints;
    private int sourceWidth;
    private int sourceHeight;
    private boolean saveRequested = false;
    private Paint foregroundPaint;
    private Paint backgroundPaint;
    private Path strokePath;
    private float lastX;
    private float lastY;
    private PointF lastTouchPoint = new PointF(0, 0);               // Last touch point from ACTION_DOWN
    private boolean isTouchActive = false;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private Bitmap sourceBitmap;
    private Mat maskMat;
    private Mat sourceMat;
    private int brushWidth;
    private int brushHeight;
    private Paint cursorPaint;
    private ProgressDialog progressDialog;
    private CutoutLassoFilter lassoFilter;

    public LassoCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        executor = ThreadPools.newSingleThreadPool();
        setWillNotDraw(false);
        setOnTouchListener(this);
        onClick2();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (executor.isShutdown()) {
            executor = ThreadPools.newSingleThreadPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Returns a mutable ARGB_8888 copy of img in which every pixel whose mask pixel equals c is
     * set to 0, which is fully transparent. The match is on the whole ARGB int, so c must carry
     * alpha: Color.BLACK (0xFF000000) matches only opaque black. mask is read with img's width and
     * height, so it must be at least that large or getPixels throws.
     */
    public static Bitmap removeColor(Bitmap img, Bitmap mask, int c) {

        int width = img.getWidth();
        int height = img.getHeight();

        // The copy is mutable, which setPixels below requires; img itself is left unchanged.
        Bitmap result = img.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);

        //  transform image bitmap to one-dimensional array to speed up process
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        //  transform mask bitmap to one-dimensional array to speed up process
        int[] maskPixels = new int[width * height];
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);

        //  iterate the arrays and compare values. Set transparent value for any pixel whose mask value equals c
        int size = width * height;
        for (int i = 0; i < size; i++) {
            pixels[i] = maskPixels[i] == c ? 0 : pixels[i];
        }

        //  set image values to image bitmap
        result.setPixels(pixels, 0, width, 0, 0, width, height);

        return result;
    }

    /**
     * Hook to update views after user touch.
     *
     * @param item
     */
    private void onPointAdded(org.opencv.core.Point item) {
    }

    /**
     * Only called from tasks on the executor, so onFilterUpdated(false) and saveResult run off the
     * main thread. The mask goes into resultBitmap before saveResult because saveResult reads both
     * maskMat and resultBitmap.
     */
    private void refreshMask() {
        lassoFilter.getProcessedMask(maskMat);
        Utils.matToBitmap(maskMat, resultBitmap);

        if (saveRequested) {
            saveResult();
        }

        onFilterUpdated(false);
    }

    /**
     * Show and hide both go through uiHandler, so a hide posted by a finished task is handled
     * after the show posted before it.
     */
    private void showProgress() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialog(false, "Processing...");
            }
        });
    }

    /**
     * Called from executor tasks, so the dismissal is posted to the main thread where the dialog
     * lives.
     */
    private void hideProgress() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    /**
     * Maps the collected touch points into bitmap space and passes them to the lasso filter
     * as foreground or background points, depending on the tool mode.
     */
    private void commitStroke() {
        ArrayList<org.opencv.core.Point> touchSeries = new ArrayList<>();

        // For this to work, we need to offset the x,y but also the scale factor
        // This is because the touch points are in preview view space, but the resulting
        // image is in a totally different coordinate/pixel space
        float offsetX = centerX + (panX * ((float) viewWidth / 2.0f));
        // panY is subtracted because onTouch counts upward drags as positive pan (dy = lastY -
        // posY), while view y grows downward.
        float offsetY = centerY - (panY * ((float) viewHeight / 2.0f));

        // Worked example: viewWidth 1000, zoom 1 and panX 0.2 give offsetX = 500 + 0.2 * 500 = 600
        // and clippedViewLeft = 100. A touch at x 350 lands at local 250; with a 2000-px-wide
        // source (scaleX 2) that is bitmap x 500.
        float clippedViewLeft = offsetX - ((((float) viewWidth) * zoom) / 2);
        float clippedViewTop = offsetY - ((((float) viewHeight) * zoom) / 2);

        for (int i = 0; i < touchPoints.size(); i++) {
            org.opencv.core.Point pt = touchPoints.get(i);

            // ignore points not in the image
            if ((pt.x < clippedViewLeft) || (pt.y < clippedViewTop) ||
                    (pt.x > offsetX + ((viewWidth / 2.0f) * zoom)) ||
                    (pt.y > offsetY + ((viewHeight / 2.0f) * zoom)))
                continue;

            // calculate the pixel in the bitmap where the touch point occured
            // this requires mapping from one coordinate system (android view touch)
            // to another (raster values)
            float localX = (float) pt.x - clippedViewLeft;
            float localY = (float) pt.y - clippedViewTop;

            localX = (localX / zoom) * scaleX;

            // Since (0,0) is top left in both spaces, we now have original continuous space
            // in the view coordinate space.
            localY = (localY / zoom) * scaleY;

            touchSeries.add(new org.opencv.core.Point(localX, localY));
        }

        // Nothing to commit when no point lies inside the image
        if (touchSeries.size() == 0)
            return;

        org.opencv.core.Point[] mPoints = new org.opencv.core.Point[touchSeries.size()];
        for (int n = 0; n < touchSeries.size(); n++) {
            mPoints[n] = touchSeries.get(n);
        }

        final org.opencv.core.MatOfPoint2f points = new org.opencv.core.MatOfPoint2f(mPoints);

        // Only FG_MODE and BG_MODE send points. In any other mode the stroke is dropped and
        // touchPoints is not cleared.
        switch (toolMode) {
            case FG_MODE:
                touchPoints.clear();
                showProgress();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // points was built before touchPoints was cleared, so clearing it
                        // does not change what the filter receives.
                        lassoFilter.setForegroundPoints(points);
                        refreshMask();
                        hideProgress();
                    }
                });
                break;
            case BG_MODE:
                touchPoints.clear();
                showProgress();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        lassoFilter.setBackgroundPoints(points);
                        refreshMask();
                        hideProgress();
                    }
                });
                break;
            default:
        }
    }

    /**
     * Sets up the stroke and cursor paints.
     */
    protected void onClick2() {
        // Runs from the constructor, so a subclass override executes before that subclass's own
        // field initializers.
        float strokeWidth = DensityUtil.dpToPx(context, 4); // 4dp stroke width

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(Color.argb(255, 255, 255, 255));
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        strokePath = new Path();

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(255, 255, 255, 255));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Rebuilds the mask from the given bitmap and lets the lasso filter process it
     * in the background.
     */
    public void refineMask(final Bitmap bitmap) {

        // Needs setBitmap to have run first, since maskMat, resultBitmap and lassoFilter are
        // created there. resultBitmap shows the rebuilt mask at once on the caller's thread; the
        // filtered mask replaces it when the background task calls refreshMask.
        Mat mSnapSource = new Mat();
        Utils.bitmapToMat(bitmap, mSnapSource);

        Mat snapBlurred = new Mat();
        Imgproc.cvtColor(mSnapSource, snapBlurred, Imgproc.COLOR_RGBA2GRAY);

        Mat mSnapDest = new Mat();
        mSnapDest.create(maskMat.rows(), maskMat.cols(), org.opencv.core.CvType.CV_8UC1);

        Imgproc.resize(snapBlurred, mSnapDest, mSnapDest.size());

        // Clear the mask
        maskMat.setTo(new org.opencv.core.Scalar(0f));

        // Set the selected region to foreground
        maskMat.setTo(new org.opencv.core.Scalar(255f), mSnapDest);

        Utils.matToBitmap(maskMat, resultBitmap);

        showProgress();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                lassoFilter.applyFilterOnMask((Mat) maskMat);
                refreshMask();
                hideProgress();
            }
        });
    }

    @Override
    public void onMenuItemClick(FloatingActionMenu menu, int itemId, FloatingActionButton button) {
        switch (itemId) {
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
        }
    }

    /**
     * Progress dialog for cut modes.
     *
     * @param cancelable
     * @param text
     */
    public void showDialog(Boolean cancelable, String text) {
        // Every call creates a new dialog, and one already showing is dismissed first so only one
        // is on screen. context must be a BaseActivity: otherwise the ClassCastException is
        // swallowed and no dialog appears.
        try {
            if (progressDialog == null) {
                progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, text);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, text);
                } else {
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, text);
                }
            }
        } catch (Exception as) {
        }
    }

    /**
     * Called after the mask or the view size has changed.
     *
     * @param isChangeResultBitmap
     */
    protected abstract void onFilterUpdated(boolean isChangeResultBitmap);

    /**
     * Slider callback; not used by this view.
     *
     * @param brushSize
     */
    @Override
    public void onBrushSizeChanged(int brushSize) {
    }

    public void markSaveRequested() {
        // The flag is never cleared in this class, so after one request every later refreshMask
        // and applyChanges also runs saveResult.
        saveRequested = true;
    }

    /**
     * Copies the source through the mask and stores the cut-out, with black made transparent.
     */
    protected void saveResult() {
        // Runs on the caller's thread, which is the executor when reached from refreshMask.
        Mat xferMask = new Mat();
        xferMask.create(sourceMat.rows(), sourceMat.cols(), org.opencv.core.CvType.CV_8UC3);
        xferMask.setTo(new org.opencv.core.Scalar(0, 0, 0));

        sourceMat.copyTo(xferMask, maskMat);

        Bitmap xferBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Utils.matToBitmap(xferMask, xferBitmap, true);
        // resultBitmap and sourceBitmap both come from the bitmap given to setBitmap, so they
        // share the size removeColor needs. Pixels whose resultBitmap value is opaque black become
        // transparent in the stored cut-out.
        xferBitmap = LassoCutoutView.removeColor(xferBitmap, resultBitmap, Color.BLACK);
        MitaDorApplication.getInstance().setCroppedBitmap(xferBitmap);
        xferMask.release();
    }

    public void applyChanges() {
        // Steps the lasso filter back one step and shows the mask it then holds. Unlike the stroke
        // and refine paths, this runs on the caller's thread, not the executor.
        lassoFilter.undo();
        lassoFilter.getProcessedMaskMat(maskMat);
        Utils.matToBitmap(maskMat, resultBitmap);


        if (saveRequested) {
            saveResult();
        }

        onFilterUpdated(false);
    }

    boolean hasPendingChanges() {
        // True while the filter still has a step to undo.
        return lassoFilter.isUndoAvailable();
    }

    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException as) {
        }
    }

    public TouchMode getTouchMode() {
        return toolMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // toolMode must be set before the first draw, because a switch on a null enum throws
        // NullPointerException. TOUCH_ZOOM draws no stroke.
        switch (toolMode) {
            case FG_MODE:
                canvas.drawPath(strokePath, foregroundPaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, backgroundPaint);
                break;
            default:
        }
        // While a finger is down in a drawing mode, this draws a loupe of the source around the
        // touch point. The mapping below is the same as in commitStroke, and the two must change
        // together.
        if (isDrawing) {
            // For brush sampling, we need to offset the x,y but also the scale factor
            // This is because the touch points are in preview view space, but the resulting
            // image is in a totally different coordinate/pixel space
            float offsetX = centerX + (panX * ((float) viewWidth / 2.0f));
            float offsetY = centerY - (panY * ((float) viewHeight / 2.0f));

            float clippedViewLeft = offsetX - ((((float) viewWidth) * zoom) / 2);
            float clippedViewTop = offsetY - ((((float) viewHeight) * zoom) / 2);
            // calculate the pixel in the bitmap where the touch point occured
            // this requires mapping from one coordinate system (android view touch)
            // to another (raster values)
            float localX = (float) touchPoint.x - clippedViewLeft;
            float localY = (float) touchPoint.y - clippedViewTop;

            localX = (localX / zoom) * scaleX;

            localY = (localY / zoom) * scaleY;
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(brushWidth / 2, brushWidth / 2,
                    brushHeight / 2, paint);
            // compose bitmaps
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps the bitmap only where the grey circle was just drawn, so the loupe is
            // round. src spans half the brush size around the point and fills a brush-sized dst, a
            // 2x magnification: an 800-px-wide bitmap gives brushWidth 200, so a 100x100 patch
            // fills 200x200.
            Rect src = new Rect((int) localX - brushWidth / 4,
                    (int) localY - brushHeight / 4, (int) localX
                    + brushWidth / 4, (int) localY + brushHeight / 4);
            Rect dst = new Rect(0, 0, brushWidth, brushHeight);
            canvas.drawBitmap(sourceBitmap, src, dst, paint);
            canvas.drawCircle(brushWidth / 2, brushWidth / 2,
                    brushWidth / 10, cursorPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xPadding = (float) (getPaddingLeft() + getPaddingRight());
        float yPadding = (float) (getPaddingTop() + getPaddingBottom());

        // Calculate scale according to given width Height
        viewWidth = (int) ((float) w - xPadding);
        viewHeight = (int) ((float) h - yPadding);

        // Image pixels per view pixel, padding excluded: a 2000x1500 source in a 1000x750 content
        // area gives 2.0 on both axes. setBitmap does not recompute this, so the bitmap must be
        // set before layout or the scale stays 0 until the next size change.
        scaleX = (float) sourceWidth / ((float) viewWidth);
        scaleY = (float) sourceHeight / ((float) viewHeight);

        // Integer division: a width of 1001 gives centerX 500.
        centerX = (float) (viewWidth / 2);
        centerY = (float) (viewHeight / 2);


        // The first layout skips onFilterUpdated; only later size changes report true.
        if (hasLaidOut) {
            onFilterUpdated(true);
        }

        hasLaidOut = true;
    }

    /**
     * In zoom mode the touches pan and zoom the GPUImage preview; otherwise they draw the lasso stroke.
     *
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event is consumed. In zoom mode each event also goes to the scale detector before
        // the pan handling.
        if (toolMode == TouchMode.TOUCH_ZOOM) {
            scaleDetector.onTouchEvent(motionEvent);

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    isTouchActive = true;

                    final int pointerIndex = motionEvent.getActionIndex();
                    final float x = motionEvent.getX(pointerIndex);
                    final float y = motionEvent.getY(pointerIndex);
                    lastTouchPoint = new PointF(x, y);
                    activePointerId = motionEvent.getPointerId(pointerIndex);

                    break;
                case MotionEvent.ACTION_UP:
                    if (isTouchActive) {
                        // Pending pan is committed only if no second pointer joined. A pinch
                        // clears isTouchActive, so any drift during it is discarded.
                        panX = pendingPanX;
                        panY = pendingPanY;
                    }

                    isTouchActive = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // multi-touch not allow pan
                    if (!isTouchActive || motionEvent.getPointerCount() > 1) {
                        break;
                    }

                    final int pointerIndex2 = motionEvent.findPointerIndex(activePointerId);
                    final int activePointerIndex = motionEvent.getActionIndex();

                    // For ACTION_MOVE getActionIndex is 0, so panning happens only while the
                    // tracked pointer is at index 0.
                    if (activePointerIndex == pointerIndex2) {
                        final int posX = (int) motionEvent.getX(pointerIndex2);
                        final int posY = (int) motionEvent.getY(pointerIndex2);

                        // dx and dy are measured from the ACTION_DOWN point, not the previous
                        // move, so pending pan is panX plus the whole drag so far. A drag across
                        // the full view width adds 2.0, so 250 px in a 1000-px view adds 0.5.
                        final float dx = posX - lastTouchPoint.x;
                        final float dy = lastTouchPoint.y - posY;
                        pendingPanX = panX + ((2.0f * dx) / (float) viewWidth);
                        pendingPanY = panY + ((2.0f * dy) / (float) viewHeight);

                        // drag the canvas
                        ZoomUtil.zoom(gpuImageView, zoom, pendingPanX, pendingPanY);
                        gpuImageView.requestRender();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isTouchActive = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isTouchActive = false;
                    break;
            }

        } else {
            // Every event, ACTION_UP included, is recorded in view pixels truncated to int before
            // the switch, so the lift point is part of the committed stroke.
            org.opencv.core.Point p;
            int xRaw = (int) motionEvent.getX();
            int yRaw = (int) motionEvent.getY();

            touchPoints.add(
                    new org.opencv.core.Point(xRaw, yRaw));
            touchPoint = new Point(xRaw, yRaw);
            isDrawing = true;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    strokePath.reset();
                    strokePath.moveTo(xRaw, yRaw);

                    p = new org.opencv.core.Point(xRaw, yRaw);
                    onPointAdded(p);

                    break;
                case MotionEvent.ACTION_MOVE:

                    float dx = Math.abs(xRaw - lastX);
                    float dy = Math.abs(yRaw - lastY);
                    // Moves under 5 px on both axes are still recorded but do not extend the drawn
                    // path. The previous point is the control and the midpoint is the end, which
                    // smooths the curve.
                    if (dx >= 5.0f || dy >= 5.0f) {
                        strokePath.quadTo(lastX, lastY, (xRaw + lastX) / 2, (yRaw + lastY) / 2);
                    }
                    p = new org.opencv.core.Point(xRaw, yRaw);
                    onPointAdded(p);
                    break;
                case MotionEvent.ACTION_UP:
                    // The path is cleared before committing so the finished stroke is no longer
                    // drawn.
                    strokePath.reset();
                    commitStroke();
                    isDrawing = false;
                    break;
            }
            invalidate();


            // Updated after the switch, so during ACTION_MOVE lastX/lastY still hold the previous
            // event.
            lastX = xRaw;
            lastY = yRaw;
        }
        return true;
    }

    public void setBitmap(Bitmap currentBitmap) {
        sourceBitmap = currentBitmap;
        // The loupe is a square a quarter of the bitmap width, so an 800-px-wide bitmap gives
        // 200x200.
        brushWidth = sourceBitmap.getWidth() / 4;
        brushHeight = brushWidth;
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();

        Mat originalMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(currentBitmap, originalMat);
        sourceMat = new Mat();
        Imgproc.cvtColor(originalMat, sourceMat, Imgproc.COLOR_RGBA2RGB);
        originalMat.release();

        // The filter is created and given a frame only on the first call; later calls replace
        // sourceMat but leave the filter's frame as it was. setOriginalFrame is submitted before
        // any stroke or refine task can be.
        if (lassoFilter == null) {
            lassoFilter = new CutoutLassoFilter();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    lassoFilter.setOriginalFrame((Mat) sourceMat);
                }
            });
        }

        maskMat = new Mat();
        // Made from the same bitmap as sourceBitmap, which keeps the sizes equal for removeColor
        // in saveResult.
        resultBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        maskMat.create(resultBitmap.getHeight(), resultBitmap.getWidth(), org.opencv.core.CvType.CV_8UC1);
        maskMat.setTo(new org.opencv.core.Scalar(0f));
        org.opencv.android.Utils.matToBitmap(maskMat, resultBitmap);

        touchPoints = new ArrayList<>();

        onFilterUpdated(true);
    }

    public void setToolMode(TouchMode toolMode) {
        this.toolMode = toolMode;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom is capped at 3.0: 2.8 x 1.2 = 3.36 is set back to 3.0, and the preview is not
            // updated for that step. Values below 1 are allowed during the pinch.
            zoom *= detector.getScaleFactor();
            if (zoom < 3.0f) {
                ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
                gpuImageView.requestRender();
            } else {
                zoom = 3.0f;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // A zoom below 1 snaps back to 1 and recenters; otherwise the pan is kept.
            if (zoom < 1.0f) {
                zoom = 1.0f;
                panX = 0.0f;
                panY = 0.0f;
                pendingPanX = 0.0f;
                pendingPanY = 0.0f;
                ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
            } else {
                ZoomUtil.zoom(gpuImageView, zoom, panX, panY);
            }
            gpuImageView.requestRender();
        }
    }
}
