/*
 * Runs the transform, curves, levels, colour balance, focus, vignette, splash, brush and point
 * tools end to end through ToolFixture. Each test opens a generated photo in one tool and works
 * the tool's controls by taps, slider ends and drags. It then checks either the applied or
 * captured bitmap, or the fields the tool set on the GPUImage filter, read by reflection. bar()
 * finds the bottom slider toolbar afresh on each call, so every use sees whatever controls that
 * bar holds at that moment.
 */
package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import static com.mitador.Start.flat;
import static com.mitador.Start.await;
import static com.mitador.Start.draw;
import static com.mitador.Start.drag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The transform, curves, levels, balance, focus, vignette, splash, brush and point tools from the start. */
@RunWith(RobolectricTestRunner.class)
public class ProToolsTest extends ToolFixture {

    private View bar() {
        return activity.findViewById(R.id.bottomToolbarSlider);
    }

    @Test
    public void aFlippedPhotoCroppedSquareKeepsItsMirroredMiddle() throws Exception {
        open(photo(Color.RED, Color.BLUE), R.id.drawer_tools_transform);
        tap("Flip");
        // The flip is chosen and accepted before the crop, so the crop works on the mirrored
        // picture.
        bar().findViewById(R.id.flipHorizontal).performClick();
        bar().findViewById(R.id.btnAccept).performClick();
        tap("Crop");
        draw(tool());
        bar().findViewById(R.id.cropSquare).performClick();
        bar().findViewById(R.id.btnAccept).performClick();
        Bitmap edited = apply();
        // A square crop of the 320x240 landscape keeps 240x240. After the horizontal flip, the
        // blue half is on the left and the red half is on the right.
        assertEquals(240, edited.getWidth());
        assertEquals(240, edited.getHeight());
        assertEquals(Color.BLUE, edited.getPixel(10, 120));
        assertEquals(Color.RED, edited.getPixel(230, 120));
    }

    @Test
    public void theStraightenSliderTiltsThePhotoByItsAngle() throws Exception {
        open(photo(Color.RED, Color.BLUE), R.id.drawer_tools_transform);
        tap("Rotate");
        // The slider's end is 45 degrees anticlockwise: 80 px above the middle the edge between
        // the halves is 80 px left of it.
        slideToEnd(bar().findViewById(R.id.rotate_slider));
        // With the middle at 160, 120, row 40 is 80 px up, so the edge crosses at x 80. That puts
        // x 120 in the blue half and x 40 in the red half.
        assertEquals(Color.BLUE, image.capture().getPixel(120, 40));
        assertEquals(Color.RED, image.capture().getPixel(40, 40));
        // Cancelled and tilted again as far at once, the photo tilts again.
        bar().findViewById(R.id.btnCancel).performClick();
        tap("Rotate");
        View slider = bar().findViewById(R.id.rotate_slider);
        // A down and a move at the same point, on the slider's last pixel, reach the same end as
        // slideToEnd. This checks that a tool reopened after a cancel still applies a jump
        // straight to the end.
        drag(slider, slider.getWidth() - 1, slider.getHeight() / 2f, slider.getWidth() - 1, slider.getHeight() / 2f);
        assertEquals(Color.BLUE, image.capture().getPixel(120, 40));
        bar().findViewById(R.id.btnAccept).performClick();
        // Once accepted, the tilt survives into the applied bitmap at the same pixel.
        assertEquals(Color.BLUE, apply().getPixel(120, 40));
    }

