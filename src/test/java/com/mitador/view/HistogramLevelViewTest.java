/*
 * Draws a HistogramLevelView into a bitmap and drives it with touches to check its bar heights and
 * its middle-marker gamma. setUp loads the native OpenCV wrapper and lays the view out at 256x120,
 * so each of the 256 bins falls on one pixel column. Histograms are 256x1 float Mats whose values
 * are drawn as shares of the 100 px graph height.
 */
package com.mitador.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistogramLevelViewTest {
    private HistogramLevelView view;

    @Before
    public void setUp() {
        // Mat construction goes into native code, so the library must be loaded before any test
        // builds a histogram.
        System.loadLibrary("opencv_wrapper");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new HistogramLevelView(activity, null);
        // 256 bins over 256 px: one pixel a bar, 100 px of graph above 20 px of markers.
        view.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 256, 120);
    }

    @Test
    public void eachBinIsABarAsHighAsItsShareOfTheGraph() {
        // All bins are 0 except 128 at 1.0 and 64 at 0.5. Over 100 px, bin 128 reaches the top and
        // bin 64 starts at y 50, so y 52 is red and y 48 is not.
        Mat histogram = new Mat(256, 1, CvType.CV_32F, new Scalar(0));
        histogram.put(128, 0, 1.0);
        histogram.put(64, 0, 0.5);
        view.setHistogram(histogram, HistogramLevelView.HistType.HIST_RED);
        Bitmap screen = Bitmap.createBitmap(256, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(128, 2));
        assertEquals(Color.RED, screen.getPixel(64, 52));
        assertEquals(Color.TRANSPARENT, screen.getPixel(64, 48));
        // An empty bin still shows 5 px.
        assertEquals(Color.RED, screen.getPixel(10, 97));
        // The 5 px floor of bin 10 covers y 95 to 99, so y 93 is above it.
        assertEquals(Color.TRANSPARENT, screen.getPixel(10, 93));
    }

    @Test
    public void draggingTheMiddleMarkerSetsTheGammaOfTheShownChannelOnly() {
        // HIST_RGB makes the composite the shown channel, so the drag below must change the
        // composite levels and leave red alone.
        view.setHistogram(new Mat(256, 1, CvType.CV_32F, new Scalar(0)), HistogramLevelView.HistType.HIST_RGB);
        final List<String> reports = new ArrayList<>();
        view.setLevelChangeListener((rgb, red, green, blue) -> reports.add(rgb + " " + red));
        // Down near the middle marker (128), then a quarter of the width to the right.
        Start.touch(view, MotionEvent.ACTION_DOWN, 130, 110);
        Start.touch(view, MotionEvent.ACTION_MOVE, 194, 110);
        // A step that would leave the graph is dropped.
        Start.touch(view, MotionEvent.ACTION_MOVE, 300, 110);
        // Each report is the composite, then red, as low, middle, high. The 64 px move sets the
        // composite middle to 0.5 while red stays 0, 1, 1, and the dropped move leaves the second
        // report equal to the first.
        assertEquals("[[0.0, 0.5, 1.0] [0.0, 1.0, 1.0], [0.0, 0.5, 1.0] [0.0, 1.0, 1.0]]", reports.toString());
    }
}
