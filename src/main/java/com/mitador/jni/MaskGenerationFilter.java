/*
 * Detects masks in a frame in native code and reports their bounds. setOriginalFrame creates the
 * native object and keeps its handle. getMaskCount and getMaskRect then read results through that
 * handle. release hands the handle to nativeDelete.
 */
package com.mitador.jni;

import android.graphics.Rect;

import org.opencv.core.Mat;

public class MaskGenerationFilter {
    private long nativePtr = 0;

    public void release() {
        nativeDelete(nativePtr);
    }

    public void setOriginalFrame(Mat mat) {
        nativePtr = nativeSetOriginalFrame(mat.getNativeObjAddr());
    }

    public int getMaskCount() {
        return nativeGetMaskCount(nativePtr);
    }

    /**
     * The native array is read as left, top, right, bottom, the argument order of the Android Rect
     * constructor. An array with fewer than four entries throws ArrayIndexOutOfBoundsException.
     */
    public Rect getMaskRect(int i) {
        int[] array = nativeGetMaskRect(nativePtr, i);
        return new Rect(array[0], array[1], array[2], array[3]);
    }

    private static native long nativeSetOriginalFrame(long mat);

    private static native int nativeGetMaskCount(long nativePtr);

    private static native int[] nativeGetMaskRect(long nativePtr, int i);

    private static native void nativeDelete(long nativePtr);
}
