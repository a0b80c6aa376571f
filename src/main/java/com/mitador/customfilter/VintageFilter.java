package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.ac;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.o;
import jp.co.cyberagent.android.gpuimage.y;

public class VintageFilter extends h {

	public VintageFilter() {

		y gpuCurveFilter = new y();
		
		
		
		// A single segment from (0, 50/255, about 0.196) to (1, 1).
		PointF[] ptArrayRgb = { new PointF(0, (float) 50 / 255),
				new PointF((float) 1, (float) 1) };

		gpuCurveFilter.d(ptArrayRgb);
		
        o gpuLight = new o();
		
		// Only the width and height of the edited bitmap are used, and it must be set before
		// construction.
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance().getEditedBitmap();
		
		// With alpha 255 the beige fill is fully opaque, unlike the alpha 76 used in SepiaFilter.
		Bitmap newBm = Bitmap.createBitmap(colorTransparentLayer.getWidth(), colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(newBm);
		 /* Fill with a warm beige color */
	    c.drawARGB(255, 246, 221, 173);
	    c.drawBitmap(newBm, 0, 0, null);
		gpuLight.b(newBm);
		
		
		y gpuColorCorrection = new y();
		PointF[] pt_vintage = {new PointF(0,(float)35/255), new PointF((float)70/255,(float)80/255), new PointF((float)170/255,(float)210/255),new PointF((float) 1, (float) 1)};
		gpuCurveFilter.a(pt_vintage);
		
		ac gpuVignette = new ac();

		 PointF centerPoint1 = new PointF(0.5f, 0.5f);
		 gpuVignette.a(centerPoint1);
		   a(gpuCurveFilter);
		   a(gpuLight);
		   a(gpuColorCorrection);
		   a(gpuVignette);

	}
}
