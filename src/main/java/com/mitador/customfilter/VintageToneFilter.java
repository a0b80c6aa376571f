/*
 * Shapes colour with one tone-curve filter held inside a filter group. The constructor creates
 * that curve filter and adds it. applyIntensity rebuilds its composite, red, green and blue
 * control points from the preset type and an intensity, and setFocusRegion feeds focus, strength
 * and radius settings to the same instance. Every preset starts from points on the identity
 * diagonal and pushes some of them off it by an amount proportional to intensity. setFocusRegion
 * reads the application's current edited bitmap for its aspect ratio, so one must be loaded when
 * it runs.
 */
package com.mitador.customfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mitador.application.MitaDorApplication;
import com.mitador.customfilter.base.ToneCurveFilter;
import com.mitador.util.FilterCreater;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class VintageToneFilter extends GPUImageFilterGroup {

    protected Context context;

    private ToneCurveFilter curveFilter;

    /**
     * Replaced by the constructor argument; applyIntensity switches on it to pick the preset.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.VINTAGE1;

    /**
     * lowLevel and highLevel put the low and high control points at (0.2, 0.2) and (0.8, 0.8)
     * before shifting. spread is how far off the diagonal a point moves at intensity 1.
     */
    private float lowLevel = 0.2f;
    private float highLevel = 0.8f;
    private float spread = 0.1f;
    private float offset = 0.f;

    /**
     * type decides which preset curves applyIntensity builds; ctx is stored in the protected
     * context field.
     */
    public VintageToneFilter(Context ctx, FilterCreater.FilterType type) {
        super();
        curveFilter = new ToneCurveFilter();
        context = ctx;
        filterType = type;
        // curveFilter already exists when addFilter receives it. applyIntensity and setFocusRegion
        // both write to this same instance.
        addFilter(curveFilter);
    }

    /**
     * Builds fresh point lists on every call, so an earlier intensity leaves nothing behind. Every
     * shaped curve runs from (0, 0) through (0.5, 0.5) to (1, 1). With the default levels, all
     * points stay inside 0..1 and in ascending x for intensity from 0 to 1.8. The shift grows
     * linearly with intensity, and a negative value mirrors each preset across the diagonal.
     */
    public void applyIntensity(float intensity) {
        ArrayList<PointF> rgbList = new ArrayList<PointF>();
        ArrayList<PointF> redList = new ArrayList<PointF>();
        ArrayList<PointF> greenList = new ArrayList<PointF>();
        ArrayList<PointF> blueList = new ArrayList<PointF>();

        // (x1, y1) is the low control point of a curve, (x2, y2) the high one
        float x1_rgb = lowLevel, y1_rgb = lowLevel, x2_rgb = highLevel, y2_rgb = highLevel;
        float x1_red = lowLevel, y1_red = lowLevel, x2_red = highLevel, y2_red = highLevel;
        float x1_green = lowLevel, y1_green = lowLevel, x2_green = highLevel, y2_green = highLevel;
        float x1_blue = lowLevel, y1_blue = lowLevel, x2_blue = highLevel, y2_blue = highLevel;

        // cos(pi/4) is about 0.7071. Adding d = spread * intensity * 0.7071 to one coordinate and
        // subtracting it from the other moves a point spread * intensity straight off the
        // diagonal, e.g. 0.1 at intensity 1.
        float angle = (float) Math.cos(Math.PI / 4);

        // The composite curve stays the two-point identity for every preset except VINTAGE5, which
        // clears and rebuilds it.
        rgbList.add(new PointF(0, 0));
        rgbList.add(new PointF(1, 1));

        // A null filterType throws NullPointerException at the switch; a value matching no case
        // leaves the red, green and blue lists empty.
        switch (filterType) {
            // Red gets an S-curve and blue the opposite one, while green stays identity. At
            // intensity 1, d is 0.0707, so red's points become (0.2707, 0.1293) and (0.7293,
            // 0.8707), and blue's become (0.1293, 0.2707) and (0.8707, 0.7293).
            case VINTAGE1:
                x1_red += spread * intensity * angle;
                y1_red -= spread * intensity * angle;

                x2_red -= spread * intensity * angle;
                y2_red += spread * intensity * angle;

                redList.add(new PointF(0, 0));
                redList.add(new PointF(x1_red, y1_red));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                x1_blue -= spread * intensity * angle;
                y1_blue += spread * intensity * angle;

                x2_blue += spread * intensity * angle;
                y2_blue -= spread * intensity * angle;

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(x1_blue, y1_blue));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(x2_blue, y2_blue));
                blueList.add(new PointF(1, 1));

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(1, 1));
                break;

            // Red gets the reverse of VINTAGE1's curve and green an S-curve. Blue keeps only its
            // low point, pushed below the diagonal.
            case VINTAGE2:
                x1_red -= spread * intensity * angle;
                y1_red += spread * intensity * angle;

                x2_red += spread * intensity * angle;
                y2_red -= spread * intensity * angle;

                redList.add(new PointF(0, 0));
                redList.add(new PointF(x1_red, y1_red));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                x1_green += spread * intensity * angle;
                y1_green -= spread * intensity * angle;

                x2_green -= spread * intensity * angle;
                y2_green += spread * intensity * angle;

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(x1_green, y1_green));
                greenList.add(new PointF(0.5f, 0.5f));
                greenList.add(new PointF(x2_green, y2_green));
                greenList.add(new PointF(1, 1));

                x1_blue += spread * intensity * angle;
                y1_blue -= spread * intensity * angle;

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(x1_blue, y1_blue));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(1, 1));
                break;

            // Red gets the VINTAGE1 S-curve. Blue and green get only a high point, pushed below
            // the diagonal to (0.8707, 0.7293) at intensity 1.
            case VINTAGE3:
                x1_red += spread * intensity * angle;
                y1_red -= spread * intensity * angle;

                x2_red -= spread * intensity * angle;
                y2_red += spread * intensity * angle;

                redList.add(new PointF(0, 0));
                redList.add(new PointF(x1_red, y1_red));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                x2_blue += spread * intensity * angle;
                y2_blue -= spread * intensity * angle;

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(x2_blue, y2_blue));
                blueList.add(new PointF(1, 1));

                x2_green += spread * intensity * angle;
                y2_green -= spread * intensity * angle;

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(0.5f, 0.5f));
                greenList.add(new PointF(x2_green, y2_green));
                greenList.add(new PointF(1, 1));
                break;

            // Green gets only a low point below the diagonal, red only a high point above it, and
            // blue only a high point below it.
            case VINTAGE4:
                x1_green += spread * intensity * angle;
                y1_green -= spread * intensity * angle;

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(x1_green, y1_green));
                greenList.add(new PointF(0.5f, 0.5f));
                greenList.add(new PointF(1, 1));

                x2_red -= spread * intensity * angle;
                y2_red += spread * intensity * angle;

                redList.add(new PointF(0, 0));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                x2_blue += spread * intensity * angle;
                y2_blue -= spread * intensity * angle;

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(x2_blue, y2_blue));
                blueList.add(new PointF(1, 1));
                break;

            // Uses 1.5 times the usual offset, so at intensity 1 the shift is d = 0.1061. Blue's
            // low point becomes (0.0939, 0.3061) and the composite high point (0.6939, 0.9061),
            // while red and green stay identity.
            case VINTAGE5:
                x1_blue -= spread * intensity * (angle * 1.5f);
                y1_blue += spread * intensity * (angle * 1.5f);

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(x1_blue, y1_blue));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(1, 1));

                x2_rgb -= spread * intensity * (angle * 1.5f);
                y2_rgb += spread * intensity * (angle * 1.5f);

                // Drops the two identity points added before the switch, so the composite list
                // holds each x once and in ascending order.
                rgbList.clear();
                rgbList.add(new PointF(0, 0));
                rgbList.add(new PointF(0.5f, 0.5f));
                rgbList.add(new PointF(x2_rgb, y2_rgb));
                rgbList.add(new PointF(1, 1));

                redList.add(new PointF(0, 0));
                redList.add(new PointF(1, 1));

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(1, 1));
                break;

            // Like VINTAGE4, except that green's low point is pushed above the diagonal instead of
            // below it.
            case VINTAGE6:
                x1_green -= spread * intensity * angle;
                y1_green += spread * intensity * angle;

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(x1_green, y1_green));
                greenList.add(new PointF(0.5f, 0.5f));
                greenList.add(new PointF(1, 1));

                x2_red -= spread * intensity * angle;
                y2_red += spread * intensity * angle;

                redList.add(new PointF(0, 0));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                x2_blue += spread * intensity * angle;
                y2_blue -= spread * intensity * angle;

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(0.5f, 0.5f));
                blueList.add(new PointF(x2_blue, y2_blue));
                blueList.add(new PointF(1, 1));
                break;

            // Same red and green curves as VINTAGE2, but blue is left as the identity.
            case VINTAGE7:
                x1_red -= spread * intensity * angle;
                y1_red += spread * intensity * angle;
                x2_red += spread * intensity * angle;
                y2_red -= spread * intensity * angle;

                x1_green += spread * intensity * angle;
                y1_green -= spread * intensity * angle;
                x2_green -= spread * intensity * angle;
                y2_green += spread * intensity * angle;

                greenList.add(new PointF(0, 0));
                greenList.add(new PointF(x1_green, y1_green));
                greenList.add(new PointF(0.5f, 0.5f));
                greenList.add(new PointF(x2_green, y2_green));
                greenList.add(new PointF(1, 1));

                redList.add(new PointF(0, 0));
                redList.add(new PointF(x1_red, y1_red));
                redList.add(new PointF(0.5f, 0.5f));
                redList.add(new PointF(x2_red, y2_red));
                redList.add(new PointF(1, 1));

                blueList.add(new PointF(0, 0));
                blueList.add(new PointF(1, 1));
                break;
        }

        // All four channels are sent on every call, so a channel the preset does not shape is sent
        // the two-point identity list.
        curveFilter.setRgbCompositeControlPoints(rgbList.toArray(new PointF[rgbList.size()]));
        curveFilter.setRedControlPoints(redList.toArray(new PointF[redList.size()]));
        curveFilter.setGreenControlPoints(greenList.toArray(new PointF[greenList.size()]));
        curveFilter.setBlueControlPoints(blueList.toArray(new PointF[blueList.size()]));
    }
    /**
     * focousRegion goes straight to setFocusPoint. The application's edited bitmap must be
     * non-null, or getHeight throws.
     */
    public void setFocusRegion(PointF focousRegion, float blurRadius,float falloff, float strength) {
        Bitmap image = MitaDorApplication.getInstance().getEditedBitmap();
        // Height over width, e.g. a bitmap 1080 wide and 1920 tall gives 1.7778.
        float  aspectRatio = (float) ((float)image.getHeight()/(float)image.getWidth());
        curveFilter.setAspectRatio(aspectRatio);
        curveFilter.setFocusPoint(focousRegion);
        curveFilter.setStrength(strength);
        curveFilter.setBlurRadius(blurRadius);
        // The falloff radius is the blur radius minus falloff, e.g. blurRadius 0.4 and falloff 0.1
        // give 0.3; a falloff larger than blurRadius gives a negative value.
        curveFilter.setFalloffRadius(blurRadius - falloff);
    }
}
