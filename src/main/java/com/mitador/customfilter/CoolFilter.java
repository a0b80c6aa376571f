/*
 * Builds a cool-toned filter group: a gray copy of the app's edited bitmap is made once at
 * construction and overlay-blended onto the input, then white balance is applied.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class CoolFilter extends GPUImageFilterGroup {

	public CoolFilter() {

		GPUImageSaturationFilter gpuSaturation = new GPUImageSaturationFilter(0.0f);
		Bitmap colorTransparentLayer = FilterProcessor.getInstance().processBitmap(gpuSaturation,
				MitaDorApplication.getInstance().getEditedBitmap());
		GPUImageOverlayBlendFilter gpuCool = new GPUImageOverlayBlendFilter();
		gpuCool.setBitmap(colorTransparentLayer);
		
		
		GPUImageWhiteBalanceFilter gpuKelvin = new GPUImageWhiteBalanceFilter();
        // 4400 is below GPUImage's neutral 5000, which shifts colors toward blue.
        gpuKelvin.setTemperature(4400);
		addFilter(gpuCool);
		addFilter(gpuKelvin);

	}
}
