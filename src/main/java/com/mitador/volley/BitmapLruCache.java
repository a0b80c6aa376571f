/*
 * Volley image loading over one in-memory LRU of bitmaps that the loader and direct callers share.
 * The public constructor builds the LRU, and the private one hands that same instance to
 * ImageLoader as its cache and to the field, so getBitmap and putBitmap see what the loader
 * stored. For a network fetch the loader calls makeImageRequest, which applies any size set for
 * that URL and issues a BitmapCacheRequest whose results return to the loader under its cache key.
 */
package com.mitador.volley;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The image loader over an in-memory LRU of bitmaps (an eighth of the heap) that callers also read
 * and fill under their own keys. A URL given a size with setImageSize loads at that size.
 */
public class BitmapLruCache extends ImageLoader {
    private final Bitmaps bitmaps;
    private final Map<String, Object[]> sizes = new HashMap<>();

    public BitmapLruCache(RequestQueue queue) {
        this(queue, new Bitmaps());
    }

    /**
     * Taking the cache as a parameter lets one instance reach both super and the field, since
     * nothing can be built before super runs.
     */
    private BitmapLruCache(RequestQueue queue, Bitmaps bitmaps) {
        super(queue, bitmaps);
        this.bitmaps = bitmaps;
    }

    public Bitmap getBitmap(String key) {
        return bitmaps.getBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmaps.putBitmap(key, bitmap);
    }

    public void setImageSize(String url, int width, int height, ImageView.ScaleType type) {
        sizes.put(url, new Object[]{width, height, type});
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String url, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, final String cacheKey) {
        // A size stored by setImageSize overrides the caller's maxWidth, maxHeight and scale type;
        // a later call for the same URL replaces it.
        Object[] size = sizes.get(url);
        if (size != null) {
            maxWidth = (Integer) size[0];
            maxHeight = (Integer) size[1];
            scaleType = (ImageView.ScaleType) size[2];
        }
        return new BitmapCacheRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                onGetImageSuccess(cacheKey, bitmap);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
    }

    private static class Bitmaps extends LruCache<String, Bitmap> implements ImageCache {
        Bitmaps() {
            // The budget counts bytes: a 256 MB heap gives 32 MB, and sizeOf charges a 1000 x 1000
            // ARGB_8888 bitmap 4,000,000 bytes.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String key) {
            return get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            put(key, bitmap);
        }
    }
}