    @Test
    public void aPointDraggedUpOnTheRedCurveLiftsOnlyTheRedChannel() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_protools_curve);
        click(R.id.red);
        int w = tool().getWidth(), h = tool().getHeight();
        // From the centre up to a quarter of the height: the curve's input 0.5 is lifted to output
        // 0.75.
        drag(tool(), w / 2f, h / 2f, w / 2f, h / 4f);
        Object curves = image.getFilter();
        // The red curve gains the point 0.5, 0.75 between its ends, while the composite curve
        // keeps only its two ends.
        assertArrayEquals(new float[]{0, 0, 0.5f, 0.75f, 1, 1}, flat(getField(curves, "mRedControlPoints")), 1e-6f);
        assertArrayEquals(new float[]{0, 0, 1, 1}, flat(getField(curves, "mRgbCompositeControlPoints")), 0);
    }

    @Test
    public void theCurvesFitTheViewAndItsBlackEndPointCanBeDragged() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_protools_curve);
        int h = tool().getHeight();
        // The landscape photo's view is wider than high; the black end point is its bottom-left corner.
        drag(tool(), 1, h - 1, 1, h / 2f);
        PointF[] rgb = getField(image.getFilter(), "mRgbCompositeControlPoints");
        // The black end keeps x 0 and rises to half the height; the white end stays at 1, 1.
        assertEquals(0, rgb[0].x, 0.01f);
        assertEquals(0.5f, rgb[0].y, 0.01f);
        assertEquals(1, rgb[rgb.length - 1].x, 0);
        assertEquals(1, rgb[rgb.length - 1].y, 0);
    }

    @Test
    public void levelsShowTheChannelsHistogramAndItsMiddleMarkerSetsItsGamma() throws Exception {
        open(photo(Color.BLACK, Color.RED), R.id.drawer_protools_level);
        View histogram = activity.findViewById(R.id.histogramView);
        // Black and pure red halves: grey levels 0 and 76, red levels 0 and 255.
        Mat bins = getField(histogram, "histogram");
        // Bin 76, the grey of the red half, holds 1.
        assertEquals(1, bins.get(76, 0)[0], 1e-6);
        // Choosing red replaces the view's Mat with the red channel's. The red half now lands in
        // bin 255, and bin 76 empties.
        click(R.id.red);
        bins = getField(histogram, "histogram");
        assertEquals(1, bins.get(255, 0)[0], 1e-6);
        assertEquals(0, bins.get(76, 0)[0], 1e-6);
        // The middle marker a quarter of the width to the right halves the red gamma.
        int w = histogram.getWidth();
        // Five pixels above the bottom is in the marker strip. Starting at half the width grabs
        // the middle marker, and the move ends three quarters across.
        drag(histogram, w / 2f, histogram.getHeight() - 5, w * 3 / 4f, histogram.getHeight() - 5);
        GPUImageFilterGroup levels = (GPUImageFilterGroup) image.getFilter();
        // Only the second filter of the group changes, and only the first of its middles: 0.5 for
        // red. The first filter keeps 1, 1, 1.
        assertArrayEquals(new float[]{0.5f, 1, 1}, getField(levels.getFilters().get(1), "mMid"), 1e-6f);
        assertArrayEquals(new float[]{1, 1, 1}, getField(levels.getFilters().get(0), "mMid"), 0);
    }

    @Test
    public void theCyanRedSliderBendsTheRedCurveAtTheMidtones() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_protools_balance);
        // The first row of the colour balance sliders is the cyan-red one.
        slideToEnd(((ViewGroup) bar().findViewById(R.id.colorBalanceSliders)).getChildAt(0).findViewById(R.id.twoColorSlider));
        PointF[] red = getField(image.getFilter(), "mRedControlPoints");
        // The midtone point rises by 0.4 * sin(60 degrees) at the slider's end.
        assertEquals(0.5f, red[2].x, 0);
        // That is 0.5 + 0.4 * 0.866, about 0.846.
        assertEquals(0.5f + 0.4f * (float) Math.sin(Math.PI / 3), red[2].y, 1e-6f);
    }

    @Test
    public void theFocusSliderRebuildsTheTiltShiftBlur() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_tools_focus);
        click(R.id.blurShift);
        View tiltShift = ((ViewGroup) tool()).getChildAt(0);
        Object before = image.getFilter();
        slideToEnd(activity.findViewById(R.id.normalSlider));
        // Moving the slider makes the tool set a new filter object on the image.
        assertNotSame(before, image.getFilter());
        // The slider's end is radius 10.5, rounded to 11.
        assertEquals(11, (int) getField(getField(tiltShift, "blurFilter"), "blurRadius"));
    }

    @Test
    public void aDragMovesTheVignetteAndTheInnerOneTakesHalfTheSlidersStrength() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_selective_vignette);
        View overlay = ((ViewGroup) tool()).getChildAt(0);
        // Drawn once, as the screen would, before it is touched.
        draw(overlay);
        drag(overlay, 160, 120, 240, 60);
        // y 60 of 240 is 0.25; with the aspect 0.75 that is 0.25 * 0.75 + 0.125 = 0.3125.
        assertEquals(new PointF(0.75f, 0.3125f), getField(image.getFilter(), "excludeCirclePoint"));
        click(R.id.vignetteInner);
        slideToEnd(activity.findViewById(R.id.twoWaySlider));
        // Outside 0 goes with the inner vignette. Its brightness of 0.25 is half the strength the
        // slider's end gives.
        assertEquals(0f, (float) getField(image.getFilter(), "outside"), 0);
        assertEquals(0.25f, (float) getField(image.getFilter(), "brightness"), 1e-6f);
    }

    @Test
    public void aSplashStrokeOverTheSquareMasksItAndShowsTheFilters() throws Exception {
        // A dark photo with a bright 80x80 square at columns 120 to 199 and rows 80 to 159.
        Bitmap photo = photo(Color.rgb(20, 30, 40), Color.rgb(20, 30, 40));
        for (int y = 80; y < 160; y++) {
            for (int x = 120; x < 200; x++) {
                photo.setPixel(x, y, Color.rgb(230, 220, 210));
            }
        }
        open(photo, R.id.drawer_selective_splash);
        // A stroke inside the bright square selects the whole square, and the filters show.
        drag(tool(), 140, 120, 180, 120);
        // The selection finishes asynchronously, so the test waits for the filter wheel to show
        // before reading the mask.
        await(() -> activity.findViewById(R.id.wheelView).isShown());
        Bitmap mask = getField(((GPUImageFilterGroup) image.getFilter()).getFilters().get(1), "maskBitmap");
        // The point 160, 100 lies inside the square but off the stroke's row, so the whole square
        // is selected. The point 40, 40 on the dark ground is not.
        assertEquals(255, Color.red(mask.getPixel(160, 100)));
        assertEquals(0, Color.red(mask.getPixel(40, 40)));
    }

    @Test
    public void aBrushStrokeMasksTheChosenAdjustment() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_selective_brush);
        // The stroke paints the mask where it passes; a pick in the list changes what it masks.
        drag(tool(), 40, 120, 280, 120);
        tap("Tone");
        GPUImageFilterGroup group = (GPUImageFilterGroup) image.getFilter();
        // After Tone is picked, the first filter of the group is itself a group, and the second
        // filter still holds the stroke's mask.
        assertEquals(GPUImageFilterGroup.class, group.getFilters().get(0).getClass());
        Bitmap mask = getField(group.getFilters().get(1), "maskBitmap");
        assertEquals(255, Color.red(mask.getPixel(160, 120)));
        // The mask is white on the stroked row and black 80 rows above it.
        assertEquals(0, Color.red(mask.getPixel(160, 40)));
    }

    @Test
    public void thePointsSaturationAndHueSlidersGoToItsFilter() throws Exception {
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_selective_point);
        tap("Saturation");
        slideToEnd(bar().findViewById(R.id.twoWaySlider));
        // Saturation is 2 at the slider's end.
        assertEquals(2f, (float) getField(image.getFilter(), "saturation"), 1e-6f);
        // The hue slider's end is 360 degrees.
        RecyclerView filters = getField(getField(fragment, "currentTool"), "recyclerView");
        // The list is scrolled to its last item and the looper idled, so that the Hue entry is
        // laid out before it is tapped.
        filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
        Start.idle();
        tap("Hue");
        slideToEnd(bar().findViewById(R.id.hueColorPicker));
        // A tolerance of one degree on 360.
        assertEquals(360f, (float) getField(image.getFilter(), "hueAdjust"), 1);
    }
}
