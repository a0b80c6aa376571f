package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.s;
import jp.co.cyberagent.android.gpuimage.w;
import jp.co.cyberagent.android.gpuimage.y;

public class SepiaFilter extends h {

	/**
	 * Saturation 0 comes first, then the brown layer at alpha 76 (about 30% opaque), then the same
	 * points as BnwFilter VINTAGE, then contrast 1.25.
	 */
	public SepiaFilter() {

		s gpuSaturation = new s(0.0f);
		w gpuLight = new w();
		Bitmap colorTransparentLayer = MitaDorApplication.getInstance()
				.getEditedBitmap();

		// Only the size of the edited bitmap is used; it must be set before construction.
		Bitmap newBm = Bitmap.createBitmap(
				colorTransparentLayer.getWidth(),
				colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBm);
		/* Draw RGBA color to preferred brownish color */
		c.drawARGB(76, 178, 122, 89);
		c.drawBitmap(newBm, 0, 0, null);
		gpuLight.b(newBm);

		y gpuColorCorrection = new y();
		PointF[] pt_sepia = { new PointF(0, 0.15f),
				new PointF((float) 70 / 255, (float) 80 / 255),
				new PointF((float) 170 / 255, (float) 190 / 255),
				new PointF((float) 1, 0.9f) };
		gpuColorCorrection.a(pt_sepia);
		
		
		d gpuContrast = new d(1.25f);
		a(gpuSaturation);
		a(gpuLight);
		a(gpuColorCorrection);
		a(gpuContrast);
	}
}
