package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.ToneFilter;

import jp.co.cyberagent.android.gpuimage.ac;
import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.n;
import jp.co.cyberagent.android.gpuimage.p;
import jp.co.cyberagent.android.gpuimage.s;
import jp.co.cyberagent.android.gpuimage.t;
import jp.co.cyberagent.android.gpuimage.w;
import jp.co.cyberagent.android.gpuimage.y;

/**
 * Black-and-white presets built in the constructor. Every mode passes gpuSaturation at 0 first,
 * then adds its own steps.
 */
public class BnwFilter extends h {

	public enum Mode {
		NORMAL, DRAMA, NOIR, VINTAGE, WASH, VENUS, MARS, POP
	}

	/**
	 * The edited bitmap in MitaDorApplication must be set before this runs. DRAMA, VENUS and MARS
	 * also process that bitmap once, here, during construction.
	 */
	public BnwFilter(Mode m) {
		/* This enough produces a good b&w Scale from 0-1 */
		s gpuSaturation = new s(0);
		
		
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
		
		// Normalises to a 2,000,000-pixel area. A 2000x1000 image gives 1.0, and a 4000x2000 image
		// gives 0.5.
		float scale = (float) Math.sqrt(maxScalingSrcArea / (float) (width * height));
		float inverseScale = 1.0f/scale;
		
		float maxBlur = 20;

		switch (m) {
		
		case NORMAL:
			a(gpuSaturation);
			break;
		
		case DRAMA:
			Bitmap mask;
			h groupFilter = new h();
			// The mask is the edited bitmap already run through gpuSaturation, so it is computed
			// before any step is passed.
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			ToneFilter toneFilter = new ToneFilter();
			// The radius grows with image size: 20 at 2,000,000 pixels, 40 at 8,000,000, truncated
			// to int.
			toneFilter.setBlurRadius((int)(maxBlur/scale));
			toneFilter.setIntensity(1.5f);
			toneFilter.setMask(mask);
			a(gpuSaturation);
			a(toneFilter);
			break;
		
		case NOIR:
			n gpuLevel = new n();
			gpuLevel.a(0.2f, 1f, 0.85f);
			ac gpuVignette = new ac();
			gpuVignette.a(new PointF(0.5f, 0.5f));
			a(gpuSaturation);
			a(gpuLevel);
			a(gpuVignette);
			break;
		
		case VINTAGE:
			w gpuAlphaBlend = new w();
			Bitmap colorTransparentLayer = MitaDorApplication.getInstance()
					.getEditedBitmap();

			// The layer matches the edited bitmap's size. Alpha 76/255 is about 30% opaque.
			Bitmap newBm = Bitmap.createBitmap(
					colorTransparentLayer.getWidth(),
					colorTransparentLayer.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(newBm);
			/* Draw RGBA color to preferred brownish color */
			c.drawARGB(76, 178, 122, 89);
			c.drawBitmap(newBm, 0, 0, null);
			gpuAlphaBlend.b(newBm);

			y gpuColorCorrection = new y();
			// These are the same four points as SepiaFilter's pt_sepia. In 0-1 units, 70/255 is
			// about 0.275 and 170/255 about 0.667.
			PointF[] pt_vintage = { new PointF(0, 0.15f),
					new PointF((float) 70 / 255, (float) 80 / 255),
					new PointF((float) 170 / 255, (float) 190 / 255),
					new PointF((float) 1, 0.9f) };
			gpuColorCorrection.a(pt_vintage);
			a(gpuSaturation);
			a(gpuAlphaBlend);
			a(gpuColorCorrection);
			break;
		
		case WASH:
			y gpuSoftColor = new y();
			PointF[] pt2 = { new PointF(0, 0.15f),
					new PointF((float) 1, 0.85f) };
			gpuSoftColor.a(pt2);
			a(gpuSaturation);
			a(gpuSoftColor);
			break;
		
		case VENUS:
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			t gpuVenus = new t();
			gpuVenus.b(mask);
			a(gpuSaturation);
			a(gpuVenus);
			break;
		
		case MARS:
			mask = FilterProcessor.getInstance().processBitmap(gpuSaturation,
					MitaDorApplication.getInstance().getEditedBitmap());
			p gpuMars = new p();
			gpuMars.b(mask);
			a(gpuSaturation);
			a(gpuMars);
			break;
		
		case POP:
			d gpuContrast = new d();
			gpuContrast.a(1.2f);
			a(gpuSaturation);
			a(gpuContrast);
			break;
		}

	}
}
