/*
 * Exercises CropImageView through measure, layout, Start.draw and Start.touch. The first test
 * checks that a frame dragged at screen scale crops the matching, larger region of the bitmap. The
 * second checks that a fixed ratio set before any layout still shapes the frame after a new bitmap
 * and a new measure. Touches are refused until the first draw.
 */
package com.mitador.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void theFrameDraggedOnScreenCropsTheSamePartOfTheLargerPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An 800x400 picture, red on the left half and blue on the right, shown at 400x200.
        Bitmap picture = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas right = new Canvas(picture);
        // The clip limits the following drawColor to x 400..799, so only the right half turns
        // blue.
        right.clipRect(400, 0, 800, 400);
        right.drawColor(Color.BLUE);
        CropImageView view = new CropImageView(activity, null);
        view.setBitmap(picture);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Both specs ask for 400 exactly, yet the view ends up 400 by 200, the picture's 2:1 shape
        // at half size.
        assertEquals(200, view.getHeight());
        // Before the first draw there is no frame, and a touch is not taken.
        assertFalse(Start.touch(view, MotionEvent.ACTION_DOWN, 10, 10));
        Start.draw(view);
        view.updateZoomAndPan(2f, false, -1, -1);

        // The bottom-right corner dragged 200 to the left: the frame keeps its 2:1 shape.
        Start.touch(view, MotionEvent.ACTION_DOWN, 398, 198);
        Start.touch(view, MotionEvent.ACTION_MOVE, 398, 198);
        Start.touch(view, MotionEvent.ACTION_MOVE, 198, 198);
        Start.touch(view, MotionEvent.ACTION_UP, 198, 198);

        Bitmap cropped = view.getCroppedBitmap();
        // Screen shows the picture at half scale. Dragging the corner from x 398 to 198 leaves a
        // frame about 200 by 100 on screen, keeping 2:1, which is 400 by 200 in the picture.
        assertEquals(400, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // The crop's last pixel sits at picture x 399, one short of the blue half that starts at
        // 400, so it is still red.
        assertEquals(Color.RED, cropped.getPixel(399, 199));
    }

    @Test
    public void aRatioSetBeforeTheFirstDrawOutlivesANewMeasure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity, null);
        view.setBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        view.setRatio(2f);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Start.draw(view);
        // With ratio 2 the frame covers the whole 800x400 picture, so the crop is its full 400
        // height.
        assertEquals(400, view.getCroppedBitmap().getHeight());

        // A square picture after the layout asks for a new one; the frame drawn after it is 2:1.
        view.setBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Setting a new bitmap asks for a new layout, which the next measure and layout carry out.
        assertTrue(view.isLayoutRequested());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Start.draw(view);
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals(400, cropped.getWidth());
        // The picture is now square, but the crop is 400 by 200: the ratio of 2 set before the
        // first layout still holds.
        assertEquals(200, cropped.getHeight());
    }
}
