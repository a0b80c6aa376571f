package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.s;

public class VividFilter extends h {

	/**
	 * gpuContrast at 1.25 is passed before saturation 0.3; no bitmap from MitaDorApplication is
	 * needed.
	 */
	public VividFilter() {
		d gpuContrast = new d(1.25f);
		s saturation = new s(0.3f);
		a(gpuContrast);
		a(saturation);
	}
}
