/*
 * Lets the user paint a texture over the source image with a chosen blend mode and opacity, and
 * pick that texture from a horizontal strip. setBitmap and setGPUImageView must run before
 * createBrushView, which builds the BlendView that does the painting. getPopulatedView then builds
 * the strip: an add tile that opens StickersActivity, followed by a RecyclerView of textures that
 * this view binds itself. Tapping a row, or calling updateSticker, changes the shared sticker,
 * selectedIndex and blendBitmap fields and sends the new bitmap to brushView. A single tap on the
 * image opens the blend-mode, opacity and brush/erase menu, whose callbacks also land here.
 */
package com.mitador.view.lightmixing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.colorpicker.BrushSliderView;
import com.mitador.constants.UrlConstants;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.layout.ViewAnimations;
import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;
import com.mitador.util.TouchMode;
import com.mitador.view.BaseToolView;
import com.mitador.view.FloatingActionMenu;
import com.mitador.view.blend.BlendFilterView;
import com.mitador.view.stickers.Stickers;
import com.mitador.view.stickers.StickersActivity;
import com.mitador.volley.CacheProvider;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MitaDorMixingView extends BaseToolView
		implements SeekBar.OnSeekBarChangeListener, BrushSliderView.BrushSizeListener, Callbacks.AdapterCallback,
		Callbacks.FilterCallback, Callbacks.DismissCallback, FloatingActionMenu.MenuItemListener {

	/**
	 * Width divided by height of the source bitmap; 0 means setBitmap has not run, and onMeasure
	 * then passes the specs through unchanged.
	 */
	private float aspectRatio = 0.0f;
	private Bitmap sourceBitmap;
	private Bitmap blendBitmap;
	private BlendView brushView = null;
	private GPUImageView gpuImageView;
	private Stickers stickers;
	private Stickers.Sticker sticker;
	/**
	 * Kept across menu rebuilds, so BlendFilterView opens showing the last mode chosen.
	 */
	private FilterCreater.FilterType blendMode = FilterCreater.FilterType.BLEND_OVERLAY;

	/**
	 * Percentage from the opacity seek bar, passed to BlendFilterView when the menu is built.
	 */
	private int opacity = 60;
	/**
	 * Built once and reused by showMixingMenu; updateSticker clears it so the next menu is built
	 * again.
	 */
	private View mixingMenuView;
	/**
	 * Holder of the add tile, not of a recycler row.
	 */
	private FilterViewHolder holder = null;

	private RecyclerView recyclerView;
	private MitaDorRecyclerAdapter adapter;
	private int selectedIndex = 0;

	@Override
	public int getItemType(int position) {
		// Every row uses the same layout, so createViewHolder ignores viewType.
		return 0;
	}

	public MitaDorMixingView(Context context, BaseFragment fragment) {
		super(context, fragment);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		// Rows share this view as click listener; onClick tells them apart by the tag set in
		// bindViewHolder.
		final View view = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
		view.setOnClickListener(this);
		return new FilterViewHolder(view);
	}

	@Override
	public void bindViewHolder(int position, RecyclerView.ViewHolder hol) {
		FilterViewHolder holder = (FilterViewHolder) hol;
		// The adapter's item count is the size of this same list, so position is a valid index.
		Stickers.Sticker sticker = stickers.getStickers().get(position);
		holder.title.setVisibility(View.GONE);
		// A server texture's thumbnail comes from its URL. A blend mode of -1 means the sticker has
		// no separate preview resource, so its texture drawable is shown instead.
		if (holder.thumbRequest != null) {
			holder.thumbRequest.cancelRequest();
			holder.thumbRequest = null;
		}
		if (!TextUtils.isEmpty(sticker.getThumbUrl())) {
			// Default and error ids of 0 make Volley's listener leave the image as it is until a
			// bitmap arrives.
			holder.thumbRequest = CacheProvider.getInstance().getImageLoader().get(sticker.getThumbUrl(),
					ImageLoader.getImageListener(holder.thumbnail, 0, 0));
		} else if (sticker.getBlendMode() != -1) {
			holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, sticker.getBlendMode()));
		} else {
			holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, sticker.getDrawableRes()));
		}
		// Only the selected row gets the blue background; the rest are cleared because holders are
		// reused.
		if (selectedIndex == position)
			holder.background.setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
		else
			holder.background.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		// The row layout is shared with other brush filters; the slider and transparent background
		// are not used here.
		holder.slider.setVisibility(View.GONE);
		holder.transparentBackground.setVisibility(View.GONE);

		// The position tag is always 0 or more, which onClick separates from the add tile's -1.
		holder.itemView.setTag(position);
	}

	/**
	 * sticker must be non-null. Each call creates a new BlendView and adds it to this layout.
	 * blendBitmap is ready here only for resource textures or cached server textures; otherwise
	 * the load listener delivers it later.
	 */
	public View createBrushView(int selectedIndex, Stickers.Sticker sticker, Stickers stickers) {
		this.selectedIndex = selectedIndex;
		this.stickers = stickers;
		this.sticker = sticker;
		getBlendBitmap();
		brushView = new BlendView(context, fragment, null);
		brushView.setGPUImageView(gpuImageView);
		brushView.setBitmap(sourceBitmap);
		brushView.setOnSingleTapListener(this);
		addView(brushView);
		if (blendBitmap != null)
			brushView.setBlendBitmap(blendBitmap);
		return this;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Object tag = view.getTag();
		// A tag above -1 is a texture row; exactly -1 is the add tile.
		if (tag instanceof Integer && (Integer) tag > -1) {
			// sticker is null until createBrushView or updateSticker has run, so row taps before
			// that are ignored.
			if (sticker != null) {
				int index = (Integer) tag;
				sticker = stickers.getStickers().get(index);
				selectedIndex = index;
				getBlendBitmap();
				if (blendBitmap != null)
					brushView.setBlendBitmap(blendBitmap);
				// Rebinding every row moves the highlight to the new selectedIndex.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		} else if (tag instanceof Integer && (Integer) tag == -1) {
			Intent intent = new Intent(context, StickersActivity.class);
			intent.putExtra("type", UrlConstants.TYPE.textures);
			intent.putExtra("drawer_id", R.id.drawer_creative_lightmix);
			// The fragment receives the picked textures under request code 1005.
			fragment.startActivityForResult(intent, 1005);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the largest box of the bitmap's ratio inside the offered size. With a 1200x800
		// bitmap (ratio 1.5) and a 1080x1920 spec, 1080/1.5 = 720 < 1920, giving 1080x720. With
		// 1080x600, 720 is not below 600, so the width becomes round(600*1.5) = 900, giving
		// 900x600.
		if (aspectRatio != 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			if (width / aspectRatio < height) {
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
	public void onClick2() {
		showMixingMenu();
	}

	private void onSecond() {
		// Builds a new strip on every call, replacing rootView, adapter and recyclerView.
		rootView = createStickerLayout();
	}

	private View createStickerLayout() {
		LinearLayout linearLayout = new LinearLayout(context);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);
		// The parent is passed only so LinearLayout params are inflated; the tile is added
		// explicitly below.
		View sView = LayoutInflater.from(context).inflate(R.layout.view_stickers_item, linearLayout, false);
		sView.setOnClickListener(this);
		// The holder follows the newest add tile, so updateSticker can retitle it.
		if (holder == null || holder.itemView != sView)
			holder = new FilterViewHolder(sView);
		holder.title.setText(stickers.getName());
		holder.thumbnail.setImageResource(R.drawable.ic_add_cutout);
		holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));
		// -1 makes onClick open StickersActivity instead of selecting a texture.
		holder.itemView.setTag(-1);
		linearLayout.addView(sView);
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		adapter = new MitaDorRecyclerAdapter();
		// This view supplies the rows through createViewHolder and bindViewHolder.
		adapter.setDataSource(stickers.getStickers().size(), this);
		recyclerView.setAdapter(adapter);
		linearLayout.addView(recyclerView);
		// Brings the current texture into view when the strip is rebuilt.
		recyclerView.scrollToPosition(selectedIndex);
		return linearLayout;
	}

	/**
	 * fragment must be a MitaDorFragment, or the cast throws. This view receives both brush-size
	 * and brush/erase menu events.
	 */
	private void showMixingMenu() {
		((MitaDorFragment) fragment).showBrushSliderWithMenu(this, this);
		if (mixingMenuView == null) {
			BlendFilterView blendFilterView = new BlendFilterView(context, fragment);
			blendFilterView.configure(this, this, blendMode, opacity);
			mixingMenuView = blendFilterView.getPopulatedView();
		}
		// The toolbar is emptied first, so the cached menu view is its only child.
		fragment.getBottomToolbar().removeAllViews();
		fragment.getBottomToolbar().addView(mixingMenuView);
		hideBottomBar();
	}

	private void hideBottomBar() {
		// Runs ViewAnimations.show on the toolbar that now holds the mixing menu.
		ViewAnimations.show(fragment.getBottomToolbar());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// opacity is only stored once brushView exists. Progress 60 becomes an opacity factor of
		// 0.6.
		if (brushView != null) {
			opacity = progress;
			brushView.setOpacityFactor(progress / 100f);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Call before createBrushView. A 1200x800 bitmap gives aspectRatio 1.5 for onMeasure.
	 */
	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
	}

	public void setBlendMode(FilterCreater.FilterType blendMode) {
		// A null mode keeps the current one.
		if (blendMode != null)
			this.blendMode = blendMode;
	}

	public void setGPUImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}

	@Override
	public void onFilterSelected(Filters.Filter filter) {
		if (brushView != null) {
			// Stored so a rebuilt menu shows the mode in use.
			blendMode = filter.getType();
			brushView.setBlendMode(filter.getType());
		}
	}

	@Override
	public void onMenuItemClick(FloatingActionMenu floatingActionMenu, int action, FloatingActionButton fab) {
		if (brushView != null) {
			// Action 0 selects erase and 1 selects brush; any other action falls back to brush.
			TouchMode selectionMode = TouchMode.TOUCH_BRUSH;
			switch (action) {
				case 0:
					selectionMode = TouchMode.TOUCH_ERASE;
					break;
				case 1:
					selectionMode = TouchMode.TOUCH_BRUSH;
					break;
			}
			brushView.setSelectionMode(selectionMode);
		}
	}

	@Override
	public void setDefaultFilter(GPUImageView gpuImageView) {
		if (brushView != null) {
			brushView.resetGpuFilter(gpuImageView);
		}
	}

	@Override
	public void onBrushSizeChanged(int progress) {
		if (brushView != null) {
			TouchMode selectionMode = brushView.getSelectionMode();
			if (selectionMode == TouchMode.TOUCH_BRUSH) {
				brushView.setBrushRadius(progress);
			} else if (selectionMode == TouchMode.TOUCH_ERASE) {
				brushView.setEraseRadius(progress);
			}
		}
	}

	/**
	 * getPopulatedView must have run first, since adapter and recyclerView are used without
	 * checks. mixingMenuView is dropped so the next menu is rebuilt.
	 */
	public void updateSticker(int selectedIndex, Stickers.Sticker sticker, Stickers stickers) {
		this.sticker = sticker;
		this.stickers = stickers;
		this.selectedIndex = selectedIndex;
		mixingMenuView = null;
		getBlendBitmap();
		if (holder != null)
			holder.title.setText(this.stickers.getName());
		if (brushView != null && blendBitmap != null)
			brushView.setBlendBitmap(blendBitmap);
		// The count comes from the new list before scrolling, so the scroll target exists.
		adapter.setItemCount(this.stickers.getStickers().size());
		recyclerView.scrollToPosition(this.selectedIndex);
	}

	@Override
	public void onReady() {
		if (brushView != null) {
			// Applies the blend filter only once brushView exists.
			brushView.applyBlendFilter();
		}
	}

	@Override
	public void toggleZoomMode() {
		super.toggleZoomMode();
		if (brushView != null) {
			// Leaving zoom mode always returns to brush, even if erase was active before.
			TouchMode touchMode = isZoomMode() ? TouchMode.MOVE_MODE : TouchMode.TOUCH_BRUSH;
			brushView.setSelectionMode(touchMode);
		}
	}

	/**
	 * sticker must be non-null. A server texture is null here until its picture arrives, and is
	 * then handed to brushView if it is still the one chosen. Drawables that are neither
	 * VectorDrawableCompat nor BitmapDrawable are cast to VectorDrawable, so any other drawable
	 * type throws ClassCastException.
	 */
	public void getBlendBitmap() {
		if (!TextUtils.isEmpty(sticker.getImgUrl())) {
			// Captured so an answer for a texture that is no longer selected is dropped.
			final Stickers.Sticker chosen = sticker;
			// Cleared so callers' null checks skip the previous texture until the new one arrives.
			blendBitmap = null;
			CacheProvider.getInstance().getImageLoader().get(sticker.getImgUrl(), new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// On a cache miss Volley first answers at once with a null bitmap, which this
					// check skips.
					if (response.getBitmap() != null && chosen == sticker) {
						blendBitmap = response.getBitmap();
						// An immediate (cached) answer is handed on by the caller.
						if (brushView != null && !isImmediate)
							brushView.setBlendBitmap(blendBitmap);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (chosen == sticker)
						Toast.makeText(context, "Texture could not be loaded", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Resource textures are loaded synchronously, so blendBitmap is set before this returns.
		Drawable drawable = ContextCompat.getDrawable(context, sticker.getDrawableRes());
		if (drawable instanceof VectorDrawableCompat || drawable instanceof BitmapDrawable)
			blendBitmap = BitmapFactory.decodeResource(context.getResources(), sticker.getDrawableRes());
		else
			// platform vector drawables cannot be decoded, so they are rendered to a bitmap
			blendBitmap = DensityUtil.vectorToBitmap((VectorDrawable) drawable);
	}

	@Override
	public View getPopulatedView() {
		// Rebuilds the strip each time instead of reusing rootView.
		onSecond();
		return rootView;
	}

	@Override
	public TouchMode getTouchMode() {
		// Before createBrushView, the base class supplies the touch mode.
		return brushView != null ? brushView.getSelectionMode() : super.getTouchMode();
	}

	@Override
	public void undo() {
		// Does nothing until createBrushView has created brushView.
		if (brushView != null)
			brushView.finishStroke();
	}

	/**
	 * Used both for texture rows and for the add tile; thumbRequest is only set for rows loaded
	 * from a URL.
	 */
	public static class FilterViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView title;
		private View background, transparentBackground, slider;
		private ImageLoader.ImageContainer thumbRequest;

		public FilterViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.imgFilter);
			title = (TextView) itemView.findViewById(R.id.titleFilter);
			background = itemView.findViewById(R.id.viewBg);
			transparentBackground = itemView.findViewById(R.id.viewBgTransparent);
			slider = itemView.findViewById(R.id.imgSlider);
		}
	}
}
