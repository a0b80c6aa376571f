package com.mitador.customfilter;

import android.graphics.Bitmap;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.ae;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.p;
import jp.co.cyberagent.android.gpuimage.s;

public class CoolFilter extends h {

	public CoolFilter() {

		s gpuSaturation = new s(0.0f);
		// The edited bitmap, run through saturation 0, is processed once here and handed to
		// gpuCool. It must be set before construction.
		Bitmap colorTransparentLayer = FilterProcessor.getInstance().processBitmap(gpuSaturation,
				MitaDorApplication.getInstance().getEditedBitmap());
		p gpuCool = new p();
		gpuCool.b(colorTransparentLayer);
		
		
		ae gpuKelvin = new ae();
        gpuKelvin.a(4400);
		a(gpuCool);
		a(gpuKelvin);

	}
}
