/*
 * Holds the shared state for the masked gradient blend filters. That state is a rectangle placed
 * by origin, angle, width, height and aspectRatio, plus texture scales, an opacity, and a two-stop
 * colour gradient with its own direction. Subclasses pass a fragment shader that declares the
 * uniforms under these exact names. onInit looks up each uniform's location, every setter stores
 * its value in a field and writes it to that location, and uploadUniforms writes all stored values
 * again through the same setters.
 */
package com.mitador.customfilter.blend3;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.mitador.customfilter.base.TwoInputFilter;

public class GradientBlendFilter extends TwoInputFilter {
    private float xscale;
    private float yscale;
    private float width;
    private float height;
    private float opacity;
    private float aspectRatio;
    private float angle;
    /**
     * After onInit, a location holds -1 for any name the linked program lacks or drops as unused,
     * and GL ignores uniform writes to -1, so such a setter only updates the field.
     */
    int startColorLocation;
    int endColorLocation;
    int startPointLocation;
    int endPointLocation;
    int colorAngleLocation;
    
    /**
     * Defaults run from opaque white at startPoint 0 to opaque black at endPoint 1 along
     * colorAngle 0, so xPos equals the scaled x. At 0.25 the shader gets rgb 1 + (0 - 1) * 0.25 =
     * 0.75 with alpha 1.
     */
    private float[] startColor = new float[]{1.0f,1.0f,1.0f,1.0f};
    private float[] endColor = new float[]{0.0f,0.0f,0.0f,1.0f};
    private float startPoint = 0.0f;
    private float endPoint = 1.0f;
    private float colorAngle = 0.0f;
    
    private PointF origin;
    private int originLocation;
    private int xscaleLocation;
    private int yscaleLocation;
    private int angleLocation;
    private int widthLocation;
    private int heightLocation;
    private int costhetaLocation;
    private int sinthetaLocation;
    private int aspectRatioLocation;
    private int opacityLocation;
    
    public GradientBlendFilter(String fragmentShader){
        super(fragmentShader);
        // With origin (0.5, 0.5), angle 0, aspectRatio 1 and a 1 by 1 rectangle, the rotated point
        // is the coordinate minus 0.5. Only coordinates with x and y both above 0.5 therefore fall
        // inside and are blended.
        origin = new PointF(0.5f,0.5f);
        xscale = 1.0f;
        yscale = 1.0f;
        angle = 0.0f;
        width = 1.0f;
        height = 1.0f;
        aspectRatio = 1.0f;
        opacity = 1.0f;
    }

    @Override
    public void onInit() {
        // Locations are read from getProgram(), so they are queried only after super.onInit() has
        // run.
        super.onInit();
        originLocation = GLES20.glGetUniformLocation(getProgram(), "origin");
        xscaleLocation = GLES20.glGetUniformLocation(getProgram(), "xscale");
        yscaleLocation = GLES20.glGetUniformLocation(getProgram(), "yscale");
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        costhetaLocation = GLES20.glGetUniformLocation(getProgram(), "costheta");
        sinthetaLocation = GLES20.glGetUniformLocation(getProgram(), "sintheta");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        startColorLocation = GLES20.glGetUniformLocation(getProgram(), "startColor");
        endColorLocation = GLES20.glGetUniformLocation(getProgram(), "endColor");
        startPointLocation = GLES20.glGetUniformLocation(getProgram(), "startPoint");
        endPointLocation = GLES20.glGetUniformLocation(getProgram(), "endPoint");
        colorAngleLocation = GLES20.glGetUniformLocation(getProgram(), "colorAngle");
    }

    public void setXscale(float xscale) {
        this.xscale = xscale;
        setFloat(xscaleLocation, this.xscale);
    }

    public void setOrigin(PointF origin) {
        // Stores the caller's PointF itself, so later changes to that object are sent by the next
        // uploadUniforms.
        this.origin = origin;
        setPoint(originLocation,origin);
    }

    public void setStartColor(float[] color){
        // The array is kept by reference; the shader reads it as a vec4 of red, green, blue,
        // alpha.
        this.startColor = color;
        setFloatVec4(this.startColorLocation,startColor);
    }
    
    @Override
    public void uploadUniforms(){
        // Runs the superclass uploads first, then resends each field; setAngle also recomputes
        // cosine and sine from the stored angle.
        super.uploadUniforms();
        setOrigin(this.origin);
        setXscale(this.xscale);
        setYscale(this.yscale);
        setAngle(this.angle);
        setWidth(this.width);
        setHeight(this.height);
        setOpacity(this.opacity);
        setAspectRatio(this.aspectRatio);
        setStartColor(startColor);
        setEndColor(endColor);
        setStartPoint(startPoint);
        setEndPoint(endPoint);
        setColorAngle(colorAngle);
    }

    public void setYscale(float yscale) {
        this.yscale = yscale;
        setFloat(yscaleLocation, this.yscale);
    }

    public void setEndColor(float[] color){
        this.endColor = color;
        setFloatVec4(this.endColorLocation, endColor);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // The angle is in radians, as Math.cos and Math.sin take it. 0 gives cos 1 and sin 0,
        // leaving coordinates unrotated, and Math.PI / 2 turns the rectangle a quarter turn.
        setFloat(angleLocation, this.angle);
        // the shader rotates coordinates with these precomputed values
        setFloat(costhetaLocation,(float) Math.cos(angle));
        setFloat(sinthetaLocation,(float) Math.sin(angle));
    }

    public void setWidth(float width) {
        this.width = width;
        setFloat(widthLocation, this.width);
    }

    public void setHeight(float height) {
        this.height = height;
        setFloat(heightLocation, this.height);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, this.opacity);
    }

    public void setAspectRatio(float aspectRatio) {
        // The shader multiplies y by this value before subtracting origin.y, so origin.y and
        // height are measured in those scaled units.
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation,this.aspectRatio);
    }

    public void setStartPoint(float startPoint){
        // startPoint and endPoint are positions along the gradient direction, with the texture
        // centre at 0.5. The shader interpolates strictly between them only when endPoint is the
        // larger.
        this.startPoint = startPoint;
        setFloat(startPointLocation,startPoint);
    }
    
    public void setEndPoint(float endPoint){
        this.endPoint = endPoint;
        setFloat(endPointLocation,endPoint);
    }
    
    public void setColorAngle(float colorAngle){
        // The value is in radians and turns the gradient direction about the centre (0.5, 0.5) of
        // the scaled texture space. Math.PI / 2 gives cos 0 and sin 1, so xPos becomes the scaled
        // y and the gradient runs vertically.
        this.colorAngle = colorAngle;
        setFloat(this.colorAngleLocation,colorAngle);
    }

}
