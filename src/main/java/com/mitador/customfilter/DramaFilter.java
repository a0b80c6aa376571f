/*
 * Builds a drama look from an optional brightness step followed by a ToneFilter whose mask is the
 * app's full-color edited bitmap. The strength argument sets the brightness amount, the tone
 * intensity and the blur radius. A scale taken from that bitmap's area also enters the intensity
 * and radius, so larger images get proportionally larger values.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;

public class DramaFilter extends GPUImageFilterGroup {

	private float strength = 0.5f;
	
	public enum Mode {
		NORMAL, BRIGHT, DARK, NORMAL_SPLASH
	}

	/**
	 * strength drives brightness, tone intensity and blur together. The edited bitmap in
	 * MitaDorApplication must be set.
	 */
	public DramaFilter(Mode m,float strength) {
		
		Bitmap imgToProcess;
		int width, height;
		
		
		this.strength = strength;
		
		
		/*
		 * Get mask value for processing
		 */
		imgToProcess = MitaDorApplication.getInstance()
				.getEditedBitmap();
		
		
		//Filter declaration
		GPUImageFilter normalLevel = null;
		ToneFilter toneFilter = new ToneFilter();
		
		//Size of image
		width = imgToProcess.getWidth();
		height = imgToProcess.getHeight();

		double maxScalingSrcArea = 2000000;
		
		// A 2000x1000 image gives scale 1.0; a 4000x2000 image gives 0.5, which doubles both
		// limits below.
		float scale = (float) Math.sqrt(maxScalingSrcArea / (float) (width * height));
		
		
		float maxBlurVal = 2.0f / scale;
		float maxBlur = 20 / scale;
		
		
		switch (m) {
		case NORMAL:
			GPUImageHighlightShadowFilter brightnessFilter = new GPUImageHighlightShadowFilter();
			// Strength 0.5 gives shadows 0.15 and highlights 0.85.
			brightnessFilter.setShadows(0.3f * strength);
			brightnessFilter.setHighlights(1.0f - 0.3f * strength);
			normalLevel = brightnessFilter;
			// With strength 0.5 and scale 1.0, intensity is 0.5*2+2 = 3.0 and blur radius is
			// (int)(0.5*20)+10 = 20; at scale 0.5 they become 4.0 and 30.
			toneFilter.setIntensity(strength * maxBlurVal +2.0f);

			toneFilter.setBlurRadius((int)(strength * maxBlur) +10);
			
			toneFilter.setMask(imgToProcess);
			break;
		case NORMAL_SPLASH:
			normalLevel = new GPUImageFilter();
			toneFilter.setIntensity(strength * maxBlurVal +2.0f);

			toneFilter.setBlurRadius((int)(strength * maxBlur) +10);
			
			toneFilter.setMask(imgToProcess);
			break;
		case BRIGHT:
			GPUImageGammaFilter gpuBrightness = new GPUImageGammaFilter();
			// Gamma is 1.0 at strength 0 and 1.5 at strength 1.
			gpuBrightness.setGamma(1.0f + 0.5f * strength);
			normalLevel = gpuBrightness;

			toneFilter.setIntensity(strength * maxBlurVal +2.0f);

			toneFilter.setBlurRadius((int)(strength * maxBlur) +10);
			
			toneFilter.setMask(imgToProcess);
			break;
		case DARK:
			gpuBrightness = new GPUImageGammaFilter();
			// Gamma falls from 1.0 at strength 0 to 0.5 at strength 1.
			gpuBrightness.setGamma(1.0f - 0.5f * strength);
			normalLevel = gpuBrightness;
			
			toneFilter.setIntensity(strength * maxBlurVal +2.0f);

			toneFilter.setBlurRadius((int)(strength * maxBlur) +10);
			
			toneFilter.setMask(imgToProcess);
			break;
		default:
			normalLevel = new GPUImageFilter();
			break;
		}
		/*
		 * Splash mode uses the tone filter alone
		 */
		if(m != Mode.NORMAL_SPLASH ){
			// In the other three modes, the brightness step runs before the tone filter.
			addFilter(normalLevel);
		}
		addFilter(toneFilter);
	}
}
