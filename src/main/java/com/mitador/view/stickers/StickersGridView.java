/*
 * Wraps a three-column RecyclerView that shows one category's stickers and serves as the
 * AdapterCallback that MitaDorRecyclerAdapter calls to create and bind tiles. bindStickers loads
 * the category's items from the local inventory. When there are none, it requests them, and the
 * adapter is attached only once onResponse receives a non-empty list. Each bound tile carries the
 * blend mode, position and Sticker as tags, which StickersFragment reads on click.
 */
package com.mitador.view.stickers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.R;
import com.mitador.adapter.MitaDorRecyclerAdapter;
import com.mitador.callback.Callbacks.AdapterCallback;
import com.mitador.constants.UrlConstants;
import com.mitador.util.FilterCreater;
import com.mitador.view.svg.SVGImageView;

import java.util.ArrayList;

public class StickersGridView
        implements Response.ErrorListener, Response.Listener<Object>, AdapterCallback {
    private MitaDorRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backs every position the adapter asks for. The adapter's count is set from this list's size
     * whenever the list is replaced or extended.
     */
    private ArrayList<Stickers.Sticker> stickers;
    private Context context;
    private View.OnClickListener clickListener;
    private UrlConstants.TYPE type;
    /**
     * Copied from the category in bindStickers and tagged on every tile, whatever the individual
     * sticker's own value.
     */
    private FilterCreater.FilterType blendMode;

    public StickersGridView(Context context) {
        this.context = context;
        recyclerView = new RecyclerView(this.context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        // Initialize Adapter.
        adapter = new MitaDorRecyclerAdapter();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Do nothing;
    }

    @Override
    public int getItemType(int position) {
        // Always 0, so all tiles share one view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Shows the sticker_hometool placeholder until bindViewHolder loads the real image. type
        // is read here, so bindStickers must already have set it.
        SVGImageView imageView = new SVGImageView(context);
        imageView.setImageResource(R.drawable.sticker_hometool);
        imageView.setType(type);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        imageView.setPadding(padding, padding, padding, padding);
        return new StickerViewHolder(imageView);
    }

    public ArrayList<Stickers.Sticker> getStickers() {
        return stickers;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

        // Every tile is tagged for the fragment's click handler. A non-empty thumbUrl loads from
        // the URL, an empty one a bundled resource.
        String url = stickers.get(position).getThumbUrl();
        holder.itemView.setTag(R.id.id_blendmode, blendMode);
        holder.itemView.setTag(R.id.id_position, position);
        holder.itemView.setTag(stickers.get(position));

        if (!TextUtils.isEmpty(url)) {
            SVGImageView imageView = (SVGImageView) holder.itemView;
            imageView.setImageURI(url);
        } else {
            // A value of -1 means the sticker has no blend mode. Any other value is passed to
            // loadResource. Otherwise the drawable resource is loaded, with its comic_pow
            // fallback.
            if (stickers.get(position).getBlendMode() != -1) {
                StickerImageView imageView = (StickerImageView) holder.itemView;
                imageView.loadResource(stickers.get(position).getBlendMode());
            } else {
                StickerImageView imageView = (StickerImageView) holder.itemView;
                imageView.loadResource(stickers.get(position).getDrawableRes());
            }
        }

        // Tiles bound before setOnItemClickListener is called get no listener. createGridView sets
        // the listener before binding.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Local items are used first. An empty result starts a network request, and onResponse fills the
     * grid later.
     */
    public void bindStickers(Stickers sticker) {
        // Items come from the inventory by category id, not from the category's own list. Type and
        // blend mode are copied before the adapter is attached, so new tiles see them.
        this.stickers = StickersInventory.getStickerItemsByCategory(sticker.getId());
        type = sticker.getType();
        blendMode = sticker.getBlendMode();
        if (!this.stickers.isEmpty()) {
            adapter.setDataSource(stickers.size(), this);
            recyclerView.setAdapter(adapter);
        } else {
            // No adapter is set on this path, so an error response, which is ignored, leaves the
            // grid empty.
            StickersInventory.requestStickerDetails(type, sticker.getId(), this, this);
        }
    }

    @Override
    public void onResponse(Object response) {
        if (response != null && response instanceof Stickers) {
            Stickers stickersModel = (Stickers) response;
            ArrayList<Stickers.Sticker> stickers = stickersModel.getStickers();
            if (stickers != null && stickers.size() > 0) {
                // An empty grid takes the fetched list and attaches the adapter. Otherwise the
                // items are appended: for example, 6 local plus 4 fetched gives an item count of
                // 10.
                if (this.stickers.isEmpty()) {
                    this.stickers = stickers;
                    adapter.setDataSource(this.stickers.size(), this);
                    recyclerView.setAdapter(adapter);
                } else {
                    this.stickers.addAll(stickers);
                    adapter.setItemCount(this.stickers.size());
                }
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public StickerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
