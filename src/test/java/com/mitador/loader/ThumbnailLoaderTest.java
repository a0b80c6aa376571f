/*
 * Tests the thumbnail loader with an ImageView. When two requests target one view before layout,
 * only the later photo is shown, scaled to the view's layout size. A thumbnail that has been shown
 * is kept and handed at once to another view asking for the same URI.
 */
package com.mitador.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitador.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    private static Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The URI is built by hand from the file path with a file: prefix.
        return Uri.parse("file:" + file.getPath());
    }

    private static Bitmap shown(ImageView view) {
        // Gives null while the view shows no bitmap drawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void aViewNotYetLaidOutShowsItsLatestPhotoAndAShownThumbnailIsKept() throws Exception {
        Uri red = photo("red.png", 0xffff0000);
        Uri blue = photo("blue.png", 0xff0000ff);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is never laid out, so its size comes only from these 40x40 layout params, and
        // the thumbnail is expected to be 40 wide.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        ThumbnailLoader.getInstance().request(red).into(view);
        // The blue request comes last for the same view, so the blue photo must be the one that
        // stays shown.
        ThumbnailLoader.getInstance().request(blue).into(view);
        Start.await(() -> shown(view) != null && shown(view).getWidth() == 40);
        // Time for the first request to come in too, were it still to be shown.
        Thread.sleep(200);
        // After the pause, idle runs any pending main-thread work, so a late red result would
        // already have replaced the blue one.
        Start.idle();
        Bitmap thumbnail = shown(view);
        assertEquals(40, thumbnail.getWidth());
        assertEquals(0xff0000ff, thumbnail.getPixel(20, 20));

        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        ThumbnailLoader.getInstance().request(blue).into(again);
        // The second view gets the very same bitmap instance during into(), with no wait.
        assertSame(thumbnail, shown(again));
        ThumbnailLoader.release();
    }
}
