/*
 * Delivers filter preview thumbnails, memoised by filter type name in an LRU cache. A cache hit
 * calls back at once on the calling thread. A miss runs the callback's createBitmap in an
 * AsyncTask and caches and delivers the result when the task completes. initCache must run before
 * any load.
 */
package com.mitador.loader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.mitador.models.Filters;
import com.mitador.util.DensityUtil;
import com.mitador.util.FilterCreater;

public class FilterThumbnailLoader {

    private static FilterThumbnailLoader instance = null;
    private LruCache<String, Bitmap> cache;

    public void initCache() {
        // Until this runs, cache is null and load fails on its first lookup.
        cache = DensityUtil.createBitmapCache(100);
    }

    public interface ThumbnailCallback {
        Bitmap createBitmap();

        void onBitmapReady(FilterCreater.FilterType type, Bitmap bitmap);
    }

    public void load(Filters.Filter filter, ThumbnailCallback callback) {
        // Keyed by type name, so two filters of the same type share one thumbnail.
        if (cache.get(filter.getType().name()) != null) {
            callback.onBitmapReady(filter.getType(), cache.get(filter.getType().name()));
        } else {
            new ThumbnailTask(filter.getType(), callback).execute();
        }
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private FilterCreater.FilterType filterType;
        private ThumbnailCallback callback;

        private ThumbnailTask(FilterCreater.FilterType filterType, ThumbnailCallback callback) {
            this.filterType = filterType;

            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // Runs off the main thread, so createBitmap must not touch views.
            return callback.createBitmap();
        }

        protected void deliverResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap, or a missing cache, means onBitmapReady is never called for this
            // request.
            if (bitmap != null && cache != null) {
                cache.put(filterType.name(), bitmap);

                callback.onBitmapReady(filterType, bitmap);
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

    }
}
