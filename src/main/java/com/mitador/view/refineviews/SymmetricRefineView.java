/*
 * Shows a movable, resizable box over the image and symmetrically warps the pixels inside it by a
 * slider amount. setBitmap must run before layout: it prepares RGB Mats and the native
 * ImageWarpFilter. onSizeChanged then centres a square box and computes the view-to-bitmap scales.
 * getHandleAt decides whether a touch grabs a corner or the interior, and moveEdge drags it. On
 * release, applyWarp hands the box to the filter in bitmap pixels and saves any pending warp
 * through the undo listener; the filter state is then saved and the slider reset. setWarpAmount,
 * driven by the slider, renders the warp into processedBitmap and the GPUImageView.
 */
package com.mitador.view.refineviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.TwoWaySlider;
import com.mitador.jni.ImageWarpFilter;
import com.mitador.util.DensityUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class SymmetricRefineView extends View implements View.OnTouchListener {	
	
	private Context context;
	/**
	 * Previous touch position; each move is applied as a delta from it.
	 */
	private PointF lastTouch;
	private Bitmap originalBitmap;
	private Bitmap processedBitmap;
	private Mat sourceMat, workMat;
	private float scaleX,scaleY;
	private Callbacks.StartCallback undoListener;
	private Paint borderPaint, maskPaint;	
    private float strokeWidth;
    /**
     * cropRect is the box in view coordinates; innerRect is the same box inset by the stroke
     * width, the region cleared of the dim inside the border.
     */
    private RectF cropRect, shadowRect, innerRect;
    private int viewWidth, viewHeight;
    private int handleSize;
    /**
     * Target grabbed on the last ACTION_DOWN: 0 for the interior, 1 to 4 for the corners clockwise
     * from top-left, -1 for none.
     */
    private int handle;
    /**
     * Slider amount last rendered; nonzero means that warp has not yet been saved as an undo step.
     */
    private int warpAmount;
    /**
     * Square root of pixel count over 160000, so the warp strength grows with image size.
     */
    private float scale;
    private ImageWarpFilter warpFilter;
    private GPUImageView gpuImageView;
    
    private TwoWaySlider warpSlider;
    
	public SymmetricRefineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		lastTouch = new PointF(0,0);
		scaleX = 1;
		scaleY = 1;
		warpAmount = 0;
		
		setWillNotDraw(false);		
		setOnTouchListener(this);
		
		initPaints();
	}	
		
	/** Find which corner handle (1-4) or the inside (0) is at a point.
     * @return the handle, otherwise -1.
     */
    private int getHandleAt(float x, float y) {
        // The nearest corner wins. The threshold shrinks to each closer corner's distance, so
        // after the four checks it holds the nearest corner's distance.
        float distThreshold = (viewWidth>viewHeight)?viewWidth:viewHeight;   // default distance threshold
        int edge = -1;

        // Find the nearest corner whose distance from the given point is less
        // than the threshold.
        PointF corner = new PointF(cropRect.left, cropRect.top);
        float dx = corner.x - x;
        float dy = corner.y - y;
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        if (dist < distThreshold) {
            distThreshold = dist;
            edge = 1;
        }

        corner = new PointF(cropRect.right, cropRect.top);
        dx = corner.x - x;
        dy = corner.y - y;
        dist = (float)Math.sqrt(dx * dx + dy * dy);
        if (dist < distThreshold) {
            distThreshold = dist;
            edge = 2;
        }

        corner = new PointF(cropRect.right, cropRect.bottom);
        dx = corner.x - x;
        dy = corner.y - y;
        dist = (float)Math.sqrt(dx * dx + dy * dy);
        if (dist < distThreshold) {
            distThreshold = dist;
            edge = 3;
        }
        
        corner = new PointF(cropRect.left, cropRect.bottom);
        dx = corner.x - x;
        dy = corner.y - y;
        dist = (float)Math.sqrt(dx * dx + dy * dy);
        if (dist < distThreshold) {
            distThreshold = dist;
            edge = 4;
        }
        
        int rWidth = (int) (cropRect.right - cropRect.left);
        int rHeight = (int) (cropRect.bottom - cropRect.top);
        int dimension = (rWidth > rHeight)?(rWidth):(rHeight);
        
        dimension /= 2;
        
        /* check whether point is inside the rectangle */
        corner = new PointF(cropRect.left  , cropRect.top);
        PointF corner2 = new PointF(cropRect.right, cropRect.bottom);
        PointF center = new PointF((cropRect.left + cropRect.right)/2,(cropRect.top + cropRect.bottom)/2);
        
        // Inside the rectangle, only the inscribed ellipse counts as the interior. For a box
        // (0,0)-(100,100), the point (50,50) gives 0. The point (5,5) sums 0.81+0.81=1.62, which
        // is outside the ellipse, so it keeps corner 1.
        boolean inRoundRect = (x > corner.x && x < corner2.x
        					&& y > corner.y && y < corner2.y);
        
        float r = rWidth / 2.0f;
        float b = rHeight / 2.0f;
        
        boolean inEllipse = (((x-center.x)*(x-center.x) / (r * r)) + ((y-center.y)*(y-center.y) / (b * b)) < 1);
        
        if (inRoundRect){
        	if (inEllipse) {			// point is inside
        		edge = 0;
        	}
        }else if(distThreshold > dimension) {
        	edge = -1;
        }
        
        return edge;
    }

    /** Initializes objects. */
    private void initPaints() {
        // Prepare paints for the border and the inner mask.
        strokeWidth = DensityUtil.dpToPx(context, 4);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.argb(255,255,255,255));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A nearly transparent colour; with SRC_IN it replaces the dimmed pixels it covers instead
        // of blending over them.
        maskPaint.setColor(Color.argb(1,255,255,255));
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        // Initialize the cropRect rectangle.
        cropRect = new RectF(0, 0, 0, 0);  //coordinates of rectangle (cropRect)
        
        shadowRect = new RectF(0, 0, 0, 0);  //coordinates of rectangle (shadowRect)

    }
       
    private void applyWarp() {
    	// The box is converted to bitmap pixels and truncated to ints for the native rectangle.
    	float x = cropRect.left * scaleX;
		float y = cropRect.top * scaleY;
						
		float width = (cropRect.right - cropRect.left) * scaleX;
		float height = (cropRect.bottom - cropRect.top) * scaleY;
		
		warpFilter.configureWarpRect(new MatOfRect(new Rect(
				(int) x,
				(int) y,
				(int) width, 
				(int) height
		)));
				
		// Only a warp that was actually rendered is saved. onTouch clears warpAmount right after
		// this call, so this check must run first.
		if(undoListener!=null) {
			if(warpAmount!=0) {
				undoListener.onClick2();
			}
		}
	}
    
    public void moveEdge(int edge, float dx, float dy) {
    	// Case 0 shifts the whole box; each corner case moves only its two adjoining edges; -1
    	// matches no case and changes nothing.
    	switch(edge){
        	case 0 :			// inside grid
        		cropRect.left += dx;
        		cropRect.right += dx;
        		
        		cropRect.top += dy;
        		cropRect.bottom += dy;
        		break;
        	
        	case 1 :
        		cropRect.left += dx;
        		cropRect.top += dy;        		
        		break;
        		
        	case 2 :
        		cropRect.right += dx;
        		cropRect.top += dy;
        		break;
        		
        	case 3 :
        		cropRect.right += dx;
        		cropRect.bottom += dy;
        		break;
        		
        	case 4 :
        		cropRect.left += dx;
        		cropRect.bottom += dy;
        		break;
    	}
        // Rebuilt after every drag so the cleared region follows the border.
        innerRect = new RectF(
        	cropRect.left + strokeWidth,
        	cropRect.top + strokeWidth,
        	cropRect.right - strokeWidth,
        	cropRect.bottom - strokeWidth
        );
    }
    
    public Bitmap getProcessedBitmap() {
		return processedBitmap;
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dims the whole view with half-transparent black before drawing the box.
        canvas.drawARGB(127,0,0,0);
        canvas.drawRect(cropRect, borderPaint);
        
        Path p = new Path();
        // Each path draws an L-shaped corner handle with arms handleSize long, pushed out by half
        // the stroke so it sits on the border's outer edge.
        p.moveTo(cropRect.left - strokeWidth/2, cropRect.top + handleSize);
        p.lineTo(cropRect.left - strokeWidth/2, cropRect.top - strokeWidth/2);
        p.lineTo(cropRect.left + handleSize, cropRect.top - strokeWidth/2);
        canvas.drawPath(p, borderPaint);
        
        p = new Path();
        p.moveTo(cropRect.right + strokeWidth/2, cropRect.top + handleSize);
        p.lineTo(cropRect.right + strokeWidth/2, cropRect.top - strokeWidth/2);
        p.lineTo(cropRect.right - handleSize, cropRect.top - strokeWidth/2);
        canvas.drawPath(p, borderPaint);
        
        p = new Path();
        p.moveTo(cropRect.right + strokeWidth/2, cropRect.bottom - handleSize);
        p.lineTo(cropRect.right + strokeWidth/2, cropRect.bottom + strokeWidth/2);
        p.lineTo(cropRect.right - handleSize, cropRect.bottom + strokeWidth/2);
        canvas.drawPath(p, borderPaint);
        
        p = new Path();
        p.moveTo(cropRect.left - strokeWidth/2, cropRect.bottom - handleSize);
        p.lineTo(cropRect.left - strokeWidth/2, cropRect.bottom + strokeWidth/2);
        p.lineTo(cropRect.left + handleSize, cropRect.bottom + strokeWidth/2);
        canvas.drawPath(p, borderPaint);

        // Drawn last so SRC_IN replaces the dim inside the border with the near-transparent mask
        // colour, letting the image show through the box.
        canvas.drawRect(innerRect, maskPaint);
    }
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float xpad = (float) (getPaddingLeft() + getPaddingRight());  
		float ypad = (float) (getPaddingTop() + getPaddingBottom()); 
		
		viewWidth = (int) (w - xpad);
		viewHeight = (int) (h - ypad);
		
        // The box side is two fifths of the smaller view side. In a 1000x600 view, cropW is 240,
        // the box is (380,180)-(620,420) and handleSize is 60.
        int cropW = (viewWidth < viewHeight ? viewWidth : viewHeight);
        cropW = cropW * 2 / 5;		
		cropRect = new RectF(
				(viewWidth/2) - (cropW/2), 
				(viewHeight/2) - (cropW/2), 
				(viewWidth/2) + (cropW/2), 
				(viewHeight/2) + (cropW/2)
		);
		
		innerRect = new RectF(
	        	cropRect.left + strokeWidth,
	        	cropRect.top + strokeWidth,
	        	cropRect.right - strokeWidth,
	        	cropRect.bottom - strokeWidth
	    );
		
		handleSize = cropW/4;
		
		// Needs originalBitmap from setBitmap. A 2000-pixel-wide bitmap in a 1000-pixel view gives
		// scaleX 2.
		scaleX = (float)originalBitmap.getWidth()/viewWidth;
		scaleY = (float)originalBitmap.getHeight()/viewHeight;		
		
		invalidate();
	}
    
    public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			lastTouch = new PointF(x,y);
			// The target is chosen once per gesture; later moves keep dragging it even if the
			// finger leaves it.
			handle = getHandleAt(x, y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastTouch.x;
			float dy = y - lastTouch.y;			
			
			moveEdge(handle, dx, dy);
			
			invalidate();
			lastTouch = new PointF(x,y);			
			break;
		
		case MotionEvent.ACTION_UP:
			// A gesture that grabbed nothing leaves the warp state and the slider untouched.
			if(handle != -1) {
				applyWarp();
				// Cleared after applyWarp has read it; the slider reset below matches this zero.
				warpAmount=0;
				warpFilter.saveWarpState();
				if(warpSlider!=null)
					warpSlider.setProgress(0.0);
			}
		}
		invalidate();
		return true;
	}
    
    public void setBitmap(Bitmap bitmap) 
	{
		originalBitmap = bitmap;
		if (workMat != null)
			workMat.release();
		if (sourceMat != null)
			sourceMat.release();
		workMat = new Mat();
		Utils.bitmapToMat(bitmap,workMat);
		sourceMat = new Mat();
		// drop the alpha channel
		Imgproc.cvtColor(workMat, sourceMat, Imgproc.COLOR_RGBA2RGB);
		warpFilter = new ImageWarpFilter();
		warpFilter.setOriginalFrame(sourceMat);
		processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		// For an 800x800 bitmap: 640000/160000 = 4, so scale is 2.
		scale = (originalBitmap.getWidth()*originalBitmap.getHeight())/160000.0f;
		scale = (float) Math.sqrt(scale);
	}
    
    public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView  = gpuImageView;
	}
    
    public void setUndoListener(Callbacks.StartCallback callback) {
    	undoListener = callback;
	}
    
    public void setWarpAmount(int amount)
	{
    	// With scale 2, the ratio is 10: amount 50 gives 10*0.5+1 = 6, -50 gives -6, and 0 gives
    	// 1. The magnitude is never below 1 and its sign follows the slider.
    	float ratio = 5 * scale;
    	float warp;
		if(amount<0) {
			warp = ratio * (amount/100.0f) - 1;
		} else {
			warp = ratio * (amount/100.0f) + 1;
		}
		
		float x = cropRect.left * scaleX;
		float y = cropRect.top * scaleY;
				
				
		float width = (cropRect.right - cropRect.left) * scaleX;
		float height = (cropRect.bottom - cropRect.top) * scaleY;
		
		MatOfRect warpRect = new MatOfRect(new Rect(
				(int) x,
				(int) y,
				(int) width, 
				(int) height
		));
		warpFilter.applyWarpSymmetrically(warpRect, warp);
		warpRect.release();
				
		Mat dest = new Mat();
		// dest is allocated at the source size and type so the filter output matches the RGB Mat.
		dest.create(sourceMat.rows(), sourceMat.cols(), sourceMat.type());
		warpFilter.getProcessedMat(dest);
		// add the alpha channel back
		Imgproc.cvtColor(dest, workMat, Imgproc.COLOR_RGB2RGBA);
		dest.release();
		Utils.matToBitmap(workMat, processedBitmap);
		gpuImageView.setImage(processedBitmap);
		// Recorded so applyWarp knows whether there is a rendered warp to save.
		warpAmount = amount;
	}
    
	public void setWarpSlider(TwoWaySlider warpSlider) {
		this.warpSlider=warpSlider;
	}

}
