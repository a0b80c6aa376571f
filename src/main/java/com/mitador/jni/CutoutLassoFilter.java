/*
 * Wraps a native lasso cutout object that is reached through a handle. setOriginalFrame creates
 * the native object from an OpenCV Mat and keeps the handle it returns. Every other method passes
 * that handle, along with the native address of a Mat or point set, to a static native function.
 * setOriginalFrame must run first. Results reach Java only through the Mat that the caller passes
 * to a getter.
 */
package com.mitador.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

public class CutoutLassoFilter {
    /**
     * Handle returned by nativeSetOriginalFrame. It is 0 until that call and is replaced on each
     * later call.
     */
    private long nativePtr = 0;

    public void setOriginalFrame(Mat mat) {
        nativePtr = nativeSetOriginalFrame(mat.getNativeObjAddr());
    }

    /**
     * The points go by the native address of their Mat, so the MatOfPoint2f must stay alive for
     * the whole call.
     */
    public void setForegroundPoints(MatOfPoint2f points) {
        nativeSetForegroundPoints(nativePtr, points.getNativeObjAddr());
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativePtr);
    }

    public void undo() {
        nativeUndoFilter(nativePtr);
    }

    public void applyFilterOnMask(Mat mat) {
        nativeApplyFilterOnMaskMat(nativePtr, mat.getNativeObjAddr());
    }

    public void setBackgroundPoints(MatOfPoint2f points) {
        nativeSetBackgroundPoints(nativePtr, points.getNativeObjAddr());
    }

    /**
     * Calls the same native function as getProcessedMaskMat, so the two methods are
     * interchangeable.
     */
    public void getProcessedMask(Mat mat) {
        nativeGetProcessedMaskMat(nativePtr, mat.getNativeObjAddr());
    }

    public void getProcessedMaskMat(Mat mat) {
        nativeGetProcessedMaskMat(nativePtr, mat.getNativeObjAddr());
    }

    private static native long nativeSetOriginalFrame(long mat);

    private static native void nativeSetBackgroundPoints(long ptr, long points);

    private static native void nativeSetForegroundPoints(long ptr, long points);

    private static native boolean nativeIsUndoModeAvailable(long ptr);

    private static native void nativeUndoFilter(long ptr);

    private static native void nativeApplyFilterOnMaskMat(long ptr, long maskMat);

    private static native void nativeGetProcessedMaskMat(long ptr, long mat);
}
