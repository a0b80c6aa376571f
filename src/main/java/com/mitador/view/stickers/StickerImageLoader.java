/*
 * Fills StickerImageView instances with local drawable resources rendered to bitmaps. A hit in the
 * shared Volley image cache is shown at once. A miss is decoded on the executor, stored in that
 * cache under the resource id as a string, then posted to the main thread. There it is shown only
 * if the view still holds a sticker that uses that resource.
 */
package com.mitador.view.stickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.mitador.application.MitaDorApplication;
import com.mitador.loader.ThreadPools;
import com.mitador.util.DensityUtil;
import com.mitador.volley.BitmapLruCache;
import com.mitador.volley.CacheProvider;

import java.util.concurrent.ExecutorService;

public class StickerImageLoader {

    private StickerImageLoader() {
    }

    /**
     * UI updates must run on the main thread, so results are posted through this handler.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    {
        executor = ThreadPools.newSingleThreadPool();
    }

    private static StickerImageLoader instance;

    public static StickerImageLoader getInstance() {
        if (instance == null) {
            instance = new StickerImageLoader();
        }
        return instance;
    }

    /**
     * The key is the decimal resource id, the same key loadAsync stores under.
     */
    public Bitmap getCachedBitmap(int index) {
        ImageLoader cache = CacheProvider.getInstance().getImageCache();
        Bitmap bmp = ((BitmapLruCache) cache).getBitmap(String.valueOf(index));
        return bmp;
    }

    public void displayBitmap(int resource, StickerImageView view) {
        Bitmap bitmap = getCachedBitmap(resource);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            loadAsync(resource, view);
        }

    }

    public void cacheBitmap(String resource, Bitmap bitmap) {
        ImageLoader imageCache = CacheProvider.getInstance().getImageCache();
        // The first bitmap stored for a key is kept; later ones are dropped.
        if ((bitmap != null) && (((BitmapLruCache) imageCache).getBitmap(resource) == null)) {
            ((BitmapLruCache) imageCache).putBitmap(resource, bitmap);
        }
    }

    public void loadAsync(final int resource,final StickerImageView view) {
        executor.submit(new Runnable() {
            Bitmap bitmap = null;
            @Override
            public void run() {
                Drawable drawable = ContextCompat.getDrawable(MitaDorApplication.getInstance(), resource);
                // Vector-compat and bitmap drawables go through BitmapFactory. Anything else is
                // cast to a platform VectorDrawable and rasterised by DensityUtil.
                if((drawable instanceof VectorDrawableCompat) || (drawable instanceof BitmapDrawable)) {
                    bitmap = BitmapFactory.decodeResource(MitaDorApplication.getInstance().getResources(),resource);
                }else {
                    bitmap = DensityUtil.vectorToBitmap((VectorDrawable) drawable);
                }
                cacheBitmap(String.valueOf(resource), bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = view.getTag();
                        // The view may have been rebound while decoding ran, so the bitmap is set
                        // only if its current sticker uses this resource as its drawable or blend
                        // mode.
                        if(tag != null && (tag instanceof Stickers.Sticker)){
                            Stickers.Sticker sticker = (Stickers.Sticker)tag;
                            if(resource == sticker.getDrawableRes() || resource == sticker.getBlendMode()) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

}
