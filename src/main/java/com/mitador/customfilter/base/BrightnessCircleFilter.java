/*
 * Applies a brightness-and-contrast change to the image either outside or inside a soft-edged
 * circle, leaving the other region unchanged. The constructor stores default values in fields.
 * onInit looks up each uniform location in the linked program, and onInitialized then pushes every
 * stored value back through its setter, so values given before the program exists still reach the
 * shader. Each setter updates its field and hands the value to the inherited setFloat or setPoint.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BrightnessCircleFilter extends GPUImageFilter {

    /**
     * Uniform locations, filled in onInit; a setter only reaches the shader correctly once these
     * hold real locations.
     */
    private int outsideLocation;
    private int brightnessLocation;
    private int aspectRatioLocation;
    private int excludeCircleRadiusLocation;
    private int excludeBlurSizeLocation;
    private int excludeCirclePointLocation;

    private float outside;
    private float brightness;
    private float aspectRatio;
    private float excludeCircleRadius;
    private float excludeBlurSize;
    private PointF excludeCirclePoint;

    public BrightnessCircleFilter() {
        // The fragment shader adds brightness to RGB, then scales the result around 0.5 by
        // contrast = 1 - brightness/2. For brightness 0.2 and a mid-gray 0.5: 0.5 becomes 0.7,
        // then (0.7 - 0.5) * 0.9 + 0.5 = 0.68. The adjusted and original colours are then mixed by
        // a smoothstep over distances from excludeCircleRadius - excludeBlurSize up to
        // excludeCircleRadius.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n" +
                "uniform float yScale;\n" +
                "uniform float xTranslate;\n" +
                "uniform float yTranslate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform lowp float brightness;\n" +
                " uniform lowp float outside;\n" +
                " uniform lowp float excludeCircleRadius;\n" +
                " uniform lowp vec2 excludeCirclePoint;\n" +
                " uniform lowp float excludeBlurSize;\n" +
                " uniform highp float aspectRatio;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp vec4 updatedTextureColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
                "     lowp float contrast = 1.0 - brightness/2.0;\n" +
                "     lowp vec4 updatedContrastColor = vec4(((updatedTextureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), updatedTextureColor.w);\n" +
                "     highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "     highp float distanceFromCenter = distance(excludeCirclePoint, textureCoordinateToUse);\n" +
                "\n" +
                "   if(outside > 0.5)\n" +
                "       gl_FragColor = mix(textureColor, updatedContrastColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                "   else \n" +
                "       gl_FragColor = mix(updatedContrastColor, textureColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                " }\n");
        // Brightness 0 gives contrast 1, so the adjusted colour equals the input and nothing
        // visibly changes until setBrightness is called.
        outside = 1f;
        brightness = 0.0f;
        aspectRatio = 1.0f;
        // With radius 0.1875 and blur 0.09375 the soft band spans distances 0.09375 to 0.1875; at
        // distance 0.14 the smoothstep factor is about 0.49, a near even mix.
        excludeCircleRadius = 3.0f/16.0f;
        excludeBlurSize = 3.0f/32.0f;
        excludeCirclePoint = new PointF(0.5f, 0.5f);
    }

    @Override
    public void onInit() {
        super.onInit();
        outsideLocation = GLES20.glGetUniformLocation(getProgram(), "outside");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        excludeCircleRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        excludeBlurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        excludeCirclePointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
    }

    public void setOutside(boolean isOut){
        // The shader tests outside > 0.5: 1 adjusts everything beyond the circle, 0 adjusts only
        // inside it.
        outside= isOut?1f:0f;
        setFloat(outsideLocation,outside);
    }

    /**
     * The shader maps y to y*a + 0.5 - 0.5*a before measuring distance, keeping y = 0.5 fixed;
     * with a = 2, y = 0.75 maps to 1.0, so the circle covers half as much height.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation,aspectRatio);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation,brightness);
    }

    public void setExcludeBlurSize(float excludeBlurSize) {
        this.excludeBlurSize = excludeBlurSize;
        setFloat(excludeBlurSizeLocation,excludeBlurSize);
    }

    public void setExcludeCircleRadius(float excludeCircleRadius) {
        this.excludeCircleRadius = excludeCircleRadius;
        setFloat(excludeCircleRadiusLocation,excludeCircleRadius);
    }

    public void setExcludeCirclePoint(PointF excludeCirclePoint) {
        this.excludeCirclePoint = excludeCirclePoint;
        // The PointF is kept by reference, so later edits to it are sent again on the next onInitialized().
        setPoint(excludeCirclePointLocation,excludeCirclePoint);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);

        // Each stored value goes back through its setter, so the uniforms get the current fields
        // every time onInitialized() runs. outside==1f turns the stored float back into the boolean setOutside
        // expects.
        setOutside(outside==1f);
        setBrightness(brightness);
        setAspectRatio(aspectRatio);
        setExcludeBlurSize(excludeBlurSize);
        setExcludeCircleRadius(excludeCircleRadius);
        setExcludeCirclePoint(excludeCirclePoint);
    }
}
