package com.mitador.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.mitador.application.MitaDorApplication;

/**
 * The request queue and image loader that the feeds and the sticker views share: the
 * application's one Volley queue, and one BitmapLruCache on it.
 */
public class CacheProvider {
    private static CacheProvider instance;
    private BitmapLruCache imageLoader;

    public static CacheProvider getInstance() {
        if (instance == null) {
            instance = new CacheProvider();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return MitaDorApplication.getInstance().getRequestQueue();
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new BitmapLruCache(getRequestQueue());
        }
        return imageLoader;
    }

    public ImageLoader getImageCache() {
        return getImageLoader();
    }
}
