package com.mitador.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.mitador.constants.UrlConstants;
import com.mitador.feed.FeedRequest;
import com.mitador.view.stickers.StickerCache;

import java.io.UnsupportedEncodingException;

/**
 * A feed request whose reply StickerCache keeps, parsed, in memory and as a file; the kept reply
 * goes with the request as its cache entry and answers it.
 */
public class JsonCacheRequest extends FeedRequest {

    public JsonCacheRequest(int method, String url, Class<?> responseClass,
            Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, responseClass, listener, errorListener);
    }

    public UrlConstants.TYPE getCacheType() {
        return UrlConstants.TYPE.feed;
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return StickerCache.getInstance().readJsonEntry(this);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(StickerCache.getInstance().fetchJson(this, response), null);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
