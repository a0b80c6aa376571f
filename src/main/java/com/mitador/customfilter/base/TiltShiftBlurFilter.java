/*
 * Mixes a sharp first texture with a blurred second texture according to each fragment's distance
 * from a circle centre, giving a round focus area. Setters store fields and push uniforms.
 * onInitialized sends them again after onInit has found their locations.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class TiltShiftBlurFilter extends GPUImageTwoInputFilter {
    private float aspectRatio = 1.0F;
    private float excludeCircleRadius = 0.1875F;
    private float excludeBlurSize = 0.09375F;
    /**
     * Focus centre in texture coordinates; the PointF is stored as given.
     */
    private PointF excludeCirclePoint = new PointF(0.5F, 0.5F);
    private int aspectRatioLocation;
    private int excludeCircleRadiusLocation;
    private int excludeBlurSizeLocation;
    private int excludeCirclePointLocation;

    public TiltShiftBlurFilter() {
        // The weight is smoothstep(radius − blurSize, radius, distance). With the defaults,
        // distances under 0.09375 stay sharp, distances over 0.1875 are fully blurred, and
        // 0.140625 gives an even mix. The y coordinate is stretched about 0.5 by aspectRatio so
        // the circle stays round.
        super("varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform lowp float excludeCircleRadius;\n uniform lowp vec2 excludeCirclePoint;\n uniform lowp float excludeBlurSize;\n uniform highp float aspectRatio;\n \n void main()\n {\n   lowp vec4  sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n   lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n   highp vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n   highp float distanceFromCenter = distance(excludeCirclePoint, textureCoordinateToUse);\n\n   gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n }");
    }

    @Override
    public void onInit() {
        super.onInit();
        this.aspectRatioLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspectRatio");
        this.excludeCircleRadiusLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeCircleRadius");
        this.excludeBlurSizeLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeBlurSize");
        this.excludeCirclePointLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeCirclePoint");
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.setFloat(this.aspectRatioLocation, this.aspectRatio);
    }

    public void setExcludeCirclePoint(PointF excludeCirclePoint) {
        this.excludeCirclePoint = excludeCirclePoint;
        this.setPoint(this.excludeCirclePointLocation, this.excludeCirclePoint);
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends every stored field now that the locations exist, including values set before
        // initialisation.
        setAspectRatio(this.aspectRatio);
        setExcludeBlurSize(this.excludeBlurSize);
        setExcludeCircleRadius(this.excludeCircleRadius);
        setExcludeCirclePoint(this.excludeCirclePoint);
    }

    public void setExcludeCircleRadius(float excludeCircleRadius) {
        this.excludeCircleRadius = excludeCircleRadius;
        this.setFloat(this.excludeCircleRadiusLocation, this.excludeCircleRadius);
    }

    public void setExcludeBlurSize(float excludeBlurSize) {
        this.excludeBlurSize = excludeBlurSize;
        this.setFloat(this.excludeBlurSizeLocation, this.excludeBlurSize);
    }
}
