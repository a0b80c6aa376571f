package com.mitador.jni;

import org.opencv.core.Mat;

/**
 * Fills a spot in native code by copying a source rectangle onto a destination rectangle, with
 * undo. setOriginalFrame creates the native object and stores its handle, which every other call
 * passes on. getProcessedMat fills the caller's Mat with the result.
 */
public class SpotFillFilter {
    private long nativePtr = 0;

    public void undo() {
        nativeUndo(nativePtr);
    }

    /**
     * Both rectangles are given as x, y, width and height in that order and go to native code
     * unchanged.
     */
    public void applyFilterOnRect(int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
        nativeApplyFilterOnRect(nativePtr, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight);
    }

    private static native void nativeApplyFilterOnRect(long nativePtr, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight);

    public void setOriginalFrame(Mat mat) {
        nativePtr = nativeSetOriginalFrame(mat.getNativeObjAddr());
    }

    public void getProcessedMat(Mat dst) {
        nativeGetProcessedMat(nativePtr, dst.getNativeObjAddr());
    }

    public boolean isUndoAvailable() {
        return isUndoAvailable(nativePtr);
    }

    private static native void nativeUndo(long nativePtr);

    private static native long nativeSetOriginalFrame(long mat);

    private static native void nativeGetProcessedMat(long nativePtr, long dst);

    /**
     * Unlike the other natives, this one has no native prefix, and the Java wrapper of the same
     * name calls it.
     */
    private static native boolean isUndoAvailable(long nativePtr);
}
