/*
 * Warps an image in native code. setOriginalFrame creates the native object and stores its handle.
 * The image can then be warped from one point set to another or symmetrically inside a rectangle,
 * with a pinch amount. saveWarpState asks the native object to record the current warp state.
 * getProcessedMat fills the caller's Mat with the result.
 */
package com.mitador.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;

public class ImageWarpFilter {
    /**
     * Handle to the native object. It is 0 until setOriginalFrame runs.
     */
    private long nativePtr = 0;

    public void saveWarpState() {
        nativeSaveCurrentWarpState(this.nativePtr);
    }

    public void setOriginalFrame(Mat mat) {
        this.nativePtr = nativeSetOriginalFrame(mat.getNativeObjAddr());
    }

    /**
     * from and to are passed as native Mat addresses. idx and size go to native code unchanged.
     */
    public void applyWarpAtPoint(MatOfPoint2f from, MatOfPoint2f to, int idx, int size) {
        nativeApplyWarpAtPoint(this.nativePtr, from.getNativeObjAddr(), to.getNativeObjAddr(), idx, size);
    }

    public void configureWarpRect(MatOfRect rect2f) {
        nativeConfigureWarpRect(this.nativePtr, rect2f.getNativeObjAddr());
    }

    /**
     * The rectangle goes in a MatOfRect by its native address, and pinch goes through as a float.
     */
    public void applyWarpSymmetrically(MatOfRect rect2f, float pinch) {
        nativeApplyWarpSymmetrically(this.nativePtr, rect2f.getNativeObjAddr(), pinch);
    }

    public void getProcessedMat(Mat dst) {
        nativeGetProcessedMat(this.nativePtr, dst.getNativeObjAddr());
    }

    private static native long nativeSetOriginalFrame(long src);

    private static native void nativeConfigureWarpRect(long nativePtr, long warpRect2f);

    private static native void nativeApplyWarpAtPoint(long nativePtr, long from, long to, int idx, int size);

    private static native void nativeApplyWarpSymmetrically(long nativePtr, long warpRect2f, float pinch);

    private static native void nativeSaveCurrentWarpState(long nativePtr);

    private static native void nativeGetProcessedMat(long nativePtr, long dst);
}
