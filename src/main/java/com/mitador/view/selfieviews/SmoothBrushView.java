/*
 * Previews a smoothing effect. The source bitmap is converted once to an RGB Mat for
 * SmoothAndSharpFilter; the smoothed result is written into sourceCopy, and a SmoothFilter blends
 * it using workBitmap as the mask. The costly smoothing reruns only when level differs from
 * previousLevel. Mode and level changes run applyFilter(true) on the base class's executor behind
 * a progress dialog.
 */
package com.mitador.view.selfieviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.mitador.customfilter.base.SmoothFilter;
import com.mitador.jni.SmoothAndSharpFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SmoothBrushView extends BrushEditorView {
    private GPUImageView gpuImageView4;

    private SmoothAndSharpFilter smoothFilter;
    private Bitmap sourceBitmap6;
    private Mat sourceMat;
    private Mat resultMat;
    private Bitmap sourceCopy;
    private SmoothFilter smoothFilterOutput;
    private Context context;
    private int level;
    private int previousLevel;

    /**
     * Constructor.
     */
    public SmoothBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        level = 5;
        // With level 5 and previousLevel 0, the first preview build always computes the smoothing.
        previousLevel = 0;
    }

    @Override
    protected void applyFilter(boolean previewMode) {
        if (previewMode) {
            smoothFilterOutput = new SmoothFilter();
            // resultMat is allocated once, on the first preview, with sourceMat's size and type.
            if (resultMat == null) {
                resultMat = new Mat();
                resultMat.create(sourceMat.rows(), sourceMat.cols(), sourceMat.type());
            }
            // only recompute the smoothed image when the level has changed
            if (level != previousLevel) {
                smoothFilter.applySmoothing(resultMat, level);
                Mat smoothedMat = new Mat();
                smoothedMat.create(resultMat.rows(), resultMat.cols(), org.opencv.core.CvType.CV_8UC4);
                // The RGB result gains an alpha channel so matToBitmap can fill the ARGB_8888
                // sourceCopy.
                Imgproc.cvtColor(resultMat, smoothedMat, Imgproc.COLOR_RGB2RGBA);
                Utils.matToBitmap(smoothedMat, sourceCopy);
                smoothedMat.release();
                previousLevel = level;
            }
            smoothFilterOutput.setSourceBitmap(sourceCopy);
            smoothFilterOutput.setMaskBitmap(workBitmap);
            gpuImageView4.setFilter(smoothFilterOutput);
        } else {
            // This path needs smoothFilterOutput from an earlier preview build.
            smoothFilterOutput.resetMask();
            smoothFilterOutput.setMaskBitmap(workBitmap);
            gpuImageView4.requestRender();
        }
    }

    @Override
    public void resetFilter() {
        // Reattaches the existing output filter and reloads the current mask into it.
        gpuImageView4.setFilter(smoothFilterOutput);
        applyFilter(false);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap6 = bitmap;
        // Mutable copy that receives the smoothed pixels.
        sourceCopy = sourceBitmap6.copy(Bitmap.Config.ARGB_8888, true);
        smoothFilter = new SmoothAndSharpFilter();
        Mat filtered = new Mat();
        Utils.bitmapToMat(bitmap, filtered);
        if (sourceMat != null) {
            sourceMat.release();
        }
        sourceMat = new Mat();
        // Alpha is dropped, so the smoothing filter gets a three-channel frame.
        Imgproc.cvtColor(filtered, sourceMat, Imgproc.COLOR_RGBA2RGB);
        filtered.release();
        smoothFilter.setOriginalFrame(sourceMat);
        super.setBitmap(bitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        super.setGPUImageView(view);
        gpuImageView4 = view;
    }

    @Override
    public void setLevel(int level) {
        // previousLevel keeps the last computed level, so applyFilter recomputes only when the
        // level differs from it.
        this.level = level;
        super.setLevel(level);
    }
}
