package com.mitador.jni;

import org.opencv.core.Mat;
import org.opencv.core.d;
import org.opencv.core.e;

public class ImageWarpFilter {
    /**
     * Holds 0 until setOriginalFrame stores the native handle that every other call passes.
     */
    private long nativePtr = 0;

    public void saveWarpState() {
        nativeSaveCurrentWarpState(this.nativePtr);
    }

    public void setOriginalFrame(Mat mat) {
        this.nativePtr = nativeSetOriginalFrame(mat.k());
    }

    /**
     * from, to, idx and size are passed as given. There is no range check on this side.
     */
    public void applyWarpAtPoint(d from, d to, int idx, int size) {
        nativeApplyWarpAtPoint(this.nativePtr, from.k(), to.k(), idx, size);
    }

    public void configureWarpRect(e rect2f) {
        nativeConfigureWarpRect(this.nativePtr, rect2f.k());
    }

    /**
     * Takes its own rect on every call rather than reusing the one given to configureWarpRect.
     */
    public void applyWarpSymmetrically(e rect2f, float pinch) {
        nativeApplyWarpSymmetrically(this.nativePtr, rect2f.k(), pinch);
    }

    public void getProcessedMat(Mat dst) {
        nativeGetProcessedMat(this.nativePtr, dst.k());
    }

    private static native long nativeSetOriginalFrame(long src);

    private static native void nativeConfigureWarpRect(long nativePtr, long warpRect2f);

    private static native void nativeApplyWarpAtPoint(long nativePtr, long from, long to, int idx, int size);

    private static native void nativeApplyWarpSymmetrically(long nativePtr, long warpRect2f, float pinch);

    private static native void nativeSaveCurrentWarpState(long nativePtr);

    private static native void nativeGetProcessedMat(long nativePtr, long dst);
}
