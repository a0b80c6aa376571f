/*
 * Lets the user drag from one point to another on the image and warps the picture along that drag.
 * setBitmap must run first: it converts the bitmap to an RGB Mat for the native ImageWarpFilter,
 * makes a mutable output copy and derives the warp radius. onSizeChanged then maps view
 * coordinates to bitmap pixels. On each finger lift, onTouch calls setWarpAmount, which warps from
 * the down point to the up point, writes the result into processedBitmap, shows it in the
 * GPUImageView and notifies the undo listener.
 */
package com.mitador.view.refineviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.callback.Callbacks;
import com.mitador.jni.ImageWarpFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class PointRefineView extends View implements View.OnTouchListener{
	private Bitmap originalBitmap;
	private Bitmap processedBitmap;
	/**
	 * Bitmap pixels per view pixel on each axis; both stay 1 until the first layout.
	 */
	private float scaleX,scaleY;
	private Context context;
	private int strength;
	private float radius;
	private ImageWarpFilter warpFilter;
	private Mat workMat, sourceMat;
	private GPUImageView gpuImageView;
	
	private Callbacks.StartCallback undoListener;
	private Point startPoint, endPoint;
	
	public PointRefineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PointRefineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		scaleX = 1;
		scaleY = 1;
		strength = 30;
		setWillNotDraw(false);		
		setOnTouchListener(this);
		initialize();
	}
	
	private void initialize() {
	}

	public Bitmap getProcessedBitmap() {
		return processedBitmap;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float xpad = (float) (getPaddingLeft() + getPaddingRight()); 
		float ypad = (float) (getPaddingTop() + getPaddingBottom());
		
		int viewWidth = (int) (w - xpad);
		int viewHeight = (int) (h - ypad);
		// originalBitmap is read here, so setBitmap must run before the view is laid out; a
		// 2000-pixel-wide bitmap in a 1000-pixel view gives scaleX 2.
		scaleX = (float)originalBitmap.getWidth()/viewWidth;
		scaleY = (float)originalBitmap.getHeight()/viewHeight;		
	}
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			startPoint = new Point(x,y);
			break;
			
		// Moves are ignored, so only the down and up points shape the warp.
		case MotionEvent.ACTION_MOVE:
							
			break;
		
		case MotionEvent.ACTION_UP:
			endPoint = new Point(x,y);
			setWarpAmount(2);		//currently strength of warping effect is set inside this function
		}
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
		
		// The radius grows with the square root of the pixel count: an 800x800 bitmap gives
		// 640000/160000 = 4, so radius 2.
		radius = (originalBitmap.getWidth()*originalBitmap.getHeight())/160000.0f;
		radius = (float) Math.sqrt(radius);
	}	
	
	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView  = gpuImageView;
	}
	
	public void setUndoListener(Callbacks.StartCallback callback) {
		undoListener = callback;
	}
	public void setWarpAmount(int amount)
	{
		float r = radius;
		// Touch points are in view coordinates and are scaled to bitmap pixels before reaching the
		// filter.
		Point coord1 = new Point(startPoint.x*scaleX, startPoint.y*scaleY);
		Point coord2 = new Point(endPoint.x*scaleX, endPoint.y*scaleY);
		
		MatOfPoint2f from = new MatOfPoint2f(coord1);
		MatOfPoint2f to = new MatOfPoint2f(coord2);
		// With the default strength 30 and radius 2, the filter receives 60 and 2.
		warpFilter.applyWarpAtPoint(from, to, (int)(strength*radius), (int) r);
		from.release();
		to.release();
		Mat dest = new Mat();
		warpFilter.getProcessedMat(dest);
		// add the alpha channel back
		Imgproc.cvtColor(dest, workMat, Imgproc.COLOR_RGB2RGBA);
		dest.release();
		// workMat is reused as the RGBA buffer, so processedBitmap is overwritten in place at the
		// bitmap's own size.
		Utils.matToBitmap(workMat, processedBitmap);
		gpuImageView.setImage(processedBitmap);
		// The host's onClick2 saves processedBitmap as an undo step.
		if(undoListener!=null)
			undoListener.onClick2();
	}
}
