/*
 * Shows a sticker image that is either a bitmap loaded by the StickerImageView base class or an
 * SVG drawn as a Picture. setImageURI routes by a lowercase .jpg or .png suffix, and every other
 * URL goes to setSVGImageUrl, which uses the StickerCache entry when present or else queues a
 * Volley SvgRequest. The string from the cache or the response is kept in svgUrl and handed to
 * SVGParser with the current color and alpha, so the color and alpha setters can re-render from
 * it. requestedUrl marks the SVG still wanted, so a response for an abandoned URL is dropped.
 */
package com.mitador.view.svg;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.application.MitaDorApplication;
import com.mitador.constants.UrlConstants;
import com.mitador.view.stickers.CacheEntry;
import com.mitador.view.stickers.StickerCache;
import com.mitador.view.stickers.StickerImageView;
import com.mitador.volley.SvgRequest;

public class SVGImageView extends StickerImageView implements Response.ErrorListener, Response.Listener<Object> {
    /**
     * Holds the string passed to SVGParser, taken from a cache entry or a network response, not
     * the address itself; null or empty means there is nothing to render.
     */
    private String svgUrl;
    /**
     * Last URL asked for through setSVGImageUrl; it is cleared whenever a bitmap path takes over,
     * so late SVG responses are ignored.
     */
    private String requestedUrl;

    private int color = 0;
    private int alpha = 255;
    private UrlConstants.TYPE type;

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void renderSvg() {
        if (!TextUtils.isEmpty(svgUrl)) {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The Picture is drawn on a software layer, because hardware-accelerated canvases on
            // older Android versions cannot draw a Picture; the parent gets the same layer type.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

            if (getParent() != null) {
                ((View) getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            }

            try {
                SvgPicture svg = SVGParser.parse(svgUrl, color, alpha);
                Picture picture = svg.getPicture();
                this.setImageDrawable(new PictureDrawable(picture));
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(Object object) {
        if (object != null) {
            svgUrl = (String) object;
            renderSvg();
        }
    }

    public void setSvgAlpha(int alpha) {
        this.alpha = alpha;
        renderSvg();
    }

    public void setType(UrlConstants.TYPE type) {
        this.type = type;
    }

    public void setSvgColor(int color) {
        this.color = color;
        renderSvg();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        svgUrl = null;
        requestedUrl = null;
    }

    @Override
    public void loadResource(int resource) {
        requestedUrl = null;
        super.loadResource(resource);
    }

    public void setImageURI(String url) {
        if (url.endsWith(".jpg") || url.endsWith(".png")) {
            requestedUrl = null;
            loadUrl(url);
        } else
            setSVGImageUrl(url);
    }

    public void setSVGImageUrl(final String url) {
        requestedUrl = url;
        CacheEntry cacheEntry = StickerCache.getInstance().getEntry(url);
        if (cacheEntry != null) {
            svgUrl = (String) cacheEntry.getData();
            renderSvg();
        } else {
            SvgRequest request = new SvgRequest(url, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object object) {
                    if (url.equals(requestedUrl)) {
                        SVGImageView.this.onResponse(object);
                    }
                }
            }, this);
            MitaDorApplication.getInstance().addToRequestQueue(request);
        }
    }
}
