/*
 * Robolectric test of the native brush mask filter on a 100x50 mask. A brush stroke is painted and
 * then partly erased, both steps are undone one at a time, and the mask is finally filled through
 * a default value.
 */
package com.mitador.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaussianMaskFilterTest {

    @Before
    public void loadLibrary() {
        System.loadLibrary("opencv_wrapper");
    }

    @Test
    public void aBrushStrokeRaisesTheMaskWhereItPassesWithASoftEdgeAndUndoTakesItBack() {
        GaussianMaskFilter filter = new GaussianMaskFilter();
        // Width comes first here, so the mask comes back as 50 rows by 100 columns.
        filter.setMaskFilterSize(100, 50);
        filter.setBrushSize(5, 1);
        filter.setEraseSize(2, 1);
        // The two points form a stroke along y 25 from x 20 to x 80.
        filter.addBrushPoint(20, 25, 1);
        filter.addBrushPoint(80, 25, 1);
        // Added points only show in the mask after this call.
        filter.updateProcessedMaskArray();
        Mat mask = new Mat();
        filter.getMaskMat(mask);
        assertEquals(50, mask.rows());
        assertEquals(100, mask.cols());
        assertEquals(255, mask.get(25, 50)[0], 0);
        // Four rows off the stroke the mask is still full, seven rows off it is in the soft edge,
        // and rows 0 to 9 stay untouched.
        assertEquals(255, mask.get(29, 50)[0], 0);
        double edge = mask.get(32, 50)[0];
        assertTrue(edge > 0 && edge < 255);
        assertEquals(0, Core.countNonZero(mask.rowRange(0, 10)));

        // Erasing at x 50 clears the stroke there while x 30 stays full.
        filter.addErasePoint(50, 25, 1);
        filter.updateProcessedMaskArray();
        filter.getMaskMat(mask);
        assertEquals(0, mask.get(25, 50)[0], 0);
        assertEquals(255, mask.get(25, 30)[0], 0);

        // The mask changes straight after undo, with no call to updateProcessedMaskArray.
        filter.undo();
        filter.getMaskMat(mask);
        assertEquals(255, mask.get(25, 50)[0], 0);
        filter.undo();
        filter.getMaskMat(mask);
        assertEquals(0, Core.countNonZero(mask));
        assertFalse(filter.isUndoAvailable());

        filter.setDefaultMaskValue(255);
        filter.getMaskMat(mask);
        // A default of 255 fills all 100 * 50 = 5000 pixels.
        assertEquals(5000, Core.countNonZero(mask));
        filter.release();
    }
}
