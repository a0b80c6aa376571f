/*
 * Robolectric tests of the cutout screen. A cropped bitmap is placed in the application singleton,
 * the activity is built and drawn, and a first Next press moves it to choosing a background. A
 * second Next press finishes it and leaves the composite in the application as the edited bitmap.
 * The first test picks a photo background through the dialog's album entry and answers that
 * request with a file URI. The second picks no background and checks that the composite survives
 * the activity's destruction.
 */
package com.mitador.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.application.MitaDorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    @Test
    public void theCutOutGoesOnAPickedPhotoAndNextHandsBackTheComposite() throws Exception {
        Start.reportGles2();
        // A 40x30 solid blue image that the activity reads as the cropped bitmap.
        Bitmap cut = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        MitaDorApplication.getInstance().setCroppedBitmap(cut);
        // A 200x100 yellow PNG written to a temp file serves as the picked photo; its 2:1 shape
        // and its colour are what the final asserts look for.
        Bitmap yellow = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        File photo = File.createTempFile("background", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class).setup().get();
        // The crop frame comes with the first draw and takes its size 200 ms after the start.
        Start.draw(activity.getWindow().getDecorView());
        Start.idle();

        // The first Next press leaves cutting and places exactly one view in the overlap frame.
        activity.findViewById(R.id.btnNext).performClick();
        Start.idle();
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.overlap_frame)).getChildCount());
        // The backgrounds: transparent, colour, photo.
        ViewGroup options = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomToolbar)).getChildAt(0);
        assertEquals(3, options.getChildCount());
        // Index 2 is the photo option, after transparent and colour.
        options.getChildAt(2).performClick();
        Start.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        // The album entry started an activity for a result; receiveResult answers that same intent
        // with RESULT_OK and the temp file's URI, as a gallery app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Start.idle();
        // The GPU image view only shows once a photo background has been applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpuimage).getVisibility());

        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap edited = MitaDorApplication.getInstance().getEditedBitmap();
        // The composite keeps the photo's 2:1 proportions, so its width is twice its height, and
        // its bottom-right corner shows the photo's yellow.
        assertEquals(2 * edited.getHeight(), edited.getWidth());
        assertEquals(Color.YELLOW, edited.getPixel(edited.getWidth() - 1, edited.getHeight() - 1));
    }

    @Test
    public void withNoBackgroundTheCompositeOutlivesTheScreen() {
        Start.reportGles2();
        MitaDorApplication.getInstance().setCroppedBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ActivityController<CutoutActivity> controller = Robolectric.buildActivity(CutoutActivity.class).setup();
        Start.draw(controller.get().getWindow().getDecorView());
        Start.idle();
        controller.get().findViewById(R.id.btnNext).performClick();
        Start.idle();
        controller.get().findViewById(R.id.btnNext).performClick();
        // Running the full lifecycle to destroy must not recycle the bitmap the application still
        // holds.
        controller.pause().stop().destroy();
        assertFalse(MitaDorApplication.getInstance().getEditedBitmap().isRecycled());
    }
}
