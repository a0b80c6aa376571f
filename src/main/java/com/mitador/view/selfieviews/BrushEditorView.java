/*
 * A touch-driven mask editor: in brush or erase mode each touch point is mapped from view
 * coordinates to bitmap coordinates and handed to a GaussianMaskFilter. The resulting mask is
 * copied into workBitmap, and the subclass's applyFilter pushes it into a GPUImageView preview. In
 * zoom mode, touches instead pinch-zoom and pan that preview through ZoomUtil, and paintAt reads
 * the same shared zoomScale and committed pan to reverse the transform. setBitmap must run before
 * setMode, touches or undo, because it creates the mats, workBitmap and the mask filter. For
 * SmoothBrushView, mode and level changes run the filter on a single-thread executor behind a
 * progress dialog posted to the main thread.
 */
package com.mitador.view.selfieviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.mitador.activities.BaseActivity;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.loader.ThreadPools;
import com.mitador.util.DensityUtil;
import com.mitador.util.TouchMode;
import com.mitador.util.ZoomUtil;
import com.mitador.view.FloatingActionMenu;

import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * This abstract base class provides the common functionality for brush-based photo editing.
 *
 */
public abstract class BrushEditorView extends View implements View.OnTouchListener,
        BrushSliderView.BrushSizeListener,
        FloatingActionMenu.MenuItemListener {

    /**
     * Set back to true by setMode, and by undo once no undo steps remain, so the first-touch
     * listener fires once per fresh mask.
     */
    protected boolean firstTouchPending = true;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last view-coordinate touch, recorded for every event outside zoom mode.
     */
    Point lastTouchPoint;

    /**
     * Indices matched in onMenuItemClick; any other index leaves the touch mode unchanged.
     */
    public final int menuEraseIndex = 0;
    public final int menuBrushIndex = 1;

    private GPUImageView gpuImageView;
    private Paint cursorPaint;
    private Path cursorPath;
    private Bitmap sourceBitmap;
    protected Bitmap workBitmap;

    /**
     * imageMat holds the single-channel mask read back from the mask filter, 255 in fillMaskOpaque
     * and 0 in clearMask; smoothedMat receives an RGBA conversion of it on each update.
     */
    private Mat imageMat;
    private Mat smoothedMat;

    private boolean touching = false;
    /**
     * Zoom factor shared by the preview transform, paintAt's coordinate mapping and, when no
     * preset is applied, the feather argument passed to the mask filter.
     */
    private float zoomScale = 1f;
    private boolean panning = false;
    /**
     * In zoom mode this is the pan anchor; in brush mode it is the last drawn point used to
     * throttle soft strokes.
     */
    private PointF lastPoint = new PointF(0, 0);
    private int activePointerId = -1;
    /**
     * Pan in normalized units, where a drag across the full view width adds 2; the committed
     * values hold the pan at the last finger lift, and panX/panY hold the live value during a
     * drag.
     */
    private float committedPanX = 0f;
    private float committedPanY = 0f;
    private float panX = 0f;
    private float panY = 0f;
    private float centerX = 0f;
    private float centerY = 0f;
    /**
     * Bitmap pixels per view pixel, computed in onSizeChanged.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private int cursorRadius;
    private int cursorSize;
    private int mode;

    private ProgressDialog progressDialog;
    private TouchMode touchMode;
    private ScaleGestureDetector scaleDetector;
    private Context context;
    /**
     * Minimum movement, in view pixels, before a throttled brush move draws again; see
     * onSizeChanged.
     */
    private float moveThreshold;

    private int brushRadius;
    private int eraseRadius;
    private GaussianMaskFilter maskFilter;

    // Feather value passed with each brush or erase point
    private float brushFeather = 1f;
    private float eraseFeather = 1f;
    // Feather value used for the brush and erase sizes once a preset has been applied
    private float presetFeather = 1f;
    // Track whether a preset with feather has been applied
    private boolean presetApplied = false;

    /**
     * Last brush or erase mode, which restoreTouchMode brings back after zoom mode.
     */
    private TouchMode savedTouchMode;

    protected Callbacks.ReleaseCallback firstTouchListener;
    private Callbacks.TriggerCallback undoListener;
    /**
     * One worker thread, so queued SmoothBrushView filter runs execute one at a time in submit
     * order.
     */
    private ExecutorService executor;

    /**
     * Constructor.
     */
    public BrushEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mode 0 selects the opaque fill in setMode.
        mode = 0;
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        // Default radii, kept until setBrushRadius, setEraseRadius or a preset replaces them.
        brushRadius = 2;
        eraseRadius = 2;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        executor = ThreadPools.newSingleThreadPool();
    }

    /**
     * Paints or erases the mask at the given touch point.
     */
    private void paintAt(org.opencv.core.Point point) {
        // translate touch point into image coordinates
        float adjCenterX = centerX + (committedPanX * (viewWidth / 2f));
        // The vertical pan is subtracted because panY grows when the finger moves up (see deltaY
        // in onTouch).
        float adjCenterY = centerY - (committedPanY * (viewHeight / 2f));
        float cornerX = adjCenterX - ((viewWidth / 2f) * zoomScale);
        float cornerY = adjCenterY - ((viewHeight / 2f) * zoomScale);
        // Points outside the zoomed image rectangle are dropped. Example: a 1000x800 view at
        // zoomScale 1 with no pan gives corner (0,0) and far edge (1000,800).
        if (point.x < cornerX ||
                point.y < cornerY ||
                point.x > (adjCenterX + (viewWidth / 2f) * zoomScale) ||
                point.y > (adjCenterY + (viewHeight / 2f) * zoomScale )) {
            return;
        }

        // Example: zoomScale 2, no pan, view width 1000 and bitmap width 2000 give cornerX = 500 -
        // 1000 = -500. Touch x 250 then becomes (250 + 500) / 2 = 375, and scaleX 2 maps that to
        // bitmap x 750.
        float imageX = (float)point.x - cornerX;
        float imageY = (float)point.y - cornerY;
        imageX = scaleX * (imageX / zoomScale);
        imageY = scaleY * (imageY / zoomScale);

        // store the calculated point
        switch(touchMode) {
            case TOUCH_BRUSH:
                maskFilter.addBrushPoint(imageX, imageY, brushFeather);
                break;
            case TOUCH_ERASE:
                maskFilter.addErasePoint(imageX, imageY, brushFeather);
                break;
        }

        // build the mask image
        maskFilter.getMaskMat(imageMat);

        smoothedMat.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor(imageMat, smoothedMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(imageMat, workBitmap);

        applyFilter(true);
    }

    /**
     * Creates and initializes the cursor used for painting.
     */
    private void initCursor() {
        cursorPaint = new Paint();

        // Stroke width of 4 dp, converted to pixels for the current density.
        float cursorWidth = DensityUtil.dpToPx(context, 4);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.argb(255, 255, 255, 255));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(cursorWidth);

        cursorPath = new Path();
        // Circle of radius cursorRadius/2 centred at (cursorRadius/2, cursorSize/2), using integer
        // division. A 1001-px-wide bitmap gives cursorRadius 250 and therefore a 125-px circle.
        cursorPath.addCircle(cursorRadius / 2, cursorSize / 2, cursorRadius / 2, Path.Direction.CCW);
    }

    /**
     * Fills the mask layer opaque.
     */
    private void fillMaskOpaque() {
        // Mask sized like workBitmap (rows = height, cols = width), with every pixel set to 255.
        imageMat.create(workBitmap.getHeight(), workBitmap.getWidth(), org.opencv.core.CvType.CV_8UC1);
        imageMat.setTo(new Scalar(255.0));
        smoothedMat.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor(imageMat, smoothedMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(imageMat, workBitmap);
        initCursor();
        // SmoothBrushView's applyFilter may recompute smoothing, so it runs on the executor behind
        // a progress dialog; other subclasses apply on the caller's thread.
        if (this instanceof SmoothBrushView) {
            showProgress();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    applyFilter(true);
                    // In fill mode the whole image is already masked, so the first-touch callback
                    // fires without waiting for a stroke.
                    notifyFirstTouch();
                    hideProgress();
                }
            });
        }
        else {
            applyFilter(true);
            notifyFirstTouch();

        }
    }


    /**
     * Fires firstTouchListener at most once until firstTouchPending is reset. The call is always
     * posted to the main thread, since this may run on the executor.
     */
    private void notifyFirstTouch() {
        if (firstTouchPending) {
            firstTouchPending = false;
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

    /**
     * Clears the mask layer transparent.
     */
    private void clearMask() {
        // Same steps as fillMaskOpaque but with every pixel 0, and without notifying first touch,
        // so the listener waits for the first stroke release.
        imageMat.create(workBitmap.getHeight(), workBitmap.getWidth(), org.opencv.core.CvType.CV_8UC1);
        imageMat.setTo(new Scalar(0.0));
        smoothedMat.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor(imageMat, smoothedMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(imageMat, workBitmap);
        initCursor();
        if (this instanceof SmoothBrushView) {
            showProgress();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    applyFilter(true);
                    hideProgress();
                }
            });
        }
        else {
            applyFilter(true);
        }
    }

    /**
     * Called when a filter operation is about to take place.
     */
    private void showProgress() {
        // Posted to the main looper because callers may be running on the executor thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false, "Processing...");
            }
        });
    }

    /**
     * Called after a filter operation has completed.
     */
    private void hideProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Pinches and drags then move the preview instead of painting, until restoreTouchMode or a
     * menu choice changes the mode.
     */
    public void enterZoomMode() {
        touchMode = TouchMode.TOUCH_ZOOM;
    }

    /**
     * Sets preset brush values including radius and feather.
     */
    public void setPresetBrush(int radius, float feather, float maxRadius) {
        // Store the feather value (used in touch handling)
        brushFeather = feather;
        // Mark that a preset with feather has been applied
        presetApplied = true;
        // maxRadius is stored as the feather argument for the mask filter's brush and erase sizes,
        // replacing the zoom-based value from now on.
        presetFeather = maxRadius;
        // Both radii get the same value; they reach the mask filter only if setBitmap has already
        // created it.
        setBrushRadius(radius);
        setEraseRadius(radius);
    }

    @Override
    public void onMenuItemClick(FloatingActionMenu parent, int menuIndex, FloatingActionButton item) {
        // Choosing a mode also saves it, so restoreTouchMode returns to it after zoom.
        switch (menuIndex) {
            case menuEraseIndex:
                touchMode = TouchMode.TOUCH_ERASE;
                savedTouchMode = touchMode;
                break;
            case menuBrushIndex:
                touchMode = TouchMode.TOUCH_BRUSH;
                savedTouchMode = touchMode;
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog.
     * @param cancelable if true, progress can be cancelled otherwise it can not be cancelled
     * @param msg Progress message
     */
    public void showProgressDialog(Boolean cancelable,String msg) {
        // Each call builds a new dialog through the hosting BaseActivity, first dismissing the
        // current one if it is showing. Any exception, including a context that is not a
        // BaseActivity, is swallowed and no dialog appears.
        try {
            if (progressDialog == null) {
                progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, msg);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, msg);
                } else {
                    progressDialog = ((BaseActivity) context).createProgressDialog(context, cancelable, msg);
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Called when the filter needs to be applied or reset.
     */
    protected abstract void applyFilter(boolean apply);

    /**
     * Called when the user changes the brush size.
     *
     * @param size is the new brush size value
     */
    @Override
    public void onBrushSizeChanged(int size) {
        Toast.makeText(context, "BRUSH SIZE " + size, Toast.LENGTH_SHORT).show();

        // The size goes only to the active tool; in zoom mode it is ignored.
        if(touchMode == TouchMode.TOUCH_BRUSH){
            setBrushRadius(size);
        }else if(touchMode == TouchMode.TOUCH_ERASE){
            setEraseRadius(size);
        }
    }

    /**
     * Restores the touch mode.
     */
    public void restoreTouchMode() {
        touchMode = savedTouchMode;
    }

    /**
     * Dismiss progress dialog if it is visible.
     */
    public void hideProgressDialog() {
        try {
            // An IllegalArgumentException thrown by dismiss is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (IllegalArgumentException ill){

        }
    }

    /**
     * Called when user chooses to reset the preview.
     */
    public abstract void resetFilter();

    /**
     * Reverses changes made to the mask layer.
     */
    public void undo() {
        // Nothing happens when the mask filter has no step to undo.
        if (maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            maskFilter.getMaskMat(imageMat);
            smoothedMat.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
            Imgproc.cvtColor(imageMat, smoothedMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(imageMat, workBitmap);
            // Passing false reuses the existing preview filter and only reloads the mask, so
            // applyFilter(true) must have run earlier.
            applyFilter(false);

            // Once the last step is undone, the undo listener is told, and the next stroke release
            // fires the first-touch listener again.
            if (!maskFilter.isUndoAvailable()) {
                if (undoListener != null) {
                    undoListener.onSecond();
                }

                firstTouchPending = true;
            }
        }
    }

    /**
     * Returns the current level used by the filter.
     */
    public abstract int getLevel();

    /**
     * Returns the current editing mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the current touch mode(brush-draw/erase).
     */
    public TouchMode getTouchMode() {
        return touchMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // cache view and source image size + center point
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int)(w - horizontalPadding);
        viewHeight = (int)(h - verticalPadding);
        // These ratios map view pixels to bitmap pixels, using bitmapWidth and bitmapHeight as
        // setBitmap left them at the time of this call.
        scaleX = (float)bitmapWidth / (float)viewWidth;
        scaleY = (float)bitmapHeight / (float)viewHeight;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Example: a 2000x1500 bitmap in a 1000-px-wide view gives 2000/100 = 20 bitmap pixels,
        // divided by scaleX 2 = 10 view pixels, capped to 2.
        moveThreshold = bitmapWidth > bitmapHeight ? bitmapWidth / 100 : bitmapHeight / 100;
        moveThreshold = moveThreshold / scaleX;
        moveThreshold = moveThreshold > 2 ? 2 : moveThreshold;
    }

    /**
     * Called when touch events occur within the view's boundary.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(touchMode == TouchMode.TOUCH_ZOOM) {
            // The scale detector sees every zoom-mode event, so pinches update zoomScale alongside
            // the pan handling below.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    panning = true;
                    int downIndex = event.getActionIndex();
                    lastPoint = new PointF(event.getX(downIndex), event.getY(downIndex));
                    activePointerId = event.getPointerId(downIndex);
                    break;

                // Lifting the finger commits the live pan as the base for the next drag.
                case MotionEvent.ACTION_UP:
                    if (panning) {
                        committedPanX = panX;
                        committedPanY = panY;
                    }
                    panning = true;
                    break;


                // A second finger stops panning, so a pinch does not also drag the image.
                case MotionEvent.ACTION_POINTER_UP:
                    panning = false;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    panning = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Example: viewWidth 1000 and a 250-px drag to the right give panX =
                    // committedPanX + 0.5.
                    if (panning && event.getPointerCount() <= 1) {
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        if (event.getActionIndex() == pointerIndex) {
                            int touchX = (int)event.getX(pointerIndex);
                            int touchY = (int)event.getY(pointerIndex);
                            float deltaX = touchX - lastPoint.x;
                            // deltaY is reversed so that moving up produces a positive pan.
                            float deltaY = lastPoint.y - touchY;
                            panX = committedPanX + ((deltaX / (float) viewWidth) * 2f);
                            panY = committedPanY + ((deltaY / (float) viewHeight) * 2f);
                            ZoomUtil.zoom(gpuImageView, zoomScale, panX, panY);
                            gpuImageView.requestRender();
                        }
                    }
                    break;
            }
        }
        else {
            // calculate the touch point for new motion events
            int touchX = (int)event.getX();
            int touchY =(int)event.getY();
            lastTouchPoint = new Point(touchX, touchY);
            touching = true;

            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // Soft brush strokes (feather below 1, such as PlainBrushView's preset 0.5)
                    // draw only after moving more than moveThreshold on either axis from the last
                    // drawn point. Erasing and hard brushes draw on every move.
                    if (brushFeather < 1 && touchMode == TouchMode.TOUCH_BRUSH) {
                        boolean needDrawing = false;
                        if (Math.abs(lastPoint.x - touchX) > moveThreshold) {
                            needDrawing = true;
                        }

                        if (Math.abs(lastPoint.y - touchY) > moveThreshold) {
                            needDrawing = true;
                        }

                        if (needDrawing) {
                            paintAt(new org.opencv.core.Point(touchX, touchY));
                            lastPoint = new PointF(touchX, touchY);
                        }
                    }
                    else {
                        paintAt(new org.opencv.core.Point(touchX, touchY));
                    }

                    break;

                case MotionEvent.ACTION_DOWN:
                    // Down sets the throttle anchor and draws immediately.
                    lastPoint = new PointF(touchX, touchY);
                    paintAt(new org.opencv.core.Point(touchX, touchY));
                    break;

                case MotionEvent.ACTION_UP:
                    touching = false;
                    // Runs once per stroke, at release, before the first-touch check.
                    maskFilter.updateProcessedMaskArray();
                    if (firstTouchPending) {
                        firstTouchPending = false;
                        if (firstTouchListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    firstTouchListener.onRelease();
                                }
                            });
                        }
                    }
                    break;
            }
            invalidate();
        }
        return true;
    }

    /**
     * Sets the source image.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The cursor circle is sized from a quarter of the bitmap width.
        cursorRadius = sourceBitmap.getWidth() / 4;
        cursorSize = cursorRadius;

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        touchMode = TouchMode.TOUCH_BRUSH;
        savedTouchMode = touchMode;

        // Each bitmap gets new mats and a mutable ARGB_8888 copy; the mask contents are filled
        // later by setMode.
        imageMat = new Mat();
        smoothedMat = new Mat();
        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The mask filter is created and sized only on the first call; later bitmaps reuse it.
        if (maskFilter == null) {
            maskFilter = new GaussianMaskFilter();
            maskFilter.setMaskFilterSize(bitmap.getWidth(), bitmap.getHeight());
            // Use the preset feather if it has been applied, otherwise use dynamic zoom-based feather
            if (presetApplied) {
                maskFilter.setBrushSize(brushRadius, presetFeather);
                maskFilter.setEraseSize(eraseRadius, presetFeather);
            } else {
                maskFilter.setBrushSize(brushRadius, zoomScale);
                maskFilter.setEraseSize(eraseRadius, zoomScale);
            }
        }
    }

    /**
     * Sets the brush radius and calculates the feather.
     */
    public void setBrushRadius(int radius) {
        brushRadius = radius;

        // Before setBitmap the radius is only stored; setBitmap later passes it to the new mask
        // filter.
        if (maskFilter == null) {
            return;
        }
        // Use the preset feather if it has been applied, otherwise use dynamic zoom-based feather
        if (presetApplied) {
            maskFilter.setBrushSize(brushRadius, presetFeather);
        } else {
            maskFilter.setBrushSize(brushRadius, zoomScale);
        }
    }

    /**
     * Sets the erase radius and calculates the feather.
     */
    public void setEraseRadius(int radius) {
        eraseRadius = radius;
        if (maskFilter == null) {
            return;
        }
        // Use the preset feather if it has been applied, otherwise use dynamic zoom-based feather
        if (presetApplied) {
            maskFilter.setEraseSize(eraseRadius, presetFeather);
        } else {
            maskFilter.setEraseSize(eraseRadius, zoomScale);
        }
    }

    /**
     * Sets the listener that is called when user adds the first brush stroke.
     */
    public void setFirstTouchListener(Callbacks.ReleaseCallback listener) {
        firstTouchListener = listener;
    }

    /**
     * Sets the GPUImageView used for rendering the preview.
     */
    public void setGPUImageView(GPUImageView view) {
        gpuImageView = view;
    }

    /**
     * Sets the level of filter to be applied.
     */
    public void setLevel(int value) {
        // The value is not used here; subclasses store it before calling. SmoothBrushView runs the
        // rebuild on the executor.
        if (this instanceof SmoothBrushView) {
            showProgress();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    applyFilter(true);
                    hideProgress();
                }
            });
        }
        else {
            applyFilter(true);
        }

    }

    /**
     * Sets the editing mode.
     */
    public void setMode(int value) {
        mode = value;
        // Each mode change starts a fresh mask, so the first-touch callback becomes pending again.
        firstTouchPending = true;
        // mode 0 fills the mask layer opaque, any other mode clears it transparent
        if (mode == 0) {
            fillMaskOpaque();
        } else {
            clearMask();
        }
    }

    /**
     * Sets listener that is called when user undoes the last brush stroke.
     */
    public void setUndoCompleteListener(Callbacks.TriggerCallback listener) {
        undoListener = listener;
    }

    /**
     * This class captures scale events to support zooming.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * On scale.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply, so two pinch steps of 1.5 give 2.25.
            zoomScale = zoomScale * detector.getScaleFactor();

            // At 3 or above, the zoom is clamped to 3 without re-rendering.
            if (zoomScale < 3f) {
                ZoomUtil.zoom(gpuImageView, zoomScale, committedPanX, committedPanY);
                gpuImageView.requestRender();
            } else {
                zoomScale = 3f;
            }
            return true;
        }

        /**
         * On scale begin.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * On scale end.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Ending a pinch below 1 snaps back to 1 and drops the pan.
            if (zoomScale < 1f) {
                zoomScale = 1f;
                committedPanX = 0f;
                committedPanY = 0f;
                ZoomUtil.zoom(gpuImageView, zoomScale, 0f, 0f);
            }
            else {
                ZoomUtil.zoom(gpuImageView, zoomScale, committedPanX, committedPanY);
                // Only update brush size based on zoom if no preset with feather has been applied
                if (!presetApplied) {
                    setBrushRadius(brushRadius);
                    setEraseRadius(eraseRadius);
                }
            }
            gpuImageView.requestRender();
        }
    }
}
