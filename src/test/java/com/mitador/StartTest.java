package com.mitador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.activities.BaseActivity;
import com.mitador.activities.CutoutActivity;
import com.mitador.activities.TextActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.loader.ThreadPools;
import com.mitador.view.DrawerMenuData;
import com.mitador.view.stickers.StickersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static com.mitador.Start.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs from the start: the app launched as Start launches it, on a phone with two photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.MediaScanner.class)
public class StartTest {

    /**
     * A fresh folder for each test, so the recents sheet lists exactly the two photos written in
     * launch.
     */
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    /**
     * Set by launch and reassigned when a test relaunches the app, so it always refers to the
     * activity currently on screen.
     */
    private BaseActivity activity;

    @Before
    public void launch() throws Exception {
        // Red is landscape (400x300) and blue portrait (300x400), so tests can tell them apart by
        // aspect ratio. Blue is written second, and preparePhone copies modification times, so
        // Photos sorts blue as the newer of the two.
        Start.writePhoto(photos.newFile("red.jpg"), 400, 300, Color.RED);
        Start.writePhoto(photos.newFile("blue.jpg"), 300, 400, Color.BLUE);
        // Runs before launch so the photos, the MediaStore provider, the fonts and the server
        // address are all in place when the launcher activity is created.
        Start.preparePhone(photos.getRoot());
        // The cast assumes the launcher activity extends BaseActivity, whose getCurrentFragment
        // the tests read to find the editor.
        activity = (BaseActivity) Start.launch();
    }

    @After
    public void stop() {
        // Stops the server and clears UrlConstants.server so that no test sees an earlier test's
        // server.
        Start.stop();
    }

    /**
     * The picture as the editor currently holds it, read from the application singleton rather
     * than from any view.
     */
    private Bitmap edited() {
        return MitaDorApplication.getInstance().getEditedBitmap();
    }

