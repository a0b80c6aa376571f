/*
 * Tests StickersActivity under Robolectric against the test server that Start starts before each
 * test and stops after it. Each test opens the activity with "type" and "drawer_id" extras.
 * Loading is asynchronous, so the tests poll with Start.await until the current page's grid shows
 * what they expect. The first test covers a category fetched from the server and a tap that
 * returns a sticker as the activity result. The second covers frame tiles drawn from
 * StickerImageLoader's cache.
 */
package com.mitador.view.stickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.constants.UrlConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersPickerTest {
    @Before
    public void startServer() throws Exception {
        Start.startServer();
    }

    @After
    public void stop() {
        Start.stop();
    }

    /** The grid of the pager's current tab. */
    private static RecyclerView grid(ViewPager pager) {
        // Each pager child is cast to a RecyclerView page. The current page is the one whose left
        // edge equals the pager's horizontal scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i);
            if (grid.getLeft() == pager.getScrollX()) {
                return grid;
            }
        }
        // Null when no page lines up, for example before layout; callers handle that.
        return null;
    }

    private static StickersActivity open(UrlConstants.TYPE type, int drawerId) {
        // The first test passes -1 as drawer_id, the second a drawer's view id.
        Intent intent = new Intent().putExtra("type", type).putExtra("drawer_id", drawerId);
        StickersActivity activity = Robolectric.buildActivity(StickersActivity.class, intent).setup().get();
        // Runs posted work, such as adapter setup, before the test looks at the pager.
        Start.idle();
        return activity;
    }

    private static Drawable firstTile(ViewPager pager) {
        RecyclerView grid = grid(pager);
        // Returns null, rather than throwing, for a missing or empty grid, so the await predicates
        // can keep polling safely while loading.
        return grid == null || grid.getChildCount() == 0 ? null : ((ImageView) grid.getChildAt(0)).getDrawable();
    }

    @Test
    public void aServerCategoryLoadsItsStickersAndATileIsHandedBack() throws Exception {
        StickersActivity activity = open(UrlConstants.TYPE.stickers, -1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Two local categories, then the two of getAllSticker; the last is "Faces" (102).
        Start.await(() -> pager.getAdapter().getCount() > 2);
        // Exactly four tabs, not just more than two.
        assertEquals(4, pager.getAdapter().getCount());
        // false jumps without smooth scrolling, so scrollX matches the new page at once and grid()
        // can find it.
        pager.setCurrentItem(3, false);
        // Its stickers come from the server, each tile an SVG picture once it has loaded.
        Start.await(() -> firstTile(pager) instanceof PictureDrawable);
        RecyclerView grid = grid(pager);
        // The server category holds two stickers.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(((ImageView) grid.getChildAt(0)).getDrawable() instanceof PictureDrawable);

        pager.setCurrentItem(0, false);
        // Lets the first tab's grid lay out its tiles before one is clicked.
        Start.idle();
        // The second tile of the first local category; the click finishes the activity with a
        // result.
        grid(pager).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen sticker is returned as a Parcelable under "SELECTED_STICKER".
        Stickers.Sticker sticker = shadowOf(activity).getResultIntent().getParcelableExtra("SELECTED_STICKER");
        assertEquals(R.drawable.animal_bear, sticker.getDrawableRes());
    }

    @Test
    public void frameTilesShowTheirThumbnails() throws Exception {
        StickersActivity activity = open(UrlConstants.TYPE.textures, R.id.drawer_social_frame);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Waits until the first tile shows the very bitmap object that StickerImageLoader caches
        // for the thumbnail; the == compares identity.
        Start.await(() -> firstTile(pager) instanceof BitmapDrawable && ((BitmapDrawable) firstTile(pager)).getBitmap()
                == StickerImageLoader.getInstance().getCachedBitmap(R.drawable.thumb_frame_bday_1));
        BitmapDrawable shown = (BitmapDrawable) firstTile(pager);
        // assertSame demands the cached instance itself, not a copy with equal pixels.
        assertSame(StickerImageLoader.getInstance().getCachedBitmap(R.drawable.thumb_frame_bday_1), shown.getBitmap());
    }
}
