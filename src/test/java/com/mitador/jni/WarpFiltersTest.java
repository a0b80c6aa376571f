package com.mitador.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarpFiltersTest {

    @Before
    public void loadLibrary() {
        System.loadLibrary("opencv_wrapper");
    }

    /** The column of the white vertical line in row y of the frame, its brightness-weighted mean. */
    private static double lineColumn(Mat image, int y) {
        double sum = 0, weighted = 0;
        for (int x = 0; x < image.cols(); x++) {
            sum += image.get(y, x)[0];
            weighted += image.get(y, x)[0] * x;
        }
        return weighted / sum;
    }

    @Test
    public void aWarpPushesTheFrameAtAPointAndAPinchMovesTheRectsContentOutwardsUntilSaved() {
        Mat frame = new Mat(60, 60, CvType.CV_8UC3, new Scalar(0, 0, 0));
        frame.col(30).setTo(new Scalar(255, 255, 255));
        ImageWarpFilter filter = new ImageWarpFilter();
        filter.setOriginalFrame(frame);
        filter.applyWarpAtPoint(new MatOfPoint2f(new Point(30, 30)), new MatOfPoint2f(new Point(40, 30)), 15, 1);
        Mat result = new Mat();
        filter.getProcessedMat(result);
        assertEquals(34.5, lineColumn(result, 30), 1);
        assertEquals(30, lineColumn(result, 5), 0.01);

        frame.col(30).setTo(new Scalar(0, 0, 0));
        frame.col(20).setTo(new Scalar(255, 255, 255));
        filter = new ImageWarpFilter();
        filter.setOriginalFrame(frame);
        MatOfRect rect = new MatOfRect(new Rect(10, 10, 40, 40));
        filter.applyWarpSymmetrically(rect, 1);
        filter.getProcessedMat(result);
        assertEquals(20, lineColumn(result, 30), 0.01);
        filter.applyWarpSymmetrically(rect, 6);
        filter.getProcessedMat(result);
        assertEquals(16, lineColumn(result, 30), 1);
        assertEquals(20, lineColumn(result, 5), 0.01);
        filter.saveWarpState();
        filter.applyWarpSymmetrically(rect, 1);
        filter.getProcessedMat(result);
        assertEquals(16, lineColumn(result, 30), 1);
    }

    @Test
    public void aTiltUncoversTheNarrowedEdgesCornersAndTheInpaintedResultFillsThem() {
        Mat frame = new Mat(50, 50, CvType.CV_8UC3, new Scalar(100, 150, 200));
        PerspectiveTransform transform = new PerspectiveTransform();
        transform.setOriginalFrame(frame);
        transform.applyFilter(5, 0);
        Mat result = new Mat();
        transform.getProcessedMat(result);
        assertArrayEquals(new double[] {0, 0, 0}, result.get(0, 49), 0);
        assertArrayEquals(new double[] {100, 150, 200}, result.get(0, 0), 0);
        transform.getInpaintedMat(result);
        assertArrayEquals(new double[] {100, 150, 200}, result.get(0, 49), 3);

        transform.applyFilter(0, -5);
        transform.getProcessedMat(result);
        assertArrayEquals(new double[] {0, 0, 0}, result.get(0, 0), 0);
        assertArrayEquals(new double[] {100, 150, 200}, result.get(40, 25), 0);
    }
}
