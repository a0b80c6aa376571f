package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mitador.Start.drag;
import static com.mitador.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The refine, reshape and perspective tools from the start, on a black photo of the screen's
 * width (320x240, shown on as many pixels of view) with a white line down column 128 and one
 * across row 60.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeToolsTest extends ToolFixture {

    private static Bitmap lines() {
        Bitmap lines = photo(Color.BLACK, Color.BLACK);
        for (int i = 0; i < 320; i++) {
            lines.setPixel(128, i % 240, Color.WHITE);
            lines.setPixel(i, 60, Color.WHITE);
        }
        return lines;
    }

    /** The brightness-weighted mean column of the white in row y, between columns from and to. */
    private static double column(Bitmap bitmap, int y, int from, int to) {
        double sum = 0, weighted = 0;
        for (int x = from; x < to; x++) {
            sum += Color.red(bitmap.getPixel(x, y));
            weighted += Color.red(bitmap.getPixel(x, y)) * x;
        }
        return weighted / sum;
    }

    /** The brightness-weighted mean row of the white in column x, between rows from and to. */
    private static double row(Bitmap bitmap, int x, int from, int to) {
        double sum = 0, weighted = 0;
        for (int y = from; y < to; y++) {
            sum += Color.red(bitmap.getPixel(x, y));
            weighted += Color.red(bitmap.getPixel(x, y)) * y;
        }
        return weighted / sum;
    }

    @Test
    public void refineByPointPushesThePictureUnderTheFingerAndApplyKeepsIt() throws Exception {
        open(lines(), R.id.drawer_shape_refine);
        fragment.getSubToolbar().findViewById(R.id.refinePoint).performClick();
        drag(((ViewGroup) tool()).getChildAt(0), 128, 160, 134, 160);
        Bitmap edited = apply();
        // A radius of 30 * sqrt(320 * 240 / 160000) = 20.8 pushes the touched point by
        // 6 * (432 / (432 + 36))^2 = 5.1; 60 rows away the line stays.
        assertEquals(133.1, column(edited, 160, 80, 200), 0.5);
        assertEquals(128, column(edited, 100, 80, 200), 0.01);
    }

    @Test
    public void reshapeWarpsFromWhereTheFingerIsToWhereItWentDown() throws Exception {
        open(lines(), R.id.drawer_shape_reshape);
        touch(tool(), MotionEvent.ACTION_DOWN, 128, 120);
        touch(tool(), MotionEvent.ACTION_MOVE, 148, 130);
        Object filter = image.getFilter();
        assertEquals(new PointF(148 / 320f, 130 / 240f), getField(filter, "srcPoint"));
        assertEquals(new PointF(128 / 320f, 120 / 240f), getField(filter, "destPoint"));
        // Lifting bakes the warp into the picture, so the filter starts over and warps it no more.
        touch(tool(), MotionEvent.ACTION_UP, 148, 130);
        Start.idle();
        assertNotSame(filter, image.getFilter());
        assertEquals((Object) getField(image.getFilter(), "srcPoint"), getField(image.getFilter(), "destPoint"));
    }

    @Test
    public void aSidewaysSwipeTiltsThePerspective() throws Exception {
        open(lines(), R.id.drawer_shape_perspective);
        drag(tool(), 60, 180, 260, 180);
        Bitmap edited = apply();
        // 200 pixels of swipe on a picture 320 wide are a tilt of 20 of the 32 allowed: the right
        // edge narrows by 20 pixels at the top, so the line halfway down to the middle drops 10.
        assertEquals(60, row(edited, 10, 30, 110), 1);
        assertEquals(70, row(edited, 310, 30, 110), 1);
    }
}
