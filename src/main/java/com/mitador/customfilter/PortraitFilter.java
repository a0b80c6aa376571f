package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.s;

public class PortraitFilter extends h {

	private float level = 1.0f;

	/**
	 * mask sets both the scale and the tone mask; the application bitmap is never read.
	 */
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
		
		
		d gpuContrast = new d();
		gpuContrast.a(maxSharpenVal);
		
		ToneFilter toneFilter = new ToneFilter();
		// The radius is 20 at 2,000,000 mask pixels and 40 at 8,000,000, truncated to int.
		toneFilter.setBlurRadius((int)(maxBlur/scale));
		toneFilter.setIntensity((float) maxBrightnessVal);
		toneFilter.setMask(mask);
		s gpuosaty = new s(1.15f);
		a(toneFilter);
		a(gpuosaty);
	}
}
