/*
 * For each fragment, the second texture's channels are read as L, a and b. A chroma- and
 * hue-weighted distance is measured from that color to the second texture's color at ptCenter.
 * Distances under 40 become a weight falling from 1 to 0, which scales every correction applied to
 * the first texture. The result then fades back to the original between excludeRadius minus the
 * falloff and excludeRadius. Setters store a field and send a possibly rescaled uniform;
 * onInitialized sends them all again after onInit finds their locations.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Applies brightness, contrast, exposure, saturation and hue corrections to pixels
 * whose color is similar to the color at ptCenter, fading out beyond excludeRadius.
 */
public class SelectiveColorFilter extends DualTextureFilter {
    private float aspectRatio = 1.0f;
    /**
     * With these defaults, pixels within 0.20 of the centre get the full effect, pixels beyond
     * 0.35 get none, and the effect ramps smoothly in between.
     */
    private float excludeRadius = 0.35f;
    private float excludeFallOffFactor = 0.15f;
    private float similarityFactor = 40.0f;
    /**
     * The color to match is sampled at this point without aspect correction. Distances are
     * measured from the aspect-corrected point.
     */
    private PointF ptCenter = new PointF(0.5f, 0.5f);
    private int aspectRatioLocation;
    private int excludeRadiusLocation;
    private int excludeFallOffFactorLocation;
    private int excludeCirclePointLocation;
    private int similarityFactorLocation;
    //other color correction parameters
    private float contrast = 1.0f;
    private int contrastLocation;
    private float brightness = 0.0f;
    private int brightnessLocation;
    private float exposure = 0.0f;
    private int exposureLocation;
    private float saturation = 1.0f;
    private int saturationLocation;
    private float hueAdjust = 0.0f;
    private int hueAdjustLocation;
    /**
     * Above zero, matching pixels take the first texture's color unchanged, skipping every
     * correction and the radius fade.
     */
    private float previewMode = 0.0f;
    private int previewModeLocation;

