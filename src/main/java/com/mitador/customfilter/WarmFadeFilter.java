package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.i;
import jp.co.cyberagent.android.gpuimage.o;
import jp.co.cyberagent.android.gpuimage.s;
import jp.co.cyberagent.android.gpuimage.y;

public class WarmFadeFilter extends h {

	public WarmFadeFilter() {
		/*Light Adjustment Filter*/
		o gpuLight = new o();
		
		// Only the size of the edited bitmap is used; it must be set before construction.
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance().getEditedBitmap();
		
		Bitmap newBm = Bitmap.createBitmap(colorTransparentLayer.getWidth(), colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		
		// With alpha 255 the cream fill is fully opaque.
		Canvas c = new Canvas(newBm);
		 /* Fill with a light cream color */
	    c.drawARGB(255, 252, 243, 214);
	    c.drawBitmap(newBm, 0, 0, null);
		gpuLight.b(newBm);
		
		
		
		/*Saturation ajusmuent*/
		s gpuSaturation = new s();
		gpuSaturation.a(0.7f);
		
		
		i gpuImageExposure = new i();
		gpuImageExposure.a(0.85f);
		
		y gpuCurveFilter = new y();
		PointF[] ptArrayRgb = { new PointF(0, 0.1f),new PointF((float) 1, (float) 1) };
		gpuCurveFilter.b(ptArrayRgb);
		
		d gpuContrast = new d();
		gpuContrast.a(1.2f);
		
		
	
		
		
		
		// Passed in order: the cream layer, saturation 0.7, exposure 0.85, curve, then contrast
		// 1.2.
		a(gpuLight);
		a(gpuSaturation);
		a(gpuImageExposure);
		a(gpuCurveFilter);
		a(gpuContrast);
	}
}
