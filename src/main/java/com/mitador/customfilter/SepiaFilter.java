/*
 * Makes a sepia look: the input is fully desaturated, soft-light blended with a brown layer sized
 * to the app's edited bitmap, faded by a tone curve, and then given contrast 1.25.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class SepiaFilter extends GPUImageFilterGroup {

	public SepiaFilter() {

		GPUImageSaturationFilter gpuSaturation = new GPUImageSaturationFilter(0.0f);
		GPUImageSoftLightBlendFilter gpuLight = new GPUImageSoftLightBlendFilter();
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance()
				.getEditedBitmap();

		// A blank bitmap the size of the edited image is filled evenly with brown at alpha 76 of
		// 255, about 30% opacity.
		Bitmap newBm = Bitmap.createBitmap(
				colorTransparentLayer.getWidth(),
				colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBm);
		/* Draw RGBA color to preferred brownish color */
		c.drawARGB(76, 178, 122, 89);
		c.drawBitmap(newBm, 0, 0, null);
		gpuLight.setBitmap(newBm);

		GPUImageToneCurveFilter gpuColorCorrection = new GPUImageToneCurveFilter();
		// Black rises to 0.15 and white drops to 0.9, fading the extremes.
		PointF[] pt_sepia = { new PointF(0, 0.15f),
				new PointF((float) 70 / 255, (float) 80 / 255),
				new PointF((float) 170 / 255, (float) 190 / 255),
				new PointF((float) 1, 0.9f) };
		gpuColorCorrection.setRgbCompositeControlPoints(pt_sepia);
		
		
		// Contrast comes last, so it acts on the tinted, faded result.
		GPUImageContrastFilter gpuContrast = new GPUImageContrastFilter(1.25f);
		addFilter(gpuSaturation);
		addFilter(gpuLight);
		addFilter(gpuColorCorrection);
		addFilter(gpuContrast);
	}
}
