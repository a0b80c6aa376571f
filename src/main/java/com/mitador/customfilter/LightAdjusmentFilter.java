package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.n;

public class LightAdjusmentFilter extends h {

	public enum Mode {
		DARKEN, LIGHTEN
	}

	private float amount = 0.2f;

	public LightAdjusmentFilter(Mode mode) {
		n gpuLevel = null;
		switch (mode) {
		case LIGHTEN:
			gpuLevel = new n();
			// amount 0.2 makes the second argument 1.2 for LIGHTEN and 0.8 for DARKEN.
			gpuLevel.a(0f, (1f + amount), 1f, 0f, 1f);
			break;
		case DARKEN:
			gpuLevel = new n();
			gpuLevel.a(0f, (1f - amount), 1f, 0f, 1f);
			break;
		default:
			gpuLevel = new n();

		}

		a(gpuLevel);

	}

}