    /**
     * Naming in the shader: textureColor2 is read from the first texture and textureColor from the
     * second. The match is measured on the second texture, and the corrections apply to the first.
     * The aspect correction y·a + 0.5 − 0.5·a keeps 0.5 fixed. With a = 2, y = 0.75 becomes 1.0,
     * so distances along y count in x units.
     */
    public SelectiveColorFilter() {
        // deltaA² + deltaB² − deltaC² can round below zero, so it is clamped to 0 before the
        // square root. The chroma and hue terms are divided by 1 + 0.045·C1 and 1 + 0.015·C1,
        // where C1 is the pixel's chroma. Weight example: a distance of 10 gives 1 − 10/40 = 0.75,
        // so a contrast of 1.4 becomes 1 + 0.4·0.75 = 1.3. Hue is corrected by converting to YIQ,
        // rotating the angle by −hueAdjust·weight and converting back. The result is then mixed
        // with the original by that same weight.
        super("precision mediump float;\n" +
                "varying mediump vec2 textureCoordinate;\n" +
                "varying mediump vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform mediump vec2 ptCenter;\n" +
                "uniform mediump float similarityFactor;\n" +
                "uniform mediump float excludeRadius;\n" +
                "uniform mediump float excludeFallOffFactor;\n" +
                "uniform mediump float aspectRatio;\n" +
                "uniform lowp float brightness;\n" +
                "uniform lowp float contrast;\n" +
                "uniform highp float exposure;\n" +
                "uniform lowp float saturation;\n" +
                "uniform lowp float previewMode;\n" +
                "uniform mediump float hueAdjust;\n" +
                "const highp  vec4  kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);\n" +
                "const highp  vec4  kRGBToI     = vec4 (0.595716, -0.274453, -0.321263, 0.0);\n" +
                "const highp  vec4  kRGBToQ     = vec4 (0.211456, -0.522591, 0.31135, 0.0);\n" +
                "const highp  vec4  kYIQToR   = vec4 (1.0, 0.9563, 0.6210, 0.0);\n" +
                "const highp  vec4  kYIQToG   = vec4 (1.0, -0.2721, -0.6474, 0.0);\n" +
                "const highp  vec4  kYIQToB   = vec4 (1.0, -1.1070, 1.7046, 0.0);\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "void main() \n" +
                "{  \n" +
                "mediump vec4 textureColor2 = texture2D(inputImageTexture, textureCoordinate);\n" +
                "mediump vec4 textureColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "mediump vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "mediump vec4 updatedtTextureColor2 = textureColor2;\n" +
                "mediump vec2 ptCenterToUse = vec2(ptCenter.x, (ptCenter.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "mediump vec4 centerTextureColor = texture2D(inputImageTexture2, ptCenter);\n" +
                "float distanceFromCenter = distance(ptCenterToUse, textureCoordinateToUse);\n" +
                "//if(distanceFromCenter < excludeRadius){\n" +
                "mediump vec4 labTextureColor = vec4(textureColor.r*100.0,textureColor.g*255.0-128.0,textureColor.b*255.0-128.0,1.0);\n" +
                "mediump vec4 centerLabTextureColor = vec4(centerTextureColor.r*100.0,centerTextureColor.g*255.0-128.0,centerTextureColor.b*255.0-128.0,1.0);\n" +
                "//Find out similarity from centerTextureColor..\n" +
                "float deltaL = labTextureColor.r - centerLabTextureColor.r;\n" +
                "float deltaA = labTextureColor.g - centerLabTextureColor.g;\n" +
                "float deltaB =  labTextureColor.b - centerLabTextureColor.b;\n" +
                "float c1 = sqrt(labTextureColor.g * labTextureColor.g + labTextureColor.b * labTextureColor.b);\n" +
                "float c2 = sqrt(centerLabTextureColor.g * centerLabTextureColor.g + centerLabTextureColor.b * centerLabTextureColor.b);\n" +
                "float deltaC = c1 - c2;\n" +
                "float deltaH = deltaA * deltaA + deltaB * deltaB - deltaC * deltaC;\n" +
                "deltaH = deltaH < 0.0 ? 0.0 : sqrt(deltaH);\n" +
                "float sc = 1.0 + 0.045 * c1;\n" +
                "float sh = 1.0 + 0.015 * c1;\n" +
                "float deltaLKlsl = deltaL / (1.0);\n" +
                "float deltaCkcsc = deltaC / (sc);\n" +
                "float deltaHkhsh = deltaH / (sh);\n" +
                "float i = (deltaLKlsl * deltaLKlsl) + (deltaCkcsc * deltaCkcsc) + (deltaHkhsh * deltaHkhsh);\n" +
                "float similarity = sqrt(i);\n" +
                "if(similarity < 40.0) \n" +
                "{ \n" +
                "float similarityMultiplier = 1.0 - similarity/40.0;\n" +
                "if(previewMode > 0.0){ \n" +
                "gl_FragColor = textureColor2;\n" +
                "} \n" +
                "else{ \n" +
                "//brightness \n" +
                "//mediump vec4 brightnessFrag = vec4((textureColor2.rgb + vec3(brightness*similarityMultiplier)), textureColor2.w);\n" +
                "mediump vec4 brightnessFrag = vec4(textureColor2.rgb *(1.0+brightness*similarityMultiplier), textureColor2.w);\n" +
                "//contrast \n" +
                "float scaledContrast = 1.0 + (contrast - 1.0) * similarityMultiplier; \n" +
                "mediump vec4 contrastFrag = vec4(((brightnessFrag.rgb - vec3(0.5)) * scaledContrast + vec3(0.5)), brightnessFrag.w); \n" +
                "//exposure \n" +
                "mediump vec4 exposureFrag = vec4(contrastFrag.rgb * pow(2.0, exposure*similarityMultiplier), contrastFrag.w); \n" +
                "lowp float luminance = dot(exposureFrag.rgb, luminanceWeighting); \n" +
                "lowp vec3 greyScaleColor = vec3(luminance); \n" +
                "float updatedSaturation = 1.0 + (saturation - 1.0)*similarityMultiplier;\n" +
                "mediump vec4 saturationFrag = vec4(mix(greyScaleColor, exposureFrag.rgb, updatedSaturation), textureColor2.w);\n" +
                "//Now consider hue as well.. We may comment this if it becomes expensive while processing..\n" +
                "// Convert to YIQ \n" +
                "highp float   YPrime  = dot (saturationFrag, kRGBToYPrime); \n" +
                "highp float   I      = dot (saturationFrag, kRGBToI); \n" +
                "highp float   Q      = dot (saturationFrag, kRGBToQ); \n" +
                "// Calculate the hue and chroma \n" +
                "highp float   hue     = atan (Q, I);\n" +
                "highp float   chroma  = sqrt (I * I + Q * Q);\n" +
                "// Make the user's adjustments \n" +
                "hue += (-hueAdjust*similarityMultiplier); //why negative rotation? \n" +
                "// Convert back to YIQ \n" +
                "Q = chroma * sin (hue); \n" +
                "I = chroma * cos (hue); \n" +
                "// Convert back to RGB \n" +
                "highp vec4    yIQ   = vec4 (YPrime, I, Q, 0.0); \n" +
                "mediump vec4 hueFrag = vec4(dot (yIQ, kYIQToR),dot (yIQ, kYIQToG),dot (yIQ, kYIQToB),textureColor2.w);\n" +
                "updatedtTextureColor2 = vec4(mix(textureColor2.rgb,hueFrag.rgb,similarityMultiplier), textureColor2.w);\n" +
                "gl_FragColor = mix(updatedtTextureColor2, textureColor2, smoothstep(excludeRadius - excludeFallOffFactor, excludeRadius, distanceFromCenter));\n" +
                "} \n" +
                "} \n" +
                "else \n" +
                "gl_FragColor = textureColor2;\n" +
                "} \n");


    }

