/*
 * Lets the user place a second bitmap over a base image shown in a GPUImageView and paint a mask
 * that limits where it blends. Touches either drag two handles or, in brush and erase modes, paint
 * into a GaussianMaskFilter. Handle A moves the overlay, and handle B sets scale and rotation by
 * its distance and angle from A. In brush and erase modes each touch is mapped through the inverse
 * of that transform into overlay pixels. Each change ends in pushFilterParams or prepareMask,
 * which hand the transform, opacity and mask bitmap to the current MaskedOverlayFilter and
 * reinstall it on the GPUImageView. Calls must follow setGPUImageView, then setBitmap, then
 * setBlendBitmap; touches are ignored until the last has run.
 */
package com.mitador.view.lightmixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;
import com.mitador.customfilter.base.MaskedOverlayFilter;
import com.mitador.customfilter.blend2.ColorBlendFilter;
import com.mitador.customfilter.blend2.ColorBurnBlendFilter;
import com.mitador.customfilter.blend2.ColorDodgeBlendFilter;
import com.mitador.customfilter.blend2.DarkenBlendFilter;
import com.mitador.customfilter.blend2.ExclusionBlendFilter;
import com.mitador.customfilter.blend2.HardLightBlendFilter;
import com.mitador.customfilter.blend2.HueBlendFilter;
import com.mitador.customfilter.blend2.LightenBlendFilter;
import com.mitador.customfilter.blend2.LuminosityBlendFilter;
import com.mitador.customfilter.blend2.MultiplyBlendFilter;
import com.mitador.customfilter.blend2.OverlayBlendFilter;
import com.mitador.customfilter.blend2.ScreenBlendFilter;
import com.mitador.customfilter.blend2.RotatedMaskFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as its own touch listener and draws only the handles; the blended picture itself is
 * rendered by the GPUImageView passed to setGPUImageView.
 */
public class BlendView extends View implements View.OnTouchListener {

    private Context context;
    private PointF pivot = new PointF(0.5f, 0.5f);
    private int viewWidth, viewHeight;
    /**
     * Base bitmap size in pixels, set by setBitmap; onSizeChanged divides these by the view size
     * to get scaleRatioX and scaleRatioY.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Base image height over width, sent to the filter; normalizedOffset and scaleY are both
     * divided by the base width, so vertical values reach the filter in width units alongside this
     * ratio.
     */
    private float aspectRatio = 1.0f;

    /**
     * Reciprocals of scaleX and scaleY, recomputed whenever those change.
     */
    private float inverseScaleX = 1.0f;
    private float inverseScaleY = 1.0f;
    /**
     * Overlay size as a fraction of the base image width, times the user's scale. Example: a
     * 400x200 overlay on a 1000-wide base at scale 4 gives 1.6 and 0.8.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * Values of scaleX and scaleY at scale 1, fixed in setBlendBitmap; updateTransform multiplies
     * them by scale.
     */
    private float baseScaleX = 1.0f;
    private float baseScaleY = 1.0f;

    /**
     * Copies the mask into maskMat and then into resultBitmap, the bitmap prepareMask gave the
     * filter through setMaskBitmap. The filter is then pushed again.
     */
    private void refreshMask(boolean isUndo) {
        maskFilter.getMaskMat(maskMat);
        blurredMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, blurredMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(maskMat, resultBitmap);
        pushFilterParams(isUndo);
    }

    /**
     * Sends the current transform and opacity to blendFilter and installs it again so the
     * GPUImageView renders with the new values. Does nothing before setBlendBitmap. Unlike
     * prepareMask, it adds extraRotation to the angle.
     */
    private void pushFilterParams(boolean isUndo) {
        if (blendBitmap != null) {
            blendFilter.setAspectRatio(aspectRatio);
            blendFilter.setXscale(inverseScaleX);
            blendFilter.setYscale(inverseScaleY);
            blendFilter.setWidth(scaleX);
            blendFilter.setHeight(scaleY);
            blendFilter.setAngle(rotation + extraRotation);
            blendFilter.setOpacity(opacity);
            blendFilter.setOrigin(normalizedOffset);
            gpuImageView.setFilter(blendFilter);
        }
    }

