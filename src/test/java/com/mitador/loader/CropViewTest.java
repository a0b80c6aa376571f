/*
 * Tests the crop rectangle of CropView. It starts centred and as large as the aspect ratio allows,
 * and a drag moves it only while the whole rectangle stays on the image. Touches are fed straight
 * into onTouch.
 */
package com.mitador.loader;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    private static void touch(CropView crop, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with meta state 0.
        crop.onTouch(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theRectStartsCentredAndMovesOnlyWhileItStaysOnTheImage() {
        // 600 high, 800 wide: a square crop takes the full height, centred.
        CropView crop = new CropView(RuntimeEnvironment.getApplication(), 600, 800);
        // With aspect 1 on an 800-wide, 600-high image, the side is 600 and the left edge is (800
        // - 600) / 2 = 100, giving (100, 0) to (700, 600).
        crop.setAspectRatio(1f);
        assertEquals(new PointF(100, 0), crop.getTopLeft());
        assertEquals(new PointF(700, 600), crop.getBottomRight());

        touch(crop, MotionEvent.ACTION_DOWN, 400, 300);
        // A move to the touch-down point gives no shift, so the next move of 50 shifts the
        // rectangle by exactly 50.
        touch(crop, MotionEvent.ACTION_MOVE, 400, 300);
        touch(crop, MotionEvent.ACTION_MOVE, 450, 300);
        assertEquals(new PointF(150, 0), crop.getTopLeft());
        // Another 100 to the right would leave the image, so the rect stays.
        touch(crop, MotionEvent.ACTION_MOVE, 550, 300);
        // A further move of 100 would put the right edge at 850, past 800. The whole move is
        // refused rather than clamped at the edge.
        assertEquals(new PointF(150, 0), crop.getTopLeft());
        assertEquals(new PointF(750, 600), crop.getBottomRight());
    }
}
