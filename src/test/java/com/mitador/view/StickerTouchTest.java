/*
 * Feeds touches to a hand-built sticker tree, and to an inflated MitaDorStickerView, to test three
 * things. These are StickerTouchListener's push handle, DragTouchListener's move and click, and
 * the sticker's own click. Every touch enters through the root view in root coordinates, and view
 * dispatch routes it to the touched child's listener. setUp idles the main looper after
 * setContentView, so every view has its layout position before the first touch.
 */
package com.mitador.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mitador.R;
import com.mitador.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sticker as MitaDorStickerView builds it: a content frame (200 x 100 at margins 100, 100, so its
 * centre is 200, 150) holding the text and, at its bottom right corner, the 20 px push handle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class StickerTouchTest {
    private Activity activity;
    private FrameLayout root;
    private FrameLayout content;
    private StrokeTextView text;
    private View handle;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        content = new FrameLayout(activity);
        text = new StrokeTextView(activity);
        text.setId(R.id.txtView);
        // -1 is MATCH_PARENT, so the text fills the content frame.
        content.addView(text, new FrameLayout.LayoutParams(-1, -1));
        handle = new View(activity);
        // 20x20 at the bottom right of the 200x100 frame, so in root coordinates the handle covers
        // 280 to 300 across and 180 to 200 down.
        content.addView(handle, new FrameLayout.LayoutParams(20, 20, Gravity.BOTTOM | Gravity.RIGHT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 100;
        params.topMargin = 100;
        root.addView(content, params);
        activity.setContentView(root, new FrameLayout.LayoutParams(1000, 1000));
        // Runs the pending layout, so the positions touches are matched against exist.
        shadowOf(getMainLooper()).idle();
    }

    private void touch(int action, int x, int y) {
        Start.touch(root, action, x, y);
    }

    /**
     * The handle measures from the content's bottom right corner plus the touch inside the handle
     * (a touch at 290, 190 is 10, 10 inside it: corner 310, 210, 125.29 from the centre), and turns
     * by the raw touch's angle about the centre.
     */
    @Test
    public void pushHandleScalesAboutTheCentreAndRotates() {
        // The listener sits on the handle but resizes and turns the content frame. It also scales
        // the text.
        handle.setOnTouchListener(new StickerTouchListener(content, "text"));
        float textSize = text.getTextSize();
        touch(MotionEvent.ACTION_DOWN, 290, 190);
        touch(MotionEvent.ACTION_MOVE, 292, 193); // under 5 px: ignored
        assertEquals(200, content.getLayoutParams().width);
        // Corner 420, 270: 250.59 from the centre, twice as far.
        touch(MotionEvent.ACTION_MOVE, 400, 250);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // Doubled about the centre 200, 150. A width of 400 gives a left margin of 200 - 200 = 0,
        // and a height of 200 gives a top margin of 150 - 100 = 50.
        assertEquals(400, params.width);
        assertEquals(200, params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(50, params.topMargin);
        assertEquals(2 * textSize, text.getTextSize(), 0.5f);
        // The raw touch went from 90, 40 to 200, 100 about the centre.
        double turned = Math.toDegrees(Math.atan2(100, 200) - Math.atan2(40, 90));
        // About 26.57 - 23.96, roughly 2.6 degrees.
        assertEquals(turned, content.getRotation(), 0.01);
        // A quarter turn further, to -100, 200 about the centre, adds 90 degrees.
        touch(MotionEvent.ACTION_MOVE, 100, 350);
        assertEquals(turned + 90, content.getRotation(), 0.01);
    }

    @Test
    public void dragMovesByTheTouchAndAQuickPressClicks() {
        DragTouchListener drag = new DragTouchListener();
        final View[] clicked = new View[1];
        drag.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        content.setOnTouchListener(drag);
        // Down at 150, 120. Moves to 180, 100 and then 210, 160 add up to 60 across and 40 down.
        touch(MotionEvent.ACTION_DOWN, 150, 120);
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        touch(MotionEvent.ACTION_MOVE, 210, 160);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The margins move by the finger's total travel: 100 + 60 = 160 and 100 + 40 = 140.
        assertEquals(160, params.leftMargin);
        assertEquals(140, params.topMargin);
        touch(MotionEvent.ACTION_UP, 210, 160);
        // The up comes straight after the down, so the click fires even though the content moved.
        assertTrue(clicked[0] == content);
    }

    @Test
    public void aShortPressOnAStickerReachesItsClickListener() {
        // Replaces the hand-built tree with the real sticker layout.
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.mitador_textview, null));
        shadowOf(getMainLooper()).idle();
        final MitaDorStickerView sticker = (MitaDorStickerView) activity.findViewById(R.id.singleFingerView);
        final View[] clicked = new View[1];
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        View content = sticker.findViewById(R.id.llFrameLayout);
        // The centre of the inner frame in the sticker's coordinates. A down and an up there, with
        // no move, make a short press.
        float x = content.getLeft() + content.getWidth() / 2f, y = content.getTop() + content.getHeight() / 2f;
        Start.touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(sticker, MotionEvent.ACTION_UP, x, y);
        // The listener receives the sticker itself, not its inner frame.
        assertSame(sticker, clicked[0]);
    }
}
