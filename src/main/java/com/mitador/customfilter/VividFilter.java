package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class VividFilter extends GPUImageFilterGroup {

	/**
	 * gpuContrast at 1.25 is passed before saturation 0.3; no bitmap from MitaDorApplication is
	 * needed.
	 */
	public VividFilter() {
		GPUImageContrastFilter gpuContrast = new GPUImageContrastFilter(1.25f);
		GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(0.3f);
		addFilter(gpuContrast);
		addFilter(saturation);
	}
}