    @Override
    public void onInit() {
        super.onInit();
        // The ptCenter uniform's location is stored in excludeCirclePointLocation.
        this.excludeCirclePointLocation = GLES20.glGetUniformLocation(this.getProgram(), "ptCenter");
        this.excludeRadiusLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeRadius");
        this.excludeFallOffFactorLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeFallOffFactor");
        this.aspectRatioLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspectRatio");
        this.similarityFactorLocation = GLES20.glGetUniformLocation(this.getProgram(), "similarityFactor");
        this.brightnessLocation = GLES20.glGetUniformLocation(this.getProgram(), "brightness");
        this.contrastLocation = GLES20.glGetUniformLocation(this.getProgram(), "contrast");
        this.exposureLocation = GLES20.glGetUniformLocation(this.getProgram(), "exposure");
        this.saturationLocation = GLES20.glGetUniformLocation(this.getProgram(), "saturation");
        this.hueAdjustLocation = GLES20.glGetUniformLocation(this.getProgram(), "hueAdjust");
        this.previewModeLocation = GLES20.glGetUniformLocation(this.getProgram(), "previewMode");
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.setFloat(this.aspectRatioLocation, this.aspectRatio);
    }

    /**
     * The PointF is kept by reference, so later changes to it are re-sent when onInitialized() calls this.
     */
    public void setPtCenter(PointF ptCenter) {
        this.ptCenter = ptCenter;
        this.setPoint(this.excludeCirclePointLocation, this.ptCenter);
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends every stored value now that the locations exist, so values set before onInit take
        // effect.
        setAspectRatio(this.aspectRatio);
        setPtCenter(this.ptCenter);
        setExcludeRadius(this.excludeRadius);
        setExcludeFallOffFactor(this.excludeFallOffFactor);
        setSimilarityFactor(this.similarityFactor);
        setContrast(contrast);
        setBrightness(brightness);
        setExposure(exposure);
        setSaturation(saturation);
        setHueAdjust(hueAdjust);
        setPreviewMode(previewMode);
    }

    public void setExcludeRadius(float excludeRadius) {
        this.excludeRadius = excludeRadius;
        this.setFloat(this.excludeRadiusLocation, this.excludeRadius);
    }

    public void setExcludeFallOffFactor(float excludeFallOffFactor) {
        this.excludeFallOffFactor = excludeFallOffFactor;
        this.setFloat(this.excludeFallOffFactorLocation, this.excludeFallOffFactor);
    }

    public void setSimilarityFactor(float similarityFactor) {
        this.similarityFactor = similarityFactor;
        setFloat(this.similarityFactorLocation,this.similarityFactor);
    }

    public void setContrast(float contrast){
        this.contrast = contrast;
        // (c − 1)·1 + 1 equals c, so contrast reaches the shader as given. A value of 1 leaves
        // contrast unchanged, and the shader pulls the value toward 1 as similarity drops.
        this.setFloat(this.contrastLocation,(this.contrast - 1.0f)*1.0f + 1.0f);
    }

    public void setBrightness(float brightness){
        this.brightness = brightness;
        // Halved before upload. The shader multiplies RGB by 1 + value·weight, so brightness 1 at
        // full similarity scales color by 1.5, and −1 scales it by 0.5.
        this.setFloat(this.brightnessLocation,this.brightness*0.5f);
    }

    public void setExposure(float exposure){
        this.exposure = exposure;
        // Also halved. The shader multiplies RGB by 2^(value·weight), so exposure 1 at full
        // similarity gives 2^0.5, about 1.41.
        this.setFloat(this.exposureLocation,this.exposure*0.5f);
    }

    public void setSaturation(float saturation){
        this.saturation = saturation;
        // 1 keeps saturation as it is. 0 gives grey at full similarity, and values above 1 push
        // colors away from grey.
        this.setFloat(this.saturationLocation,this.saturation);
    }

    // degrees to radians
    public void setHueAdjust(float hueAdjust){
        this.hueAdjust = hueAdjust;
        // For example, 90 becomes about 1.5708. The shader subtracts this value times the
        // similarity weight from the YIQ hue angle.
        this.setFloat(this.hueAdjustLocation,3.1415927f*this.hueAdjust/180.0f);
    }

    public void setPreviewMode(float previewMode){
        this.previewMode = previewMode;
        this.setFloat(previewModeLocation,this.previewMode);
    }
}
