/*
 * Chains two filters over the live image: an overlay blend of a resource texture, then a
 * FocusBlurFilter that receives a pre-rendered, blurred copy of the edited bitmap as its second
 * texture. That copy is rendered offscreen by FilterProcessor: the edited bitmap is
 * overlay-blended at the current intensity and then Gaussian-blurred. setTint sets the tint colour
 * and grunge, and setVignette sets an unblurred circle on the same FocusBlurFilter.
 */
package com.mitador.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.blend.OverlayBlendFilter2;
import com.mitador.customfilter.base.FocusBlurFilter;
import com.mitador.customfilter.base.GaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class ToneAdjustFilterGroup extends GPUImageFilterGroup {
    private Bitmap filteredBitmap;
    private OverlayBlendFilter2 lookupFilter;
    private Bitmap lookupBitmap;
    private FocusBlurFilter tintFilter;
    private float intensity;
    /**
     * previousIntensity starts at 0, so a constructor call with opacityLevel 0 skips the offscreen
     * render, and tintFilter gets no bitmap until a non-zero intensity is set.
     */
    private float previousIntensity = 0.0f;
    /**
     * This is the blur size for the offscreen copy. It differs from the radius parameter of
     * setVignette, which hides this field inside that method.
     */
    private float radius = 10.0f;

    public ToneAdjustFilterGroup(Context context, int resourceID, float opacityLevel) {
        Bitmap bitmapInput = MitaDorApplication.getInstance().getEditedBitmap();

        this.lookupBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceID), bitmapInput.getWidth(), bitmapInput.getHeight(), true);

        this.lookupFilter = new OverlayBlendFilter2();
        this.lookupFilter.setOpacity(opacityLevel);
        this.lookupFilter.setBitmap(lookupBitmap);
        this.tintFilter = new FocusBlurFilter();

        this.intensity = opacityLevel;

        addFilter(lookupFilter);
        addFilter(this.tintFilter);

        setIntensity(intensity);
    }

    public void setIntensity(float intens) {
        intensity = intens;

        // The check skips two offscreen renders when the value has not changed, for example on
        // repeated slider events with the same value.
        if (this.intensity != previousIntensity) {
            this.lookupFilter.setOpacity(intensity);

            // A new filter is built here because processBitmap destroys the filter it is given,
            // and lookupFilter must stay alive inside the group.
            OverlayBlendFilter2 lF = new OverlayBlendFilter2();
            lF.setOpacity(intensity);
            lF.setBitmap(this.lookupBitmap);

            Bitmap tempToncitoImage = MitaDorApplication.getInstance().getEditedBitmap();

            Bitmap tempToncitoProcessImage = FilterProcessor.getInstance().processBitmap(lF, tempToncitoImage);

            GaussianBlurFilter blurFilter = new GaussianBlurFilter();
            blurFilter.setBlurSize(radius);

            this.filteredBitmap = FilterProcessor.getInstance().processBitmap(blurFilter, tempToncitoProcessImage);

            // reset() runs before the new bitmap is set, so the blurred copy from the previous
            // intensity is replaced.
            this.tintFilter.reset();
            this.tintFilter.setBitmap(this.filteredBitmap);

            previousIntensity = intensity;
        }
    }


    public void setTint(float hueLevel, float grungeIntensity) {
        // Saturation 0.5 and value 0.7 are fixed, so only the hue varies. A hue of 0 gives a red
        // channel above green and blue, with green equal to blue.
        float[] hsvValues = new float[]{hueLevel, 0.5f, 0.7f};

        int tintValue = Color.HSVToColor(hsvValues);

        // The 0–255 channels are scaled to 0–1, and alpha is fixed at 1.
        float[] tintFloatValue = new float[]{((float) Color.red(tintValue)) / 255.0f, ((float) Color.green(tintValue)) / 255.0f, ((float) Color.blue(tintValue)) / 255.0f, 1.0f};

        this.tintFilter.setMixColor(tintFloatValue);
        this.tintFilter.setGrungeFactor(grungeIntensity);
    }

    public void setVignette(PointF center, float radius, float feather) {
        Bitmap origImage = MitaDorApplication.getInstance().getEditedBitmap();
        // Height over width: an image 1000 wide and 800 high gives 0.8.
        float origAR = ((float) origImage.getHeight()) / ((float) origImage.getWidth());

        this.tintFilter.setAspectRatio(origAR);
        this.tintFilter.setExcludeCirclePoint(center);
        this.tintFilter.setExcludeCircleRadius(radius);
        // The blur size is the circle radius minus the feather, for example 0.4 - 0.1 = 0.3.
        this.tintFilter.setExcludeBlurSize(radius - feather);
    }
}
