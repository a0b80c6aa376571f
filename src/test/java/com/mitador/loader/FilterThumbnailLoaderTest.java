/*
 * Tests that the filter thumbnail loader makes each type's thumbnail once. The first request
 * builds it in the background through the callback. A later request for the same filter type gets
 * the stored bitmap back at once, without another call to createBitmap.
 */
package com.mitador.loader;

import android.graphics.Bitmap;

import com.mitador.Start;
import com.mitador.models.Filters;
import com.mitador.util.FilterCreater.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FilterThumbnailLoaderTest {

    @Test
    public void aThumbnailIsMadeOncePerFilterTypeAndThenHandedBackAtOnce() throws Exception {
        final Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final List<Bitmap> made = new ArrayList<>();
        final List<Bitmap> shown = new ArrayList<>();
        // made records each call to createBitmap and shown each delivery. onBitmapReady also
        // checks that the type passed back is the requested one.
        FilterThumbnailLoader.ThumbnailCallback callback = new FilterThumbnailLoader.ThumbnailCallback() {
            @Override
            public Bitmap createBitmap() {
                made.add(thumbnail);
                return thumbnail;
            }

            @Override
            public void onBitmapReady(FilterType type, Bitmap bitmap) {
                assertEquals(FilterType.DAILY_LOMO, type);
                shown.add(bitmap);
            }
        };
        FilterThumbnailLoader loader = new FilterThumbnailLoader();
        // The cache is set up before the first load, so the thumbnail made there can be stored.
        loader.initCache();
        loader.load(new Filters.Filter(FilterType.DAILY_LOMO, "Lomo", "lomo"), callback);
        // The first load finishes asynchronously, so Start.await polls until a delivery arrives.
        Start.await(() -> !shown.isEmpty());
        assertEquals(1, shown.size());

        // A second list item of the same type takes the stored thumbnail straight away.
        loader.load(new Filters.Filter(FilterType.DAILY_LOMO, "Lomo 2", "lomo"), callback);
        // No wait comes before this check, so the second delivery must arrive during the load
        // call. It hands back the same bitmap, and createBitmap is still only called once.
        assertEquals(2, shown.size());
        assertEquals(1, made.size());
        assertSame(thumbnail, shown.get(1));
    }
}