    /**
     * Turns a view touch point into a pixel of the overlay bitmap. It scales to base-image pixels
     * via scaleRatio, measures from the overlay's transformed top-left corner, rotates by
     * -rotation and divides by scale. This inverts the rotate-and-scale of updateTransform when
     * extraRotation is 0. Example: rotation 0, scale 2, corner (300,300) and image point (500,400)
     * give mask point (100,50).
     */
    private void moveBrushTo(float finalX, float finalY) {
        // map view coordinates into the rotated and scaled space of the blend bitmap
        float drawX = scaleRatioX * finalX - transformedCenter.x;
        float drawY = scaleRatioY * finalY - transformedCenter.y;

        float tx = (float) Math.cos(rotation) * drawX + (float) Math.sin(rotation) * drawY;
        float ty = (float) Math.cos(rotation) * drawY - (float) Math.sin(rotation) * drawX;

        applyBrushStroke(new org.opencv.core.Point(tx / scale, ty / scale));
    }

    /**
     * Paints or erases one dab at brushStrength depending on touchMode, then copies the whole mask
     * to the GPU. In MOVE_MODE nothing is painted, but the mask is still refreshed. It runs once
     * per move event, so each event costs a full mask copy.
     */
    private void applyBrushStroke(org.opencv.core.Point brushPoint) {
        if (null != blendBitmap) {
            switch (touchMode) {
                case TOUCH_BRUSH:
                    maskFilter.addBrushPoint((float) (brushPoint.x), (float) (brushPoint.y), brushStrength);
                    break;
                case TOUCH_ERASE:
                    maskFilter.addErasePoint((float) (brushPoint.x), (float) (brushPoint.y), brushStrength);
                    break;
                default:
                    break;
            }
            refreshMask(false);
        }
    }

    /**
     * Reinstalls the current blend filter, for example after resetGpuFilter replaced it with a
     * plain one; the filter's parameters are unchanged.
     */
    public void applyBlendFilter() {
        if ((null != blendFilter) && (null != gpuImageView)) {
            gpuImageView.setFilter(blendFilter);
        }
    }

    /**
     * Steps the mask back one undo level. When no further level remains, the mask default returns
     * to 255 and the fragment, which must be a MitaDorFragment, hides its undo control. Does
     * nothing when undo is unavailable, and needs a mask filter, which exists only after
     * setBlendBitmap.
     */
    public void finishStroke() {
        if (maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            if (!maskFilter.isUndoAvailable()) {
                maskFilter.setDefaultMaskValue(255);
                ((MitaDorFragment) fragment).setUndoVisible(false);
            }
            refreshMask(true);
        }
    }

    public TouchMode getSelectionMode() {
        return touchMode;
    }


    private Bitmap originalBitmap;
    /**
     * Mask as an ARGB bitmap the size of the overlay; prepareMask gives it to the filter and
     * refreshMask rewrites it in place.
     */
    protected Bitmap resultBitmap;
    /**
     * Single-channel 8-bit mask with rows by overlay height and columns by overlay width.
     */
    private Mat maskMat;
    private Mat blurredMat;

    /**
     * Holds the painted mask and its undo history; each prepareMask run releases it and creates a
     * new one.
     */
    private GaussianMaskFilter maskFilter;

    private MaskedOverlayFilter blendFilter;

    private Bitmap sourceBitmap;
    private Bitmap blendBitmap;

    /**
     * User transform of the overlay: scale multiplies the base size, rotation is in radians, and
     * the offsets are in base-image pixels.
     */
    private float scale = 1, rotation = 0, offsetX = 0, offsetY = 0;

    /**
     * Added to rotation and to the offsets in updateTransform, and to the filter angle in
     * pushFilterParams.
     */
    private float extraRotation = 0;
    private float extraOffsetX = 0, extraOffsetY = 0;

    private float strokeWidth;
    private boolean showHandles = false;

    private BaseFragment fragment;

