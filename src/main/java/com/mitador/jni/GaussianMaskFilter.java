/*
 * Builds a mask of a given size in native code by adding brush and erase strokes, each a point
 * with a radius. The native object is created by setMaskFilterSize, which stores the returned
 * handle. Brushing, erasing, default value, undo and mask reads all depend on that handle.
 * getMaskMat hands the caller's Mat to native code to receive the mask. release hands the handle
 * to nativeDelete.
 */
package com.mitador.jni;

import org.opencv.core.Mat;

public class GaussianMaskFilter {
    /**
     * Handle to the native mask object. It is 0 until setMaskFilterSize runs, and each later call
     * replaces it with a new one.
     */
    private long nativePtr = 0;

    /**
     * Ends use of the native object. Call this after the last other method.
     */
    public void release() {
        nativeDelete(nativePtr);
    }

    public void setMaskFilterSize(int width, int height) {
        // Creates the native mask, width by height, and must precede every other call.
        nativePtr = nativeSetMaskFilterSize(width, height);
    }

    public void addBrushPoint(float x, float y, float radius) {
        nativeAddBrushXY(nativePtr, x, y, radius);
    }

    public void setDefaultMaskValue(int value) {
        nativeSetDefaultGaussianMaskValue(nativePtr, value);
    }

    /**
     * idx chooses which brush entry gets the new size. The setter for erase entries, setEraseSize,
     * works the same way.
     */
    public void setBrushSize(int idx, float size) {
        nativeSetBrushSize(nativePtr, idx, size);
    }

    public void getMaskMat(Mat dst) {
        nativeGetMaskMat(nativePtr, dst.getNativeObjAddr());
    }

    /**
     * Takes no argument other than the handle, so it works on whatever strokes have been added so
     * far.
     */
    public void updateProcessedMaskArray() {
        nativeUpdateProcessedMaskMatArray(nativePtr);
    }

    public void addErasePoint(float x, float y, float radius) {
        nativeAddEraseXY(nativePtr, x, y, radius);
    }

    public void setEraseSize(int idx, float size) {
        nativeSetEraseSize(nativePtr, idx, size);
    }

    public void undo() {
        nativeUndoFilter(nativePtr);
    }

    public boolean isUndoAvailable() {
        return nativeIsUndoModeAvailable(nativePtr);
    }

    private static native long nativeSetMaskFilterSize(int width, int height);

    private static native void nativeAddBrushXY(long nativePtr, float x, float y, float radius);

    private static native void nativeSetDefaultGaussianMaskValue(long nativePtr, int value);

    private static native void nativeDelete(long nativePtr);

    private static native void nativeSetBrushSize(long nativePtr, int idx, float size);

    private static native void nativeGetMaskMat(long nativePtr, long dst);

    private static native void nativeUpdateProcessedMaskMatArray(long nativePtr);

    private static native void nativeAddEraseXY(long nativePtr, float x, float y, float radius);

    private static native void nativeSetEraseSize(long nativePtr, int idx, float size);

    private static native void nativeUndoFilter(long nativePtr);

    private static native boolean nativeIsUndoModeAvailable(long nativePtr);
}
