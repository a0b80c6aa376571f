/*
 * Smooths a frame in native code. setOriginalFrame stores the handle of a native object built from
 * the source Mat, and applySmoothing writes into dst with the font value passed through unchanged.
 */
package com.mitador.jni;

import org.opencv.core.Mat;

public class SmoothAndSharpFilter {
    private long nativePtr = 0;

    public void setOriginalFrame(Mat src) {
        nativePtr = nativeSetOriginalFrame(src.getNativeObjAddr());
    }

    public void applySmoothing(Mat dst, int font) {
        nativeApplySmoothing(nativePtr, dst.getNativeObjAddr(), font);
    }

    private static native long nativeSetOriginalFrame(long src);

    private static native void nativeApplySmoothing(long nativePtr, long dst, int font);
}
