/*
 * Applies a perspective transform to a frame in native code. setOriginalFrame creates the native
 * object and stores its handle. applyFilter takes an x, y pair. Two getters fill caller Mats, one
 * with the processed image and one with the inpainted image.
 */
package com.mitador.jni;

import org.opencv.core.Mat;

public class PerspectiveTransform {
    private long nativePtr = 0;

    /**
     * x and y go to native code as floats, and the result is read back through getProcessedMat or
     * getInpaintedMat.
     */
    public void applyFilter(float x, float y) {
        nativeApplyFilter(this.nativePtr, x, y);
    }

    public void setOriginalFrame(Mat mat) {
        nativePtr = nativeSetOriginalFrame(mat.getNativeObjAddr());
    }

    public void getProcessedMat(Mat mat) {
        nativeGetProcessedMat(nativePtr, mat.getNativeObjAddr());
    }

    public void getInpaintedMat(Mat mat) {
        nativeGetInpaintedMat(nativePtr, mat.getNativeObjAddr());
    }

    private static native long nativeSetOriginalFrame(long mat);

    private static native void nativeApplyFilter(long nativePtr, float x, float y);

    private static native void nativeGetProcessedMat(long nativePtr, long mat);

    private static native void nativeGetInpaintedMat(long nativePtr, long mat);
}
