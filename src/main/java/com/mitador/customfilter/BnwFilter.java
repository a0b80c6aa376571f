/*
 * Builds a black-and-white GPUImage filter group whose steps depend on the Mode given to the
 * constructor. Every mode adds a saturation-zero filter first, so every later step in the chain
 * works on a gray image. In DRAMA, VENUS and MARS, FilterProcessor runs that same saturation
 * filter to make a gray copy of the app's edited bitmap. That copy becomes either the ToneFilter
 * mask or the second input of a blend.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class BnwFilter extends GPUImageFilterGroup {

	public enum Mode {
		NORMAL, DRAMA, NOIR, VINTAGE, WASH, VENUS, MARS, POP
	}

	/**
	 * The edited bitmap in MitaDorApplication must be set before this runs. DRAMA, VENUS and MARS
	 * also process that bitmap once, here, during construction.
	 */
	public BnwFilter(Mode m) {
		/* This enough produces a good b&w Scale from 0-1 */
		GPUImageSaturationFilter gpuSaturation = new GPUImageSaturationFilter(0);
		
		
		/*
		 * Get mask value for processing
		 */
		Bitmap imgToProcess = MitaDorApplication.getInstance()
				.getEditedBitmap();
		;
		int width, height;
		width = imgToProcess.getWidth();
		height = imgToProcess.getHeight();

		double maxScalingSrcArea = 2000000;
		
		// Scale compares the image area to 2,000,000 pixels: a 2000x1000 image gives 1.0, and a
		// 4000x2000 image gives 0.5.
		float scale = (float) Math.sqrt(maxScalingSrcArea / (float) (width * height));
		float inverseScale = 1.0f/scale;
		
		float maxBlur = 20;

		switch (m) {
		
		case NORMAL:
			addFilter(gpuSaturation);
			break;
		
		case DRAMA:
			Bitmap mask;
			GPUImageFilterGroup groupFilter = new GPUImageFilterGroup();
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			ToneFilter toneFilter = new ToneFilter();
			// Blur grows with image size: 20 / 1.0 gives radius 20, and 20 / 0.5 gives 40; the int
			// cast drops any fraction.
			toneFilter.setBlurRadius((int)(maxBlur/scale));
			toneFilter.setIntensity(1.5f);
			toneFilter.setMask(mask);
			// Saturation is added before the tone filter so the tone step receives the gray image.
			addFilter(gpuSaturation);
			addFilter(toneFilter);
			break;
		
		case NOIR:
			GPUImageLevelsFilter gpuLevel = new GPUImageLevelsFilter();
			// Input levels run from 0.2 to 0.85 with mid 1, so tones below 0.2 go black and tones
			// above 0.85 go white.
			gpuLevel.setMin(0.2f, 1f, 0.85f);
			GPUImageVignetteFilter gpuVignette = new GPUImageVignetteFilter();
			gpuVignette.setVignetteCenter(new PointF(0.5f, 0.5f));
			addFilter(gpuSaturation);
			addFilter(gpuLevel);
			addFilter(gpuVignette);
			break;
		
		case VINTAGE:
			GPUImageSoftLightBlendFilter gpuAlphaBlend = new GPUImageSoftLightBlendFilter();
			Bitmap colorTransparentLayer = MitaDorApplication.getInstance()
					.getEditedBitmap();

			Bitmap newBm = Bitmap.createBitmap(
					colorTransparentLayer.getWidth(),
					colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
			// A fresh bitmap the size of the edited image is filled evenly with brown at alpha 76
			// of 255 (about 30%) and serves as the soft-light layer.
			Canvas c = new Canvas(newBm);
			/* Draw RGBA color to preferred brownish color */
			c.drawARGB(76, 178, 122, 89);
			c.drawBitmap(newBm, 0, 0, null);
			gpuAlphaBlend.setBitmap(newBm);

			GPUImageToneCurveFilter gpuColorCorrection = new GPUImageToneCurveFilter();
			// Faded curve: black rises to 0.15 and white drops to 0.9, while the points 70/255 and
			// 170/255 are lifted to 80/255 and 190/255.
			PointF[] pt_vintage = { new PointF(0, 0.15f),
					new PointF((float) 70 / 255, (float) 80 / 255),
					new PointF((float) 170 / 255, (float) 190 / 255),
					new PointF((float) 1, 0.9f) };
			gpuColorCorrection.setRgbCompositeControlPoints(pt_vintage);
			addFilter(gpuSaturation);
			addFilter(gpuAlphaBlend);
			addFilter(gpuColorCorrection);
			break;
		
		case WASH:
			GPUImageToneCurveFilter gpuSoftColor = new GPUImageToneCurveFilter();
			// Two points map black to 0.15 and white to 0.85, compressing the gray range.
			PointF[] pt2 = { new PointF(0, 0.15f),
					new PointF((float) 1, 0.85f) };
			gpuSoftColor.setRgbCompositeControlPoints(pt2);
			addFilter(gpuSaturation);
			addFilter(gpuSoftColor);
			break;
		
		case VENUS:
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			// Screen-blending the gray image with its own gray copy brightens it.
			GPUImageScreenBlendFilter gpuVenus = new GPUImageScreenBlendFilter();
			gpuVenus.setBitmap(mask);
			addFilter(gpuSaturation);
			addFilter(gpuVenus);
			break;
		
		case MARS:
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			// Overlay with its own gray copy darkens tones below middle gray and lightens those
			// above, raising contrast.
			GPUImageOverlayBlendFilter gpuMars = new GPUImageOverlayBlendFilter();
			gpuMars.setBitmap(mask);
			addFilter(gpuSaturation);
			addFilter(gpuMars);
			break;
		
		case POP:
			GPUImageContrastFilter gpuContrast = new GPUImageContrastFilter();
			gpuContrast.setContrast(1.2f);
			addFilter(gpuSaturation);
			addFilter(gpuContrast);
			break;
		}

	}
}
