/*
 * Makes a warm, faded look in the order the filters are added: a multiply blend with an opaque
 * cream layer sized to the app's edited bitmap, then saturation 0.7, gamma 0.85, a red-only curve
 * and contrast 1.2.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class WarmFadeFilter extends GPUImageFilterGroup {

	public WarmFadeFilter() {
		/*Light Adjustment Filter*/
		GPUImageMultiplyBlendFilter gpuLight = new GPUImageMultiplyBlendFilter();
		
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance().getEditedBitmap();
		
		Bitmap newBm = Bitmap.createBitmap(colorTransparentLayer.getWidth(), colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(newBm);
		 /* Fill with a light cream color */
	    c.drawARGB(255, 252, 243, 214);
	    c.drawBitmap(newBm, 0, 0, null);
		gpuLight.setBitmap(newBm);
		
		
		
		/*Saturation ajusmuent*/
		GPUImageSaturationFilter gpuSaturation = new GPUImageSaturationFilter();
		gpuSaturation.setSaturation(0.7f);
		
		
		GPUImageGammaFilter gpuImageExposure = new GPUImageGammaFilter();
		gpuImageExposure.setGamma(0.85f);
		
		GPUImageToneCurveFilter gpuCurveFilter = new GPUImageToneCurveFilter();
		// Applied only to red, the curve lifts red's black from 0 to 0.1 and keeps white at 1.
		PointF[] ptArrayRgb = { new PointF(0, 0.1f),new PointF((float) 1, (float) 1) };
		gpuCurveFilter.setRedControlPoints(ptArrayRgb);
		
		GPUImageContrastFilter gpuContrast = new GPUImageContrastFilter();
		gpuContrast.setContrast(1.2f);
		
		
	
		
		
		
		// Contrast runs last, after the curve has lifted the red shadows.
		addFilter(gpuLight);
		addFilter(gpuSaturation);
		addFilter(gpuImageExposure);
		addFilter(gpuCurveFilter);
		addFilter(gpuContrast);
	}
}
