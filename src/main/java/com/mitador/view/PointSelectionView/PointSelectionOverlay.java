/*
 * Draws a movable selection marker over an image and feeds its position, radii and tone settings
 * into a selective-colour GPU filter. setBitmap builds the filter: it runs a Lab colour pass on
 * the source bitmap, hands the result to a new SelectiveColorFilter and installs that on the
 * GPUImageView. Dragging moves the center and pinching scales the radii. Each later change pushes
 * the current state into the same filter through updateFilter(false) and requests a redraw.
 * setGPUImageView must run before setBitmap, because the reset path calls the GPU view without a
 * null check.
 */
package com.mitador.view.PointSelectionView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;

import com.mitador.customfilter.FilterProcessor;
import com.mitador.customfilter.base.LabColorFilter;
import com.mitador.customfilter.base.SelectiveColorFilter;
import com.mitador.util.DensityUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The center is kept in view pixels, relativeCenter in 0..1 fractions of the view size, and the
 * radii as fractions of the view's shorter side.
 */
public class PointSelectionOverlay extends View implements OnTouchListener {
    private float aspectRatio;
    private float baseInnerRatio;
    private float baseOuterRatio;
    private float brightness = 1.0f;
    private boolean centered = false;
    private float contrast = 1.0f;
    private Context context;
    private boolean dragging = false;
    private float exposure = 0.0f;
    private SelectiveColorFilter filter;
    private LabColorFilter filterSource;
    private Bitmap filteredBitmap;
    private GPUImageView gpuImageView;
    private float hue = 0.0f;
    private float innerRatio;
    private int innerRadius;
    private boolean invertEnabled = false;
    private PointF lastTouch;
    private Paint outlinePaint;
    private Paint thinOutlinePaint;
    private Paint fillPaint;
    private float outerRatio;
    private int outerRadius;
    private PointF relativeCenter;
    private int viewWidth;
    private int viewHeight;
    private PointF center;
    private int pointerId = -1;
    private ScaleGestureDetector scaleDetector;
    private Bitmap sourceBitmap;
    private float saturation = 1.0f;
    private float strokeWidth;
    private boolean touchActive = false;
    private float zoomScale;

