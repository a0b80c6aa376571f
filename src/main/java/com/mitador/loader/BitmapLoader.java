/*
 * Loads bitmaps, either from the intermediate cache on the shared thread pool or by decoding a
 * file at a reduced sample size.
 */
package com.mitador.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitador.application.MitaDorApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class BitmapLoader {

    /**
     * The newest snapshot that the tools saved to the intermediate cache. It is read on the
     * tools' shared executor, so the calling thread waits for every save queued before it.
     */
    public Bitmap waitForBitmap() throws InterruptedException {
        try {
            return ThreadPools.getExecutor().submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return CacheManager.loadLatestBitmap(MitaDorApplication.getInstance(), true);
                }
            }).get();
        } catch (ExecutionException e) {
            // A failure inside the cached load yields null, while an interrupt during the wait is
            // thrown to the caller.
            return null;
        }
    }

    public static Bitmap decodeSampled(String pathName, int requestedWidth, int requestedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass only fills outWidth and outHeight, so the image size is known before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int width           = options.outWidth;
        int height          = options.outHeight;
        int sampleSize      = 1;

        if (requestedWidth > 0 && requestedHeight > 0) {
            // Taking the smaller of the two integer ratios keeps both decoded sides at least as
            // large as requested: a 4000 by 3000 file asked for 1000 by 1000 gets min(4, 3) = 3.
            // When a request exceeds the image the ratio is 0, and a sample size of 1 or less
            // decodes at full size.
            sampleSize = Math.min(width / requestedWidth, height / requestedHeight);
        }

        options.inJustDecodeBounds  = false;
        options.inSampleSize        = sampleSize;
        options.inMutable           = true;

        return BitmapFactory.decodeFile(pathName, options);
    }

}
