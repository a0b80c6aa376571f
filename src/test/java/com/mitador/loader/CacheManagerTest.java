/*
 * Tests the snapshot cache. Edit snapshots are saved as files, the newest can be reopened, and
 * stepping back with undo returns the one before it. The application counts the saved edits as its
 * depth. Snapshots from the tools are kept in a separate store, and the bitmap loader blocks until
 * a snapshot queued on the shared executor has been saved.
 */
package com.mitador.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.mitador.application.MitaDorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /** A snapshot whose blue channel carries its number. */
    private static Bitmap snapshot(int number) {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // OR-ing the number into the low byte keeps the pixel opaque. The tests read it back with
        // & 0xff, which works for numbers from 0 to 255.
        bitmap.eraseColor(0xff000000 | number);
        return bitmap;
    }

    @Test
    public void theNewestSavedEditReopensAndUndoStepsBackOne() {
        Context context = RuntimeEnvironment.getApplication();
        MitaDorApplication app = MitaDorApplication.getInstance();
        for (int i = 0; i < 12; i++) {
            // Twelve edit snapshots, numbered 0 to 11, are saved with the tool flag false.
            CacheManager.saveBitmap(snapshot(i), false);
        }
        Bitmap latest = CacheManager.loadLatestBitmap(context, false);
        assertEquals(11, latest.getPixel(5, 5) & 0xff);
        // Each of the twelve edit saves adds one to the application's depth.
        assertEquals(12, app.getDepth());

        // The latest snapshot is made the edited bitmap before stepping back.
        app.setEditedBitmap(latest);
        assertEquals(10, CacheManager.loadPreviousBitmap(context, false).getPixel(5, 5) & 0xff);
        // The step back returns snapshot 10, and afterwards the cache folder holds 11 files.
        assertEquals(11, new File(Environment.getExternalStorageDirectory(), "MitaDorCache").list().length);
        // The tools' own snapshots are kept apart.
        assertNull(CacheManager.loadLatestBitmap(context, true));
    }

    @Test
    public void theBitmapLoaderWaitsForQueuedSnapshotsAndLeavesTheEditCountAlone() throws Exception {
        // A tool snapshot, saved with the flag true, is read back right away as a baseline of 1.
        CacheManager.saveBitmap(snapshot(1), true);
        assertEquals(1, CacheManager.loadLatestBitmap(RuntimeEnvironment.getApplication(), true).getPixel(5, 5) & 0xff);
        // The save of snapshot 2 runs 300 ms later on the shared executor. waitForBitmap must
        // block until it lands and return 2, not the 1 already stored.
        ThreadPools.getExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Thread.sleep(300);
                CacheManager.saveBitmap(snapshot(2), true);
                return null;
            }
        });
        Bitmap cached = MitaDorApplication.getInstance().getBitmapLoader().waitForBitmap();
        assertEquals(2, cached.getPixel(5, 5) & 0xff);
        // Tool saves leave the edit depth at 0.
        assertEquals(0, MitaDorApplication.getInstance().getDepth());
    }
}
