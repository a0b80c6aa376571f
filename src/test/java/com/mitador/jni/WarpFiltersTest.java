/*
 * Tests the perspective transform on a flat-coloured frame. A tilt narrows one edge and leaves
 * black pixels in the uncovered corners, while pixels still covered keep the frame colour. The
 * inpainted output fills those corners with a colour close to the frame colour.
 */
package com.mitador.jni;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarpFiltersTest {

    @Before
    public void loadLibrary() {
        System.loadLibrary("opencv_wrapper");
    }

    @Test
    public void aTiltUncoversTheNarrowedEdgesCornersAndTheInpaintedResultFillsThem() {
        Mat frame = new Mat(50, 50, CvType.CV_8UC3, new Scalar(100, 150, 200));
        PerspectiveTransform transform = new PerspectiveTransform();
        transform.setOriginalFrame(frame);
        // A tilt of 5 on the first axis blackens the top-right pixel at row 0, column 49, but not
        // the top-left one.
        transform.applyFilter(5, 0);
        Mat result = new Mat();
        transform.getProcessedMat(result);
        assertArrayEquals(new double[] {0, 0, 0}, result.get(0, 49), 0);
        assertArrayEquals(new double[] {100, 150, 200}, result.get(0, 0), 0);
        transform.getInpaintedMat(result);
        // Inpainting only needs to come within 3 per channel of the frame colour.
        assertArrayEquals(new double[] {100, 150, 200}, result.get(0, 49), 3);

        // A tilt of -5 on the second axis blackens the top-left corner instead, while a pixel low
        // in the middle at row 40, column 25 keeps the frame colour.
        transform.applyFilter(0, -5);
        transform.getProcessedMat(result);
        assertArrayEquals(new double[] {0, 0, 0}, result.get(0, 0), 0);
        assertArrayEquals(new double[] {100, 150, 200}, result.get(40, 25), 0);
    }
}
