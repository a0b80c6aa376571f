/*
 * Runs a two-step cutout editor over a bitmap held by the application object. In step one a
 * CropImageView over the source picture selects a region, and the first Next stores that crop and
 * replaces the cropper with a movable sticker of it. In step two, applyFilter (reached from the
 * bottom bars) sets the backdrop to a picked color, a gallery image shown in the GPUImageView, or
 * a checkerboard; stickers can also be copied or removed. The second Next renders the overlap
 * frame, lays it over the background image when one is showing, stores the result on the
 * application and finishes with RESULT_OK.
 */
package com.mitador.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.R;
import com.mitador.toolbar.CutoutToolFragment;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.HueSatPicker;
import com.mitador.layout.ViewAnimations;
import com.mitador.loader.PhotoLoader;
import com.mitador.models.Filters;
import com.mitador.models.Filters.Filter;
import com.mitador.util.FilterCreater;
import com.mitador.util.FilterCreater.FilterType;
import com.mitador.view.BaseToolView;
import com.mitador.view.CropImageView;
import com.mitador.view.GalleryRecents;
import com.mitador.view.MitaDorStickerView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class CutoutActivity extends BaseActivity implements OnClickListener, OnTouchListener,
		OnCheckedChangeListener, OnSeekBarChangeListener, Callbacks.IndexCallback{

	private Toolbar toolbar;
	private Toolbar bottomToolbar;
	private Toolbar bottomSliderToolbar;
	private RelativeLayout parentLayout;
	/**
	 * Shows the gallery background; its visibility decides in captureBitmap and at Next whether
	 * that image goes into the result.
	 */
	private GPUImageView gpuImageView;
	/**
	 * Starts as the application's cropped bitmap and is replaced by the cropper's output at the
	 * first Next; every sticker displays it.
	 */
	private Bitmap sourceBitmap;
	private CropImageView cutoutView;
	/**
	 * Holds the cropper in step one and the stickers in step two; its drawing cache becomes the
	 * captured result.
	 */
	private FrameLayout overlapFrame;
	/**
	 * Tags of every sticker created, in order; a removed sticker keeps its tag here, so every
	 * lookup must allow for a missing view.
	 */
	private ArrayList<Integer> viewTags;
	/**
	 * Last picker color, reapplied to the frame when capturing in color mode; 0 is fully
	 * transparent.
	 */
	private int bgColor = 0;
	/**
	 * Next sticker tag and count of stickers made so far; 0 means none yet, which makes
	 * handleExitPress build the bottom sheet.
	 */
	private int viewCount = 0;
	/**
	 * Last chosen type; captureBitmap checks it for color mode.
	 */
	private FilterType filterType;
	private Bitmap backgroundImage = null;
	/**
	 * True until the first Next; selects between the crop step and the final capture.
	 */
	private boolean isFirstStep = true;
	/**
	 * Checkerboard paints and bitmap, rebuilt on each handleNavigationClick.
	 */
	private Paint whitePaint;
	private Paint grayPaint;
	private Bitmap checkerBitmap;

	static {
		// Lets AppCompat inflate vector drawables from resources; set once when the class loads.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cutout);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		bottomToolbar = (Toolbar)findViewById(R.id.bottomToolbar);
		bottomSliderToolbar = (Toolbar)findViewById(R.id.bottomToolbarSlider);
		parentLayout = (RelativeLayout) findViewById(R.id.rlParentLayout); 
		// A touch on the parent hides sticker controls (see onTouch).
		parentLayout.setOnTouchListener(this);
		viewTags = new ArrayList<Integer>();
		gpuImageView = (GPUImageView)findViewById(R.id.gpuimage);
		// Must already be set on the application; the cropper and stickers both read it.
		sourceBitmap = MitaDorApplication.getInstance().getCroppedBitmap();
		overlapFrame = (FrameLayout)findViewById(R.id.overlap_frame);
		
		// Needs gpuImageView and overlapFrame, so it comes after their lookups.
		setupCutoutView();
		
		toolbar.setContentInsetsAbsolute(0, 0);
		bottomToolbar.setContentInsetsAbsolute(0, 0);
		bottomSliderToolbar.setContentInsetsAbsolute(0, 0);
		CutoutToolFragment cutoutToolFragment = new CutoutToolFragment(this, "Cutout", this);
		toolbar.addView(cutoutToolFragment);
		setSupportActionBar(toolbar);
	}

	
	private void chooseBackgroundImage() {
		// Drops any picker color from the parent before the gallery sheet opens.
		parentLayout.setBackgroundColor(0);
		GalleryRecents galleryRecents = new GalleryRecents(this, null);
		galleryRecents.showBottomSheetWithListener(new Callbacks.UriCallback() {
			@Override
			public void onUriPicked(Uri uri) {
                loadImage(uri);
            }
		});
	}
	
	private void loadImage(Uri uri) {
		gpuImageView.setVisibility(View.VISIBLE);
		gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // Decodes on the calling thread at the parent's current size and hands the result straight
        // to this callback; a null decode shows a toast and leaves the previous image in place.
        new BaseToolView.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                	backgroundImage = bitmap;
                	// A plain GPUImageFilter passes pixels through unchanged, so no earlier effect
                	// carries over.
                	gpuImageView.setFilter(new GPUImageFilter());
                    // Aspect ratio from the bitmap, e.g. 1200x800 gives 1.5.
                    gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    // After setRatio, which drops the image the view holds.
                    gpuImageView.setImage(bitmap);
                } else {
                    Toast.makeText(CutoutActivity.this, "Invalid image url", Toast.LENGTH_SHORT).show();
                }
            }
        }.onBitmapReady(PhotoLoader.getInstance().decodeSampled(uri, parentLayout.getWidth(), parentLayout.getHeight()));
    }
	
	/**
	 * Stores the type before acting, since captureBitmap reads it. The effect and filter cases
	 * build the same slider layout with different contents, the color case opens the picker, the
	 * image case opens the gallery and the transparent case swaps the image for a checkerboard.
	 */
	private void applyFilter(FilterType filterType) {
		this.filterType = filterType;
		switch (filterType) {
		case CUTOUT_EFFECT:{
			// Removes the previous panel so only one shows.
			bottomSliderToolbar.removeAllViews();
			View view = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
				view.findViewById(R.id.btnAccept).setOnClickListener(this);
				view.findViewById(R.id.btnCancel).setOnClickListener(this);
				((SeekBar)view.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
				
				// Effect thumbnails whose clicks call back into this method.
				populateFilterList((LinearLayout) view.findViewById(R.id.horizScrollLayout));
			bottomSliderToolbar.addView(view);
			bottomSliderToolbar.setVisibility(View.VISIBLE);
			break;
		}
		case CUTOUT_BGCOLOR:{
			setupColorPicker();
			break;
		}
		case CUTOUT_FILTER:{
			bottomSliderToolbar.removeAllViews();
			View view = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
				view.findViewById(R.id.btnAccept).setOnClickListener(this);
				view.findViewById(R.id.btnCancel).setOnClickListener(this);
				((SeekBar)view.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
				
				// Adds a radio group whose changes go to onCheckedChanged.
				addFilterOptions((LinearLayout) view.findViewById(R.id.horizScrollLayout));
			bottomSliderToolbar.addView(view);
			bottomSliderToolbar.setVisibility(View.VISIBLE);
			break;
		}
		
		case CUTOUT_BGIMAGE:{
			chooseBackgroundImage();
			break;
		}
		
		case CUTOUT_TRANSPARENT:{
			gpuImageView.setVisibility(View.GONE);
			// Hiding the image makes Next use the plain capture; the checkerboard is rebuilt at
			// the parent's current size before it becomes the background.
			handleNavigationClick();
			parentLayout.setBackgroundDrawable(new BitmapDrawable(checkerBitmap));
			break;
		}
			
		}
		
	}
	
	private void addFilterOptions(LinearLayout filterLayout) {
		
		// attachToRoot is true, so the options land in filterLayout and the returned view is
		// filterLayout itself.
		final View view = LayoutInflater.from(this).inflate(R.layout.view_cutout_filter_options, filterLayout, true);
		
		RadioGroup radioFilter = (RadioGroup) view.findViewById(R.id.radioGroup);
		radioFilter.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Builds a new sticker showing sourceBitmap with a unique tag; the caller must add it to
	 * overlapFrame. The first call also adds a bottom sheet to bottomToolbar.
	 */
	private View handleExitPress() {
		// Only the first sticker builds the bottom sheet, so copies never add it twice.
		if (viewCount == 0) {
			View bottomBarSheet = setupBottomSheet();
			bottomToolbar.addView(bottomBarSheet);
		}
		final View stickerView = LayoutInflater.from(this).inflate(R.layout.mitador_imageview, null);
		MitaDorStickerView singleFingerView = (MitaDorStickerView) stickerView.findViewById(R.id.singleFingerView);
		// Clicking the sticker shows its controls again (see onClick).
		singleFingerView.setOnClickListener(this);
		
		ImageView imageView = (ImageView)stickerView.findViewById(R.id.imgView);
		imageView.setImageBitmap(sourceBitmap);
		imageView.setVisibility(View.VISIBLE);
		TextView textView = (TextView)stickerView.findViewById(R.id.txtView);
		textView.setVisibility(View.GONE);
		stickerView.findViewById(R.id.imgCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Its tag stays in viewTags; later lookups find no view and skip it.
				overlapFrame.removeView(stickerView);
			}
		});
		stickerView.findViewById(R.id.imgCopy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Builds a fresh sticker of sourceBitmap with the next tag; none of this sticker's
                // state is passed on.
                View view = handleExitPress();
				overlapFrame.addView(view);
			}
		});
		// Example: with viewCount 2 the sticker gets tag 2, 2 is appended to viewTags and
		// viewCount becomes 3.
		stickerView.setTag(viewCount);
		viewTags.add(viewCount++);
		return stickerView;
	}
	
	/**
	 * Shows the source picture in the static imageView and lays a CropImageView of ratio 1.0 over
	 * it in overlapFrame; the background image view stays hidden for this step.
	 */
	private void setupCutoutView() {
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setImageBitmap(sourceBitmap);
		imageView.setVisibility(View.VISIBLE);
		gpuImageView.setVisibility(View.GONE);
		
		cutoutView = new CropImageView(this, null);
		cutoutView.setBitmap(sourceBitmap);
		cutoutView.setRatio(1.0f);
		overlapFrame.addView(cutoutView);
		cutoutView.requestLayout();
		
		// Deferred 200 ms on a handler made here, so the zoom reset and redraw run after the
		// cropper was added and asked to lay out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cutoutView.updateZoomAndPan(1.0f, true, -1, -1);
				cutoutView.invalidate();
			}
		}, 200);
	}

	/**
	 * Lays the cutout effect filters out as equal-width thumbnails: weight sum 6 and weight 1
	 * each, so six items fill the row and a seventh overflows it. Returns the layout it was given.
	 */
	protected View populateFilterList(LinearLayout filterLayout) {
		filterLayout.setWeightSum(6);
		// One params object is shared by every item; each item has width 0 and takes its share
		// from the weight.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		ArrayList<Filter> filters = FilterCreater.createCutoutEffectFilters(this).getFilters();
		for(Filter filter : filters) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_mini_filter, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.imgFilter);
			imageView.setImageResource(R.drawable.thumb_gradient2);
			// The tag carries the FilterType that the click handler reads back.
			view.setTag(filter.getType());
			TextView textView = (TextView) view.findViewById(R.id.titleFilter);
			textView.setText(filter.getName());
			
			view.setLayoutParams(layoutParams);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					filterType = (FilterType)v.getTag();
					applyFilter(filterType);
				}
			});
			filterLayout.addView(view);
		}
		return filterLayout;
	}
	
	private void setupColorPicker() {
		gpuImageView.setVisibility(View.GONE);
		// Starts at opaque red; picks come back through this activity as IndexCallback in
		// onIndexSelected.
		HueSatPicker picker = new HueSatPicker(this, 0xFFFF0000, this);
		View pickerView = picker.getRootView();
		picker.getCancelButton().setOnClickListener(this);
		bottomSliderToolbar.removeAllViews();
		bottomSliderToolbar.addView(pickerView);
		ViewAnimations.show(bottomSliderToolbar);
		// Collapsed to height 0; Accept and Cancel check for that height to expand it again.
		ViewAnimations.collapseHeight(toolbar);
	}
	
	/**
	 * Renders overlapFrame with its stickers into a new bitmap.
	 */
	private Bitmap captureBitmap() {
		// Strips sticker controls first so handles don't appear in the capture; tags of removed
		// stickers find no view and are skipped.
		for (Integer viewTag : viewTags) {
			View view = overlapFrame.findViewWithTag(viewTag);
			if (view != null) {
				MitaDorStickerView photoView = (MitaDorStickerView) view.findViewById(R.id.singleFingerView);
				photoView.stripControls();
			}
		}
		
		// The picked color sits on parentLayout, outside the frame's cache, so it is copied onto
		// the frame only in color mode with no background image showing.
		if (filterType == FilterType.CUTOUT_BGCOLOR && gpuImageView.getVisibility() != View.VISIBLE) {
			overlapFrame.setBackgroundColor(bgColor);
		}
		overlapFrame.setDrawingCacheEnabled(true);
        overlapFrame.buildDrawingCache();
        Bitmap resultBitmap = Bitmap.createBitmap(overlapFrame.getDrawingCache());
        return resultBitmap;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first press takes the crop and switches to stickers; the second composites and
		// returns.
		case R.id.btnNext: {
			if(!isFirstStep){
				try{
					Bitmap croppedBitmap = captureBitmap();
					// With a background image showing, the result takes the image's size and
					// config and the capture is drawn at its top-left corner, so anything past the
					// image's edges is cut off: a 1000x800 image under a 1080x1200 capture yields
					// 1000x800.
					if (gpuImageView.getVisibility() == View.VISIBLE && backgroundImage != null) {
						Bitmap resultBitmap = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), backgroundImage.getConfig());
						Canvas canvas = new Canvas(resultBitmap);
						canvas.drawBitmap(backgroundImage, new Matrix(), null);
						canvas.drawBitmap(croppedBitmap, 0, 0, null);
						MitaDorApplication.getInstance().setEditedBitmap(resultBitmap);
					} else {
						MitaDorApplication.getInstance().setEditedBitmap(croppedBitmap);
					}
					setResult(RESULT_OK);
					finish();
				}catch (Exception e) {
					setResult(RESULT_CANCELED);
					finish();
				}
			
			}else {
				// The crop replaces the bitmap every sticker shows and is also stored on the
				// application.
				sourceBitmap = cutoutView.getCroppedBitmap();
				MitaDorApplication.getInstance().setCroppedBitmap(sourceBitmap);
				findViewById(R.id.imageView).setVisibility(View.GONE);
				isFirstStep = false;
				// Removes the cropper before the first sticker goes in; handleExitPress sees
				// viewCount 0 here and adds the bottom sheet.
				overlapFrame.removeAllViews();
				View view = handleExitPress();
				overlapFrame.addView(view);
			}
			break;
		}
		case R.id.btnBack: {
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		// Cancel and Accept act alike: restore the top toolbar if the picker collapsed it, then
		// hide the panel; choices were already applied when picked.
		case R.id.btnCancel: {
			if (toolbar.getHeight() == 0) {
				ViewAnimations.expandHeight(toolbar);
			}
			ViewAnimations.hide(bottomSliderToolbar);
			break;
		}
		
		// Shows this sticker's controls; a touch on the parent hides them.
		case R.id.singleFingerView: {
			MitaDorStickerView singleFingerView = (MitaDorStickerView) v;
			singleFingerView.setControlsVisibility(View.VISIBLE);
			break;
		}
		
		case R.id.btnAccept: {
			if (toolbar.getHeight() == 0) {
				ViewAnimations.expandHeight(toolbar);
			}
			ViewAnimations.hide(bottomSliderToolbar);
			break;
		}
		}
	}
	
	/**
	 * Builds the step-two bar from the cutout background filters: a horizontal row with weight sum
	 * 3 and weight 1 per item, so three items share the width. Each icon is the drawable resource
	 * given by the filter's getMin, and each tag is the FilterType sent to applyFilter on click.
	 */
	protected View setupBottomSheet() {
		final ArrayList<Filters.Filter> filters = FilterCreater.createCutoutBackgroundFilters(this).getFilters();
		// This local shadows the bottomToolbar field, to which the caller adds the result.
		LinearLayout bottomToolbar = new LinearLayout(this);
		bottomToolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomToolbar.setWeightSum(3);
		bottomToolbar.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		for(Filter filter : filters) {
			final View view = LayoutInflater.from(this).inflate(R.layout.view_item_adjustment_filter, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.toolImage);
			Drawable drawable = ContextCompat.getDrawable(this, filter.getMin());
			imageView.setImageDrawable(drawable);
			view.setTag(filter.getType());
			TextView textView = (TextView)view.findViewById(R.id.toolTitle);
			textView.setText(filter.getName());
			view.setLayoutParams(layoutParams);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FilterType filterType = (FilterType)view.getTag();
					applyFilter(filterType);
				}
			});
			bottomToolbar.addView(view);
		}
		return bottomToolbar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN acts: it hides the controls of every sticker still in the frame.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (Integer viewTag : viewTags) {
				View view = overlapFrame.findViewWithTag(viewTag);
				if (view != null) {
					MitaDorStickerView photoView = (MitaDorStickerView) view.findViewById(R.id.singleFingerView);
					photoView.setControlsVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		// Returns false so the touch isn't consumed and the layout's own handling still runs.
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// No filter option is handled here yet.
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change, by user or code, shows the value in a toast; nothing stores it.
		Toast.makeText(this, "onProgressChanged " + progress, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onIndexSelected(int index) {
		// The received int is used as an ARGB color and shown at once on the parent; captureBitmap
		// reapplies it to the frame.
		bgColor = index;
		parentLayout.setBackgroundColor(bgColor);
	}
	
	/**
	 * Draws a 10px white/gray checkerboard, the size of the parent layout, into checkerBitmap.
	 */
	public void handleNavigationClick() {
		// Needs the parent laid out, since Bitmap.createBitmap rejects a zero width or height;
		// sourceBitmap must be set for its config.
		checkerBitmap = Bitmap.createBitmap(parentLayout.getWidth(), parentLayout.getHeight(), sourceBitmap.getConfig());
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setColor(Color.argb(255, 255, 255, 255));
        whitePaint.setStyle(Paint.Style.FILL);
        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gray has alpha 127, so it is about half transparent.
        grayPaint.setColor(Color.argb(127, 127, 127, 127));
        grayPaint.setStyle(Paint.Style.FILL);
        
        // Each row flips its starting paint, so row 0 starts white and row 1 gray; within a row
        // the paint alternates per 10px cell. Example: a 25x15 parent gives rows at y 0 and 10 and
        // cells at x 0, 10 and 20, the last clipped at the bitmap's edge.
        Paint startPaint = grayPaint;
        Canvas canvas = new Canvas(checkerBitmap);
        for (int j=0; j<parentLayout.getHeight(); j+=10) {
        	if (startPaint == grayPaint) {
        		startPaint = whitePaint;
        	} else {
        		startPaint = grayPaint;
        	}
        	Paint tempPaint = startPaint;
        	for (int i=0; i<parentLayout.getWidth(); i+=10) {
        		canvas.drawRect(i, j, i+10, j+10, tempPaint);
        		if (tempPaint == whitePaint) {
        			tempPaint = grayPaint;
            	} else {
            		tempPaint = whitePaint;
            	}
        	}
        }
	}
}