    // Pinch gestures scale the selection radii relative to their initial values.
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomScale = zoomScale * detector.getScaleFactor();
            outerRatio = baseOuterRatio * zoomScale;
            innerRatio = baseInnerRatio * zoomScale;
            updateFilter(false);
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    public PointSelectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A View skips onDraw by default when it has no background; this flag turns that off so
        // the marker is painted.
        setWillNotDraw(false);
        setOnTouchListener(this);
        this.innerRatio = 0.2f;
        this.outerRatio = 0.35f;
        this.baseInnerRatio = this.innerRatio;
        this.baseOuterRatio = this.outerRatio;
        this.zoomScale = 1.0f;
        // Each touch event reaches the scale detector before the drag handling, so a pinch and a
        // drag can both read the same event.
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaints();
    }

    private void initPaints() {
        // Paint flag 1 is ANTI_ALIAS_FLAG. The thin outline is half this stroke width.
        this.strokeWidth = (float) DensityUtil.dpToPx(this.context, 4);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(this.strokeWidth);
        this.fillPaint = new Paint(1);
        this.fillPaint.setColor(Color.argb(255, 0, 0, 255));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.thinOutlinePaint = new Paint(1);
        this.thinOutlinePaint.setColor(Color.argb(255, 255, 255, 255));
        this.thinOutlinePaint.setStyle(Paint.Style.STROKE);
        this.thinOutlinePaint.setStrokeWidth(this.strokeWidth / 2.0f);
    }

    /**
     * Reinstalls the existing filter on the GPU view and re-pushes the current state. It does
     * nothing until both the GPU view and a filter exist.
     */
    public void applyFilter() {
        if (this.gpuImageView != null && this.filter != null) {
            this.gpuImageView.setFilter(this.filter);
            updateFilter(false);
        }
    }

    /**
     * With reset, a new filter is built from the source bitmap, so sourceBitmap and gpuImageView
     * must already be set. Without reset, the filter from an earlier reset is reused. The fall-off
     * factor is the band between the two circles: 0.35 − 0.2 = 0.15 at the start.
     */
    public void updateFilter(boolean reset) {
        if (reset) {
            this.filterSource = new LabColorFilter();
            this.filteredBitmap = FilterProcessor.getInstance().processBitmap(this.filterSource, this.sourceBitmap);
            this.filter = new SelectiveColorFilter();
            this.filter.setBitmap(this.filteredBitmap);
            this.filter.setAspectRatio(this.aspectRatio);
            this.filter.setPtCenter(this.relativeCenter);
            this.filter.setExcludeRadius(this.outerRatio);
            this.filter.setExcludeFallOffFactor(this.outerRatio - this.innerRatio);
            this.filter.setBrightness(this.brightness);
            this.filter.setContrast(this.contrast);
            this.filter.setExposure(this.exposure);
            this.filter.setSaturation(this.saturation);
            this.filter.setPreviewMode(0.0f);
            this.filter.setHueAdjust(this.hue);
            this.gpuImageView.setFilter(this.filter);
            return;
        }
        this.filter.setAspectRatio(this.aspectRatio);
        this.filter.setPtCenter(this.relativeCenter);
        this.filter.setExcludeRadius(this.outerRatio);
        this.filter.setExcludeFallOffFactor(this.outerRatio - this.innerRatio);
        this.filter.setBrightness(this.brightness);
        this.filter.setContrast(this.contrast);
        this.filter.setExposure(this.exposure);
        this.filter.setSaturation(this.saturation);
        this.filter.setHueAdjust(this.hue);
        if (this.invertEnabled) {
            this.filter.setPreviewMode(1.0f);
        } else {
            this.filter.setPreviewMode(0.0f);
        }
        // Only parameters changed, so a render request is enough here and the filter is not
        // reinstalled.
        this.gpuImageView.requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.viewWidth = canvas.getWidth();
        this.viewHeight = canvas.getHeight();
        // The center starts at the middle of the canvas on the first draw, so a drag before the
        // first draw has no center to move.
        if (!this.centered) {
            this.center = new PointF(((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f);
            this.centered = true;
        }
        // The radii use the shorter side. On a 1080 × 1920 canvas they are 1080 × 0.2 = 216 px and
        // 1080 × 0.35 = 378 px; only the outer one is drawn.
        int cornerSize = this.viewWidth < this.viewHeight ? this.viewWidth : this.viewHeight;
        this.innerRadius = (int) (((float) cornerSize) * this.innerRatio);
        this.outerRadius = (int) (((float) cornerSize) * this.outerRatio);
        if (this.touchActive) {
            // The outer ring shows only while a move is in progress; touchActive is cleared on up,
            // cancel and pointer-up.
            canvas.drawCircle(this.center.x, this.center.y, (float) this.outerRadius, this.outlinePaint);
        }
        // The dot's radius is a fiftieth of the view width (21 px at 1080 wide), and the ring is
        // drawn half a stroke further out so it borders the dot.
        canvas.drawCircle(this.center.x, this.center.y, (float) (this.viewWidth / 50), this.fillPaint);
        canvas.drawCircle(this.center.x, this.center.y, ((float) (this.viewWidth / 50)) + (this.strokeWidth / 2.0f), this.outlinePaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                int actionIndex = event.getActionIndex();
                this.lastTouch = new PointF(event.getX(actionIndex), event.getY(actionIndex));
                // The id is kept because pointer indices can shift while fingers are added or
                // lifted, but an id stays fixed.
                this.pointerId = event.getPointerId(actionIndex);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.touchActive = false;
                this.dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                this.touchActive = true;
                if (this.dragging) {
                    int pointerIndex = event.findPointerIndex(this.pointerId);
                    // The center moves only when the tracked pointer's index equals the event's
                    // action index. Positions are truncated to whole pixels before taking the
                    // delta from the last touch.
                    if (event.getActionIndex() == pointerIndex) {
                        int mx = (int) event.getX(pointerIndex);
                        int my = (int) event.getY(pointerIndex);
                        this.center.x += mx - this.lastTouch.x;
                        this.center.y += my - this.lastTouch.y;
                        // The filter takes the center as fractions of the view: 540 px on a 1080
                        // px-wide view becomes 0.5.
                        this.relativeCenter = new PointF(this.center.x / ((float) this.viewWidth), this.center.y / ((float) this.viewHeight));
                        updateFilter(false);
                        this.lastTouch = new PointF((float) mx, (float) my);
                        break;
                    }
                }
                // Moves that do not drag the marker return here and skip the invalidate below.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops dragging, so a pinch does not also move the center.
                this.dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.touchActive = false;
                this.dragging = false;
                break;
        }
        invalidate();
        return true;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.sourceBitmap = mBitmap;
        // Height over width, e.g. 3000 / 4000 = 0.75; the SelectionView keeps the inverse ratio.
        this.aspectRatio = ((float) mBitmap.getHeight()) / ((float) mBitmap.getWidth());
        this.relativeCenter = new PointF(0.5f, 0.5f);
        updateFilter(true);
    }

    /**
     * These setters only store the value until setBitmap has built the filter (filterSource is set
     * only on the reset path). After that, each call updates and re-renders the filter at once.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        if (this.filterSource != null) {
            updateFilter(false);
        }
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        if (this.filterSource != null) {
            updateFilter(false);
        }
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        if (this.filterSource != null) {
            updateFilter(false);
        }
    }

    public void setGPUImageView(GPUImageView mGPUImageView) {
        this.gpuImageView = mGPUImageView;
    }

    public void setHue(float hue) {
        this.hue = hue;
        if (this.filterSource != null) {
            updateFilter(false);
        }
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        if (this.filterSource != null) {
            updateFilter(false);
        }
    }
}
