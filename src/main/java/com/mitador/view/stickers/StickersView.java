/*
 * Sticker tool: places sticker views on a full-width overlay, lets the user select, copy, remove,
 * recolour and fade them, and finally burns the overlay into the application's edited bitmap.
 * buildView must run first to create the overlay and the tag map. getPopulatedView creates the
 * strip adapter that addSticker and item clicks rely on. Each placed sticker's inner view carries
 * an integer tag that stickerViews maps to its Sticker, and selectedView and selectedSticker name
 * the one the options panel edits. Touching the empty overlay clears the selection.
 */
package com.mitador.view.stickers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.application.MitaDorApplication;
import com.mitador.callback.Callbacks;
import com.mitador.constants.UrlConstants;
import com.mitador.fragments.BaseFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.view.BaseToolView;
import com.mitador.view.MitaDorStickerView;
import com.mitador.view.colormixing.SingleColorSelectionView;
import com.mitador.view.svg.SVGImageView;

public class StickersView extends BaseToolView implements View.OnTouchListener,
		Callbacks.AdapterCallback {


	public StickersView(Context context, BaseFragment fragment) {
		super(context, fragment);
	}

	private RecyclerView recyclerView;
	private MitaDorRecyclerAdapter adapter;
	private FrameLayout container;
	/**
	 * The sticker whose options are edited; null after a touch on the empty overlay.
	 */
	private MitaDorStickerView selectedView;
	private Stickers.Sticker selectedSticker;
	@Override
	public int getItemType(int position) {
		// One item layout serves every strip position.
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
	    View v = LayoutInflater.from(context).inflate(R.layout.view_stickers_item,parent,false);
	    // Item clicks go to onClick, which routes by the item's tag.
	    v.setOnClickListener(this);
		return new FilterViewHolder(v);
	}

	public View buildView(Stickers.Sticker sticker,Stickers stickers){
        stickerSet = stickers;
	    selectedSticker = sticker;
		// Resets the tag map but not tagCounter, so tags keep rising across builds.
		stickerViews = new SparseArray<>();
		container = new FrameLayout(context);
		container.setOnTouchListener(this);
		// The height is copied once from the application's image view, so the overlay matches the
		// image area as laid out at this moment.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
				,MitaDorApplication.getInstance().getImageView().getHeight());
		container.setLayoutParams(lp);
		View view = createStickerView(selectedSticker);
		container.addView(view);
		return container;
	}



	private View createStickerView(Stickers.Sticker sticker){
        final View view = LayoutInflater.from(context).inflate(R.layout.mitador_imageview,null);
        MitaDorStickerView singleFingerView = (MitaDorStickerView) view.findViewById(R.id.singleFingerView);
		singleFingerView.setOnClickListener(this);
        SVGImageView imageView = (SVGImageView) view.findViewById(R.id.imgView);
		// Stickers without a URL use their drawable resource. URL stickers are SVGs drawn on a
		// software layer with anti-alias, filter and dither flags.
		if(TextUtils.isEmpty(sticker.getImgUrl())){
			imageView.setImageResource(sticker.getDrawableRes());
		}else{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
			imageView.setSVGImageUrl(sticker.getImgUrl());
		}
		imageView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.txtView).setVisibility(View.GONE);
		view.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the view is removed; its stickerViews entry stays, which is why loops over
				// the map skip tags that have no view.
				container.removeView(view);
			}
		});
		view.findViewById(R.id.imgCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whichever sticker is selected at click time, which may differ from the
				// one this button belongs to.
				container.addView(createStickerView(selectedSticker));
			}
		});
		// Each new sticker becomes the selection and gets the next integer tag, which keys its
		// entry in stickerViews.
		this.selectedView = singleFingerView;
		this.selectedView.setTag(tagCounter);
		stickerViews.put(tagCounter, sticker);
		tagCounter++;
		return view;
	}

	/**
	 * Builds the options panel for selectedView and puts it in the bottom toolbar. It is reached
	 * only from onClick when the selected sticker is clicked again, so selectedView is non-null on
	 * entry.
	 */
	private void onClick2(){
		final View view = inflater.inflate(R.layout.view_sticker_options,null);
		final SingleColorSelectionView colorSelectionView = (SingleColorSelectionView) view.findViewById(R.id.colorselectionView);
		final LinearLayout blendLayout = (LinearLayout) view.findViewById(R.id.llBlendLayout);
		colorSelectionView.setColorChangeListener(new Callbacks.ProgressCallback() {
			@Override
			public void onProgress(int k, int s, float l, float a, float r) {

			}

			@Override
			public void onStepChanged(int color) {
				// Guards against the selection being cleared by a touch while the panel is open.
				if (selectedView != null) {
					ImageView imgView = (ImageView) selectedView.findViewById(R.id.imgView);
					// Local drawables are tinted with MULTIPLY; SVG stickers are recoloured
					// through SVGImageView.
					if(TextUtils.isEmpty(selectedSticker.getImgUrl())){
						Drawable drawable = DrawableCompat.wrap(imgView.getDrawable());
						DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
						DrawableCompat.setTint(drawable, color);
						imgView.setImageDrawable(drawable);
					}else {
						SVGImageView view = (SVGImageView) imgView;
						view.setSvgColor(color);
					}
				}
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewAnimations.hideBars(fragment);
			}
		});
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.llStickerRadioGroup);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.opacitySeekBar);
		ImageView imgView = (ImageView) selectedView.findViewById(R.id.imgView);
		Drawable drawable = imgView.getDrawable();
		int alpha = drawable.getAlpha();
		// Starts the slider at the drawable's current alpha: alpha 128 with max 100 gives 0.502,
		// so progress 50.
		float percentage = ((float)alpha)/255.0f;
		int progress = (int) (percentage * seekBar.getMax());
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (selectedView != null) {
					ImageView imgView = (ImageView) selectedView.findViewById(R.id.imgView);
					// The inverse mapping uses integer division: progress 50 of 100 gives 12750 /
					// 100 = 127.
					int alphaNew = (255 * progress)/seekBar.getMax();
					if(TextUtils.isEmpty(selectedSticker.getImgUrl())){
						Drawable drawable = imgView.getDrawable();
						drawable.setAlpha(alphaNew);
						imgView.setImageDrawable(drawable);
					}else {
						SVGImageView view = (SVGImageView) imgView;
						view.setSvgAlpha(alphaNew);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both panes are hidden first, so an id other than color or blend shows neither.
				colorSelectionView.setVisibility(View.GONE);
				blendLayout.setVisibility(View.GONE);
                switch (checkedId){
					case R.id.color:
						colorSelectionView.setVisibility(View.VISIBLE);
						break;
					case R.id.blend:
						blendLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		// Replaces whatever the toolbar held with this panel.
		fragment.getBottomToolbar().removeAllViews();
		fragment.getBottomToolbar().addView(view);
		ViewAnimations.showBars(fragment);
	}


	/**
	 * Strip item holder; selectorView marks the sticker currently selected.
	 */
	public static class FilterViewHolder extends RecyclerView.ViewHolder{

		private SVGImageView imageView;
		private TextView titleView;
        private View selectorView;
        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = (SVGImageView) itemView.findViewById(R.id.imgFilter);
            titleView = (TextView) itemView.findViewById(R.id.titleFilter);
			selectorView = itemView.findViewById(R.id.selectorView);
		}
	}
	/**
	 * Maps the tag of each placed sticker view to the sticker it shows; entries are added or
	 * replaced, never removed.
	 */
	private SparseArray<Stickers.Sticker> stickerViews;

	private Stickers stickerSet;

	/**
	 * Builds the strip: a fixed add item tagged 0 that opens the sticker picker, then a horizontal
	 * RecyclerView over the set, whose adapter is given this as its data source.
	 */
	private View onSecond(){
		LinearLayout layout = new LinearLayout(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
				,LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(lp);

		View view = LayoutInflater.from(context).inflate(R.layout.view_stickers_item,layout,false);
		view.setOnClickListener(this);
		FilterViewHolder holder = new FilterViewHolder(view);
		holder.titleView.setText(stickerSet.getName());
		holder.imageView.setImageResource(R.drawable.ic_add_cutout);
		holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
		// Integer 0 is the tag that onClick treats as the add item.
		holder.itemView.setTag(0);
		holder.selectorView.setVisibility(View.GONE);
		layout.addView(view);

		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		adapter = new MitaDorRecyclerAdapter();
		adapter.setDataSource(stickerSet.getStickers().size(), this);
		recyclerView.setAdapter(adapter);
		layout.addView(recyclerView);
		return layout;

	}

	@Override
	public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
		FilterViewHolder holder = (FilterViewHolder)viewHolder;
		Stickers.Sticker sticker = (Stickers.Sticker) stickerSet.getStickers().get(position);
		holder.titleView.setText(sticker.getName());
		if(!TextUtils.isEmpty(sticker.getImgUrl())){
			holder.imageView.setSVGImageUrl(sticker.getImgUrl());
		}else {
			// A blend mode other than -1 is a resource id, shown in place of the drawable.
			if(sticker.getBlendMode() != -1){
				holder.imageView.setImageResource(sticker.getBlendMode());
			}else {
				holder.imageView.setImageResource(sticker.getDrawableRes());
			}

		}
		if(selectedSticker != null && sticker.getId() == selectedSticker.getId()){
			holder.selectorView.setVisibility(View.VISIBLE);
		}else {
			holder.selectorView.setVisibility(View.GONE);
		}
		// The Sticker itself is the tag, which onClick uses to apply or add it.
		holder.itemView.setTag(stickerSet.getStickers().get(position));
	}

	@Override
	public View getPopulatedView() {
		return onSecond();
	}



	/**
	 * Needs buildView and getPopulatedView to have run, since it uses container and adapter. The
	 * new sticker becomes the selection.
	 */
	public void addSticker(Stickers.Sticker sticker,Stickers stickers){
        this.selectedSticker = sticker;
        stickerSet = stickers;
		View view = createStickerView(selectedSticker);
		container.addView(view);
		adapter.setItemCount(stickerSet.getStickers().size());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// A sticker view clicked while not selected becomes the selection and shows its
			// controls, while all others hide theirs. Clicking the selected one again opens the
			// options panel.
			case R.id.singleFingerView:
				if (v != selectedView) {
					selectedView = (MitaDorStickerView) v;
					selectedView.setControlsVisibility(View.VISIBLE);
					Object tag = selectedView.getTag();
					// The view's integer tag recovers which sticker it shows.
					selectedSticker = stickerViews.get(((Integer) tag).intValue());
					for (int j = 0; j < stickerViews.size(); j++) {
						int key = stickerViews.keyAt(j);
						View stickerView = container.findViewWithTag(key);
						if (stickerView != null) {
							MitaDorStickerView singleFingerView = (MitaDorStickerView) stickerView.findViewById(R.id.singleFingerView);
							if (selectedView != singleFingerView) {
								singleFingerView.setControlsVisibility(View.INVISIBLE);
							}
						}
					}
				} else {
					onClick2();
				}
				break;
			default:
				Object tag = v.getTag();
				// A strip item: it replaces the selected sticker's image and remaps its tag, or
				// adds a new sticker if none is selected.
				if (tag instanceof Stickers.Sticker) {
					if(selectedView != null) {
						this.selectedSticker = (Stickers.Sticker) tag;
						stickerViews.put((Integer) selectedView.getTag(), selectedSticker);
						ImageView imgView = (ImageView) selectedView.findViewById(R.id.imgView);
						if (!TextUtils.isEmpty(selectedSticker.getImgUrl())) {
							((SVGImageView)imgView).setSVGImageUrl(selectedSticker.getImgUrl());
						} else {
							imgView.setImageResource(selectedSticker.getDrawableRes());
						}
						// Rebinds the strip so the selector marker moves to the new choice.
						adapter.notifyDataSetChanged();
					}else{
						addSticker((Stickers.Sticker)tag,stickerSet);
					}
				}else if(tag instanceof Integer && ((Integer)tag) == 0){
					Intent intent = new Intent(context, StickersActivity.class);
					intent.putExtra("type", UrlConstants.TYPE.stickers);
					fragment.startActivityForResult(intent,1005);

				}
				break;
		}
	}

	/**
	 * The next tag for a placed sticker; it only ever increases.
	 */
	private int tagCounter = 0;

	public Bitmap getCombinedBitmap() {
		// Controls are stripped first so they do not appear in the captured overlay.
		for (int i = 0; i < stickerViews.size(); i++) {
			int key = stickerViews.keyAt(i);
			View stickerView = container.findViewWithTag(key);
			if (stickerView != null) {
				MitaDorStickerView singleFingerView = (MitaDorStickerView) stickerView.findViewById(R.id.singleFingerView);
				singleFingerView.stripControls();
			}
		}
		// The drawing cache captures the overlay at its on-screen size.
		container.setDrawingCacheEnabled(true);
		container.buildDrawingCache();
		Bitmap stickerBitmap = container.getDrawingCache();
		Bitmap editedBitmap = MitaDorApplication.getInstance().getEditedBitmap();
		// The result has the edited image's size and config; e.g. a 1080x1200 overlay over a
		// 3000x4000 image is stretched by about 2.78 horizontally and 3.33 vertically.
		Bitmap resultBitmap = Bitmap.createBitmap(editedBitmap.getWidth(),editedBitmap.getHeight(),editedBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		// The edited image is copied unchanged. The overlay, which covers the shown image, is then
		// scaled onto it, and the result replaces the application's edited bitmap.
		canvas.drawBitmap(editedBitmap,new Matrix(),null);
		canvas.drawBitmap(stickerBitmap,null,new Rect(0,0,editedBitmap.getWidth(),editedBitmap.getHeight()),null);
		MitaDorApplication.getInstance().setEditedBitmap(resultBitmap);
		return resultBitmap;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press on the overlay itself hides every sticker's controls and the bars and clears
			// the selection, so the next sticker click selects afresh.
			for (int i = 0; i < stickerViews.size(); i++) {
				int key = stickerViews.keyAt(i);
				View stickerView = container.findViewWithTag(key);
				if (stickerView != null) {
					MitaDorStickerView singleFingerView = (MitaDorStickerView) stickerView.findViewById(R.id.singleFingerView);
					singleFingerView.setControlsVisibility(View.INVISIBLE);
				}
			}
			ViewAnimations.hideBars(fragment);
			this.selectedView = null;
			selectedSticker = null;
			break;
		}
		// Returns false so the event is not consumed.
		return false;
	}

}
