/*
 * Builds four overlay views, each over a 100x200 portrait bitmap, and lays each out at 100x200.
 * Each test drags from the view's middle, then reads back by reflection the fields the overlay set
 * on the GPUImageView's filter, or the values it sent to its listener. Each test calls
 * setGPUImageView and setBitmap before show, so the overlay has its picture and its target before
 * it is measured, drawn and touched. The asserts pin down two coordinate systems. The focus
 * circles give x in widths and y in widths about the middle, scaled by the aspect. The point
 * selection uses plain fractions of width and height.
 */
package com.mitador.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.Start;
import com.mitador.view.PointSelectionView.PointSelectionOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

/** A drag on each focus and selection overlay moves its centre and hands it to its filter. */
@RunWith(RobolectricTestRunner.class)
public class OverlayDragTest {
    private Activity activity;
    private GPUImageView gpuImageView;
    // A portrait picture, twice as high as wide, shown in a view of the same shape.
    private final Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        Start.reportGles2();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gpuImageView = new GPUImageView(activity);
    }

    /** Lays the view out at 100x200 and draws it once, as the screen would. */
    private static void show(View view) {
        // Exact specs at the bitmap's own size, so view pixels and picture pixels match one to
        // one.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        Start.draw(view);
    }

    /** One finger from the middle of the view to (x, y) in one move. */
    private static void drag(View view, float x, float y) {
        // The down is at the middle of the 100x200 layout, and the single move carries the finger
        // straight to the target. So the resulting centre depends only on (x, y).
        Start.touch(view, MotionEvent.ACTION_DOWN, 50, 100);
        Start.touch(view, MotionEvent.ACTION_MOVE, x, y);
        // The up sits where the move ended, so it adds no movement of its own.
        Start.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tiltShiftKeepsABandOfTwoFifthsOfTheHeightAroundTheDraggedLine() {
        TiltShiftView view = new TiltShiftView(activity, null);
        view.setGPUImageView(gpuImageView);
        view.setBitmap(bitmap);
        show(view);
        drag(view, 70, 150);
        Object filter = gpuImageView.getFilter();
        // The line at y 150 of 200 is 0.75. The band spans 0.2 on either side, 0.55 to 0.95, which
        // is two fifths of the height in all.
        assertEquals(0.55f, (float) getField(filter, "topFocusLevel"), 1e-6f);
        assertEquals(0.95f, (float) getField(filter, "bottomFocusLevel"), 1e-6f);
    }

    @Test
    public void theFocusCircleCentreIsMeasuredInWidthsAboutTheMiddle() {
        BrushCursorView view = new BrushCursorView(activity, null);
        view.setGPUImageView(gpuImageView);
        view.setBitmap(bitmap);
        show(view);
        drag(view, 75, 150);
        Object filter = gpuImageView.getFilter();
        // y 150 of 200 is 0.75 of the height; with the aspect 2 that is 0.5 + 0.25 * 2 = 1.
        assertEquals(new PointF(0.75f, 1f), getField(filter, "excludeCirclePoint"));
        // The drag moves only the centre; the radius and blur size are handed to the filter
        // alongside it.
        assertEquals(0.5f, (float) getField(filter, "excludeCircleRadius"), 0);
        assertEquals(0.2f, (float) getField(filter, "excludeBlurSize"), 1e-6f);
    }

    @Test
    public void theCircleOverlayReportsItsCentreAndRadiiToTheListener() {
        CircleOverlayView view = new CircleOverlayView(activity, null);
        view.setBitmap(bitmap);
        final List<String> reports = new ArrayList<>();
        view.setOverlayChangeListener((point, base, exclude) -> reports.add(point + " " + base + " " + exclude));
        show(view);
        // Up and left to a quarter of each side, so the centre moves by the same rule as the focus
        // circle's.
        drag(view, 25, 50);
        // y 50 of 200 is 0.25: 0.5 - 0.25 * 2 = 0.
        assertEquals("[PointF(0.25, 0.0) 0.4 0.65]", reports.toString());
    }

    @Test
    public void thePickedPointAndTheAdjustmentsGoToTheSelectiveFilter() {
        PointSelectionOverlay view = new PointSelectionOverlay(activity, null);
        view.setGPUImageView(gpuImageView);
        view.setBitmap(bitmap);
        show(view);
        // For the point selection, y is a plain share of the height, so 150 of 200 gives 0.75,
        // with no aspect scaling.
        drag(view, 25, 150);
        // Set after the drag, the hue goes to the same filter, alongside the picked point.
        view.setHue(90);
        Object filter = gpuImageView.getFilter();
        assertEquals(new PointF(0.25f, 0.75f), getField(filter, "ptCenter"));
        assertEquals(90f, (float) getField(filter, "hueAdjust"), 0);
    }
}
