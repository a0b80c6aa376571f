/*
 * Hosts the refine tool: it builds the menu and swaps between a SymmetricRefineView overlay (a box
 * warp driven by a slider) and a PointRefineView overlay (a drag warp) as the radio buttons
 * change. setBitmap supplies the starting image and aspect ratio, and setGPUImageView supplies the
 * preview target. Switching overlays passes the current processed bitmap into the new overlay so
 * edits carry over. Each overlay calls back onClick2 to save its processed bitmap. undo either
 * resets a pending slider warp or reloads a bitmap through fetchBitmap into the active overlay.
 */
package com.mitador.view.refineviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mitador.R;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.TwoWaySlider;
import com.mitador.fragments.BaseFragment;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater;
import com.mitador.util.SliderUtil;
import com.mitador.view.BaseToolView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RefineBaseView extends BaseToolView implements Callbacks.StartCallback{
	private ArrayList<Filters.Filter> filterList; 
	private GPUImageView gpuImageView;

	public enum RefineMode {
		REFINE_RECT, REFINE_POINT
	};
	private RefineMode refineMode;
	private View refineView;
	private TwoWaySlider warpSlider;
	/*
	 * Variables required for keeping the aspect ratio of the image.
	 */
	private float aspectRatio = 0.0f;
	private Bitmap originalBitmap;
	/**
	 * Last slider position applied to the symmetric overlay; nonzero means a previewed warp that
	 * has not been saved yet.
	 */
	private int warpProgress = 0;
	private Filters filters;

	public RefineBaseView(Context context, BaseFragment pFragment) {
		super(context, pFragment);
	}

	/*
	 * Function responsible for creating appropriate overlay type on demand
	 */
	private void switchOverlay(FilterCreater.FilterType filterType) {

		// The current overlay is removed before the matching getter decides whether to build its
		// replacement.
		switch (filterType) {
		case REFINE_SYMMETRIC:
			if (refineView != null)
				removeView(refineView);
			this.getOverlappingView();
			break;

		case REFINE_POINT:
			if (refineView != null)
				removeView(refineView);
			this.getPointRefineOverlappingView();
			break;
		default:
			break;
		}
	}

	private void setupFilter() {
		filters = FilterCreater.createRefineFilters(context);
		filterList = filters.getFilters();
		initFilterMenu();

		// Hands the slider to the overlay only when it is already symmetric; the instanceof test
		// is false while refineView is null.
		if (refineView instanceof SymmetricRefineView)
			((SymmetricRefineView) refineView).setWarpSlider(warpSlider);

		refineMode = RefineMode.REFINE_RECT;
	}

	@Override
	public void onClick2() {
		// Both overlays call this as their undo listener, so it saves the processed bitmap of
		// whichever overlay is active.
		saveImage(refineView instanceof PointRefineView ? ((PointRefineView) refineView)
				.getProcessedBitmap()
				: ((SymmetricRefineView) refineView).getProcessedBitmap());
	}

	@Override
	public void setDefaultFilter(GPUImageView gpuImageView) {
		gpuImageView.setImage(app.getEditedBitmap());
		gpuImageView.setFilter(new GPUImageFilter());
	}	

	protected void initFilterMenu() {
		rootView = inflater.inflate(R.layout.refine_filter_menu, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
		RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
		warpSlider = (TwoWaySlider) rootView.findViewById(R.id.twoWaySlider);
		warpSlider.setOnProgressUpdateListener(new Callbacks.SliderCallback() {
			
			@Override
			public void onSliderChanged(SliderUtil.SliderType sliderType, int id,
					int position) {
				((SymmetricRefineView)refineView).setWarpAmount(position);
				// Remembered so that undo and a switch to point mode know that a warp is pending.
				warpProgress= position;
			}
		});
		warpSlider.setProgress(0.0);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.refineSymmetric:
					warpSlider.setVisibility(View.VISIBLE);
					switchOverlay(FilterCreater.FilterType.REFINE_SYMMETRIC);
					break;
				case R.id.refinePoint:
					// INVISIBLE, not GONE, so the slider keeps its space and the menu layout does
					// not shift.
					warpSlider.setVisibility(View.INVISIBLE);
					switchOverlay(FilterCreater.FilterType.REFINE_POINT);
					break;
				}
				
			}
		});
	}
	
	
	@Override
	public void onReady() {
		super.onReady();
		
		// Re-shows the active overlay's processed bitmap in the preview and forces a render.
		Bitmap bmp =refineView instanceof PointRefineView ? ((PointRefineView) refineView)
				.getProcessedBitmap()
				: ((SymmetricRefineView) refineView).getProcessedBitmap();
		gpuImageView.setImage(bmp);
		gpuImageView.requestRender();
	}
	
	public View getOverlappingView() {
		View originalView = this;
		Bitmap bmp = originalBitmap; 

		// Leaving point mode: the new symmetric overlay starts from the point-warped image.
		if (refineView instanceof PointRefineView) { // coming from point refine mode. 
			
			/*
			 * Continue from the processed bitmap.
			 */		
			bmp = ((PointRefineView)refineView).getProcessedBitmap();
			
			// The fresh symmetric overlay has no pending warp, so the slider goes back to 0.
			warpProgress = 0;
			warpSlider.setProgress(0.0);
		} else if(refineView instanceof SymmetricRefineView) //Current view is already symmetric refine view
		{
			return refineView;
		}
		//else it is default view
		
		refineView = new SymmetricRefineView(context, null);
		if(warpSlider!=null)
			((SymmetricRefineView)refineView).setWarpSlider(warpSlider);
		((SymmetricRefineView)refineView).setBitmap(bmp);
		((SymmetricRefineView)refineView).setUndoListener(this);
		((SymmetricRefineView)refineView).setGPUImageView(gpuImageView);
		addView(refineView);
		// Returns this host after adding the new overlay as its child; the early return above
		// hands back the existing overlay instead.
		return originalView;
	}

	public View getPointRefineOverlappingView() {
		View originalView = this;
		Bitmap bmp = originalBitmap; 
		if (refineView instanceof SymmetricRefineView) {
			/*
			 * Continue from the processed bitmap.
			 */
			
			bmp = ((SymmetricRefineView)refineView).getProcessedBitmap();
			// A nonzero slider warp has only been previewed, so it is saved as an undo step before
			// point mode builds on it.
			if(warpProgress!=0)
			{
				saveImage(bmp);	
			}
		
		} else if(refineView instanceof PointRefineView)		//Current view is already point refine view
		{
			return refineView;
		}
		//default view
		refineView = new PointRefineView(context, null);
		((PointRefineView)refineView).setBitmap(bmp);
		((PointRefineView)refineView).setUndoListener(this);
		((PointRefineView)refineView).setGPUImageView(gpuImageView);
		addView(refineView);
		return originalView;
	}

	@Override
	public View getPopulatedView() {
		setupFilter();
		return rootView;
	}

	@Override
	public String getScreenName() {
		return context.getResources().getString(R.string.ga_shape_refine);
	}

	@Override
	public void undo() {
		// A pending slider warp is undone with no reload, just by rendering amount 0 and resetting
		// the slider.
		if(warpProgress!= 0 && refineView instanceof SymmetricRefineView)
		{
			((SymmetricRefineView)refineView).setWarpAmount(0);			
			warpSlider.setProgress(0.0);
			warpProgress= 0;
		}
		else
			fetchBitmap(new BitmapCallback() {
				
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					if(refineView instanceof SymmetricRefineView) {
						((SymmetricRefineView)refineView).setBitmap(bitmap);
					} else {
						((PointRefineView)refineView).setBitmap(bitmap);
					}
					gpuImageView.setImage(bitmap);
					gpuImageView.requestRender();
					warpSlider.setProgress(0.0);
					warpProgress= 0;
				}
			});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio != 0.0f) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);

			// depending on the current aspect ratio, decide on the dimension to
			// stretch.
			int width = 0, height = 0;
			// Fits the largest box with the image's ratio. With ratio 1.5: w=900, h=800 gives
			// 900/1.5=600 < 800, so the box is 900x600. With w=1200, h=600, 800 is not below 600,
			// so the box is 900x600.
			if (w / aspectRatio < h) {
				height = Math.round(w / aspectRatio);
				width = w;
			} else {
				width = Math.round((h * aspectRatio));
				height = h;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setBitmap(Bitmap bmp) {
		originalBitmap = bmp;
		// While aspectRatio stays 0 (no bitmap yet), onMeasure falls back to normal measuring.
		aspectRatio = ((float) bmp.getWidth()) / bmp.getHeight();
	}
	
	
	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView  = gpuImageView;
	}	
	

}
