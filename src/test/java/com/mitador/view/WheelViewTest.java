/*
 * Tests WheelView in Robolectric on a ten-item list with offset 1, laid out 300 wide at its
 * wrapped height, which these tests treat as three visible rows. Each test feeds the wheel a
 * hand-built stream of down, move and up events, then runs the main looper so the wheel can
 * settle. It then checks that the scroll rests on a whole row and that the listener reported the
 * right "index:item". The reported index is the item's list position plus the offset: C, at
 * position 2, comes back as 3.
 */
package com.mitador.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Rebuilt in setUp for each test, so scroll position and reports never carry over from one
     * test to the next.
     */
    private WheelView wheel;
    /**
     * Height of one visible row. Every scroll expectation is a multiple of it.
     */
    private int rowHeight;
    /**
     * Each onSelected call appends "index:item", so a test can check both how many reports came
     * and what they said.
     */
    private final List<String> selected = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        wheel.setOffset(1);
        wheel.setSeletion(0);
        wheel.setItems(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J"));
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selected.add(selectedIndex + ":" + item);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Runs the pending layout pass; without it getHeight is still 0 and rowHeight would be 0
        // too.
        shadowOf(getMainLooper()).idle();
        rowHeight = wheel.getHeight() / 3;
    }

    /**
     * Drags upwards by distance in steps spaced stepMillis apart; a final pause stops any fling.
     */
    private void drag(float distance, int steps, long stepMillis, boolean pause) {
        // One down time is shared by every event of the gesture, as a real touch stream has.
        long down = SystemClock.uptimeMillis();
        // Starts two pixels above the bottom edge, so an upward drag of up to about two rows stays
        // inside the wheel.
        float x = 150, y = wheel.getHeight() - 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long time = down;
        for (int i = 1; i <= steps; i++) {
            time += stepMillis;
            // Step i of steps is at distance * i / steps: a drag of 100 px in 10 steps moves 10 px
            // per event.
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y - distance * i / steps, 0));
        }
        // The extra move 300 ms later at the same point leaves almost no velocity at release, so
        // the wheel snaps instead of flinging.
        if (pause) {
            time += 300;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        }
        // Release at the final point with the time of the last event.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    @Test
    public void aDragSnapsToTheNearestRowAndReportsItWithTheOffset() {
        // Guards against a wheel that never laid out, which would make every row check pass
        // trivially at 0.
        assertTrue(rowHeight > 0);
        assertEquals(0, wheel.getScrollY());
        int slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
        // 1.7 rows past the touch slop: rests on the third item, index 3 with offset 1.
        drag(slop + rowHeight * 1.7f, 10, 30, true);
        // Two seconds of looper time lets the snap animation and its report finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("3:C"), selected);
        // 1.7 rows rounds to the nearest row, 2, so the scroll is exactly two row heights.
        assertEquals(2 * rowHeight, wheel.getScrollY());

        // A drag that comes back to the same row reports nothing new.
        drag(slop + rowHeight * 0.3f, 5, 30, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Still only the first report.
        assertEquals(1, selected.size());
    }

    @Test
    public void aFlingIsReportedWhereItComesToRest() {
        int slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
        // Four moves 5 ms apart with no pause leave a high velocity at release, which starts a
        // fling.
        drag(slop + rowHeight, 4, 5, false);
        // Scroll at the moment of release, the baseline the fling must go past.
        int releasedAt = wheel.getScrollY();
        // Frames as a screen would draw them; the fling moves the wheel as each is drawn.
        View root = (View) wheel.getParent();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 300 frames of 16 ms is 4.8 s of looper time, enough for the fling to stop.
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        // Integer division gives the row the wheel came to rest on.
        int row = wheel.getScrollY() / rowHeight;
        assertTrue(wheel.getScrollY() > releasedAt + rowHeight);
        // The wheel settled exactly on a row boundary, not part way between rows.
        assertEquals(row * rowHeight, wheel.getScrollY());
        // One report, for where the fling ended: resting on row 4 gives "5:E".
        assertEquals(Arrays.asList((row + 1) + ":" + "ABCDEFGHIJ".charAt(row)), selected);
    }
}
