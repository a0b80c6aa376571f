/*
 * Tests two native retouch filters. Spot fill copies a source rectangle onto a destination and can
 * undo that step once. Smoothing evens out fine noise but stops at a strong edge, and a strength
 * of 0 returns the input unchanged.
 */
package com.mitador.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetouchFiltersTest {

    @Before
    public void loadLibrary() {
        System.loadLibrary("opencv_wrapper");
    }

    @Test
    public void aSpotFillCopiesTheSourceRectIntoTheDestinationAndUndoRestoresIt() {
        Mat image = new Mat(40, 40, CvType.CV_8UC3, new Scalar(100, 100, 100));
        // Only the top-left 10x10 block gets a distinct colour, so any pixel elsewhere that shows
        // it must have been copied there.
        image.submat(0, 10, 0, 10).setTo(new Scalar(200, 50, 10));
        SpotFillFilter filter = new SpotFillFilter();
        filter.setOriginalFrame(image);
        // The first four numbers give the source rectangle at (0, 0) and the last four the
        // destination at (25, 25), each 10 by 10.
        filter.applyFilterOnRect(0, 0, 10, 10, 25, 25, 10, 10);
        Mat result = new Mat();
        filter.getProcessedMat(result);
        // Mat.get takes row then column. The centre of the destination at (30, 30) takes the
        // source colour, while its corner pixel (25, 25) keeps the grey and the source block at
        // (5, 5) stays as it was.
        assertArrayEquals(new double[] {200, 50, 10}, result.get(30, 30), 0);
        assertArrayEquals(new double[] {100, 100, 100}, result.get(25, 25), 0);
        assertArrayEquals(new double[] {200, 50, 10}, result.get(5, 5), 0);
        assertTrue(filter.isUndoAvailable());

        // Undoing the one fill brings the grey back at (30, 30), and no further undo is then
        // available.
        filter.undo();
        filter.getProcessedMat(result);
        assertArrayEquals(new double[] {100, 100, 100}, result.get(30, 30), 0);
        assertFalse(filter.isUndoAvailable());
    }

    @Test
    public void smoothingEvensOutNoiseButKeepsAStrongEdge() {
        Mat image = new Mat(40, 40, CvType.CV_8UC3, new Scalar(200, 200, 200));
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                // The left half becomes a checkerboard of 52 and 68, which averages 60. The right
                // half keeps 200, so a sharp edge lies between columns 19 and 20.
                int v = (x + y) % 2 == 0 ? 52 : 68;
                image.put(y, x, v, v, v);
            }
        }
        SmoothAndSharpFilter filter = new SmoothAndSharpFilter();
        filter.setOriginalFrame(image);
        Mat smoothed = new Mat();
        // At strength 5 the checkerboard at (20, 10) must come within 2 of its mean of 60. Column
        // 19 must stay below 80 and column 20 above 180, so the edge is not smeared across.
        filter.applySmoothing(smoothed, 5);
        assertEquals(60, smoothed.get(20, 10)[0], 2);
        assertTrue(smoothed.get(20, 19)[0] < 80);
        assertTrue(smoothed.get(20, 20)[0] > 180);

        filter.applySmoothing(smoothed, 0);
        Mat difference = new Mat();
        // absdiff works per channel. reshape(1) turns the three channels into one, so
        // countNonZero, which needs a single channel, counts a difference in any channel.
        Core.absdiff(smoothed, image, difference);
        assertEquals(0, Core.countNonZero(difference.reshape(1)));
    }
}
