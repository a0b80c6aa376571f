/*
 * Holds a handle to a native point-based cutout object. The object is created from an original
 * frame, takes foreground and background point sets, can undo, and writes its processed mask into
 * a Mat that the caller supplies. setOriginalFrame must come first, because every native call
 * receives the handle it stores.
 */
package com.mitador.jni;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

public class CutoutPointFilter {
    /**
     * Handle to the native object. It stays 0 until setOriginalFrame replaces it.
     */
    private long nativePtr = 0;

    public CutoutPointFilter() {
    }

    public void setOriginalFrame(Mat src) {
        nativePtr = nativeSetOriginalFrame(src.getNativeObjAddr());
    }

    /**
     * Calls the same native function as getProcessedMaskMat, so both fill dst with the processed
     * mask.
     */
    public void getProcessedMat(Mat dst) {
        nativeGetProcessedMaskMat(nativePtr, dst.getNativeObjAddr());
    }

    public void getProcessedMaskMat(Mat dst) {
        nativeGetProcessedMaskMat(nativePtr, dst.getNativeObjAddr());
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativePtr);
    }

    public void resetPoints(MatOfPoint2f points) {
    }

    /**
     * Background and foreground points are passed as Mat addresses to separate native setters,
     * which share the same handle.
     */
    public void setBackgroundPoints(MatOfPoint2f points) {
        nativeSetBackgroundPoints(nativePtr, points.getNativeObjAddr());
    }

    public void setForegroundPoints(MatOfPoint2f points) {
        nativeSetForegroundPoints(nativePtr, points.getNativeObjAddr());
    }

    public void setPointSize(int idx, float r) {
    }

    public void setPointRadius(int idx, float r) {
    }

    public void removePoint(MatOfPoint2f point) {
    }

    public void undo() {
        nativeUndoFilter(nativePtr);
    }

    private static native long nativeSetOriginalFrame(long src);

    private static native void nativeSetBackgroundPoints(long nativePtr, long points);

    private static native void nativeSetForegroundPoints(long nativePtr, long points);

    private static native boolean nativeIsUndoModeAvailable(long nativePtr);

    private static native void nativeUndoFilter(long nativePtr);

    private static native void nativeGetProcessedMaskMat(long nativePtr, long dst);
}
