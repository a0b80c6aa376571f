package com.mitador.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.mitador.constants.UrlConstants;
import com.mitador.view.stickers.StickerCache;

/**
 * An image request whose bitmap StickerCache keeps as a file: the kept file goes with the request
 * as its cache entry, and each decoded bitmap is saved.
 */
public class BitmapCacheRequest extends ImageRequest {

    public BitmapCacheRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
            int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
            Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }

    public UrlConstants.TYPE getCacheType() {
        return UrlConstants.TYPE.textures;
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return StickerCache.getInstance().readBinaryEntry(this);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> result = super.parseNetworkResponse(response);
        if (result.isSuccess()) {
            StickerCache.getInstance().saveBitmap(getCacheType(), getCacheKey(), result.result);
        }
        return result;
    }
}
