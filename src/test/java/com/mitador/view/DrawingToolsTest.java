package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.view.stickers.Stickers;
import com.mitador.view.stickers.StickersInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mitador.Start.assertColor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The doodle, sticker, frame and collage tools from the start: a green photo (the newest) opened
 * from the recents, and a blue one that the tools can take from them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingToolsTest extends ToolFixture {

    @Before
    public void greenAndBlue() throws Exception {
        launchOnGreenAndBlue();
    }

    @Test
    public void aDoodleStrokeIsDrawnOnThePicture() {
        Start.openTool(activity, R.id.drawer_protools_doodle);
        // The options panel opens first; closing it lets the finger draw on the picture.
        fragment.getBottomToolbar().findViewById(R.id.btnCancel).performClick();
        View canvas = ((ViewGroup) tool()).getChildAt(0);
        Start.touch(canvas, MotionEvent.ACTION_DOWN, 20, 40);
        Start.touch(canvas, MotionEvent.ACTION_MOVE, 60, 40);
        Start.touch(canvas, MotionEvent.ACTION_MOVE, 100, 40);
        Start.touch(canvas, MotionEvent.ACTION_UP, 100, 40);
        // Drawing the screen puts the finished stroke on the doodle layer.
        Start.screenshot(activity);
        // A slow stroke, 3 pixels a move, is drawn too.
        for (int x = 20; x <= 101; x += 3) {
            Start.touch(canvas, x == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100);
        }
        Start.touch(canvas, MotionEvent.ACTION_UP, 101, 100);
        Start.screenshot(activity);
        Bitmap edited = apply();
        // The stroke runs to the middle of the last move, in the brush's first colour.
        assertColor(Color.BLUE, edited.getPixel(50, 40));
        assertColor(Color.GREEN, edited.getPixel(50, 60));
        assertColor(Color.GREEN, edited.getPixel(90, 40));
        assertColor(Color.BLUE, edited.getPixel(50, 100));
    }

    /** The middle of the view, in the tool's coordinates. */
    private int[] middleOnTool(View view) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        tool().getLocationInWindow(origin);
        return new int[]{at[0] - origin[0] + view.getWidth() / 2, at[1] - origin[1] + view.getHeight() / 2};
    }

    @Test
    public void aPickedStickerLandsOnThePictureAndIsCombinedOnApply() throws Exception {
        Start.openTool(activity, R.id.drawer_social_stickers);
        Start.pickSticker(activity, 0, 1);
        Start.screenshot(activity);
        int[] middle = middleOnTool(tool().findViewById(R.id.imgView));
        Bitmap edited = apply();
        // The bear is a red disc.
        assertColor(Color.rgb(230, 69, 69), edited.getPixel(middle[0], middle[1]));
        assertColor(Color.GREEN, edited.getPixel(2, 2));
    }

    @Test
    public void aStickerGivenAnotherImageFromTheStripKeepsItWhenSelectedAgain() throws Exception {
        Start.openTool(activity, R.id.drawer_social_stickers);
        Start.pickSticker(activity, 0, 1);
        Start.screenshot(activity);
        ViewGroup stickers = (ViewGroup) tool();
        View placed = stickers.getChildAt(0);
        // The strip's first sticker replaces the placed one's image, and a copy of it is selected.
        View first = ((RecyclerView) getField(getField(fragment, "currentTool"), "recyclerView")).getChildAt(0);
        first.performClick();
        placed.findViewById(R.id.imgCopy).performClick();
        Start.screenshot(activity);
        // Selecting the placed sticker again and copying it copies the new image.
        int[] middle = middleOnTool(placed.findViewById(R.id.llFrameLayout));
        Start.touch(placed.findViewById(R.id.singleFingerView), MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        Start.touch(placed.findViewById(R.id.singleFingerView), MotionEvent.ACTION_UP, middle[0], middle[1]);
        placed.findViewById(R.id.imgCopy).performClick();
        Drawable copy = ((ImageView) stickers.getChildAt(2).findViewById(R.id.imgView)).getDrawable();
        assertEquals(((Stickers.Sticker) first.getTag()).getDrawableRes(), shadowOf(copy).getCreatedFromResId());
    }

    @Test
    public void onATallPhotoTheStickerIsCombinedWhereItIsShown() throws Exception {
        // A green photo taller than the editor shows it.
        Bitmap tall = Bitmap.createBitmap(160, 480, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.GREEN);
        Start.stop();
        open(tall, R.id.drawer_social_stickers);
        Start.pickSticker(activity, 0, 1);
        Start.screenshot(activity);
        View shown = tool();
        View sticker = tool().findViewById(R.id.imgView);
        int[] middle = middleOnTool(sticker);
        Bitmap edited = apply();
        // A point of the red disc a third of its size below its middle, at the picture's scale.
        float sx = (float) edited.getWidth() / shown.getWidth(), sy = (float) edited.getHeight() / shown.getHeight();
        assertColor(Color.rgb(230, 69, 69), edited.getPixel((int) (middle[0] * sx), (int) ((middle[1] + sticker.getHeight() / 3) * sy)));
    }

    @Test
    public void aPickedFrameGoesRoundThePhoto() throws Exception {
        Start.openTool(activity, R.id.drawer_social_frame);
        Start.pickSticker(activity, 0, 0);
        Bitmap edited = apply();
        // The birthday frame: 64x64, an orange border 8 wide round its photo cell.
        assertEquals(64, edited.getWidth());
        assertEquals(64, edited.getHeight());
        assertColor(Color.rgb(255, 163, 26), edited.getPixel(3, 3));
        assertColor(Color.GREEN, edited.getPixel(32, 32));
        assertColor(Color.GREEN, edited.getPixel(10, 54));
    }

    @Test
    public void aServerStickerAndAServerFrameArePlacedAndApplied() throws Exception {
        // The first server category after the bundled ones: Party, its first sticker a pink hat.
        Start.openTool(activity, R.id.drawer_social_stickers);
        Start.pickSticker(activity, StickersInventory.getStickersByCategory(-1).size(), 0);
        ImageView sticker = tool().findViewById(R.id.imgView);
        Start.await(() -> sticker.getDrawable() instanceof PictureDrawable);
        int[] middle = middleOnTool(sticker);
        Bitmap edited = apply();
        assertColor(Color.rgb(233, 30, 99), edited.getPixel(middle[0], middle[1]));

        // Paper, the first server frame: 64x64, a border 8 wide the colour of paper round its cell.
        Start.openTool(activity, R.id.drawer_social_frame);
        Start.pickSticker(activity, StickersInventory.getStickersByCategory(R.id.drawer_social_frame).size(), 0);
        Start.await(() -> ((ViewGroup) tool()).getChildCount() > 0);
        edited = apply();
        assertEquals(64, edited.getWidth());
        assertColor(Color.rgb(236, 226, 200), edited.getPixel(3, 3));
        assertColor(Color.GREEN, edited.getPixel(10, 54));
    }

    @Test
    public void theCollagesBorderOpensOnItsThicknessSlider() {
        Start.openTool(activity, R.id.drawer_social_collage);
        Start.tap(fragment.getBottomToolbar(), activity.getString(R.string.string_collage_options_border));
        ViewGroup options = getField(getField(fragment, "currentTool"), "optionContainer");
        assertEquals(40, ((SeekBar) options.getChildAt(0)).getMax());
    }

    /** Taps the collage on its right half, on an empty cell, and picks the blue photo for it. */
    private View fillCell() {
        View collage = ((ViewGroup) tool()).getChildAt(0);
        float x = collage.getWidth() / 2f + collage.getHeight() / 4f, y = collage.getHeight() / 2f;
        Start.touch(collage, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(collage, MotionEvent.ACTION_UP, x, y);
        Start.idle();
        Start.tapRecent(1);
        return collage;
    }

    @Test
    public void aTapOnAnEmptyCellOfTheCollageTakesAPhotoFromTheRecents() {
        // Two cells side by side in a square in the middle of the view (wider than high), the photo
        // in the first; each cell reaches the square's side, less a border.
        Start.openTool(activity, R.id.drawer_social_collage);
        View collage = fillCell();
        int side = collage.getHeight(), at[] = new int[2];
        collage.getLocationInWindow(at);
        Bitmap screen = Start.screenshot(activity);
        int left = at[0] + (collage.getWidth() - side) / 2, middle = at[1] + side / 2;
        assertColor(Color.GREEN, screen.getPixel(left + side / 4, middle));
        assertColor(Color.BLUE, screen.getPixel(left + side * 7 / 8, middle));

        // Three columns from the layout list: the two photos keep the first two, the last takes the
        // blue photo.
        Start.find(fragment.getBottomToolbar(), activity.getString(R.string.string_collage_three_vertical)).performClick();
        fillCell();
        Bitmap edited = apply();
        assertEquals(side, edited.getWidth());
        assertEquals(side, edited.getHeight());
        assertColor(Color.GREEN, edited.getPixel(8, side / 2));
        assertColor(Color.BLUE, edited.getPixel(side / 2, side / 2));
        assertColor(Color.BLUE, edited.getPixel(side - 8, side / 2));
        assertColor(Color.WHITE, edited.getPixel(side - 2, side / 2));
    }
}
