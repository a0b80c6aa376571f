/*
 * Blurs the app's edited bitmap once during construction, then blends that blurred copy over the
 * input through GlowBlendFilter, using strength as its mix. HOT and COLD then append white balance
 * and saturation steps driven by the same strength; GLAMOUR keeps the blend alone.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GlowFilter extends GPUImageFilterGroup {

	private float strength = 0.5f;
	public enum Mode {
		GLAMOUR, HOT, COLD
	}

	public GlowFilter(Mode m,float strength) {

		this.strength = strength;
		Bitmap imgToProcess;

		GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter();

		int width, height;

		imgToProcess = MitaDorApplication.getInstance().getEditedBitmap();

		width = imgToProcess.getWidth();
		height = imgToProcess.getHeight();

		double maxScalingSrcArea = 2000000;

		float scale = (float) Math.sqrt(maxScalingSrcArea / (float) (width * height));

		float maxBlur = 20;

		// Blur size is 20 divided by the area scale: 20 for a 2000x1000 image and 40 for
		// 4000x2000.
		blur.setBlurSize(maxBlur / scale);
		Bitmap imgBlurred;
		/*Image to be blurred*/
		imgBlurred = FilterProcessor.getInstance().processBitmap(blur,imgToProcess);

		GlowBlendFilter blend = new GlowBlendFilter();

		blend.setMix(strength);
		/*Blurred copy of the input image*/
		
		blend.setBitmap(imgBlurred);
		addFilter(blend);
		GPUImageWhiteBalanceFilter gpuKelvin = null;
		GPUImageSaturationFilter gpuSaturation = null;

		switch (m) {
		case HOT:
			
			gpuKelvin = new GPUImageWhiteBalanceFilter();
			// Strength 0.5 gives temperature 6000 and saturation 1.25; strength 1 gives 7000 and
			// 1.5.
			gpuKelvin.setTemperature((2000 *strength) + 5000);
			gpuSaturation = new GPUImageSaturationFilter(1.0f+(0.5f*strength));
			addFilter(gpuKelvin);
			addFilter(gpuSaturation);
			break;
		case COLD:
			gpuKelvin = new GPUImageWhiteBalanceFilter();
			// Strength 0.5 gives temperature 4500 and saturation 0.75; strength 1 gives 4000 and
			// 0.5.
			gpuKelvin.setTemperature((5000 -(1000*strength)));
			
			gpuSaturation = new GPUImageSaturationFilter(1.0f-(0.5f*strength));
			addFilter(gpuKelvin);
			addFilter(gpuSaturation);
			break;
		case GLAMOUR:
			
			break;
		default:
			break;
		}

	}
}
