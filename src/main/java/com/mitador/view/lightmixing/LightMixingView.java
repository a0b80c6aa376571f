/*
 * Overlays two draggable handles on a GPUImageView and drives a gradient blend filter from them.
 * In move mode, dragging the centre handle pans the effect, and dragging the second handle sets
 * zoom from its distance to the centre and rotation from its angle. Each change runs
 * updateTransform, then refreshFilter, then applyFilterParams, and ends by re-setting the filter.
 * In the other touch modes, finger positions are mapped into image space and painted or erased
 * into a GaussianMaskFilter mask. refreshResult then copies that mask into resultBitmap, the
 * bitmap the filter received in resetTransform. setGPUImageView must come before setBitmap,
 * because setBitmap runs resetTransform, which calls setFilter on the GPUImageView.
 */
package com.mitador.view.lightmixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.customfilter.blend3.AlphaBlendFilter;
import com.mitador.customfilter.blend3.ColorBlendFilter;
import com.mitador.customfilter.blend3.ColorBurnGradientFilter;
import com.mitador.customfilter.blend3.DarkenGradientFilter;
import com.mitador.customfilter.blend3.ExclusionGradientFilter;
import com.mitador.customfilter.blend3.GradientBlendFilter;
import com.mitador.customfilter.blend3.GradientBlendFilter2;
import com.mitador.customfilter.blend3.GradientMaskFilter;
import com.mitador.customfilter.blend3.HueBlendFilter;
import com.mitador.customfilter.blend3.LightenGradientFilter;
import com.mitador.customfilter.blend3.LuminosityBlendFilter;
import com.mitador.customfilter.blend3.OverlayBlendFilter;
import com.mitador.customfilter.blend3.OverlayGradientFilter;
import com.mitador.customfilter.blend3.ScreenBlendFilter;
import com.mitador.customfilter.blend3.SoftLightGradientFilter;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;

import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Touch input is handled only while guideVisible is true, and setHandleStyle is the only place
 * shown that sets it. Until then every event is consumed and ignored.
 */
public class LightMixingView extends View implements View.OnTouchListener {
    private Context context;
    private Bitmap pBitmap;

    //边框画笔
    private Paint guidePaint, fillPaint, strokePaint;
    private int viewWidth, viewHeight;
    /**
     * Both handles are in view pixels. The distance between them sets zoomScale, and the angle
     * from centerHandle to rotateHandle sets rotationAngle.
     */
    private PointF centerHandle = new PointF(0.0F, 0.0F), rotateHandle = new PointF(0.0F, 0.0F);
    //变换操作手柄的拖拽半径
    private int handleHitRadius;
    //旋转变换的参考缩放长度
    private double maxHandleDistance;
    //控件边框的线宽
    private float strokeWidth;
    //按下时的时间
    private long lastTouchTime;
    //遮罩位图
    protected Bitmap resultBitmap;
    private Bitmap bitmapCopy;
    private BaseFragment fragment;
    private float deltaX = 0F, deltaY = 0F, deltaAngle = 0F, offsetDeltaX = 0F, offsetDeltaY = 0F;
    private boolean guideVisible = false;
    //混合滤镜
    private GradientBlendFilter blendFilter;


    /**
     * ratioX and ratioY turn view pixels into image pixels. filterScale is image height over width
     * and is passed to the filter as its aspect ratio. invScaleX and invScaleY are the reciprocals
     * of scaleX and scaleY.
     */
    private float ratioX = 1.0F, ratioY = 1.0F, filterScale = 1.0F, invScaleX = 1.0F, invScaleY = 1.0F;
    private int imageWidth, imageHeight;
    private float aspectRatio = 0.0f;

    /**
     * These radii and brushSoftness are pushed into brushMask when resetTransform first creates
     * it, and again by the setters whenever brushMask already exists.
     */
    private int brushRadius = 3;
    private int eraseRadius = 3;
    private float brushSoftness = 1.0F;
    private GaussianMaskFilter brushMask;
    /**
     * maskMat is a single-channel 8-bit mask the same size as pBitmap, filled with 255 on reset.
     * workMat receives an RGBA conversion of it.
     */
    private Mat maskMat;
    private Mat workMat;
    /**
     * touchMode is read on every touch event, so a change takes effect on the next DOWN or MOVE.
     */
    private TouchMode touchMode = TouchMode.MOVE_MODE;

