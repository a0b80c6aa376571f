/*
 * Robolectric tests of the native cutout filters, with opencv_wrapper loaded before each test, run
 * on small synthetic frames. Each test gives the filter a frame, then foreground or background
 * points, and reads back the resulting mask. The point filter cuts out a bright square from points
 * inside it and undoes step by step. The lasso filter keeps the squares a polygon surrounds.
 */
package com.mitador.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutFilterTest {

    @Before
    public void loadLibrary() {
        System.loadLibrary("opencv_wrapper");
    }

    /** A dark 60x60 RGB frame with a bright square at rows and columns 20 to 39. */
    private static Mat frame() {
        // Mat takes rows then columns, so this frame is 60 high and 60 wide.
        Mat frame = new Mat(60, 60, CvType.CV_8UC3, new Scalar(20, 30, 40));
        // submat(rowStart, rowEnd, colStart, colEnd) excludes both ends, giving a 20x20 square of
        // 400 pixels.
        frame.submat(20, 40, 20, 40).setTo(new Scalar(230, 220, 210));
        return frame;
    }

    private static boolean isSquare(Mat mask) {
        // All 400 non-zero pixels must lie inside the square, with its centre at 255, so the mask
        // matches the square exactly.
        return Core.countNonZero(mask) == 400 && Core.countNonZero(mask.submat(20, 40, 20, 40)) == 400
                && mask.get(30, 30)[0] == 255;
    }

    @Test
    public void foregroundPointsCutOutTheBrightSquareAndUndoTakesTheStepBack() {
        CutoutPointFilter filter = new CutoutPointFilter();
        // Nothing has been done yet, so there is nothing to undo.
        assertFalse(filter.isUndoAvailable());
        filter.setOriginalFrame(frame());
        // Point takes x then y, so both points sit on row 30 inside the square.
        filter.setForegroundPoints(new MatOfPoint2f(new Point(25, 30), new Point(34, 30)));
        Mat mask = new Mat();
        filter.getProcessedMaskMat(mask);
        assertTrue(isSquare(mask));

        // The background points lie inside the square near its top and bottom edges, which clears
        // its centre.
        filter.setBackgroundPoints(new MatOfPoint2f(new Point(30, 21), new Point(30, 38)));
        filter.getProcessedMaskMat(mask);
        assertEquals(0, mask.get(30, 30)[0], 0);
        // The first undo removes the background step and the second removes the foreground step,
        // leaving an empty mask and no further undo.
        filter.undo();
        filter.getProcessedMaskMat(mask);
        assertTrue(isSquare(mask));
        filter.undo();
        filter.getProcessedMaskMat(mask);
        assertEquals(0, Core.countNonZero(mask));
        assertFalse(filter.isUndoAvailable());
    }

    @Test
    public void aLassoCutsOutTheSquaresItSurroundsAndABackgroundLassoTakesOneAway() {
        Mat frame = new Mat(60, 80, CvType.CV_8UC3, new Scalar(20, 30, 40));
        frame.submat(20, 40, 10, 30).setTo(new Scalar(230, 220, 210));
        frame.submat(20, 40, 50, 70).setTo(new Scalar(230, 220, 210));
        CutoutLassoFilter filter = new CutoutLassoFilter();
        filter.setOriginalFrame(frame);
        // A rectangle just inside the 80x60 frame surrounds both squares, 400 pixels each, for 800
        // in total.
        filter.setForegroundPoints(new MatOfPoint2f(new Point(3, 5), new Point(76, 5), new Point(76, 55), new Point(3, 55)));
        Mat mask = new Mat();
        filter.getProcessedMask(mask);
        assertEquals(800, Core.countNonZero(mask));
        assertEquals(400, Core.countNonZero(mask.submat(20, 40, 10, 30)));

        // This rectangle spans x 45 to 75 and y 15 to 45, so it surrounds only the right square at
        // columns 50 to 69.
        filter.setBackgroundPoints(new MatOfPoint2f(new Point(45, 15), new Point(75, 15), new Point(75, 45), new Point(45, 45)));
        filter.getProcessedMaskMat(mask);
        assertEquals(400, Core.countNonZero(mask));
        assertEquals(400, Core.countNonZero(mask.submat(20, 40, 10, 30)));
        assertTrue(filter.isUndoAvailable());
    }
}
