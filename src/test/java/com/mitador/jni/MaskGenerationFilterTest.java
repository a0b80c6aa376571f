/*
 * Checks that the native mask filter finds the dark holes in a frame and reports each one as a
 * rectangle. Two black blocks are painted on a coloured frame, and the filter must return them as
 * index 0 for the left block and index 1 for the right.
 */
package com.mitador.jni;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskGenerationFilterTest {

    @Before
    public void loadLibrary() {
        // The filters call into this native library, so it is loaded before each test.
        System.loadLibrary("opencv_wrapper");
    }

    @Test
    public void aFrameWithTwoHolesGivesTheirTwoRects() {
        Mat frame = new Mat(60, 100, CvType.CV_8UC3, new Scalar(200, 30, 30));
        // submat takes rows first and then columns, and its end bounds are exclusive, so each hole
        // is 40 rows by 35 columns. Rect takes left, top, right, bottom, so the first hole becomes
        // (10, 10, 45, 50).
        frame.submat(10, 50, 10, 45).setTo(new Scalar(0, 0, 0));
        frame.submat(10, 50, 55, 90).setTo(new Scalar(0, 0, 0));
        MaskGenerationFilter filter = new MaskGenerationFilter();
        filter.setOriginalFrame(frame);
        assertEquals(2, filter.getMaskCount());
        assertEquals(new Rect(10, 10, 45, 50), filter.getMaskRect(0));
        assertEquals(new Rect(55, 10, 90, 50), filter.getMaskRect(1));
        filter.release();
    }
}