    /**
     * lastX and lastY hold the previous processed position of the tracked finger, and each MOVE
     * applies the difference from them. pointerId is the finger captured on ACTION_DOWN.
     */
    private float lastX = 0.0F, lastY = 0.0F, downX = 0.0F, downY = 0.0F;
    private int pointerId = -1;
    /**
     * movingCenter is also set in the paint modes, so that ACTION_MOVE goes on to paint.
     */
    private boolean movingCenter = false, movingHandleB = false;
    private float maxScale = 1.0F;
    private float opacity = 0.9f;
    private int pendingTaps = 0;
    private float brushStrength = 1.0f;
    //定义点的变换
    private PointF panVector = new PointF(0.0F, 0.0F);//矫正后的画面平移值
    private PointF centerUv = new PointF(0.0F, 0.0F);//中心点的uv值
    private PointF centerPoint = new PointF(0.0F, 0.0F);//形变源中心点的位置
    private PointF imageCenter = new PointF(0.0F, 0.0F);//图片中心点位置
    private PointF pivot = new PointF(0.5F, 0.5F);
    private int defaultSize = 400;
    private float strokeMargin = 10.0f;
    private boolean touching = false;
    private float brightnessValue = 0.0f;
    /**
     * rotationAngle is in radians, as returned by Math.atan2. panX and panY build up raw
     * view-pixel drag deltas from the centre handle.
     */
    private float zoomScale = 1.0F;
    private float rotationAngle = 0.0F;
    private float panX = 0.0f;
    private float panY = 0.0f;
    //附加旋转角度
    private float extraRotation = 0.0F;
    //偏移平移
    private float panOffsetX = 0.0F;
    /**
     * panOffsetX and panOffsetY are added to panX and panY in updateTransform.
     */
    private float panOffsetY = 0.0F;
    //滤镜颜色
    private int handleColor = Color.BLUE;
    /**
     * Both colours are split into 0..1 RGB floats in applyFilterParams. Yellow, for example,
     * becomes {1, 1, 0}.
     */
    private int handleAccentColor = Color.YELLOW;
    private float contrastValue = 0.0f;
    private float saturationValue = 1.0f;
    //当前的处理底图
    private GPUImageView gpuImageView;
    //当前变换相关参数
    private float baseScaleX = 1.0f, baseScaleY = 1.0f;
    /**
     * scaleX and scaleY are recomputed in updateTransform as baseScale times zoomScale.
     */
    private float scaleX = 1.0F, scaleY = 1.0F;

    /**
     * setWillNotDraw(false) makes sure onDraw runs for the handles. Registering the view as its
     * own touch listener sends every event to onTouch.
     */
    public LightMixingView(Context context, BaseFragment baseFragment, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.fragment = baseFragment;
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
    }

    //屏幕坐标转换到遮罩坐标后涂抹
    private void paintAtScreen(float screenX, float screenY) {
        // The point is scaled into image pixels, moved relative to centerPoint, rotated by minus
        // rotationAngle, then divided by zoomScale. For example, with ratio 1, angle 0, zoom 2,
        // centre (100,100) and a touch at (300,200), the result is (200,100)/2, which is (100,50).
        float pw = (screenX * this.ratioX) - this.centerPoint.x;
        float ph = (screenY * this.ratioY) - this.centerPoint.y;
        float px = (float) Math.cos(this.rotationAngle) * pw + (float) Math.sin(this.rotationAngle) * ph;
        float py = ph * (float) Math.cos(this.rotationAngle) - pw * (float) Math.sin(this.rotationAngle);
        paintAt(new Point(px / zoomScale, py / zoomScale));
    }