    @Test
    public void theSplashOpensTheGalleryRecentsSheet() {
        // After launch, the gallery sheet is the latest dialog shown, and its list holds one item
        // per photo on the phone.
        RecyclerView recents = Start.gallerySheet().findViewById(R.id.recyclerView);
        assertEquals(2, recents.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoPickedFromTheGalleryOpensInTheEditor() {
        // The album button starts a pick; the test plays the gallery by answering with blue's
        // content URI. Photos.uriOf registers the file, so openFile can serve it when the app
        // reads that URI.
        Start.gallerySheet().findViewById(R.id.tvAlbum).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File blue = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/blue.jpg");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Start.Photos.uriOf(blue)));
        Start.idle();

        assertTrue(activity.getCurrentFragment() instanceof MitaDorFragment);
        // 300 / 400 = 0.75, so the portrait photo kept its shape; assertColor allows up to 15 per
        // channel of JPEG rounding.
        assertEquals(3f / 4, (float) edited().getWidth() / edited().getHeight(), 0.01f);
        assertColor(Color.BLUE, edited().getPixel(10, 10));
    }

    @Test
    public void aPhotoTakenByTheCameraOpensInTheEditor() throws Exception {
        Start.gallerySheet().findViewById(R.id.tvCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app chooses where the camera writes its photo. The test plays the camera by writing
        // a 200x200 green JPEG to that URI through the content resolver, then returns RESULT_OK
        // with no data intent.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Start.idle();

        assertColor(Color.GREEN, edited().getPixel(10, 10));
        // The 200x200 capture stays square, so no crop or resize changed its aspect.
        assertEquals(edited().getWidth(), edited().getHeight());

        // A photo taken for a blend goes to the blend, not to the picture.
        MitaDorFragment editor = (MitaDorFragment) activity.getCurrentFragment();
        // openTool first switches the pager to the tool's category page, then clicks the tool.
        // signInIfAsked does nothing unless a sign-in dialog is showing.
        Start.openTool(activity, R.id.drawer_creative_blend);
        Start.signInIfAsked(activity);
        // tap finds the view showing this text under the sub-toolbar and climbs to its nearest
        // clickable parent before clicking.
        Start.tap(editor.getSubToolbar(), activity.getString(R.string.string_blend_add_img));
        Start.gallerySheet().findViewById(R.id.tvCamera).performClick();
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        photo.eraseColor(Color.RED);
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Start.idle();
        GPUImageView image = activity.findViewById(R.id.gpuimage);
        // The red capture becomes the second input of the blend's two-input filter, while the
        // edited picture stays green.
        assertColor(Color.RED, ((GPUImageTwoInputFilter) image.getFilter()).getBitmap().getPixel(5, 5));
        assertColor(Color.GREEN, edited().getPixel(10, 10));
    }

    @Test
    public void theLastEditReopensFromTheCache() throws Exception {
        // openFromRecents taps position 0, the newest photo, which is blue.
        Start.openFromRecents(activity);
        Start.openTool(activity, R.id.drawer_social_collage);
        activity.findViewById(R.id.btnTick).performClick();
        // Blocks until an empty task submitted to the app's executor has run; here it serves as a
        // barrier before the collage's result is read.
        ThreadPools.getExecutor().submit(() -> { }).get();
        Bitmap last = edited();

        // Relaunching clears the GalleryRecents instance, so this checks that the editor opens
        // directly with a picture of the last edit's size.
        activity = (BaseActivity) Start.launch();
        assertTrue(activity.getCurrentFragment() instanceof MitaDorFragment);
        assertEquals(last.getWidth(), edited().getWidth());
        assertEquals(last.getHeight(), edited().getHeight());
    }

    @Test
    public void thePhotoIsCentredBetweenTheBars() {
        // The red photo, the older, is wider than the area.
        Start.tapRecent(1);
        // The parent is the area between the bars. Red's 4:3 shape is wider than that area, so the
        // image fills the width and falls short of the full height; equal top and bottom gaps,
        // within 1 pixel, show it is centred.
        View image = activity.findViewById(R.id.gpuimage), area = (View) image.getParent();
        assertTrue(image.getHeight() < area.getHeight());
        assertEquals(area.getHeight() - image.getBottom(), image.getTop(), 1);
    }

    @Test
    public void theToolMenuOpensAndAppliesEachTool() {
        Start.openFromRecents(activity);
        // Walks every tool in menu order on the same picture. Each pass has to end back in the
        // editor, with Save showing, for the next tool to open.
        for (DrawerMenuData.Category category : DrawerMenuData.getInstance().getCategories()) {
            for (DrawerMenuData.Item item : category.getItems()) {
                Start.openTool(activity, item.id);
                Start.signInIfAsked(activity);
                String title = activity.getString(item.titleRes);
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                // getNextStartedActivityForResult also removes the intent, so a pick left
                // unanswered here does not carry over to the next tool.
                if (started != null && started.intent.getComponent().getClassName().equals(TextActivity.class.getName())) {
                    // The text tool asks for its text first.
                    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
                } else if (started != null) {
                    // Stickers, frames and light mix open their picker first.
                    assertEquals(title, StickersActivity.class.getName(), started.intent.getComponent().getClassName());
                    // Picker tools are only checked as far as opening their picker; the rest of
                    // the loop body is skipped for them.
                    continue;
                }
                View bar = activity.findViewById(R.id.toolbar);
                View apply = bar.findViewById(R.id.btnTick);
                assertNotNull(title, apply);
                (apply.isShown() ? apply : bar.findViewById(R.id.btnCancel)).performClick();
                Start.idle();
                started = shadowOf(activity).getNextStartedActivityForResult();
                if (started != null) {
                    // A cut-out goes on its background in CutoutActivity, which hands back the picture.
                    assertEquals(title, CutoutActivity.class.getName(), started.intent.getComponent().getClassName());
                    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
                    Start.idle();
                }
                // Save reappearing in the toolbar marks the editor's own bar as back.
                assertNotNull(title, Start.find(activity.findViewById(R.id.toolbar), "Save"));
            }
        }
    }

    @Test
    public void theEditorAppliesComparesUndoesZoomsAndCancels() throws Exception {
        Start.openFromRecents(activity);
        // Taken before the edit; its size is the reference for the rotation, compare and undo
        // checks below.
        Bitmap original = MitaDorApplication.getInstance().getOriginalBitmap();
        Start.openTool(activity, R.id.drawer_tools_transform);
        Start.tap(activity.getWindow().getDecorView(), "Rotate");
        activity.findViewById(R.id.rotate_clock).performClick();
        activity.findViewById(R.id.btnAccept).performClick();
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnTick).performClick();
        Start.idle();
        // One clockwise quarter turn swaps width and height.
        assertEquals(original.getWidth(), edited().getHeight());
        assertEquals(original.getHeight(), edited().getWidth());
        Bitmap rotated = edited();

        GPUImageView image = activity.findViewById(R.id.gpuimage);
        View compare = activity.findViewById(R.id.btnCompare);
        // While compare is held down, the view shows the original; once it is released, it shows
        // the rotated picture again.
        Start.touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(original.getWidth(), image.capture().getWidth());
        Start.touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(rotated.getWidth(), image.capture().getWidth());

        // With a single edit to undo, the original comes back and the undo button hides.
        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(original.getWidth(), edited().getWidth());
        assertFalse(activity.findViewById(R.id.btnUndo).isShown());

        Start.openTool(activity, R.id.drawer_creative_cutout);
        Start.signInIfAsked(activity);
        // In zoom mode, the overlay (the first child of the overlap frame) takes the drag: a move
        // from x 10 to x 60 should pan the image by 50, within 1.
        activity.findViewById(R.id.btnZoom).performClick();
        View overlay = ((ViewGroup) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
        Start.touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        Start.touch(overlay, MotionEvent.ACTION_MOVE, 60, 10);
        assertEquals(50, image.getTranslationX(), 1);

        // Cancelling the cut-out discards it, so the editor keeps the unrotated original.
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnCancel).performClick();
        Start.idle();
        assertNotNull(Start.find(activity.findViewById(R.id.toolbar), "Save"));
        assertEquals(original.getWidth(), edited().getWidth());
        // Leaving the tool drops its zoom and pan.
        assertEquals(1, image.getScaleX(), 0);
        assertEquals(0, image.getTranslationX(), 0);
    }

    @Test
    public void undoAndCompareAfterACollageActOnTheEditorsHistory() throws Exception {
        Start.openFromRecents(activity);
        Bitmap original = MitaDorApplication.getInstance().getOriginalBitmap();
        Start.openTool(activity, R.id.drawer_social_collage);
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnTick).performClick();
        ThreadPools.getExecutor().submit(() -> { }).get();
        // The collage's result is square whatever the source's shape.
        assertEquals(edited().getWidth(), edited().getHeight());

        GPUImageView image = activity.findViewById(R.id.gpuimage);
        View compare = activity.findViewById(R.id.btnCompare);
        Start.touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(original.getWidth(), image.capture().getWidth());
        Start.touch(compare, MotionEvent.ACTION_UP, 1, 1);
        // Undo steps back over the collage to the original's size even after compare has been
        // pressed and released.
        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(original.getWidth(), edited().getWidth());
        assertEquals(original.getHeight(), edited().getHeight());
    }


    @Test
    public void saveWritesAPictureFileAndShareSendsIt() throws Exception {
        Start.openFromRecents(activity);
        // Save writes into Pictures/MitaDor and then shows a toast; await polls for it for up to
        // 30 seconds.
        Start.find(activity.findViewById(R.id.toolbar), "Save").performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MitaDor");
        Start.await(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = folder.listFiles();
        // Exactly one file after the first save.
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to MitaDor"));

        Start.find(activity.findViewById(R.id.toolbar), "Share").performClick();
        // The share saves first; the chooser comes after (the system's permission prompt is below it).
        Start.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and that intent holds the
        // saved picture's URI as its stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A second file, because the share saved the picture again before sending it.
        assertEquals(2, folder.listFiles().length);
    }
}
