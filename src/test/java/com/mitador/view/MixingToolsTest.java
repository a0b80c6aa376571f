package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.application.MitaDorApplication;
import com.mitador.view.stickers.StickersInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import static com.mitador.Start.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The blend, colour-mix and light-mix tools from the start, on a green photo (opened from the
 * recents) with a blue one beside it. GL draws nothing here, so the tests check what the tools
 * hand to the filter on the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MixingToolsTest extends ToolFixture {

    @Before
    public void greenAndBlue() throws Exception {
        launchOnGreenAndBlue();
    }

    @Test
    public void aBlendLaysAPhotoFromTheRecentsOverThePictureToMoveAndErase() {
        Start.openTool(activity, R.id.drawer_creative_blend);
        Start.signInIfAsked(activity);
        Start.tap(fragment.getSubToolbar(), activity.getString(R.string.string_blend_add_img));
        Start.tapRecent(1);
        Object filter = image.getFilter();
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
        assertSame(filter, image.getFilter());
    }

    @Test
    public void aColourMixLightsThePictureInTheColourPickedOnTheWheelWhereItsHandleIsMoved() {
        Start.openTool(activity, R.id.drawer_creative_colormix);
        Start.tap(fragment.getSubToolbar(), activity.getString(R.string.string_colormix_color));
        // The wheel's centre and radius as ColorSelectionView lays them out; half the radius
        // straight below the centre is hue 90 at half saturation.
        View wheel = fragment.getBottomToolbar().findViewById(R.id.colorselectionView);
        int w = wheel.getWidth(), h = wheel.getHeight(), r = Math.min(h * 2 / 5, w / 5);
        float x = w * 2 / 5 + w / 10 + r, y = h / 2;
        drag(wheel, x, y, x, y + r / 2f);
        Object filter = image.getFilter();
        assertArrayEquals(new float[]{0.75f, 1, 0.5f}, (float[]) getField(filter, "startColor"), 0.03f);
        assertArrayEquals(new float[]{1, 1, 0}, (float[]) getField(filter, "endColor"), 0);

        // The light's centre handle starts in the middle of the picture (320x240 pixels of view).
        View light = ((ViewGroup) tool()).getChildAt(0);
        drag(light, 160, 120, 200, 140);
        assertEquals(new PointF(40 / 320f, 20 / 320f), getField(image.getFilter(), "origin"));
    }

    @Test
    public void aLightMixTextureFromThePickerCoversThePictureAndItsHandleTurnsIt() throws Exception {
        Start.openTool(activity, R.id.drawer_creative_lightmix);
        Start.pickSticker(activity, 0, 0);
        // The first light leak, 32x32, scaled to the picture's width (320x240) and centred: its
        // corner sits 40 pixels above the picture, in widths of the picture.
        Object filter = image.getFilter();
        assertEquals(32, ((GPUImageTwoInputFilter) filter).getBitmap().getWidth());
        assertEquals(1, (float) getField(filter, "width"), 1e-6f);
        assertEquals(1, (float) getField(filter, "height"), 1e-6f);
        assertEquals(new PointF(0, -40 / 320f), getField(filter, "origin"));

        // The turning handle starts a quarter of the width right of the middle.
        View texture = ((ViewGroup) tool()).getChildAt(0);
        drag(texture, 240, 120, 240, 160);
        assertEquals(Math.atan2(40, 80), (float) getField(image.getFilter(), "angle"), 1e-6);
    }

    @Test
    public void aServerTextureFromTheStripsAddTileIsMixedOnceItArrives() throws Exception {
        Start.openTool(activity, R.id.drawer_creative_lightmix);
        Start.pickSticker(activity, 0, 0);
        fragment.getSubToolbar().findViewWithTag(-1).performClick();
        // Paper, the first server category after the bundled ones: a 64x64 texture, paper coloured.
        Start.pickSticker(activity, StickersInventory.getStickersByCategory(R.id.drawer_creative_lightmix).size(), 0);
        Start.await(() -> ((GPUImageTwoInputFilter) image.getFilter()).getBitmap().getWidth() == 64);
        assertEquals(Color.rgb(236, 226, 200), ((GPUImageTwoInputFilter) image.getFilter()).getBitmap().getPixel(3, 3));
        ImageView thumbnail = fragment.getSubToolbar().findViewWithTag(0).findViewById(R.id.imgFilter);
        Start.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        Bitmap photo = MitaDorApplication.getInstance().getEditedBitmap();
        assertNotSame(photo, apply());
        assertTrue(activity.findViewById(R.id.btnUndo).isShown());
    }
}
