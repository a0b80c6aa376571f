/*
 * Mask painting view. In brush or erase mode each touch is mapped from screen to bitmap pixels and
 * added to a GaussianMaskFilter, whose grayscale mask is copied into displayBitmap for subclasses
 * to render through refreshImage, while onDraw shows a round magnifier of the source bitmap. In
 * zoom mode touches instead pinch-scale and pan the GPUImageView through ZoomUtil, and the
 * resulting scaleFactor and committed pan feed back into the stroke mapping. setBitmap must run
 * before any brush touch and setGPUImageView before any zoom touch. Lifting a finger posts
 * commitStroke once until undo empties the history.
 */
package com.mitador.view;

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
import android.widget.Toast;

import com.mitador.colorpicker.BrushSliderView;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.jni.GaussianMaskFilter;
import com.mitador.util.DensityUtil;
import com.mitador.util.TouchMode;
import com.mitador.util.ZoomUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class MaskBrushView extends BaseToolView implements View.OnTouchListener,
        BrushSliderView.BrushSizeListener, FloatingActionMenu.MenuItemListener {

    private Paint circlePaint;
    private Path mPath;

    /**
     * Same context that was passed to the base class; used here for Toasts and dp conversion.
     */
    private Context context3;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set by every non-zoom touch and cleared on lift; onDraw paints the magnifier only while it
     * is true.
     */
    private boolean showPreview = false;
    /**
     * Mutable ARGB copy that receives the mask after each stroke and undo; subclasses read it in
     * refreshImage.
     */
    protected Bitmap displayBitmap;
    /**
     * Source bitmap shown inside the magnifier; strokes do not write to it.
     */
    private Bitmap bitmap;
    Point position;
    private int viewWidth;
    private int viewHeight;
    /**
     * Magnifier side in bitmap pixels: a quarter of the bitmap width, with the height set equal to
     * it.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Pinch zoom level, between 1 and 3 once a gesture ends.
     */
    private float scaleFactor = 1.f;
    private int brushRadius, eraseRadius;

    private boolean pointerDown = false;
    private PointF touchStart = new PointF(0, 0);
    private int activePointerId = -1;
    /**
     * Pan offsets in units where the full view width or height equals 2, as passed to ZoomUtil.
     * Committed values persist between drags, while translateX/Y hold the drag in progress; a
     * larger Y moves the image up.
     */
    private float committedTranslateX = 0;
    private float committedTranslateY = 0;
    private float translateX = 0;
    private float translateY = 0;
    /**
     * Lets commitStroke be posted only once; undo sets it again when nothing is left to undo.
     */
    protected boolean needsCommit = true;
    protected Handler mainHandler2 = new Handler(Looper.getMainLooper()) ;

    private int bitmapWidth;
    private int bitmapHeight;

    private TouchMode touchMode ;
    /**
     * Holds the mask in bitmap pixel coordinates plus its undo history.
     */
    private GaussianMaskFilter maskFilter ;
    /**
     * imageMat holds the single-channel 8-bit mask read from the filter; imageMatSmooth receives
     * an RGBA conversion of it.
     */
    private Mat imageMat ;
    private Mat imageMatSmooth ;


    private GPUImageView gpuImageView ;
    /**
     * View center after padding is removed; zoom pivots around it in both applyStroke and onDraw.
     */
    private float viewCenterX = 0f ;
    private float viewCenterY = 0f ;
    private float touchLocationX = 0f ;
    private float touchLocationY = 0f ;


    /**
     * Both radii start at 2 until a slider or subclass changes them. setWillNotDraw(false) is
     * needed because a LinearLayout otherwise skips onDraw and the magnifier would never appear.
     */
    public MaskBrushView(Context context, BaseFragment baseFragment, AttributeSet attrs) {
        super(context, baseFragment, attrs);
        this.context3 = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 2;
        eraseRadius = 2;
        scaleDetector = new ScaleGestureDetector( context, new ZoomGestureListener() );
    }

    private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        ZoomGestureListener() {
        }

        public boolean onScaleBegin( ScaleGestureDetector detector ) {
            return true;
        }

        public boolean onScale( ScaleGestureDetector detector ) {
            // Factors multiply across events, so 1.5 then 1.5 gives 2.25. Reaching 3 or more
            // clamps to 3 and skips the render, e.g. 2.5 × 1.3 = 3.25 becomes 3.
            scaleFactor *= detector.getScaleFactor();

            if( scaleFactor < 3 ) {
                ZoomUtil.zoom(gpuImageView, scaleFactor, committedTranslateX, committedTranslateY);
                gpuImageView.requestRender();
            }
            else
                scaleFactor = 3;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Zooming out below 1 snaps back to the unzoomed view and clears both pan offsets.
            if( scaleFactor < 1 ){
                scaleFactor = 1;
                committedTranslateX = 0;
                committedTranslateY = 0;
                translateX = 0;
                translateY = 0;
                ZoomUtil.zoom(gpuImageView, scaleFactor, 0, 0);
            }
            else{
                ZoomUtil.zoom(gpuImageView, scaleFactor, committedTranslateX, committedTranslateY);
                // Re-sends both radii so the filter gets them again together with the new
                // scaleFactor.
                setBrushRadius(brushRadius); // call the setter method.
                setEraseRadius(eraseRadius);
            }
            gpuImageView.requestRender();
        }
    }

    /**
     * Content size excludes padding. maskScaleX/Y convert view pixels to bitmap pixels, e.g. a
     * 2000-pixel-wide bitmap in a 1000-pixel view gives 2. Before setBitmap, bitmapWidth is 0, so
     * the scales are 0 until setBitmap recomputes them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int parentWidth = w;
        int parentHeight = h;
        float mMargin = getPaddingLeft() + getPaddingRight();
        float rMargin = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (parentWidth - mMargin);
        viewHeight = (int) (parentHeight - rMargin);
        maskScaleX = (float) bitmapWidth / viewWidth;
        maskScaleY = (float) bitmapHeight / viewHeight;

        // Integer division, so odd sizes round down before widening to float.
        viewCenterX = viewWidth / 2 ;
        viewCenterY = viewHeight / 2 ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if( showPreview ){
            // Maps the finger to bitmap pixels by undoing the pan and zoom around the view center;
            // with no zoom or pan this is just position times the mask scale.
            int x = (int) (((position.x - viewCenterX - committedTranslateX * viewWidth / 2.0f) / scaleFactor + viewWidth / 2.0f) * maskScaleX) ;
            int y = (int) (((position.y - viewCenterY + committedTranslateY * viewHeight / 2.0f) / scaleFactor + viewHeight / 2.0f) * maskScaleY) ;

            int rectw = previewWidth ;
            int recth = previewHeight ;

            // A previewWidth square centered on that point, e.g. width 500 around x=100 gives
            // ltX=-150 and rbX=350.
            int ltX = x - rectw/2 ;
            int ltY = y - recth/2 ;

            int rbX = ltX + rectw ;
            int rbY = ltY + recth ;

            int gWidth = previewWidth ;
            int gHeight = previewHeight ;

            int shiftX = 0 ;
            int shiftY = 0 ;

            // Clipping at an edge stores the clipped amount as a negative shift, which shrinks the
            // destination by the same amount so the visible part keeps a 1:1 scale. In the example
            // ltX becomes 0, shiftX -150, and source and destination are both 350 wide.
            if( ltX < 0 ){
                shiftX = ltX  ;
                ltX = 0 ;
            }
            if( ltY < 0 ){
                shiftY = ltY ;
                ltY = 0 ;
            }
            if( rbX > bitmap.getWidth() ){
                shiftX = ( bitmap.getWidth() - rbX ) ;
                rbX = bitmap.getWidth() ;
            }
            if( rbY > bitmap.getHeight() ){
                shiftY = ( bitmap.getHeight() - rbY ) ;
                rbY = bitmap.getHeight() ;
            }

            Paint eraserPainter = new Paint();
            eraserPainter.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            int paintColor = 0xff424242 ;
            eraserPainter.setColor(paintColor);
            // Paints a dark disc in the top-left corner; with SRC_IN the bitmap below is drawn
            // only where that disc already has pixels, giving a round magnifier.
            canvas.drawCircle(gWidth / 2, gWidth / 2, gHeight / 2, eraserPainter);

            eraserPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(ltX, ltY, rbX, rbY), new Rect(0, 0, shiftX + gWidth, shiftY + gHeight), eraserPainter);

            // White ring of radius previewWidth/10 marks the magnifier's center.
            canvas.drawCircle(previewWidth/2, previewWidth/2, previewWidth / 10, circlePaint);
        }
    }

    /**
     * Private to this class, so it does not replace the base class's onClick2. It builds the 4dp
     * white ring paint and a circle path from previewWidth, so it must run after setBitmap sets
     * the preview size.
     */
    private void onClick2() {
        circlePaint = new Paint();
        float text_stroke_width = DensityUtil.dpToPx(context3, 4);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor( Color.argb(255, 255, 255, 255));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(text_stroke_width);
        mPath = new Path();
        mPath.addCircle(previewWidth/2, previewHeight/2, previewWidth/2, Path.Direction.CCW);
    }

    private void applyStroke( org.opencv.core.Point aLocation ){
        // These give the on-screen center of the zoomed image: the view center moved by the
        // committed pan, with positive Y moving it up.
        float viewLeftX = viewCenterX + committedTranslateX * ( viewWidth/2.0f ) ;
        float viewTopY = viewCenterY - committedTranslateY * ( viewHeight/2.0f ) ;

        // The zoomed image spans scaleFactor times the view around that center; touches outside it
        // are ignored.
        float maskLeftTopX = viewLeftX - ( viewWidth/2.0f * scaleFactor ) ;
        float maskLeftTopY = viewTopY - ( viewHeight/2.0f * scaleFactor ) ;

        float maskRightBottomX = viewLeftX + ( viewWidth/2.0f * scaleFactor ) ;
        float maskRightBottomY = viewTopY + ( viewHeight/2.0f * scaleFactor ) ;

        if( aLocation.x < maskLeftTopX  || aLocation.y < maskLeftTopY ) {
            return ;
        }
        else if( aLocation.x > maskRightBottomX || aLocation.y > maskRightBottomY ) {
            return ;
        }

        // Example: a 1000×800 view at zoom 2, no pan, bitmap twice the view size. The image spans
        // -500..1500, so a touch at (500,400) becomes (1000,800)/2 = (500,400) in view pixels and
        // (1000,800) in bitmap pixels.
        float touchPointX = (float)aLocation.x - maskLeftTopX ;
        float touchPointY = (float)aLocation.y - maskLeftTopY ;

        touchPointX = touchPointX / scaleFactor ;
        touchPointY = touchPointY / scaleFactor ;

        touchPointX = touchPointX * maskScaleX ;
        touchPointY = touchPointY * maskScaleY ;

        // Only brush and erase add points; in smart-select mode the mask is re-read unchanged and
        // refreshImage gets false.
        switch (touchMode){
            case TOUCH_BRUSH:
                maskFilter.addBrushPoint( touchPointX, touchPointY, brushStrength );
                break ;
            case TOUCH_ERASE:
                maskFilter.addErasePoint( touchPointX, touchPointY, brushStrength );
                break ;
        }

        maskFilter.getMaskMat(imageMat);

        imageMatSmooth.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor( imageMat, imageMatSmooth, Imgproc.COLOR_GRAY2RGBA);
        // Writes the single-channel mask into displayBitmap; OpenCV's matToBitmap expands gray to
        // RGBA.
        Utils.matToBitmap(imageMat, displayBitmap);
        if( touchMode == TouchMode.TOUCH_BRUSH || touchMode == TouchMode.TOUCH_ERASE ){
            refreshImage( true );
        }
        else {
            refreshImage( false );
        }
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if( touchMode == TouchMode.TOUCH_ZOOM ) {
            // Let the ScaleGestureDetector inspect all events.
            scaleDetector.onTouchEvent( event );

            final int action = event.getAction();
            switch( action & MotionEvent.ACTION_MASK )
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // Records where a one-finger pan starts and which pointer it follows.
                    pointerDown = true;
                    final int index = event.getActionIndex();
                    touchStart = new PointF( event.getX( index ), event.getY( index ) );
                    activePointerId = event.getPointerId( index );
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // Ends a pan by keeping the dragged offset as the new committed offset.
                    if( pointerDown ) {
                        committedTranslateX = translateX;
                        committedTranslateY = translateY;
                    }
                    pointerDown = true;
                    break;
                // A second finger turns panning off so a pinch does not also drag the image; it
                // stays off until the next ACTION_DOWN or ACTION_UP.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    pointerDown = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    // Offsets add to the committed pan in view-size units: dragging 250 pixels
                    // right in a 1000-pixel-wide view adds 0.5, and dragging up makes translateY
                    // larger.
                    if( pointerDown && event.getPointerCount() <= 1 ) {
                        int pointerIndex = event.findPointerIndex( activePointerId );
                        if( event.getActionIndex() == pointerIndex ) {
                            int currentX = (int) event.getX( pointerIndex );
                            int currentY = (int) event.getY( pointerIndex );
                            translateX = committedTranslateX + ( currentX - touchStart.x ) / viewWidth * 2;
                            translateY = committedTranslateY + ( touchStart.y - currentY ) / viewHeight * 2;

                            ZoomUtil.zoom(gpuImageView, scaleFactor, translateX, translateY);

                            gpuImageView.requestRender();
                        }
                    }
                }
                break;
            }

        }
        else{
            // Outside zoom mode every event moves the magnifier, smart-select mode included.
            final int xx = (int) event.getX();
            final int yy = (int) event.getY();

            position = new Point(xx, yy);

            showPreview = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    applyStroke( new org.opencv.core.Point( xx, yy ) );
                    // The first point is applied before the subclass is told the stroke began.
                    onStrokeStarted();
                    break;
                case MotionEvent.ACTION_MOVE:
                    applyStroke( new org.opencv.core.Point( xx, yy ) );
                    break;
                case MotionEvent.ACTION_UP:
                    showPreview = false;
                    // Tells the filter to process the finished stroke. commitStroke is posted
                    // rather than called, so it runs on the main thread after this event returns.
                    maskFilter.updateProcessedMaskArray();
                    if( needsCommit ){
                        needsCommit = false ;
                        mainHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                commitStroke();
                            }
                        });
                    }
                    break;
            }
            invalidate();
        }
        return true;
    }

    public abstract void onStrokeStarted();
    protected abstract void refreshImage( boolean touchMode );
    public abstract void commitStroke();
    public abstract void refreshMenu();

    /**
     * The size is always shown, but it is applied only to the radius of the current mode; in zoom
     * or smart-select mode nothing else changes.
     */
    @Override
    public void onBrushSizeChanged(int radius) {
        Toast.makeText( context3, "BRUSH SIZE " + radius, Toast.LENGTH_SHORT).show();
        if( touchMode == TouchMode.TOUCH_BRUSH)
            setBrushRadius(radius);
        else if( touchMode == TouchMode.TOUCH_ERASE)
            setEraseRadius(radius);
    }

    /**
     * Item ids 0, 1 and 2 select erase, brush and smart select; other ids keep the mode, and the
     * menu is refreshed either way.
     */
    @Override
    public void onMenuItemClick(FloatingActionMenu fbmenu, int itemId, FloatingActionButton fabItem) {
        switch ( itemId ){
            case 0 :
                touchMode = TouchMode.TOUCH_ERASE;
                break ;
            case 1 :
                touchMode = TouchMode.TOUCH_BRUSH;
                break ;
            case 2 :
                touchMode = TouchMode.TOUCH_SMARTSELECT;
                break ;
        }
        refreshMenu();
    }

    /**
     * Leaving zoom always returns to brush, even if erase or smart select was active before.
     */
    @Override
    public void toggleZoomMode() {
        super.toggleZoomMode();
        if( isZoomMode() )
            touchMode = TouchMode.TOUCH_ZOOM;
        else
            touchMode = TouchMode.TOUCH_BRUSH;
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode ;
    }

    /**
     * View-to-bitmap pixel ratios; they stay 1 until both the view size and the bitmap are known.
     */
    private float maskScaleX = 1f;
    private float maskScaleY = 1f;

    /**
     * Fixed strength passed with every brush and erase point.
     */
    private float brushStrength = 1f ;

    /**
     * Rebuilds displayBitmap from the filter's mask after stepping back. Once no undo step
     * remains, undo and compare are hidden and needsCommit is set again so the next stroke
     * commits. The fragment must be a MitaDorFragment.
     */
    @Override
    public void undo() {
        if( maskFilter.isUndoAvailable() ) {
            maskFilter.undo();
            maskFilter.getMaskMat( imageMat );
            imageMatSmooth.create(imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
            Imgproc.cvtColor( imageMat, imageMatSmooth, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(imageMat, displayBitmap);
            refreshImage( false );
            if( !maskFilter.isUndoAvailable() ){
                ((MitaDorFragment)fragment).setUndoVisible( false ) ;
                ((MitaDorFragment)fragment).setCompareVisible( false ) ;
                needsCommit = true ;
            }
        }
    }

    /**
     * Resets the editing state for bmp: preview size, pixel ratios, brush mode, new matrices and a
     * mutable display copy. The mask filter is created only on the first call, so later bitmaps
     * keep the first filter and its size. The mask is cleared to zero, copied into displayBitmap
     * and shown through refreshImage(true).
     */
    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        previewWidth = bitmap.getWidth()/4;
        previewHeight = previewWidth;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Skipped before the first layout; onSizeChanged then computes the ratios.
        if( viewWidth > 0 && viewHeight > 0 ) {
            maskScaleX = (float) bitmapWidth / viewWidth;
            maskScaleY = (float) bitmapHeight / viewHeight;
        }
        touchMode = TouchMode.TOUCH_BRUSH ;
        imageMat = new Mat();
        imageMatSmooth = new Mat();
        displayBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);

        if( maskFilter == null ) {
            maskFilter = new GaussianMaskFilter();
            maskFilter.setMaskFilterSize( bmp.getWidth(), bmp.getHeight() );
            maskFilter.setBrushSize( brushRadius, scaleFactor );
            maskFilter.setEraseSize( eraseRadius, scaleFactor );
        }

        imageMat.create( displayBitmap.getHeight(), displayBitmap.getWidth(), org.opencv.core.CvType.CV_8UC1 );
        imageMat.setTo( new org.opencv.core.Scalar(0.0) );
        imageMatSmooth.create( imageMat.rows(), imageMat.cols(), org.opencv.core.CvType.CV_8UC4);
        Imgproc.cvtColor( imageMat, imageMatSmooth, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(imageMat, displayBitmap);
        onClick2() ;
        refreshImage( true );
    }

    /**
     * Stores the radius even before a filter exists, so setBitmap can hand it to a new filter;
     * otherwise the filter gets it with the current zoom.
     */
    public void setBrushRadius(int radius){
        brushRadius = radius ;
        if( maskFilter != null )
            maskFilter.setBrushSize( brushRadius, scaleFactor );
    }

    public void setEraseRadius(int radius){
        eraseRadius = radius ;
        if( maskFilter != null )
            maskFilter.setEraseSize( eraseRadius, scaleFactor );
    }

    /**
     * Must be set before any zoom gesture or zoom-mode drag, since both call ZoomUtil and
     * requestRender on it.
     */
    public void setGPUImageView( GPUImageView gpuImageView ){
        this.gpuImageView = gpuImageView ;
    }

}
