/*
 * Builds a chain of four bilateral filters that all share one distance normalization factor,
 * derived from a strength argument.
 */
package com.mitador.customfilter.blend;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class FilterGroup extends GPUImageFilterGroup {
    private float defaultStrength = 0.5f;
    private float strength = 10.0f - defaultStrength * 7.0f;
    private GPUImageBilateralFilter stage = null;

    // Chains four stages that all use the same derived strength.
    public FilterGroup(float strength) {
        // Maps strength linearly to 10 - 7*strength: 0 gives 10, 0.5 gives 6.5 and 1 gives 3.
        this.strength = 10.0f - 7.0f * strength;
        for (int i = 0; i < 4; i++) {
            stage = new GPUImageBilateralFilter();
            stage.setDistanceNormalizationFactor(this.strength);
            addFilter(stage);
        }
    }
}
