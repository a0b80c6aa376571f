/*
 * Applies a FilterGroup built from intensity, then subtracts from its output a bitmap made at
 * construction by passing the application's edited bitmap and a ChainFilter of the same intensity
 * to FilterProcessor.
 */
package com.mitador.customfilter.blend;

import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.FilterProcessor;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;

public class LookupGroupFilter extends GPUImageFilterGroup {

    public LookupGroupFilter(float intensity) {
        super();

        FilterGroup bgGroup = new FilterGroup(intensity);

        ChainFilter cgFilter = new ChainFilter(intensity);
        // Computed once here, so later changes to the edited bitmap need a new LookupGroupFilter.
        Bitmap lookup = FilterProcessor.getInstance().processBitmap(cgFilter, MitaDorApplication.getInstance().getEditedBitmap());
        GPUImageSubtractBlendFilter lookupFilter = new GPUImageSubtractBlendFilter();
        lookupFilter.setBitmap(lookup);

        addFilter(bgGroup);
        addFilter(lookupFilter);
    }
}
