/*
 * Builds a portrait look from a ToneFilter masked by the bitmap passed in, followed by saturation
 * 1.15; the blur radius follows that mask's area rather than the app's edited bitmap.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class PortraitFilter extends GPUImageFilterGroup {

	private float level = 1.0f;

	public PortraitFilter(Bitmap mask) {

		int width, height;

		width = mask.getWidth();
		height = mask.getHeight();

		double maxScalingSrcArea = 2000000;

		float scale = (float) Math.sqrt(maxScalingSrcArea / (float) (width * height));
		float inverseScale = 1.0f/scale;
				

		float maxSharpenVal = 1.2f;
		
		float maxBlur = 20;

		float maxBrightnessVal = 1.4f;
		
		
		GPUImageContrastFilter gpuContrast = new GPUImageContrastFilter();
		gpuContrast.setContrast(maxSharpenVal);
		
		ToneFilter toneFilter = new ToneFilter();
		// Radius is 20 divided by the area scale: a 2000x1000 mask gives 20, and a 4000x2000 mask
		// gives 40.
		toneFilter.setBlurRadius((int)(maxBlur/scale));
		toneFilter.setIntensity((float) maxBrightnessVal);
		toneFilter.setMask(mask);
		GPUImageSaturationFilter gpuosaty = new GPUImageSaturationFilter(1.15f);
		addFilter(toneFilter);
		addFilter(gpuosaty);
	}
}