    /**
     * Kept so a mask filter newly created by prepareMask starts with the last chosen sizes.
     */
    private int brushRadius = 3;
    private int eraseRadius = 3;
    private float brushSoftness = 1.0f;
    private float bitmapAspect = 0.0f;
    /**
     * Top-left of the overlay when it is centred on the base image, in base pixels.
     */
    private PointF blendOrigin = new PointF(0, 0);
    /**
     * Overlay corner as sent to the filter, with both coordinates divided by the base width.
     */
    private PointF normalizedOffset = new PointF(0.0f, 0.0f);
    /**
     * Centre of the base image in pixels; the overlay is rotated and scaled around this point
     * shifted by the offsets.
     */
    private PointF centerOffset = new PointF(0.0f, 0.0f);
    /**
     * Top-left corner of the overlay after updateTransform, in base pixels; moveBrushTo measures
     * touches from it.
     */
    private PointF transformedCenter = new PointF(0.0f, 0.0f);
    /**
     * Hit radius around a handle, viewWidth / 6 pixels; also the closest handle B may come to
     * handle A.
     */
    private int handleRadius;


    /**
     * setWillNotDraw(false) lets onDraw run so the handles appear. Undo calls cast fragment to
     * MitaDorFragment.
     */
    public BlendView(Context context, BaseFragment fragment, AttributeSet attrs) {
        super(context, attrs);
        this.fragment = fragment;
        this.context = context;
        this.setWillNotDraw(false);
        this.setOnTouchListener(this);
    }

    /**
     * Starts in MOVE_MODE, so touches drag handles until setSelectionMode picks another mode.
     */
    private TouchMode touchMode = TouchMode.MOVE_MODE;

    private float lastX = 0;
    private float lastY = 0;
    private float startX = 0;
    private float startY = 0;
    /**
     * Id of the finger that began the gesture; ACTION_CANCEL sets it to -1.
     */
    private int pointerId = -1;

    /**
     * Set on ACTION_DOWN; in brush and erase modes handle A's flag is set anyway so move events
     * pass the guard in onTouch.
     */
    private boolean draggingHandleA = false;
    private boolean draggingHandleB = false;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint guidePaint;
    private float maxZoom = 1.0f;

    private float opacity = 0.9f;
    /**
     * Base-image pixels per view pixel, set in onSizeChanged. Example: a 2000-wide image in a
     * 1000-wide view gives 2.
     */
    private float scaleRatioX = 1.0f;
    private float scaleRatioY = 1.0f;
    private int touchCount = 0;
    /**
     * True from a single-finger down until a second finger or a non-tap release; ACTION_UP checks
     * for a tap or commits a stroke only while it is true.
     */
    private boolean touchActive = false;
    private PointF handleA = new PointF(0, 0);
    private PointF handleB = new PointF(0, 0);
    private double maxRadius;

    /**
     * A release counts as a tap when it comes under 400 ms after the down and has moved less than
     * 10 px on each axis.
     */
    private int tapTimeoutMs = 400;
    private float tapSlop = 10.0f;
    private long touchDownTime;

    private Callbacks.DismissCallback tapListener;

    /**
     * The listener's onClick2 runs on each tap while handles are shown.
     */
    public void setOnSingleTapListener(Callbacks.DismissCallback tapListener) {
        this.tapListener = tapListener;
    }

    private float brushStrength = 1.0f;

