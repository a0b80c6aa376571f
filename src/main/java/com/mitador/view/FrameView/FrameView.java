/*
 * Builds a frame-picking tool strip and a live preview of the chosen frame. The strip is a
 * horizontal row: first a button that opens the sticker picker activity, then a RecyclerView of
 * the current sticker set's frames, for which this view acts as adapter callback, creating and
 * binding the row holders. Tapping a row calls showSticker, which swaps in a new MaskFrameView
 * child seeded with the source photo and adds it once the frame picture is ready. setBitmap must
 * run before showSticker, a set must be shown before getPopulatedView builds the strip, and
 * getFrameBitmap returns the composed result.
 */
package com.mitador.view.FrameView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks;
import com.mitador.constants.UrlConstants;
import com.mitador.fragments.BaseFragment;
import com.mitador.util.DensityUtil;
import com.mitador.view.BaseToolView;
import com.mitador.view.stickers.Stickers;
import com.mitador.view.stickers.StickersActivity;
import com.mitador.volley.CacheProvider;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FrameView extends BaseToolView implements View.OnClickListener, Callbacks.AdapterCallback
{
    private float                   aspectRatio = 0.0f;
    private GPUImageView            gpuImageView;
    /**
     * Position of the chosen frame in the current set; bound rows compare against it for the
     * highlight, and the strip scrolls to it.
     */
    private int                     selectedIndex = 0;
    /**
     * Photo handed to every new MaskFrameView as its first cell.
     */
    private Bitmap                  sourceBitmap;
    private Bitmap                  frameBitmap;
    /**
     * Holder for the add button at the start of the strip; updateSticker renames it when the set
     * changes.
     */
    private FilterViewHolder        addButtonHolder = null;
    private Stickers.Sticker        sticker;
    private Stickers                stickers;
    private RecyclerView            recyclerView;
    private MitaDorRecyclerAdapter adapter;
    /**
     * Preview of the chosen frame; each showSticker call replaces it, and getFrameBitmap reads it.
     */
    private MaskFrameView           maskFrameView;

    public FrameView(Context context, BaseFragment fragment)
    {
        super(context, fragment);
    }

    /**
     * Every row in the strip uses the same layout, so one view type is enough.
     */
    @Override
    public int getItemType(int position)
    {
        return 0;
    }

    /**
     * Rows use the brush item layout and report clicks to onClick, which reads the position tag
     * set in bindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.view_mini_filter_brush, parent, false);
        view.setOnClickListener(this);
        return new FrameView.FilterViewHolder(view);
    }

    /**
     * Rebuilds the strip on each call, so the adapter and recyclerView fields always point at the
     * newest one.
     */
    @Override
    public View getPopulatedView()
    {
        populateRootView();
        return rootView;
    }

    private void populateRootView()
    {
        rootView = buildStickerLayout();
    }

    /**
     * Dispatches on the clicked view's tag: a non-negative tag is a row position and -1 is the add
     * button.
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        Object tag = view.getTag();

        if (tag instanceof Integer && (Integer) tag > -1)
        {
            // Row clicks are ignored until showSticker has set a sticker; after that the tapped
            // frame replaces the preview and the whole list is refreshed so both the old and the
            // new highlight are redrawn.
            if (sticker != null)
            {
                int position = (Integer) tag;
                sticker = (Stickers.Sticker) stickers.getStickers().get(position);
                selectedIndex = position;
                showSticker(position, sticker, stickers);

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if (tag instanceof Integer && (Integer) tag == -1)
        {
            // Opens the picker for textures with request code 1005 through the fragment, so the
            // result is delivered to that fragment's onActivityResult.
            Intent intent = new Intent(context, StickersActivity.class);
            intent.putExtra("type", UrlConstants.TYPE.textures);
            intent.putExtra("drawer_id", R.id.drawer_social_frame);
            fragment.startActivityForResult(intent, 1005);
        }
    }

    /**
     * Only valid after showSticker, since the mask view is created there; the result is the photos
     * and frame composed at the frame bitmap's own size.
     */
    public Bitmap getFrameBitmap()
    {
        Bitmap bitmap = maskFrameView.getProcessedBitmap();

        return bitmap;
    }

    /**
     * Places the add button and the frame list side by side; stickers must already be set, because
     * its name and size are read here.
     */
    private View buildStickerLayout()
    {
        LinearLayout frameLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsFull =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.MATCH_PARENT);
        frameLayout.setOrientation(LinearLayout.HORIZONTAL);
        frameLayout.setLayoutParams(layoutParamsFull);
        final View button = LayoutInflater.from(context).inflate(R.layout.view_stickers_item, frameLayout, false);
        button.setOnClickListener(this);

        // A new holder is made whenever the button is inflated again, so rebuilds update the
        // button that is actually shown.
        if (addButtonHolder == null || addButtonHolder.itemView != button)
        {
            addButtonHolder = new FilterViewHolder(button);
        }

        addButtonHolder.title.setText(stickers.getName());
        addButtonHolder.thumbnail.setImageResource(R.drawable.ic_add_cutout);
        addButtonHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.black_alpha_50));

        // Tag -1 marks the button that opens the sticker picker
        addButtonHolder.itemView.setTag(-1);

        frameLayout.addView(button);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MitaDorRecyclerAdapter();
        // The adapter gets only a count and this view as callback, and asks back for view types,
        // holders and bindings.
        adapter.setDataSource(stickers.getStickers().size(), this);
        recyclerView.setAdapter(adapter);
        frameLayout.addView(recyclerView);
        // Keeps the chosen frame in sight when the strip is rebuilt.
        recyclerView.scrollToPosition(selectedIndex);

        return frameLayout;
    }

    /**
     * Stores the chosen frame and set, then builds a fresh MaskFrameView; the old one is removed
     * first so only one preview is attached. setBitmap must already have supplied the source
     * photo, because the mask view reads its size.
     */
    public View showSticker(int position, Stickers.Sticker sticker, Stickers stickers)
    {
        if (maskFrameView != null)
        {
            removeView(maskFrameView);
        }

        this.selectedIndex = position;
        this.stickers = stickers;
        this.sticker = sticker;

        maskFrameView = new MaskFrameView(context, null);
        maskFrameView.setFirstBitmap(sourceBitmap);
        loadFrameBitmap();
        return this;
    }

    /**
     * The view is added only once both bitmaps are set, so its size callback can fit the frame. A
     * server frame is added when its picture has arrived, if it is still the one chosen.
     */
    private void loadFrameBitmap()
    {
        if (!TextUtils.isEmpty(sticker.getImgUrl()))
        {
            // The current mask view is captured so that a late response for a frame that has since
            // been replaced fails the comparison below and is dropped.
            final MaskFrameView view = maskFrameView;
            CacheProvider.getInstance().getImageLoader().get(sticker.getImgUrl(), new ImageLoader.ImageListener()
            {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // Volley's ImageLoader may call back at once with a null bitmap while the
                    // download is pending and again when the picture arrives; only the call with a
                    // bitmap adds the view.
                    if (response.getBitmap() != null && view == maskFrameView)
                    {
                        frameBitmap = response.getBitmap();
                        maskFrameView.setBitmapFrame(frameBitmap);
                        addView(maskFrameView);
                    }
                }

                // On a failed download nothing is added, so no preview appears for that frame.
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }
            });
            return;
        }
        Drawable drawable = ContextCompat.getDrawable
            (context, sticker.getDrawableRes());

        // Bitmap and compat vector drawables are decoded from the resource; any other drawable is
        // cast to a platform VectorDrawable and rasterized, so a drawable of another type throws
        // here.
        if (drawable instanceof VectorDrawableCompat || drawable instanceof BitmapDrawable)
            frameBitmap = BitmapFactory.
                decodeResource(context.getResources(), sticker.getDrawableRes());
        else
            frameBitmap = DensityUtil.vectorToBitmap((VectorDrawable) drawable);

        maskFrameView.setBitmapFrame(frameBitmap);
        addView(maskFrameView);
    }

    /**
     * Switches both set and frame once the strip exists, because adapter and recyclerView are only
     * created by buildStickerLayout.
     */
    public void updateSticker(int position, Stickers.Sticker sticker, Stickers stickers)
    {
        this.sticker = sticker;
        this.stickers = stickers;
        this.selectedIndex = position;
        showSticker(position, sticker, stickers);

        if (addButtonHolder != null)
        {
            addButtonHolder.title.setText(this.stickers.getName());
        }

        // The new set can hold a different number of frames, so the row count is reset before
        // scrolling to the chosen one.
        adapter.setItemCount(this.stickers.getStickers().size());
        recyclerView.scrollToPosition(this.selectedIndex);
    }

    /**
     * Binds one strip row to the frame at position in the current set and tags it with that
     * position for onClick.
     */
    @Override
    public void bindViewHolder(final int position, RecyclerView.ViewHolder viewHolder)
    {
        FrameView.FilterViewHolder holder = (FrameView.FilterViewHolder) viewHolder;
        Stickers.Sticker item = (Stickers.Sticker) stickers.getStickers().get(position);
        holder.title.setVisibility(View.GONE);

        // A server frame's thumbnail comes from its URL. A blend mode other than -1 is used as the
        // thumbnail drawable resource in place of the frame itself.
        if (holder.thumbRequest != null)
        {
            // A recycled row may still be downloading the thumbnail of its previous frame;
            // cancelling it stops that picture from landing in this row.
            holder.thumbRequest.cancelRequest();
            holder.thumbRequest = null;
        }
        if (!TextUtils.isEmpty(item.getThumbUrl()))
        {
            // With zero default and error resources the image view is left untouched until the
            // thumbnail arrives.
            holder.thumbRequest = CacheProvider.getInstance().getImageLoader().get(item.getThumbUrl(),
                ImageLoader.getImageListener(holder.thumbnail, 0, 0));
        }
        else if (item.getBlendMode() != -1)
        {
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, item.getBlendMode()));
        }
        else
        {
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, item.getDrawableRes()));
        }

        // Only the chosen frame's row gets the dark blue background.
        if (selectedIndex == position)
        {
            holder.background.setBackgroundColor(getResources().getColor(R.color.holo_blue_dark));
        }
        else
        {
            holder.background.setBackgroundColor(getResources().getColor(android.R.color
                .transparent));
        }

        // The shared row layout's slider and overlay are hidden for frames.
        holder.slider.setVisibility(View.GONE);
        holder.transparentOverlay.setVisibility(View.GONE);
        holder.itemView.setTag(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Must be called before showSticker, since this photo becomes the first cell of every mask
     * view built afterwards.
     */
    public void setBitmap(Bitmap bitmap1)
    {
        this.sourceBitmap = bitmap1;
        aspectRatio = (float) bitmap1.getWidth() / (float) bitmap1.getHeight();
    }

    /**
     * Keeps the GPU image view and makes it fully transparent.
     */
    public void setGPUImageView(GPUImageView gpuImageView1)
    {
        this.gpuImageView = gpuImageView1;
        gpuImageView.setAlpha(0.0f);
    }

    /**
     * Caches the row's child views, looked up by id, and the row's pending thumbnail download.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbnail;
        private TextView  title;
        private View      background;
        private View transparentOverlay;
        private View slider;
        /**
         * Pending thumbnail request, kept so bindViewHolder can cancel it when the row is reused.
         */
        private ImageLoader.ImageContainer thumbRequest;

        public FilterViewHolder(View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.imgFilter);
            title = (TextView) view.findViewById(R.id.titleFilter);
            background = view.findViewById(R.id.viewBg);
            transparentOverlay = view.findViewById(R.id.viewBgTransparent);
            slider = view.findViewById(R.id.imgSlider);
        }
    }

}
