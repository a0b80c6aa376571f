package com.mitador.view.refineviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;

/**
 * The symmetric refine overlay maps the view onto a 400x400 picture (a white line at column 160 on black)
 * shown at 200x200, so every view pixel is two picture pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class RefineViewsTest {
    private Activity activity;
    private GPUImageView gpuImageView;
    private Bitmap picture;
    private int saves;

    @Before
    public void setUp() {
        System.loadLibrary("opencv_wrapper");
        Start.reportGles2();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gpuImageView = new GPUImageView(activity);
        picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        for (int y = 0; y < 400; y++) {
            picture.setPixel(160, y, Color.WHITE);
        }
    }

    private static void show(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
    }

    /** The brightness-weighted mean column of the line in row y. */
    private static double lineColumn(Bitmap bitmap, int y) {
        double sum = 0, weighted = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int value = Color.red(bitmap.getPixel(x, y));
            sum += value;
            weighted += value * x;
        }
        return weighted / sum;
    }

    @Test
    public void theSliderPinchesTheFramedEllipseUntilAReleaseOfTheFrameKeepsIt() {
        SymmetricRefineView view = new SymmetricRefineView(activity, null);
        view.setBitmap(picture);
        view.setGPUImageView(gpuImageView);
        view.setUndoListener(() -> saves++);
        show(view);
        // The frame is a centred square of two fifths of 200: 60..140 in the view, 120..280 in
        // the picture. Amount 100 gives 5 * 1 + 1 = 6, a shift of up to 5 pixels outwards.
        view.setWarpAmount(100);
        assertEquals(155, lineColumn(view.getProcessedBitmap(), 200), 1);
        view.setWarpAmount(-100);
        assertEquals(165, lineColumn(view.getProcessedBitmap(), 200), 1);
        view.setWarpAmount(0);
        assertEquals(160, lineColumn(view.getProcessedBitmap(), 200), 0.01);
        assertEquals(0, saves);

        view.setWarpAmount(100);
        Start.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        Start.touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, saves);
        view.setWarpAmount(0);
        assertEquals(155, lineColumn(view.getProcessedBitmap(), 200), 1);
    }
}
