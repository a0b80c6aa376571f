package com.mitador.customfilter.blend;

import com.mitador.customfilter.base.GaussianBlurFilter;
import com.mitador.customfilter.base.NonMaximumEdgeFilter;

import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.k;

public class ChainFilter extends h {

    public ChainFilter(float sigma) {
        super();

        // The lower threshold falls by 0.06 per unit of sigma, and the upper is always three times
        // it. Sigma 1 gives 0.14 and 0.42; sigma above about 3.33 makes both zero or negative.
        // Blur size stays 2.0 whatever sigma is.
        float thresh = .2f - (.06f * sigma);
        k duoColorFilter = new k();
        GaussianBlurFilter bilateralFilter = new GaussianBlurFilter();

        bilateralFilter.setBlurSize(2.0f);

        e edgeDetectionFilter = new e();
        NonMaximumEdgeFilter nonMaximumEdgeFilter = new NonMaximumEdgeFilter();
        nonMaximumEdgeFilter.setLowerThreshold(thresh);
        nonMaximumEdgeFilter.setUpperThreshold(3 * thresh);
        ad overlayFilter = new ad();

        a(duoColorFilter);
        a(bilateralFilter);
        a(edgeDetectionFilter);
        a(nonMaximumEdgeFilter);
        a(overlayFilter);

    }

}
