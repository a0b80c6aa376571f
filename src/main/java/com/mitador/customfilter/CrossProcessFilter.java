package com.mitador.customfilter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.ac;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.y;

public class CrossProcessFilter extends h {

	
	public CrossProcessFilter(){
		y gpuCurveFilter = new y();
		
		// Points are in 0-1 units; dividing by 255 converts 8-bit levels, e.g. 46/255 is about
		// 0.18.
		PointF[] ptArrayRgb = { new PointF(0, 0), new PointF((float) 46 / 255, (float) 40 / 255),
	    new PointF((float) 95 / 255, (float) 105 / 255), new PointF((float) 200 / 255, (float) 205 / 255),
	    new PointF((float) 1, (float) 1) };
		gpuCurveFilter.a(ptArrayRgb);
		
		
		// Each channel array keeps (0,0) and (1,1) as endpoints, so the channels differ only in
		// their middle points.
		PointF[] ptArrayRed = { new PointF(0, 0), new PointF((float) 63 / 255, (float) 46 / 255), new PointF((float) 190 / 255, (float) 210 / 255),
				    new PointF((float) 1, (float) 1) };
						gpuCurveFilter.b(ptArrayRed);
		
	    PointF[] ptArrayGreen = { new PointF(0, 0), new PointF((float) 70 / 255, (float) 60 / 255), new PointF((float) 190 / 255, (float) 205 / 255),
	    	    new PointF((float) 1, (float) 1) };
	    			gpuCurveFilter.c(ptArrayGreen);
	    			
	    PointF[] ptArrayBlue = { new PointF(0, 0), new PointF((float) 60 / 255, (float) 70 / 255), new PointF((float) 190 / 255, (float) 170 / 255),
	    	    new PointF((float) 1, (float) 1) };
	    			gpuCurveFilter.d(ptArrayBlue);
	    			
	    			
		ac gpuVignette = new ac();
		
		 // The center is the image middle. gpuCurveFilter is passed before gpuVignette.
		 PointF centerPoint1 = new PointF(0.5f, 0.5f);
		 gpuVignette.a(centerPoint1);
		gpuVignette.a(0.5f);
		gpuVignette.b(0.75f);
		
		
		a(gpuCurveFilter);
		
		a(gpuVignette);
	}
}
