package com.mitador.customfilter.base;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * GPUImage's tone curves, then a darkening outside a soft-edged focus circle. The circle is sharp
 * within blurRadius - falloffRadius of the focus point and fully darkened beyond blurRadius.
 */
public class ToneCurveFilter extends GPUImageFilterGroup {
    private GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
    private BrightnessCircleFilter focusFilter = new BrightnessCircleFilter();

    public ToneCurveFilter() {
        addFilter(curveFilter);
        addFilter(focusFilter);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        curveFilter.setRgbCompositeControlPoints(points);
    }

    public void setRedControlPoints(PointF[] points) {
        curveFilter.setRedControlPoints(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        curveFilter.setGreenControlPoints(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        curveFilter.setBlueControlPoints(points);
    }

    public void setAspectRatio(float aspectRatio) {
        focusFilter.setAspectRatio(aspectRatio);
    }

    public void setFocusPoint(PointF focusPoint) {
        focusFilter.setExcludeCirclePoint(focusPoint);
    }

    public void setBlurRadius(float blurRadius) {
        focusFilter.setExcludeCircleRadius(blurRadius);
    }

    public void setFalloffRadius(float falloffRadius) {
        focusFilter.setExcludeBlurSize(falloffRadius);
    }

    /**
     * 0 leaves the outside as it is; 1 takes it to black, as brightness -1 with contrast 1.5.
     */
    public void setStrength(float strength) {
        focusFilter.setBrightness(-strength);
    }
}
