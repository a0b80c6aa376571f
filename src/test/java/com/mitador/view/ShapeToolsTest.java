package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.MitaDorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The refine, reshape and perspective tools from the start, on a black photo of the screen's
 * width (320x240, shown on as many pixels of view) with a white line down column 128 and one
 * across row 60.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.MediaScanner.class)
public class ShapeToolsTest {

    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    private BaseActivity activity;
    private MitaDorFragment fragment;

    @Before
    public void launch() throws Exception {
        Bitmap lines = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        lines.eraseColor(Color.BLACK);
        for (int i = 0; i < 320; i++) {
            lines.setPixel(128, i % 240, Color.WHITE);
            lines.setPixel(i, 60, Color.WHITE);
        }
        try (FileOutputStream out = new FileOutputStream(photos.newFile("lines.png"))) {
            lines.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Start.preparePhone(photos.getRoot());
        activity = (BaseActivity) Start.launch();
        fragment = Start.openFromRecents(activity);
    }

    @After
    public void stop() {
        Start.stop();
    }

    private View tool() {
        return ((ViewGroup) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    private void apply() {
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnTick).performClick();
        Start.idle();
    }

    private static Bitmap edited() {
        return MitaDorApplication.getInstance().getEditedBitmap();
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        Start.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        Start.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Start.touch(view, MotionEvent.ACTION_UP, toX, toY);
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
    public void refineByPointPushesThePictureUnderTheFingerAndApplyKeepsIt() {
        Start.openTool(activity, R.id.drawer_shape_refine);
        fragment.getSubToolbar().findViewById(R.id.refinePoint).performClick();
        drag(((ViewGroup) tool()).getChildAt(0), 128, 160, 134, 160);
        apply();
        // A radius of 30 * sqrt(320 * 240 / 160000) = 20.8 pushes the touched point by
        // 6 * (432 / (432 + 36))^2 = 5.1; 60 rows away the line stays.
        assertEquals(133.1, column(edited(), 160, 80, 200), 0.5);
        assertEquals(128, column(edited(), 100, 80, 200), 0.01);
    }

    @Test
    public void reshapeWarpsFromWhereTheFingerIsToWhereItWentDown() {
        Start.openTool(activity, R.id.drawer_shape_reshape);
        drag(tool(), 128, 120, 148, 130);
        Object filter = ((GPUImageView) activity.findViewById(R.id.gpuimage)).getFilter();
        assertEquals(new PointF(148 / 320f, 130 / 240f), getField(filter, "srcPoint"));
        assertEquals(new PointF(128 / 320f, 120 / 240f), getField(filter, "destPoint"));
    }

    @Test
    public void aSidewaysSwipeTiltsThePerspective() {
        Start.openTool(activity, R.id.drawer_shape_perspective);
        drag(tool(), 60, 180, 260, 180);
        apply();
        // 200 pixels of swipe on a picture 320 wide are a tilt of 20 of the 32 allowed: the right
        // edge narrows by 20 pixels at the top, so the line halfway down to the middle drops 10.
        assertEquals(60, row(edited(), 10, 30, 110), 1);
        assertEquals(70, row(edited(), 310, 30, 110), 1);
    }
}
