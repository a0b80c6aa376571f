/*
 * Runs an image through grayscale, Gaussian blur, directional Sobel edge detection, non-maximum
 * suppression and weak-pixel inclusion, in the order they are added, giving a Canny-style edge
 * image whose thresholds come from sigma.
 */
package com.mitador.customfilter.blend;

import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.NonMaximumEdgeFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class ChainFilter extends GPUImageFilterGroup {

    public ChainFilter(float sigma) {
        super();

        // The lower threshold falls as sigma rises: sigma 1 gives 0.14 and an upper threshold of
        // 0.42, while sigma 10/3 or more makes both zero or negative.
        float thresh = .2f - (.06f * sigma);
        GPUImageGrayscaleFilter duoColorFilter = new GPUImageGrayscaleFilter();
        GaussianBlurFilter bilateralFilter = new GaussianBlurFilter();

        bilateralFilter.setBlurSize(2.0f);

        GPUImageDirectionalSobelEdgeDetectionFilter edgeDetectionFilter = new GPUImageDirectionalSobelEdgeDetectionFilter();
        NonMaximumEdgeFilter nonMaximumEdgeFilter = new NonMaximumEdgeFilter();
        nonMaximumEdgeFilter.setLowerThreshold(thresh);
        nonMaximumEdgeFilter.setUpperThreshold(3 * thresh);
        GPUImageWeakPixelInclusionFilter overlayFilter = new GPUImageWeakPixelInclusionFilter();

        addFilter(duoColorFilter);
        addFilter(bilateralFilter);
        addFilter(edgeDetectionFilter);
        addFilter(nonMaximumEdgeFilter);
        addFilter(overlayFilter);

    }

}