    /**
     * Draws nothing until a blend bitmap is set. Each handle is a blue dot of radius viewWidth /
     * 50 (integer division) with a white ring just outside it. A grey circle centred on A and
     * passing through B shows the current scale radius.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showHandles) {
            canvas.drawCircle(handleA.x, handleA.y, viewWidth / 50, fillPaint);
            canvas.drawCircle(handleA.x, handleA.y, viewWidth / 50 + strokeWidth / 2, strokePaint);
            canvas.drawCircle(handleB.x, handleB.y, viewWidth / 50, fillPaint);
            canvas.drawCircle(handleB.x, handleB.y, viewWidth / 50 + strokeWidth / 2, strokePaint);

            float dx = handleB.x - handleA.x;
            float dy = handleB.y - handleA.y;
            float radius = (float) Math.sqrt((double) (dx * dx + dy * dy));
            canvas.drawCircle(handleA.x, handleA.y, radius, guidePaint);
        }
    }

    /**
     * Recomputes the drawable size without padding and the view-to-image ratios, then puts the
     * handles back at their start positions. The ratios use the image size known at this moment,
     * so setBitmap should run before layout. The handles reset without changing the overlay's
     * scale or rotation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);


        scaleRatioX = (float) (imageWidth / (float) viewWidth);
        scaleRatioY = (float) (imageHeight / (float) viewHeight);
        initHandles();
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (showHandles) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    draggingHandleA = false;
                    draggingHandleB = false;
                    touchActive = true;
                    int pointerIndex = event.getActionIndex();
                    pointerId = event.getPointerId(pointerIndex);
                    lastX = event.getX(pointerIndex);
                    lastY = event.getY(pointerIndex);

                    startX = lastX;
                    startY = lastY;

                    Calendar cal = Calendar.getInstance();
                    touchDownTime = cal.getTimeInMillis();


                    // Distances from the touch to each handle; in MOVE_MODE handle A wins when
                    // both are within handleRadius.
                    double distA = Math.sqrt((lastX - handleA.x) * (lastX - handleA.x) + (lastY - handleA.y) * (lastY - handleA.y));
                    double distB = Math.sqrt((lastX - handleB.x) * (lastX - handleB.x) + (lastY - handleB.y) * (lastY - handleB.y));
                    if (touchMode == TouchMode.MOVE_MODE) {
                        if (distA < handleRadius) {
                            draggingHandleA = true;
                        } else if (distB < handleRadius) {
                            draggingHandleB = true;
                        }
                    } else {
                        draggingHandleA = true;
                    }
                    break;
                }
                // A second finger ends the gesture: nothing moves, and the release will be neither
                // a tap nor a stroke commit.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    draggingHandleA = false;
                    draggingHandleB = false;
                    touchActive = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!(draggingHandleA || draggingHandleB))
                        return true;
                    // For ACTION_MOVE the action index is 0, so the move is applied only while the
                    // tracked finger sits at pointer index 0.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (event.getActionIndex() != pointerIndex)
                        return true;
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    if (touchMode == TouchMode.MOVE_MODE) {
                        if (draggingHandleA) {
                            // View-pixel deltas become base-pixel offsets via scaleRatio, while
                            // both handles move in view pixels so the guide circle follows the
                            // overlay.
                            offsetX += (x - lastX) * scaleRatioX;
                            offsetY += (y - lastY) * scaleRatioY;

                            handleA.x += x - lastX;
                            handleA.y += y - lastY;

                            handleB.x += x - lastX;
                            handleB.y += y - lastY;

                            updateTransform();
                        } else {
                            float newBhandleX = handleB.x + (x - lastX);
                            float newBhandleY = handleB.y + (y - lastY);
                            // Handle B moves only if it would stay farther than handleRadius from
                            // A. Since handleRadius is two thirds of the start distance viewWidth
                            // / 4, scale cannot fall below about two thirds of
                            // computeBlendScale().
                            if ((float) Math.sqrt((double) ((newBhandleX - handleA.x) * (newBhandleX - handleA.x)) + ((newBhandleY - handleA.y) * (newBhandleY - handleA.y))) > handleRadius) {
                                handleB.x += x - lastX;
                                handleB.y += y - lastY;

                                // Scale is the handle distance divided by the starting distance,
                                // viewWidth / 4, times the initial blend scale. Example: the
                                // starting distance keeps the computeBlendScale value.
                                scale = (float) Math.sqrt((handleA.x - handleB.x) * (handleA.x - handleB.x) + (handleA.y - handleB.y) * (handleA.y - handleB.y)) / (float) (viewWidth / 4) * computeBlendScale();
                                // Angle of B around A in radians, 0 at the start where B lies
                                // straight to the right; screen y grows downward, so positive
                                // angles turn clockwise on screen.
                                rotation = (float) Math.atan2((handleB.y - handleA.y), (handleB.x - handleA.x));

                                updateTransform();
                            }
                        }
                    } else {
                        // Brush and erase modes paint at every move of the tracked finger; the
                        // stroke is committed with updateProcessedMaskArray only on release.
                        moveBrushTo(x, y);
                    }

                    lastX = x;
                    lastY = y;

                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    break;
                }
                // Only the finger that began the gesture is checked; its total travel from the
                // down point and the elapsed time decide between a tap and a finished drag.
                case MotionEvent.ACTION_UP: {
                    if (touchActive) {
                        int pointerIndex = event.findPointerIndex(pointerId);
                        if (event.getActionIndex() == pointerIndex) {
                            final Point currentPoint = new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));

                            float moveDeltaX = Math.abs((float) currentPoint.x - startX);
                            float moveDeltaY = Math.abs((float) currentPoint.y - startY);

                            Calendar cal = Calendar.getInstance();
                            long upTime = cal.getTimeInMillis();
                            long elapsedTime = upTime - touchDownTime;

                            if (moveDeltaX < tapSlop && moveDeltaY < tapSlop && elapsedTime < tapTimeoutMs) {
                                touchActive = true;
                                if (tapListener != null) {
                                    tapListener.onClick2();
                                }
                            } else {
                                touchActive = false;

                                // A finished drag in brush or erase mode is committed to the mask
                                // filter and the fragment shows its undo control; a tap in these
                                // modes commits nothing.
                                if (touchMode != TouchMode.MOVE_MODE) {
                                    maskFilter.updateProcessedMaskArray();
                                    ((MitaDorFragment) fragment).setUndoVisible(true);
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    pointerId = -1;
                    break;
                }
            }
            // Redraws the handles after every handled event.
            invalidate();
        }
        return true;
    }

    /**
     * Puts handle A at the view centre and B a quarter of the view width to its right, the
     * distance onTouch treats as scale computeBlendScale() and angle 0. Example: a 1080x1920 view
     * gives A (540, 960), B (810, 960) and handleRadius 180.
     */
    private void initHandles() {
        handleA = new PointF(viewWidth / 2, viewHeight / 2);
        handleB = new PointF(handleA.x + viewWidth / 4, handleA.y);

        maxRadius = Math.sqrt((viewWidth / 4) * (viewWidth / 4) + (viewHeight / 4) * (viewHeight / 4));
        handleRadius = viewWidth / 6;
    }

