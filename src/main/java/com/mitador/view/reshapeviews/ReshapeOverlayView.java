/*
 * Lets the user reshape a photo with one-finger drags or two-finger pinches, rendered live by an
 * ImageWarpFilter2 on a supplied GPUImageView. setGPUImageView must come before setBitmap, which
 * reads the bitmap's size, resets the warp points and installs a fresh filter in drag mode. During
 * a gesture, touch positions are normalized to 0..1 of the bitmap and fed to the filter as source
 * and destination point pairs. When a gesture ends after movement, the rendered frame is captured,
 * saved and becomes the new base image with an identity warp. A radio group in the menu switches
 * between the two modes.
 */
package com.mitador.view.reshapeviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.customfilter.base.ImageWarpFilter2;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ReshapeOverlayView extends BaseToolView implements OnTouchListener{

	/**
	 * Current warp filter; it is replaced on every reset so each gesture starts from an identity
	 * warp.
	 */
	ImageWarpFilter2 filter;
	private ReshapeMode mode;
	private PointF centerPoint;
	private PointF centerTarget;
	private PointF pinchPoint;
	private PointF pinchTarget;
	private float aspectRatio = 0f;
	private GPUImageView gpuImage;
	private Bitmap bitmap;
	private Bitmap outputBitmap;
	/**
	 * Bitmap pixels per view pixel, set in onSizeChanged; 1 until then.
	 */
	private float scaleX = 1f;
	private float scaleY = 1f;
	private int bitmapWidth;
	private int bitmapHeight;
	private PointF downPoint;
	private PointF movePoint;
	/**
	 * Ids of the first and second pinch fingers, -1 when unset; ids are kept rather than indices
	 * because indices can shift as fingers come and go.
	 */
	private int pointerId1 = -1;
    private int pointerId2 = -1;
    private PointF downPoint2;
	private PointF movePoint2;
	/**
	 * Set by any handled move; an up event commits only when it is true, so a plain tap captures
	 * and saves nothing.
	 */
	private boolean touchMoved = false;
	private Filters filters;
	private ArrayList<Filters.Filter> filterList;

	public enum ReshapeMode {
        DRAG_MODE,
        PINCH_MODE
    }
	
	public ReshapeOverlayView(Context context, BaseFragment fragment) {
		super(context, fragment);
		setWillNotDraw(false);
		setOnTouchListener(this);
	}
	
	/**
	 * Switches how onTouch reads gestures; drag mode also zeroes the pinch pair, and any other
	 * type leaves the mode unchanged.
	 */
	private void setReshapeMode(FilterCreater.FilterType forceType){
		switch (forceType) {
		case RESHAPE_DRAG:
			mode = ReshapeMode.DRAG_MODE;
			pinchPoint = new PointF(0f,0f);
			pinchTarget = new PointF(0f,0f);
			break;
		case RESHAPE_PINCH:
			mode = ReshapeMode.PINCH_MODE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * With true, resets every point to its rest value and installs a new filter; with false,
	 * normalizes the current touch points and updates the existing filter, which needs downPoint,
	 * movePoint, downPoint2 and movePoint2 all set.
	 */
	private void updateFilter(boolean withoutTransform){
		if(withoutTransform){
			centerPoint = new PointF(0.5f, 0.5f);
			centerTarget = new PointF(0.5f, 0.5f);
			pinchPoint = new PointF(0f,0f);
			pinchTarget = new PointF(0f,0f);
			filter = new ImageWarpFilter2();
			gpuImage.setFilter(filter);
		}else
		{
			// touch points converted to normalized bitmap coordinates
			centerPoint = new PointF(downPoint.x * scaleX / bitmapWidth, downPoint.y * scaleY / bitmapHeight);
			// Example: a 1080-px-wide bitmap shown 540 px wide gives scaleX 2, so a touch at x 270
			// maps to 270 * 2 / 1080 = 0.5.
			centerTarget = new PointF(movePoint.x * scaleX / bitmapWidth, movePoint.y * scaleY / bitmapHeight);
			pinchPoint = new PointF(downPoint2.x * scaleX / bitmapWidth, downPoint2.y * scaleY / bitmapHeight);
			pinchTarget = new PointF(movePoint2.x * scaleX / bitmapWidth, movePoint2.y * scaleY / bitmapHeight);
			// The moved positions go in as source points and the starting positions as
			// destinations. In drag mode the second pair comes from downPoint2 and movePoint2,
			// which setBitmap and the end of a moved pinch set to (0,0).
			filter.setSrcPoint(centerTarget);
			filter.setDestPoint(centerPoint);
			filter.setSrcPoint1(pinchTarget);
			filter.setDestPoint1(pinchPoint);
			gpuImage.requestRender();
		}
	}
	
	private void loadFilters()
	{
		filters = FilterCreater.createReshapeFilters(context);
		filterList = filters.getFilters();
		inflateMenuView();
	}
	
	/**
	 * Bakes the current warp into a new base bitmap: capture the rendered frame, keep a mutable
	 * copy, save it, free the capture, then show the copy with an identity warp. If capture is
	 * interrupted, the trace is printed and the base bitmap stays as it was.
	 */
	private void commitBitmap()
	{
		try {
			outputBitmap = gpuImage.capture();
			bitmap = outputBitmap.copy(outputBitmap.getConfig(), true);
			saveImage(bitmap);
			outputBitmap.recycle();
			gpuImage.setImage(bitmap);
			// A fresh filter, so the committed result is not warped a second time.
			updateFilter(true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the menu into rootView; the radio buttons only change the mode, and the warp in
	 * progress is left as it is.
	 */
	protected void inflateMenuView() {
		rootView = inflater.inflate(R.layout.reshape_filter_menu, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.reshapeTouch:
					setReshapeMode(FilterCreater.FilterType.RESHAPE_DRAG);
					break;
				case R.id.reshapePinch:
					setReshapeMode(FilterCreater.FilterType.RESHAPE_PINCH);
					break;
				}
			}
		});
	}
	
	@Override
	public void setDefaultFilter(GPUImageView gpuImage) {
		gpuImage.setImage(app.getEditedBitmap());
		gpuImage.setFilter(new GPUImageFilter());
	}
	
	@Override
	public void onReady() {
		super.onReady();
		gpuImage.setImage(bitmap);
		updateFilter(true);
	}
	
	public View getOverlappingView() {
		return this;
	}
	
	@Override
	public View getPopulatedView() {
		loadFilters();
		return rootView;
	}
	
	@Override
	public String getScreenName() {
		return context.getResources().getString(R.string.ga_shape_reshape);
	}
	
	@Override
	public void undo() {
		fetchBitmap(new BitmapCallback() {
			
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				ReshapeOverlayView.this.bitmap = bitmap;
				ReshapeOverlayView.this.onReady();
			}
		});
	}
	
	@Override
	public Bitmap getCachedBitmap() {
		gpuImage.setFilter(new GPUImageFilter());
        return bitmap;
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if ((width / aspectRatio) < height) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Padding is taken off the view size before the ratio. Example: width 560 with 10 px
		// padding on each side leaves 540, and a 1080-px bitmap gives scaleX 2. bitmap must
		// already be set when the first size change arrives.
		float width = this.getPaddingLeft() + this.getPaddingRight();
        float height = this.getPaddingTop() + this.getPaddingBottom();

        // bitmap pixels per view pixel
        scaleX = (float) bitmap.getWidth() / (int) (w - width);
        scaleY = (float) bitmap.getHeight() / (int) (h - height);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		 int x = (int) event.getX();
	     int y = (int) event.getY();
	     int pointerIndex1;
	     int pointerIndex2;
		
		// mode is null until setBitmap runs, so before then no branch matches and events are
		// consumed without effect.
		if(mode == ReshapeMode.DRAG_MODE ){
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            downPoint = new PointF(x, y);   
	            touchMoved = false;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	touchMoved = true;
	        	movePoint = new PointF(x, y);
	        	// Every move re-renders; there is no distance threshold in this view.
	        	updateFilter(false);
	            break;
	        case MotionEvent.ACTION_UP:
	        	if(touchMoved){
	        		commitBitmap();	
	        	}
	        	touchMoved = false;
	            break;
			}
		}else if(mode == ReshapeMode.PINCH_MODE){
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	// In pinch mode the first finger is tracked by id.
	        	int index = event.getActionIndex();
	            pointerId1 = event.getPointerId(index);
	            downPoint = new PointF(event.getX(index), event.getY(index));            
	            break;
	        // When one finger lifts, the first remaining pointer becomes the first finger and the
	        // gesture restarts from where it is now.
	        case MotionEvent.ACTION_POINTER_UP:
	        	pointerId2 = -1;	
	        	int remaining = event.getActionIndex() == 0 ? 1 : 0;
	        	pointerId1 = event.getPointerId(remaining);
	        	downPoint = new PointF(event.getX(remaining), event.getY(remaining));
	        	break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	// The second finger is recorded only when it makes exactly two; further fingers
	        	// are ignored.
	        	if (event.getPointerCount() == 2) {
	                 index = event.getActionIndex();
	                 pointerId2 = event.getPointerId(index);
	                 downPoint2 = new PointF(event.getX(index), event.getY(index));
	             }
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	// The warp updates only while exactly two fingers are down; pointer indices are
	        	// looked up from the stored ids on each event.
	        	if(event.getPointerCount() == 2){
	        		pointerIndex1 = event.findPointerIndex(pointerId1);
		            pointerIndex2 = event.findPointerIndex(pointerId2);
		            movePoint = new PointF(event.getX(pointerIndex1), event.getY(pointerIndex1));
		            movePoint2 = new PointF(event.getX(pointerIndex2), event.getY(pointerIndex2));
		            updateFilter(false);
		            touchMoved = true;
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	        	// Clears only the first id; pointerId2 was already cleared by the earlier
	        	// POINTER_UP.
	        	pointerId1 = -1;
	            
	            if(touchMoved){
	            	// The second pair is zeroed so a later drag does not carry stale pinch points
	            	// into the filter.
	            	downPoint2 = new PointF(0f,0f);
		            movePoint2 = new PointF(0f,0f);
		            commitBitmap();
	            }
	            touchMoved = false;
	            break;
	        }
		}		
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}
	
	/**
	 * Must run after setGPUImageView, since the final updateFilter(true) sets the filter on
	 * gpuImage. The down and move points set here only hold until a touch replaces them.
	 */
	public void setBitmap(Bitmap bmp){
		bitmap = bmp;
		outputBitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		downPoint = new PointF(0.5f, 0.5f);
		movePoint = new PointF(0.5f, 0.5f);
		downPoint2 = new PointF(0f,0f);
		movePoint2 = new PointF(0f,0f);
		aspectRatio = (float)bitmap.getWidth() / bitmap.getHeight();
		mode = ReshapeMode.DRAG_MODE;
		updateFilter(true);
	}
	
	public void setGPUImageView(GPUImageView gpu){
		gpuImage = gpu;
	}
}
