/*
 * Loads gallery thumbnails into ImageViews, up to three at a time on a pool, with an in-memory LRU
 * of twenty bitmaps. load records which URI each view last asked for, shows a cached bitmap or a
 * placeholder, and decodes on the pool. Results are posted back to the creating thread's looper
 * and applied only if the view still wants that URI, so recycled list rows do not show stale
 * images. Callers go through getInstance().request(uri).into(view), and release discards the pool,
 * the cache and the singleton.
 */
package com.mitador.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.mitador.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class ThumbnailLoader {

    private static ThumbnailLoader instance;
    private static int threadCount = 3;
    /**
     * Binds to the looper of the thread that first calls getInstance, which must therefore have
     * one; results are posted there.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private ExecutorService executor;
    /**
     * Latest URI per view; a view bound again overwrites its entry, so an older task's result is
     * dropped when it arrives.
     */
    private ConcurrentHashMap<ImageView, Uri> viewUris = new ConcurrentHashMap<>();
    private LruCache<Uri, Bitmap> bitmapCache;


    private ThumbnailLoader() {
        executor = ThreadPools.newFixedThreadPool(threadCount);
        // With no sizeOf override, the limit counts entries, so at most 20 bitmaps are kept
        // whatever their size.
        bitmapCache = new LruCache(20);
    }

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    private void load(final Uri uri, final ImageView view) {
        viewUris.put(view, uri);
        Bitmap bitmap;
        if ((bitmap = bitmapCache.get(uri)) != null) {
            // A bitmap recycled elsewhere cannot be drawn, so it is dropped and decoded again.
            if (!bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                return;
            } else {
                bitmapCache.remove(uri);
            }
        }
        // Shown until the decode for this URI lands; if decoding yields null, the placeholder
        // stays.
        view.setImageResource(R.drawable.place_holder);


        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                    // Uses the size the view's layout params give it: a view just bound may not
                    // be laid out yet, and its own size is then still 0.
                    final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, view.getLayoutParams().width, view.getLayoutParams().height);
                    // extractThumbnail returns null for a null source, e.g. an unreadable file,
                    // and nothing is posted then.
                    if (thumbnail != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached even when the view has moved on, so a later request for
                                // this URI is a hit.
                                bitmapCache.put(uri, thumbnail);
                                // Applies only if the view's latest request is still this URI, and
                                // clears the entry once done.
                                if (viewUris.get(view) != null && viewUris.get(view).equals(uri)) {
                                    viewUris.remove(view);
                                    view.setImageBitmap(thumbnail);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void release() {
        if (instance != null) {
            if (instance.executor != null) {
                // Interrupts running decodes; posts already queued on the handler can still run
                // afterwards.
                instance.executor.shutdownNow();
            }
            if (instance.bitmapCache != null) {
                instance.bitmapCache.evictAll();
            }
            // The next getInstance builds a new pool, cache and handler.
            instance = null;
        }
    }

    public Request2 request(Uri uri) {
        return new Request2(uri);
    }


    public static class Request2 {
        private Uri uri;


        private Request2(Uri uri) {
            this.uri = uri;
        }

        public void into(ImageView view) {
            // Only happens after release if no getInstance call has followed.
            if (instance == null) {
                throw new NullPointerException("You must initialize ImageLoader using with()");
            }
            instance.load(this.uri, view);
        }

    }
}
