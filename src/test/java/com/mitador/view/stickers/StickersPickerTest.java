package com.mitador.view.stickers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitador.R;
import com.mitador.constants.UrlConstants;
import com.mitador.stubs.ContentServer;
import com.mitador.view.MitaDorStickerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersPickerTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("stubs/content"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The grid of the pager's current tab. */
    private static RecyclerView grid(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i);
            if (grid.getLeft() == pager.getScrollX()) {
                return grid;
            }
        }
        return null;
    }

    private static StickersActivity open(UrlConstants.TYPE type, int drawerId) throws InterruptedException {
        UrlConstants.server = server.getBase();
        Intent intent = new Intent().putExtra("type", type).putExtra("drawer_id", drawerId);
        StickersActivity activity = Robolectric.buildActivity(StickersActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void aServerCategoryLoadsItsStickersAndATileIsHandedBack() throws Exception {
        StickersActivity activity = open(UrlConstants.TYPE.stickers, -1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Two local categories, then the two of getAllSticker; the last is "Faces" (102).
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        settle();
        RecyclerView grid = grid(pager);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(((ImageView) grid.getChildAt(0)).getDrawable() instanceof PictureDrawable);

        pager.setCurrentItem(0, false);
        settle();
        grid(pager).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Stickers.Sticker sticker = shadowOf(activity).getResultIntent().getParcelableExtra("SELECTED_STICKER");
        assertEquals(R.drawable.animal_bear, sticker.getDrawableRes());
    }

    @Test
    public void frameTilesShowTheirThumbnails() throws Exception {
        StickersActivity activity = open(UrlConstants.TYPE.textures, R.id.drawer_social_frame);
        RecyclerView grid = grid((ViewPager) activity.findViewById(R.id.viewpager));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable();
        assertSame(StickerImageLoader.getInstance().getCachedBitmap(R.drawable.thumb_frame_bday_1), shown.getBitmap());
    }

    @Test
    public void aShortPressOnAStickerReachesItsClickListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.mitador_textview, null);
        activity.setContentView(root);
        shadowOf(getMainLooper()).idle();
        final MitaDorStickerView sticker = (MitaDorStickerView) root.findViewById(R.id.singleFingerView);
        final View[] clicked = new View[1];
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        View content = sticker.findViewById(R.id.llFrameLayout);
        float x = content.getLeft() + content.getWidth() / 2f, y = content.getTop() + content.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertSame(sticker, clicked[0]);
    }
}
