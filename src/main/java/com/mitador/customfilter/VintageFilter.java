/*
 * Makes a vintage look in four steps: a blue-only curve, a multiply blend with an opaque beige
 * layer sized to the app's edited bitmap, a composite fading curve, and a centered vignette.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class VintageFilter extends GPUImageFilterGroup {

	public VintageFilter() {

		GPUImageToneCurveFilter gpuCurveFilter = new GPUImageToneCurveFilter();
		
		
		
		// These points feed only the blue curve, lifting blue's black from 0 to 50/255 while white
		// stays at 1.
		PointF[] ptArrayRgb = { new PointF(0, (float) 50 / 255),
				new PointF((float) 1, (float) 1) };

		gpuCurveFilter.setBlueControlPoints(ptArrayRgb);
		
        GPUImageMultiplyBlendFilter gpuLight = new GPUImageMultiplyBlendFilter();
		
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance().getEditedBitmap();
		
		Bitmap newBm = Bitmap.createBitmap(colorTransparentLayer.getWidth(), colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(newBm);
		 /* Fill with a warm beige color */
	    c.drawARGB(255, 246, 221, 173);
	    c.drawBitmap(newBm, 0, 0, null);
		// Multiplying by an opaque color scales each channel by 246/255, 221/255 and 173/255, so
		// white becomes the beige and blue is cut most.
		gpuLight.setBitmap(newBm);
		
		
		GPUImageToneCurveFilter gpuColorCorrection = new GPUImageToneCurveFilter();
		// Black lifts to 35/255 and 170/255 rises to 210/255, brightening the upper mids.
		PointF[] pt_vintage = {new PointF(0,(float)35/255), new PointF((float)70/255,(float)80/255), new PointF((float)170/255,(float)210/255),new PointF((float) 1, (float) 1)};
		gpuColorCorrection.setRgbCompositeControlPoints(pt_vintage);
		
		GPUImageVignetteFilter gpuVignette = new GPUImageVignetteFilter();

		 PointF centerPoint1 = new PointF(0.5f, 0.5f);
		 gpuVignette.setVignetteCenter(centerPoint1);
		   addFilter(gpuCurveFilter);
		   addFilter(gpuLight);
		   addFilter(gpuColorCorrection);
		   addFilter(gpuVignette);

	}
}
