package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.BaseActivity;
import com.mitador.fragments.MitaDorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The blend, colour-mix and light-mix tools from the start, on a green photo (opened from the
 * recents) with a blue one beside it. GL draws nothing here, so the tests check what the tools
 * hand to the filter on the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.MediaScanner.class)
public class MixingToolsTest {

    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    private BaseActivity activity;
    private MitaDorFragment fragment;
    private GPUImageView picture;

    @Before
    public void launch() throws Exception {
        Start.writePhoto(photos.newFile("green.jpg"), 400, 300, Color.GREEN);
        Start.writePhoto(photos.newFile("blue.jpg"), 400, 300, Color.BLUE);
        Start.preparePhone(photos.getRoot());
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        new File(camera, "blue.jpg").setLastModified(System.currentTimeMillis() - 60000);
        activity = (BaseActivity) Start.launch();
        fragment = Start.openFromRecents(activity);
        picture = activity.findViewById(R.id.gpuimage);
    }

    @After
    public void stop() {
        Start.stop();
    }

    private View tool() {
        return ((ViewGroup) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    /** Taps the item of the tool's panel that shows this text. */
    private void tap(View panel, int text) {
        View item = Start.find(panel, activity.getString(text));
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        Start.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        Start.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Start.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void aBlendLaysAPhotoFromTheRecentsOverThePictureToMoveAndErase() {
        Start.openTool(activity, R.id.drawer_creative_blend);
        Start.signInIfAsked(activity);
        tap(fragment.getSubToolbar(), R.string.string_blend_add_img);
        Start.tapRecent(1);
        Object filter = picture.getFilter();
        Bitmap mask = getField(filter, "maskBitmap");
        assertEquals(Color.BLUE, ((GPUImageTwoInputFilter) filter).getBitmap().getPixel(5, 5));
        assertEquals(Color.WHITE, mask.getPixel(50, 40));

        // The overlay is as big as the picture (320x240 on 320x240 pixels of view): a drag moves
        // its corner, in widths of the picture.
        drag(tool(), 100, 100, 140, 120);
        assertEquals(new PointF(40 / 320f, 20 / 320f), getField(filter, "origin"));

        // The eraser of the brush menu clears the overlay's mask under the finger, in the
        // overlay's own pixels.
        activity.findViewById(R.id.fab_main).performClick();
        ((ViewGroup) activity.findViewById(R.id.fab_menu_line)).getChildAt(1).performClick();
        drag(tool(), 60, 60, 100, 60);
        assertEquals(0, Color.red(mask.getPixel(50, 40)));
        assertEquals(255, Color.red(mask.getPixel(50, 70)));
        assertEquals(255, Color.red(mask.getPixel(90, 40)));
        assertSame(filter, picture.getFilter());
    }

    @Test
    public void aColourMixLightsThePictureInTheColourPickedOnTheWheelWhereItsHandleIsMoved() {
        Start.openTool(activity, R.id.drawer_creative_colormix);
        tap(fragment.getSubToolbar(), R.string.string_colormix_color);
        Start.idle();
        // The wheel's centre and radius as ColorSelectionView lays them out; half the radius
        // straight below the centre is hue 90 at half saturation.
        View wheel = fragment.getBottomToolbar().findViewById(R.id.colorselectionView);
        int w = wheel.getWidth(), h = wheel.getHeight(), r = Math.min(h * 2 / 5, w / 5);
        float x = w * 2 / 5 + w / 10 + r, y = h / 2;
        drag(wheel, x, y, x, y + r / 2f);
        Object filter = picture.getFilter();
        assertArrayEquals(new float[]{0.75f, 1, 0.5f}, (float[]) getField(filter, "startColor"), 0.03f);
        assertArrayEquals(new float[]{1, 1, 0}, (float[]) getField(filter, "endColor"), 0);

        // The light's centre handle starts in the middle of the picture (320x240 pixels of view).
        View light = ((ViewGroup) tool()).getChildAt(0);
        drag(light, 160, 120, 200, 140);
        assertEquals(new PointF(40 / 320f, 20 / 320f), getField(picture.getFilter(), "origin"));
    }

    @Test
    public void aLightMixTextureFromThePickerCoversThePictureAndItsHandleTurnsIt() {
        Start.openTool(activity, R.id.drawer_creative_lightmix);
        Start.pickSticker(activity, 0);
        // The first light leak, 32x32, scaled to the picture's width (320x240) and centred: its
        // corner sits 40 pixels above the picture, in widths of the picture.
        Object filter = picture.getFilter();
        assertEquals(32, ((GPUImageTwoInputFilter) filter).getBitmap().getWidth());
        assertEquals(1, (float) getField(filter, "width"), 1e-6f);
        assertEquals(1, (float) getField(filter, "height"), 1e-6f);
        assertEquals(new PointF(0, -40 / 320f), getField(filter, "origin"));

        // The turning handle starts a quarter of the width right of the middle.
        View texture = ((ViewGroup) tool()).getChildAt(0);
        drag(texture, 240, 120, 240, 160);
        assertEquals(Math.atan2(40, 80), (float) getField(picture.getFilter(), "angle"), 1e-6);
    }
}
