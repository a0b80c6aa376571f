/*
 * Applies saturation, then white balance, in one group; WARM pairs saturation 1.5 with 6500, and
 * COLD pairs 0.8 with 4500.
 */
package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class DailyKelvinFilter extends GPUImageFilterGroup {

	public enum Mode {
		WARM, COLD
	}

	public DailyKelvinFilter(Mode m) {
		GPUImageSaturationFilter gpuSaturation = new GPUImageSaturationFilter();
		GPUImageWhiteBalanceFilter gpuKelvin = new GPUImageWhiteBalanceFilter();
		switch (m) {
		case WARM:
			gpuSaturation.setSaturation(1.5f);
			// Temperatures above GPUImage's neutral 5000 warm the image, and those below it cool
			// it.
			gpuKelvin.setTemperature(6500);
			break;
		case COLD:
			gpuSaturation.setSaturation(0.8f);
			gpuKelvin.setTemperature(4500);
			break;
		}
		addFilter(gpuSaturation);
		addFilter(gpuKelvin);
	}
}
