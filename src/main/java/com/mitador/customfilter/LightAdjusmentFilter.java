/*
 * Wraps one levels filter whose mid value is 1 plus or minus amount: with amount 0.2, LIGHTEN uses
 * 1.2 and DARKEN uses 0.8, while input and output ranges stay 0 to 1.
 */
package com.mitador.customfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;

public class LightAdjusmentFilter extends GPUImageFilterGroup {

	public enum Mode {
		DARKEN, LIGHTEN
	}

	private float amount = 0.2f;

	public LightAdjusmentFilter(Mode mode) {
		GPUImageLevelsFilter gpuLevel = null;
		switch (mode) {
		case LIGHTEN:
			gpuLevel = new GPUImageLevelsFilter();
			gpuLevel.setMin(0f, (1f + amount), 1f, 0f, 1f);
			break;
		case DARKEN:
			gpuLevel = new GPUImageLevelsFilter();
			gpuLevel.setMin(0f, (1f - amount), 1f, 0f, 1f);
			break;
		default:
			gpuLevel = new GPUImageLevelsFilter();

		}

		addFilter(gpuLevel);

	}

}
