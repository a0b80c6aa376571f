package com.mitador.jni;

import org.opencv.core.Mat;
import org.opencv.core.d;

public class CutoutLassoFilter {
    /**
     * Stays 0 until setOriginalFrame stores the native handle. Every other method passes this
     * value, so setOriginalFrame must run first.
     */
    private long nativePtr = 0;

    public void setOriginalFrame(Mat mat) {
        nativePtr = nativeSetOriginalFrame(mat.k());
    }

    public void setForegroundPoints(d points) {
        nativeSetForegroundPoints(nativePtr, points.k());
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativePtr);
    }

    public void undo() {
        nativeUndoFilter(nativePtr);
    }

    public void applyFilterOnMask(Mat mat) {
        nativeApplyFilterOnMaskMat(nativePtr, mat.k());
    }

    public void setBackgroundPoints(d points) {
        nativeSetBackgroundPoints(nativePtr, points.k());
    }

    /**
     * Calls the same native as getProcessedMaskMat, so both methods give the same result in the
     * caller's mat.
     */
    public void getProcessedMask(Mat mat) {
        nativeGetProcessedMaskMat(nativePtr, mat.k());
    }

    public void getProcessedMaskMat(Mat mat) {
        nativeGetProcessedMaskMat(nativePtr, mat.k());
    }

    /**
     * These natives are looked up by class and method name unless registered explicitly, so
     * renaming them breaks the binding.
     */
    private static native long nativeSetOriginalFrame(long mat);

    private static native void nativeSetBackgroundPoints(long ptr, long points);

    private static native void nativeSetForegroundPoints(long ptr, long points);

    private static native boolean nativeIsUndoModeAvailable(long ptr);

    private static native void nativeUndoFilter(long ptr);

    private static native void nativeApplyFilterOnMaskMat(long ptr, long maskMat);

    private static native void nativeGetProcessedMaskMat(long ptr, long mat);
}