    private void paintAt(Point point) {
        // Only the brush and erase modes add points to the mask. Any other mode still rebuilds the
        // result bitmap.
        switch (this.touchMode) {
            case TOUCH_BRUSH: {
                this.brushMask.addBrushPoint((float) point.x, (float) point.y, this.brushStrength);
                break;
            }
            case TOUCH_ERASE: {
                this.brushMask.addErasePoint((float) point.x, (float) point.y, this.brushStrength);
                break;
            }
            default:
                break;
        }
        refreshResult(false);
    }

    /**
     * The current parameters are pushed first, and only then is the filter re-set on the
     * GPUImageView, so the view renders with the new values.
     */
    private void refreshFilter(boolean fromUndo) {
        applyFilterParams();
        this.gpuImageView.setFilter(this.blendFilter);
    }

    private void refreshResult(boolean fromUndo) {
        // Utils.matToBitmap requires the Mat and the Bitmap to have equal dimensions. The mask
        // size comes from setMaskFilterSize(imageWidth, imageHeight), and resultBitmap is created
        // at the pBitmap size, so the two match.
        this.brushMask.getMaskMat(this.maskMat);
        this.workMat.create(this.maskMat.rows(), this.maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(this.maskMat, this.workMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(this.maskMat, this.resultBitmap);
        refreshFilter(fromUndo);
    }

    private void initPaints() {
        // The constant 1 passed to Paint is ANTI_ALIAS_FLAG. The guide circle uses half the 4dp
        // stroke width.
        this.strokeWidth = (float) DensityUtil.dpToPx(this.context, 4);
        this.fillPaint = new Paint(1);
        this.fillPaint.setColor(Color.argb(255, 0, 0, 255));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(1);
        this.strokePaint.setColor(Color.argb(255, 255, 255, 255));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.guidePaint = new Paint(1);
        this.guidePaint.setColor(Color.argb(255, 127, 127, 127));
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeWidth(this.strokeWidth / 2.0f);
    }

    private void initHandles() {
        // The handles use integer division. On a 1080x1920 view the centre lands at (540,960) and
        // the rotate handle at (810,960). maxHandleDistance is then sqrt(270²+480²), about 550.7,
        // and the hit radius is 180. The first rotate drag therefore sets zoom to about 270/550.7,
        // which is 0.49.
        this.centerHandle = new PointF((float) (this.viewWidth / 2), (float) (this.viewHeight / 2));
        this.rotateHandle = new PointF(this.centerHandle.x + ((float) (this.viewWidth / 4)), this.centerHandle.y);
        this.maxHandleDistance = Math.sqrt((double) ((this.viewWidth / 4) * (this.viewWidth / 4) + (this.viewHeight / 4) * (this.viewHeight / 4)));
        this.handleHitRadius = this.viewWidth / 6;
    }

    private void updateTransform() {
        // The pan offset cancels out in diff, which always equals panVector minus imageCenter.
        // That difference is rotated by minus angle, scaled by zoom, and added back to the panned
        // image centre. For example, with imageCenter (500,400), panVector 0, pan (20,0), angle 0
        // and zoom 0.5, centerPoint becomes (520-250, 400-200), which is (270,200).
        this.scaleX = baseScaleX * zoomScale;
        this.scaleY = baseScaleY * zoomScale;
        this.invScaleX = 1.0F / scaleX;
        this.invScaleY = 1.0F / scaleY;
        float offsetX = panX + panOffsetX;
        float offsetY = panY + panOffsetY;
        PointF panned = new PointF(panVector.x + offsetX, panVector.y + offsetY);
        PointF centerPt = new PointF(offsetX + imageCenter.x, offsetY + imageCenter.y);
        float diffX = panned.x - centerPt.x;
        float diffY = panned.y - centerPt.y;
        float angle = rotationAngle + extraRotation;
        float rx = (float) Math.cos(-angle) * diffX * zoomScale + (float) Math.sin(-angle) * diffY * zoomScale;
        float ry = -diffX * (float) Math.sin(-angle) * zoomScale + diffY * (float) Math.cos(-angle) * zoomScale;
        float cx = centerPt.x + rx;
        float cy = ry + centerPt.y;
        this.centerPoint = new PointF(cx, cy);
        // Both centre coordinates are divided by the bitmap width, here and in resetTransform.
        this.centerUv = new PointF(cx / this.pBitmap.getWidth(), cy / this.pBitmap.getWidth());
        refreshFilter(false);
    }

    /**
     * Each call sends the full current state to blendFilter. contrastValue goes in as the start
     * point, saturationValue as the end point, and brightnessValue as the colour angle set last.
     */
    private void applyFilterParams() {
        this.blendFilter.setAspectRatio(this.filterScale);
        this.blendFilter.setXscale(this.invScaleX);
        this.blendFilter.setYscale(this.invScaleY);
        this.blendFilter.setWidth(scaleX);
        this.blendFilter.setHeight(scaleY);
        this.blendFilter.setAngle(this.rotationAngle);
        this.blendFilter.setOpacity(this.opacity);
        this.blendFilter.setOrigin(this.centerUv);

        this.blendFilter.setColorAngle(0.0f);
        float[] outerColor = {(float) Color.red(handleColor) / 255.0f, (float) Color.green(handleColor) / 255.0f, (float) Color.blue(handleColor) / 255.0f};
        this.blendFilter.setStartColor(outerColor);
        float[] middleColor = {(float) Color.red(handleAccentColor) / 255.0f, (float) Color.green(handleAccentColor) / 255.0f, (float) Color.blue(handleAccentColor) / 255.0f};
        this.blendFilter.setEndColor(middleColor);

        this.blendFilter.setStartPoint(this.contrastValue);
        this.blendFilter.setEndPoint(this.saturationValue);

        this.blendFilter.setColorAngle(this.brightnessValue);
    }

    /**
     * Needs pBitmap, blendFilter and gpuImageView to be set. For a 1000x800 bitmap, scaleY is 0.8
     * and invScaleY is 1.25. Pan, zoom and rotation are reset, but centerHandle and rotateHandle
     * are not moved.
     */
    public void resetTransform() {
        this.scaleX = 1.0f;
        this.scaleY = ((float) this.pBitmap.getHeight()) / ((float) this.pBitmap.getWidth());
        this.baseScaleX = this.scaleX;
        this.baseScaleY = this.scaleY;
        this.zoomScale = 1.0f;
        this.panX = 0.0F;
        this.panY = 0.0F;
        this.rotationAngle = 0.0f;
        this.pivot = new PointF(0.5F, 0.5F);
        this.invScaleX = 1.0f / this.scaleX;
        this.invScaleY = 1.0f / this.scaleY;


        //原始比例
        this.filterScale = ((float) this.imageHeight / (float) this.imageWidth);
        this.panVector = new PointF(0.0F, 0.0F);
        this.imageCenter = new PointF(((float) this.pBitmap.getWidth()) / 2.0F, ((float) this.pBitmap.getHeight()) / 2.0F);
        this.centerUv = new PointF(this.panVector.x / ((float) this.pBitmap.getWidth()), this.panVector.y / ((float) this.pBitmap.getWidth()));
        this.maskMat = new Mat();
        this.workMat = new Mat();
        this.resultBitmap = Bitmap.createBitmap(this.pBitmap.getWidth(), this.pBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // brushMask is created only once, so later resets keep the same instance, its brush
        // settings and its undo state. The mask bitmap built below is still refilled with 255.
        if (this.brushMask == null) {
            this.brushMask = new GaussianMaskFilter();
            this.brushMask.setMaskFilterSize(imageWidth, imageHeight);
            this.brushMask.setBrushSize(this.brushRadius, this.brushSoftness);
            this.brushMask.setEraseSize(this.eraseRadius, this.brushSoftness);
            this.brushMask.setDefaultMaskValue(255);
        }
        // The mask is filled entirely with 255 and copied into a new resultBitmap, which is handed
        // to the filter before the parameters are applied.
        this.maskMat.create(this.resultBitmap.getHeight(), this.resultBitmap.getWidth(), CvType.CV_8UC1);
        this.maskMat.setTo(new Scalar(255.0d));
        this.workMat.create(this.maskMat.rows(), this.maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(this.maskMat, this.workMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(this.maskMat, this.resultBitmap);
        this.blendFilter.setBitmap(this.resultBitmap);
        applyFilterParams();
        this.gpuImageView.setFilter(this.blendFilter);
    }

    /**
     * Besides storing the style, this sets guideVisible, which turns on handle drawing and touch
     * handling.
     */
    public void setHandleStyle(int outColor, int accentColor, float contrast, float saturation, float brightness) {
        this.guideVisible = true;
        handleColor = outColor;
        handleAccentColor = accentColor;
        this.contrastValue = contrast;
        this.saturationValue = saturation;
        this.brightnessValue = brightness;
        refreshFilter(false);
        invalidate();
    }

    /**
     * Puts a plain GPUImageFilter on the given view, removing the blend there. This view's own
     * state is left as it is.
     */
    public void resetGpuFilter(GPUImageView image) {
        if (image != null) {
            image.setFilter(new GPUImageFilter());
        }
    }

    /**
     * Re-attaches the current blend filter, for example after resetGpuFilter, when both the filter
     * and the view have been set.
     */
    public void applyFilter() {
        if (this.blendFilter != null && this.gpuImageView != null) {
            this.gpuImageView.setFilter(this.blendFilter);
        }
    }

    /**
     * When the last undo step is used, the mask default is set back to 255 and the undo control is
     * hidden. This cast requires the fragment to be a MitaDorFragment.
     */
    public void undo() {
        if (this.brushMask.isUndoAvailable()) {
            this.brushMask.undo();
            if (!this.brushMask.isUndoAvailable()) {
                this.brushMask.setDefaultMaskValue(255);
                ((MitaDorFragment) this.fragment).setUndoVisible(false);
            }
            refreshResult(true);
        }
    }

    public TouchMode getSelectionMode() {
        return this.touchMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The handle dots have a radius of viewWidth/50, with a white ring drawn half a stroke
        // wider. The grey guide circle's radius is the current distance between the handles, so it
        // shows the zoom.
        if (guideVisible) {
            canvas.drawCircle(this.centerHandle.x, this.centerHandle.y, (float) (this.viewWidth / 50), this.fillPaint);
            canvas.drawCircle(this.centerHandle.x, this.centerHandle.y, ((float) (this.viewWidth / 50)) + (this.strokeWidth / 2.0f), this.strokePaint);
            canvas.drawCircle(this.rotateHandle.x, this.rotateHandle.y, (float) (this.viewWidth / 50), this.fillPaint);
            canvas.drawCircle(this.rotateHandle.x, this.rotateHandle.y, ((float) (this.viewWidth / 50)) + (this.strokeWidth / 2.0f), this.strokePaint);
            float innerRadius = (float) Math.sqrt((double) (((this.rotateHandle.x - this.centerHandle.x) * (this.rotateHandle.x - this.centerHandle.x)) + ((this.rotateHandle.y - this.centerHandle.y) * (this.rotateHandle.y - this.centerHandle.y))));
            canvas.drawCircle(this.centerHandle.x, this.centerHandle.y, innerRadius, this.guidePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float w1 = (float) (getPaddingLeft() + getPaddingRight());
        float h1 = (float) (getPaddingTop() + getPaddingBottom());
        this.viewWidth = (int) (((float) w) - w1);
        this.viewHeight = (int) (((float) h) - h1);
        this.ratioX = ((float) this.imageWidth) / ((float) this.viewWidth);
        this.ratioY = ((float) this.imageHeight) / ((float) this.viewHeight);
        initHandles();
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (guideVisible) {
            switch (motionEvent.getActionMasked()) {
                // The centre handle wins if the touch is within handleHitRadius of both handles. A
                // touch outside both hit areas in move mode leaves both flags false, so the
                // gesture's moves are ignored.
                case MotionEvent.ACTION_DOWN: {
                    this.movingCenter = false;
                    this.movingHandleB = false;
                    this.touching = true;
                    int actionIndex = motionEvent.getActionIndex();
                    this.pointerId = motionEvent.getPointerId(actionIndex);
                    this.lastX = motionEvent.getX(actionIndex);
                    this.lastY = motionEvent.getY(actionIndex);
                    this.downX = this.lastX;
                    this.downY = this.lastY;
                    this.lastTouchTime = Calendar.getInstance().getTimeInMillis();
                    double aDistance = Math.sqrt((double) (((this.lastX - this.centerHandle.x) * (this.lastX - this.centerHandle.x)) + ((this.lastY - this.centerHandle.y) * (this.lastY - this.centerHandle.y))));
                    double bDistance = Math.sqrt((double) (((this.lastX - this.rotateHandle.x) * (this.lastX - this.rotateHandle.x)) + ((this.lastY - this.rotateHandle.y) * (this.lastY - this.rotateHandle.y))));
                    if (this.touchMode == TouchMode.MOVE_MODE) {
                        if (aDistance < ((double) this.handleHitRadius)) {
                            this.movingCenter = true;
                        } else if (bDistance < ((double) this.handleHitRadius)) {
                            this.movingHandleB = true;
                        }
                    } else {
                        this.movingCenter = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!this.movingCenter && !this.movingHandleB) {
                        return true;
                    }
                    // For ACTION_MOVE, getActionIndex is 0. Moves are therefore followed only
                    // while the tracked finger sits at index 0. If the pointer has gone,
                    // findPointerIndex gives -1, and the move is skipped.
                    int pointerIndex = motionEvent.findPointerIndex(this.pointerId);
                    if (motionEvent.getActionIndex() != pointerIndex) {
                        return true;
                    }
                    float moveCurX = motionEvent.getX(pointerIndex);
                    float moveCurY = motionEvent.getY(pointerIndex);
                    if (this.touchMode == TouchMode.MOVE_MODE) {
                        if (this.movingCenter) {
                            // The pan and both handles shift by the same delta, so the handle
                            // distance and angle, and with them zoom and rotation, do not change.
                            this.panX += moveCurX - this.lastX;
                            this.panY += moveCurY - this.lastY;
                            this.centerHandle.x += moveCurX - this.lastX;
                            this.centerHandle.y += moveCurY - this.lastY;
                            this.rotateHandle.x += moveCurX - this.lastX;
                            this.rotateHandle.y += moveCurY - this.lastY;
                            updateTransform();
                        } else {
                            // The move is accepted only if the new handle position stays farther
                            // than handleHitRadius from the centre. This keeps zoomScale above
                            // handleHitRadius/maxHandleDistance, about 0.33 in the 1080-wide
                            // example. A rejected move still updates lastX and lastY, so the
                            // handle falls behind the finger.
                            float cMovedHandleX = this.rotateHandle.x + (moveCurX - this.lastX);
                            float cMovedHandleY = this.rotateHandle.y + (moveCurY - this.lastY);
                            if (((float) Math.sqrt((double) (((cMovedHandleX - this.centerHandle.x) * (cMovedHandleX - this.centerHandle.x)) + ((cMovedHandleY - this.centerHandle.y) * (cMovedHandleY - this.centerHandle.y))))) > ((float) this.handleHitRadius)) {
                                this.rotateHandle.x += moveCurX - this.lastX;
                                this.rotateHandle.y += moveCurY - this.lastY;
                                this.zoomScale = ((float) Math.sqrt((double) (((this.centerHandle.x - this.rotateHandle.x) * (this.centerHandle.x - this.rotateHandle.x)) + ((this.centerHandle.y - this.rotateHandle.y) * (this.centerHandle.y - this.rotateHandle.y))))) / ((float) this.maxHandleDistance);
                                this.rotationAngle = (float) Math.atan2((double) (this.rotateHandle.y - this.centerHandle.y), (double) (this.rotateHandle.x - this.centerHandle.x));
                                updateTransform();
                            }
                        }
                    } else {
                        // In the paint modes each move point is stamped on its own through
                        // paintAtScreen.
                        paintAtScreen(moveCurX, moveCurY);
                    }
                    this.lastX = moveCurX;
                    this.lastY = moveCurY;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Runs on every finger lift, in move mode as well. It commits the mask and
                    // shows the undo control, again through the MitaDorFragment cast.
                    this.brushMask.updateProcessedMaskArray();
                    ((MitaDorFragment) this.fragment).setUndoVisible(true);
                    break;
                }
                // A second finger clears both flags, so further moves are ignored until a new
                // ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    this.movingCenter = false;
                    this.movingHandleB = false;
                    this.touching = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    this.pointerId = -1;
                    break;
                }
                default:
                    break;
            }
            invalidate();
        }
        return true;
    }

    /**
     * Replaces any earlier filter with a ScreenBlendFilter, then resets the transform and mask
     * before building the paints. bitmapCopy holds the same Bitmap object as pBitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.pBitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        this.aspectRatio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        this.blendFilter = new ScreenBlendFilter();
        this.bitmapCopy = bitmap;
        this.resetTransform();
        this.initPaints();
    }

    /**
     * Each case builds a new filter instance. Any unlisted type falls back to GradientMaskFilter,
     * the same as BLEND_NORMAL. resetTransform then resets pan, zoom and rotation, gives the new
     * filter a fresh all-255 mask bitmap, and attaches it.
     */
    public void setBlendMode(FilterCreater.FilterType type) {
        switch (type) {
            case BLEND_NORMAL: {
                this.blendFilter = new GradientMaskFilter();
                break;
            }
            case BLEND_MULTIPLY: {
                this.blendFilter = new GradientBlendFilter2();
                break;
            }
            case BLEND_SCREEN: {
                this.blendFilter = new ScreenBlendFilter();
                break;
            }
            case BLEND_OVERLAY: {
                this.blendFilter = new OverlayBlendFilter();
                break;
            }
            case BLEND_SOFTLIGHT: {
                this.blendFilter = new AlphaBlendFilter();
                break;
            }
            case BLEND_HARDLIGHT: {
                this.blendFilter = new OverlayGradientFilter();
                break;
            }
            case BLEND_DARKEN: {
                this.blendFilter = new DarkenGradientFilter();
                break;
            }
            case BLEND_LIGHTEN: {
                this.blendFilter = new LightenGradientFilter();
                break;
            }
            case BLEND_DODGE: {
                this.blendFilter = new SoftLightGradientFilter();
                break;
            }
            case BLEND_BURN: {
                this.blendFilter = new ColorBurnGradientFilter();
                break;
            }
            case BLEND_EXCLUSION: {
                this.blendFilter = new ExclusionGradientFilter();
                break;
            }
            case BLEND_LUMINOSITY: {
                this.blendFilter = new LuminosityBlendFilter();
                break;
            }
            case BLEND_COLOR: {
                this.blendFilter = new ColorBlendFilter();
                break;
            }
            case BLEND_HUE: {
                this.blendFilter = new HueBlendFilter();
                break;
            }
            default: {
                this.blendFilter = new GradientMaskFilter();
                break;
            }
        }
        resetTransform();
    }

    /**
     * Before setBitmap has run, the radius is only stored and is applied when brushMask is
     * created.
     */
    public void setBrushRadius(int radius) {
        this.brushRadius = radius;
        if (this.brushMask != null) {
            this.brushMask.setBrushSize(this.brushRadius, this.brushSoftness);
        }
    }

    public void setEraseRadius(int radius) {
        this.eraseRadius = radius;
        if (this.brushMask != null) {
            this.brushMask.setEraseSize(this.eraseRadius, this.brushSoftness);
        }
    }

    /**
     * Must be called before setBitmap, setBlendMode or any filter refresh, because those call
     * setFilter on this view.
     */
    public void setGPUImageView(GPUImageView imageView) {
        this.gpuImageView = imageView;
    }

    /**
     * Re-applies every parameter at once, so blendFilter and gpuImageView must already be set.
     */
    public void setOpacityFactor(float opacity) {
        this.opacity = opacity;
        refreshFilter(false);
    }

    /**
     * Move mode makes the handles draggable, and the brush and erase modes paint on the mask.
     */
    public void setSelectionMode(TouchMode mode) {
        this.touchMode = mode;
    }
}