    /**
     * Builds the handle paints with a 4 dp stroke; the guide circle uses half that width.
     */
    private void initPaints() {
        this.strokeWidth = DensityUtil.dpToPx(context, 4);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 0, 0, 255));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.argb(255, 127, 127, 127));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(strokeWidth / 2.0f);
    }

    /**
     * Sets the base image and its size, chooses a screen blend as the default filter, and builds
     * the paints onDraw uses. Must run before setBlendBitmap, which reads the base size.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.imageWidth = sourceBitmap.getWidth();
        this.imageHeight = sourceBitmap.getHeight();
        this.bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        blendFilter = new ScreenBlendFilter();
        this.originalBitmap = bitmap;
        initPaints();
    }

    /**
     * Starts a new overlay in MOVE_MODE with zero offset and rotation and a scale from
     * computeBlendScale. The overlay is centred on the base, the mask is fresh and full, and the
     * handles sit at their start positions. Needs setBitmap and setGPUImageView first, since
     * prepareMask calls the GPUImageView directly.
     */
    public void setBlendBitmap(Bitmap bitmap) {
        this.touchMode = TouchMode.MOVE_MODE;
        this.blendBitmap = bitmap;

        scaleX = (float) this.blendBitmap.getWidth() / (float) sourceBitmap.getWidth();
        // Both sizes are divided by the base width, matching the width units of normalizedOffset.
        scaleY = (float) this.blendBitmap.getHeight() / (float) sourceBitmap.getWidth();

        this.baseScaleX = scaleX;
        this.baseScaleY = scaleY;

        scale = computeBlendScale();
        offsetX = 0.0f;
        offsetY = 0.0f;
        rotation = 0.0f;

        pivot = new PointF(0.5f, 0.5f);

        inverseScaleX = 1.0f / scaleX;
        inverseScaleY = 1.0f / scaleY;
        aspectRatio = 1.0f * (float) imageHeight / (float) imageWidth;

        // Example: a 1000x800 base and 400x200 overlay give origin (300, 300) and normalizedOffset
        // (0.3, 0.3).
        blendOrigin = new PointF((sourceBitmap.getWidth() - blendBitmap.getWidth()) / 2.0f, (sourceBitmap.getHeight() - blendBitmap.getHeight()) / 2.0f);
        centerOffset = new PointF(sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
        normalizedOffset = new PointF(blendOrigin.x / sourceBitmap.getWidth(), blendOrigin.y / sourceBitmap.getWidth());

        prepareMask();

        this.showHandles = true;
        showHandles = true;
        initHandles();
        updateTransform();
        invalidate();
    }

    /**
     * Swaps in a new filter for the chosen mode, with BLEND_NORMAL and other types getting the
     * plain MaskedOverlayFilter. prepareMask then rebuilds the mask, so painted strokes and undo
     * history are discarded. Before a blend bitmap exists, only the filter is replaced.
     */
    public void setBlendMode(FilterCreater.FilterType type) {
        switch (type) {
            case BLEND_MULTIPLY:
                blendFilter = new MultiplyBlendFilter();
                break;
            case BLEND_SCREEN:
                blendFilter = new ScreenBlendFilter();
                break;
            case BLEND_OVERLAY:
                blendFilter = new OverlayBlendFilter();
                break;
            case BLEND_HARDLIGHT:
                blendFilter = new HardLightBlendFilter();
                break;
            case BLEND_SOFTLIGHT:
                blendFilter = new RotatedMaskFilter();
                break;
            case BLEND_DARKEN:
                blendFilter = new DarkenBlendFilter();
                break;
            case BLEND_LIGHTEN:
                blendFilter = new LightenBlendFilter();
                break;
            case BLEND_DODGE:
                blendFilter = new ColorDodgeBlendFilter();
                break;
            case BLEND_BURN:
                blendFilter = new ColorBurnBlendFilter();
                break;
            case BLEND_COLOR:
                blendFilter = new ColorBlendFilter();
                break;
            case BLEND_LUMINOSITY:
                blendFilter = new LuminosityBlendFilter();
                break;
            case BLEND_EXCLUSION:
                blendFilter = new ExclusionBlendFilter();
                break;
            case BLEND_HUE:
                blendFilter = new HueBlendFilter();
                break;
            case BLEND_NORMAL:
            default:
                blendFilter = new MaskedOverlayFilter();
                break;
        }
        this.prepareMask();
    }

    /**
     * Returns 1 when the overlay is at least the base size on both axes, otherwise 1 / min(width
     * ratio, height ratio). Example: a 1000x800 base and 400x200 overlay give ratios 0.4 and 0.25,
     * so 4; a 1200x400 overlay gives 1 / 0.5 = 2.
     */
    private float computeBlendScale() {
        if (blendBitmap == null || sourceBitmap == null)
            return 1.0f;

        float trialScaleX = (float) blendBitmap.getWidth() / (float) sourceBitmap.getWidth();
        float trialScaleY = (float) blendBitmap.getHeight() / (float) sourceBitmap.getHeight();

        if (trialScaleX >= 1.0f && trialScaleY >= 1.0f) {
            return 1.0f;
        } else {
            if (trialScaleX < trialScaleY) {
                return 1.0f / trialScaleX;
            } else {
                return 1.0f / trialScaleY;
            }
        }
    }

    /**
     * Creates an overlay-sized mask at full value 255 and a new GaussianMaskFilter sized to the
     * overlay, releasing the old one. It then gives the mask bitmap and current transform to
     * blendFilter and installs it. Does nothing without a blend bitmap, and needs gpuImageView to
     * be set.
     */
    public void prepareMask() {
        if (blendBitmap != null) {
            maskMat = new Mat();
            blurredMat = new Mat();
            blendFilter.setSourceBitmap(blendBitmap);

            resultBitmap = Bitmap.createBitmap(blendBitmap.getWidth(), blendBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            if (maskFilter != null) {
                maskFilter.release();
                maskFilter = null;
            }

            if (maskFilter == null) {
                maskFilter = new GaussianMaskFilter();
                maskFilter.setMaskFilterSize(blendBitmap.getWidth(), blendBitmap.getHeight());
                maskFilter.setBrushSize(brushRadius, brushSoftness);
                maskFilter.setEraseSize(eraseRadius, brushSoftness);
                maskFilter.setDefaultMaskValue(255);
            }

            // Mats take rows then columns, so height comes first.
            maskMat.create(resultBitmap.getHeight(), resultBitmap.getWidth(), CvType.CV_8UC1);
            maskMat.setTo(new Scalar(255.0));
            blurredMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, blurredMat, Imgproc.COLOR_GRAY2RGBA);

            // Converts the one-channel mask into the ARGB resultBitmap that the filter reads.
            Utils.matToBitmap(maskMat, resultBitmap);

            this.blendFilter.setMaskBitmap(resultBitmap);
            this.blendFilter.setAspectRatio(aspectRatio);
            this.blendFilter.setXscale(inverseScaleX);
            this.blendFilter.setYscale(inverseScaleY);
            this.blendFilter.setWidth(scaleX);
            this.blendFilter.setHeight(scaleY);
            this.blendFilter.setAngle(rotation);
            this.blendFilter.setOrigin(normalizedOffset);
            this.blendFilter.setOpacity(opacity);

            gpuImageView.setFilter(blendFilter);
        }
    }

    /**
     * Recomputes the overlay size from scale and finds where its top-left corner lands after
     * rotating and scaling around the shifted image centre. It then pushes everything to the
     * filter.
     */
    private void updateTransform() {
        float localScaleX = baseScaleX * scale;
        float localScaleY = baseScaleY * scale;

        float tx = offsetX + extraOffsetX;
        float ty = offsetY + extraOffsetY;

        scaleX = localScaleX;
        scaleY = localScaleY;
        inverseScaleX = 1.0f / scaleX;
        inverseScaleY = 1.0f / scaleY;

        PointF tlBase = new PointF(blendOrigin.x + tx, blendOrigin.y + ty);
        PointF po = new PointF(tx + centerOffset.x, ty + centerOffset.y);
        // The corner's offset from that centre, which works out to minus half the overlay size
        // whatever the offsets are.
        float dx = tlBase.x - po.x;
        float dy = tlBase.y - po.y;

        // rotate and scale the blend origin around the image centre
        float cosine = (float) Math.cos(-(extraRotation + rotation)) * dx * scale + (float) Math.sin(-(extraRotation + rotation)) * dy * scale;
        float sine = -dx * (float) Math.sin(-(extraRotation + rotation)) * scale + (float) Math.cos(-(extraRotation + rotation)) * dy * scale;

        // Example: a 1000x800 base and 400x200 overlay with no offset or rotation at scale 2 turn
        // (-200, -100) into (-400, -200), so the corner is (100, 200) and normalizedOffset is
        // (0.1, 0.2).
        this.transformedCenter = new PointF(po.x + cosine, po.y + sine);
        this.normalizedOffset = new PointF(transformedCenter.x / (float) sourceBitmap.getWidth(), transformedCenter.y / (float) sourceBitmap.getWidth());

        pushFilterParams(false);
    }

    /**
     * Shows the given view with a plain pass-through filter; blendFilter and the mask are kept, so
     * applyBlendFilter can restore the blend.
     */
    public void resetGpuFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(new jp.co.cyberagent.android.gpuimage.GPUImageFilter());
        }
    }

    /**
     * Stored for later mask filters and applied at once if one exists; softness stays at
     * brushSoftness.
     */
    public void setBrushRadius(int radius) {
        brushRadius = radius;
        if (maskFilter != null) {
            maskFilter.setBrushSize(brushRadius, brushSoftness);
        }
    }

    public void setEraseRadius(int radius) {
        eraseRadius = radius;
        if (maskFilter != null) {
            maskFilter.setEraseSize(eraseRadius, brushSoftness);
        }
    }

    private GPUImageView gpuImageView;

    /**
     * Must be set before setBlendBitmap, or before setBlendMode once a blend bitmap exists,
     * because prepareMask calls this view.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Stored and pushed at once; before setBlendBitmap the value waits until prepareMask sends it.
     */
    public void setOpacityFactor(float opacity) {
        this.opacity = opacity;
        pushFilterParams(false);
    }

    /**
     * Read on every down and move event; the handles stay visible in all modes.
     */
    public void setSelectionMode(TouchMode mode) {
        touchMode = mode;
    }
}
