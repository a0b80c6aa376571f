/*
 * Builds a cross-process look from one tone-curve filter with a composite curve and separate red,
 * green and blue curves, followed by a centered vignette; it needs no bitmap.
 */
package com.mitador.customfilter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class CrossProcessFilter extends GPUImageFilterGroup {

	
	public CrossProcessFilter(){
		GPUImageToneCurveFilter gpuCurveFilter = new GPUImageToneCurveFilter();
		
		// Composite S-curve: 46/255 drops to 40/255 in the shadows, while 95/255 and 200/255 rise
		// to 105/255 and 205/255.
		PointF[] ptArrayRgb = { new PointF(0, 0), new PointF((float) 46 / 255, (float) 40 / 255),
	    new PointF((float) 95 / 255, (float) 105 / 255), new PointF((float) 200 / 255, (float) 205 / 255),
	    new PointF((float) 1, (float) 1) };
		gpuCurveFilter.setRgbCompositeControlPoints(ptArrayRgb);
		
		
		PointF[] ptArrayRed = { new PointF(0, 0), new PointF((float) 63 / 255, (float) 46 / 255), new PointF((float) 190 / 255, (float) 210 / 255),
				    new PointF((float) 1, (float) 1) };
						gpuCurveFilter.setRedControlPoints(ptArrayRed);
		
	    PointF[] ptArrayGreen = { new PointF(0, 0), new PointF((float) 70 / 255, (float) 60 / 255), new PointF((float) 190 / 255, (float) 205 / 255),
	    	    new PointF((float) 1, (float) 1) };
	    			gpuCurveFilter.setGreenControlPoints(ptArrayGreen);
	    			
	    // Blue moves against red and green: 60/255 rises to 70/255 while 190/255 falls to 170/255,
	    // so shadows gain blue and highlights lose it.
	    PointF[] ptArrayBlue = { new PointF(0, 0), new PointF((float) 60 / 255, (float) 70 / 255), new PointF((float) 190 / 255, (float) 170 / 255),
	    	    new PointF((float) 1, (float) 1) };
	    			gpuCurveFilter.setBlueControlPoints(ptArrayBlue);
	    			
	    			
		GPUImageVignetteFilter gpuVignette = new GPUImageVignetteFilter();
		
		 PointF centerPoint1 = new PointF(0.5f, 0.5f);
		 gpuVignette.setVignetteCenter(centerPoint1);
		// Darkening begins at distance 0.5 from the center and reaches its full amount at 0.75.
		gpuVignette.setVignetteStart(0.5f);
		gpuVignette.setVignetteEnd(0.75f);
		
		
		addFilter(gpuCurveFilter);
		
		addFilter(gpuVignette);
	}
}
