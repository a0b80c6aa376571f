package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.ae;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.s;

public class DailyKelvinFilter extends h {

	public enum Mode {
		WARM, COLD
	}

	/**
	 * WARM pairs saturation 1.5 with 6500, and COLD pairs 0.8 with 4500. gpuSaturation is always
	 * passed before gpuKelvin.
	 */
	public DailyKelvinFilter(Mode m) {
		s gpuSaturation = new s();
		ae gpuKelvin = new ae();
		switch (m) {
		case WARM:
			gpuSaturation.a(1.5f);
			gpuKelvin.a(6500);
			break;
		case COLD:
			gpuSaturation.a(0.8f);
			gpuKelvin.a(4500);
			break;
		}
		a(gpuSaturation);
		a(gpuKelvin);
	}
}
