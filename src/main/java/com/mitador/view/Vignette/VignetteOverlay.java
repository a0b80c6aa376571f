/*
 * Draws a draggable, pinch-resizable circle marker over a GPUImageView and keeps a
 * BrightnessCircleFilter in step with it, so the photo is darkened or brightened inside or outside
 * the circle. Touches move the screen-space centre, which is converted to a normalized,
 * aspect-corrected point. Pinches scale the inner and outer radius fractions, and the slider sets
 * brightness. Each change writes the new values into the shared filter and asks the GPU view to
 * re-render, then invalidates to redraw the marker. Callers must set the mode, slider value and
 * GPUImageView before setBitmap, because setBitmap builds the filter and installs it at once.
 */
package com.mitador.view.Vignette;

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

import com.mitador.customfilter.base.BrightnessCircleFilter;
import com.mitador.util.DensityUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class VignetteOverlay extends View implements View.OnTouchListener {

    private Paint ringPaint;
    private Paint centerPaint;
    private Paint innerRingPaint;
    private float strokeWidth;
    private PointF center;


    private boolean centerInitialized=false;
    private int viewWidth;
    private int viewHeight;
    private int innerRadius;
    private int outerRadius;
    private float innerScale; // Fraction of the smaller view dimension
    private float outerScale; // Fraction of the smaller view dimension

    /**
     * Radius fractions at zoom 1; pinching multiplies these by zoom instead of compounding the
     * current scales.
     */
    private float baseInnerScale;
    private float baseOuterScale;
    private float zoom; // Scale factor
    private Context context;
    /**
     * Brightness handed to the filter: progress / 200, halved in inner mode.
     */
    private float sliderStrength;

    /**
     * Pointer that owns the drag; its position is looked up by id on each move because pointer
     * indices shift as fingers come and go.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
    private PointF touchPoint;

    private boolean dragging=false;
    private boolean ringVisible=false;
    private ScaleGestureDetector scaleDetector;

    /**
     * Circle centre in filter coordinates: x is a fraction of view width and y is adjusted for the
     * bitmap aspect (see onTouch). It starts at (0.5, 0.5) in setBitmap.
     */
    private PointF normalizedCenter;

    private GPUImageView gpuImageView;
    /**
     * Bitmap height divided by width, the inverse of the ratio VignetteView uses for measuring.
     */
    private float bitmapAspect;

    private BrightnessCircleFilter vignetteFilter;
    private Bitmap bitmap;

    private VignetteView.VignetteMode mode;

    public VignetteOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setWillNotDraw(false);
       setOnTouchListener(this);

        innerScale = 0.4f;
        outerScale = 0.8f;
        baseInnerScale=innerScale;
        baseOuterScale=outerScale;
        zoom=1;



        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());


        initPaints();
    }
    private void initPaints() {
        strokeWidth= DensityUtil.dpToPx(context,4);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.argb(255, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);



        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.argb(255, 0, 0, 255));
        centerPaint.setStyle(Paint.Style.FILL);

        innerRingPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        innerRingPaint.setColor(Color.argb(255, 255, 255, 255));
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setStrokeWidth(strokeWidth/2);


    }
    /**
     * Reinstalls the existing filter on the GPU view and pushes the current parameters; it does
     * nothing before setBitmap has created a filter or without a GPU view.
     */
    public void applyFilter()
    {
        if (gpuImageView!=null)
        {
            if (vignetteFilter!=null)
            {
                gpuImageView.setFilter(vignetteFilter);
                updateFilter(false);
            }
        }
    }

    /**
     * true builds a fresh filter, chooses inside or outside from the mode, and installs it; false
     * only updates the existing filter's values and requests a render, so a filter must already
     * exist. The outside flag is set only on creation, which is why a mode change goes through a
     * new filter. With the default scales the radius is 0.8 and the blur band is 0.8 - 0.4 = 0.4.
     */
    public void updateFilter(boolean applyfilter) {

        if (applyfilter) {

            vignetteFilter = new BrightnessCircleFilter();

            if (mode == VignetteView.VignetteMode.MODE_OUTER)
            {
                vignetteFilter.setOutside(true);
                vignetteFilter.setBrightness(sliderStrength);
            }
            else
                {
                vignetteFilter.setOutside(false);
                // Inner mode uses half strength: a slider strength of -0.25 becomes -0.125.
                vignetteFilter.setBrightness(sliderStrength/2);
                }

            vignetteFilter.setAspectRatio(bitmapAspect);
            vignetteFilter.setExcludeCirclePoint(normalizedCenter);
            vignetteFilter.setExcludeCircleRadius(outerScale);
            vignetteFilter.setExcludeBlurSize(outerScale - innerScale);
            gpuImageView.setFilter(vignetteFilter);
        }
        else
            {
                 if (mode== VignetteView.VignetteMode.MODE_OUTER)
                    vignetteFilter.setBrightness(sliderStrength);
                 else
                     vignetteFilter.setBrightness(sliderStrength/2);

                vignetteFilter.setAspectRatio(bitmapAspect);
                vignetteFilter.setExcludeCirclePoint(normalizedCenter);
                vignetteFilter.setExcludeCircleRadius(outerScale);
                vignetteFilter.setExcludeBlurSize(outerScale - innerScale);

            gpuImageView.requestRender();
        }
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

            // Dimensions are read on every draw, so touch normalization uses the latest canvas
            // size.
            viewWidth= canvas.getWidth();
        viewHeight = canvas.getHeight();
            // The centre starts in the middle of the view the first time it is drawn; later draws
            // keep the dragged position.
            if (!centerInitialized) {
                center = new PointF(viewWidth / 2f,viewHeight / 2f);
                centerInitialized=true;
            }
        // Radii are fractions of the shorter side: on 1080x1440 with the defaults, 0.4 and 0.8
        // give 432 and 864 px.
        int size=(viewWidth<viewHeight)?viewWidth:viewHeight;
            innerRadius = (int) (size * innerScale);
            outerRadius= (int) (size * outerScale);
          // The outer ring shows only while a finger is moving and hides again on up.
          if (ringVisible)
            canvas.drawCircle(center.x, center.y, outerRadius, ringPaint);
        // The centre dot radius uses integer division, 1080 / 50 = 21 px, with a white outline
        // half a stroke wider.
        canvas.drawCircle(center.x, center.y, viewWidth / 50, centerPaint);
        canvas.drawCircle(center.x, center.y, (viewWidth / 50)+strokeWidth/2, ringPaint);

    }



    public boolean onTouch(View view, MotionEvent event) {

        // The scale detector sees every event first, so pinches resize the circle whatever the
        // switch below does.
        scaleDetector.onTouchEvent(event);
        final int action =event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            {
                // A new gesture starts a drag and records the finger's start point and id.
                dragging=true;
                int pointerIndex = event.getActionIndex();
                touchPoint=new PointF( event.getX(pointerIndex),event.getY(pointerIndex));
                activePointerId = event.getPointerId(pointerIndex);
            }
                break;

            case MotionEvent.ACTION_UP: {
                ringVisible=false;
                dragging=true;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
            {
              // A second finger stops dragging so a pinch does not also move the centre; dragging
              // resumes only at the next down or up.
              dragging=false;
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                ringVisible=true;

            // Moves are applied as deltas from the last touch point. For a move event
            // getActionIndex is 0, so the centre follows only while the active pointer sits at
            // index 0; otherwise the handler returns without redrawing.
            if (dragging) {
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (event.getActionIndex() == pointerIndex)
                {

                    int newX = (int) event.getX(pointerIndex);
                    int newY = (int) event.getY(pointerIndex);
                    float diffX = newX - touchPoint.x;
                    float diffY = newY - touchPoint.y;
                    center.x += diffX;
                    center.y += diffY;
                    // With a bitmap 4000 wide and 3000 tall the aspect is 0.75, and ny values of
                    // 0, 0.5 and 1 map to 0.125, 0.5 and 0.875.
                    float ny=center.y / (float) viewHeight;

                    // The vertical coordinate is scaled by the bitmap aspect around the middle of the image.
                    normalizedCenter = new PointF((center.x / (float) viewWidth),ny*bitmapAspect+0.5f-bitmapAspect*0.5f);
                    updateFilter(false);
                    // The last point becomes the base for the next delta.
                    touchPoint = new PointF(newX, newY);
                    break;
                }
            }
                return true;
        }
            case MotionEvent.ACTION_POINTER_UP:
            {

               ringVisible=false;
                dragging=false;
            }
            break;
        }


        invalidate();

        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
       // Setting a bitmap resets the centre to the middle and builds a new filter, so the GPU view
       // and mode must already be set.
       bitmapAspect = (float)bitmap.getHeight()/(float)bitmap.getWidth();
      normalizedCenter = new PointF(0.5f,0.5f);
        updateFilter(true);
    }


    public void setCurrentSliderValue(int progress) {

            // Progress -50, the initial value VignetteView passes, gives -0.25.
            sliderStrength= (float) progress /(float)(200);

            // The filter is only touched once a bitmap exists, so this may be called before
            // setBitmap.
            if (gpuImageView!=null)
            {
                if (bitmap!=null) {
                   updateFilter(false);
                }
            }


    }

    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView=gpuImageView;
    }

    public void setVignetteMode(VignetteView.VignetteMode vignetteMode) {
        mode=vignetteMode;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Zoom accumulates across pinches, and both fractions are recomputed from the base
            // values so their ratio stays 1:2. Factors of 1.5 and then 1.2 give zoom 1.8, outer
            // 1.44 and inner 0.72.
            zoom *= detector.getScaleFactor(); // Adjust zoom
            outerScale = baseOuterScale*zoom;
            innerScale = baseInnerScale * zoom;
            updateFilter(false);

            invalidate(); // Needed to update the view

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Returning true lets the detector go on to deliver onScale calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            super.onScaleEnd(detector);
        }

    }
}
