package com.mitador.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.mitador.constants.UrlConstants;
import com.mitador.view.stickers.StickerCache;

import java.io.IOException;

/**
 * Loads an SVG's text, which StickerCache keeps in memory and as a file; the kept text goes with
 * the request as its cache entry and answers it.
 */
public class SvgRequest extends Request<Object> {
    private final Response.Listener<Object> listener;

    public SvgRequest(String url, Response.Listener<Object> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    public UrlConstants.TYPE getCacheType() {
        return UrlConstants.TYPE.stickers;
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return StickerCache.getInstance().readTextEntry(this);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(StickerCache.getInstance().fetchText(this, response), null);
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
