/*
 * Draws an overlay texture into a rotated, scaled rectangle over a base image, weighted by a mask
 * texture's red channel times an opacity. Each fragment's coordinate is shifted by origin, rotated
 * by the angle and tested against width and height. Inside the rectangle, the overlay and the mask
 * are both sampled at that local coordinate times xscale and yscale. Outside it, the base shows
 * unchanged. Setters store a field and push a uniform; onInitialized pushes every stored field
 * after onInit has found their locations.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;

public class MaskedOverlayFilter extends TripleTextureFilter {
    /**
     * Rectangle corner in texture space, with y measured in aspect-scaled units. The PointF is
     * stored as given.
     */
    private PointF origin = new PointF(0.0F, 0.0F);
    /**
     * Multipliers from rectangle-local coordinates to the overlay and mask sampling coordinates.
     * For example, a width of 0.5 with xscale 2 maps the rectangle's full width onto 0..1.
     */
    private float xscale = 1.0F;
    private float yscale = 1.0F;
    private float angle = 0.0F;
    private float width = 1.0F;
    private float height = 1.0F;
    private float unusedScale = 1.0F;
    private float unusedOffset = 0.0F;
    private float aspectRatio = 1.0f;
    /**
     * Scales the mask's red channel into the blend weight; 0 leaves the base image unchanged
     * everywhere.
     */
    private float opacity = 0.5f;
    private int originLocation;
    private int xscaleLocation;
    private int yscaleLocation;
    private int angleLocation;
    private int widthLocation;
    private int heightLocation;
    private int costthetaLocation;
    private int sinthetaLocation;
    private int aspectRatioLocation;
    private int opacityLocation;

    /**
     * Rotation: with dx = x − origin.x and dy = y·aspectRatio − origin.y, the local coordinate is
     * (dx·cos + dy·sin, dy·cos − dx·sin). For example, mask red 1 with opacity 0.5 gives weight
     * 0.5, an even mix of base and overlay. Overlay pixels with zero alpha leave the base as it
     * is.
     */
    public MaskedOverlayFilter() {
        super("varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n varying highp vec2 textureCoordinate3;\n\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;\n uniform sampler2D inputImageTexture3;\n uniform highp vec2 origin;\n uniform highp float width;\n uniform highp float height;\n uniform highp float xscale;\n uniform highp float yscale;\n uniform highp float angle;\n uniform highp float costheta;\n uniform highp float sintheta;\n uniform highp float aspectRatio;\n uniform highp float opacity;\n \n void main()\n {\n   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n   mediump float x = (textureCoordinate.x-origin.x)*costheta+(textureCoordinate.y*aspectRatio-origin.y)*sintheta;\n   mediump float y = (textureCoordinate.y*aspectRatio-origin.y)*costheta -(textureCoordinate.x-origin.x)*sintheta;\n   mediump vec2 transformedxy = vec2(x,y);\n   if(transformedxy.x > 0.0 && transformedxy.x < width && transformedxy.y > 0.0 && transformedxy.y < height)\n   {\n       mediump vec2 scaledXY = vec2(transformedxy.x*xscale,transformedxy.y*yscale);\n       mediump vec4 masklayer = texture2D(inputImageTexture3,scaledXY);\n       mediump vec4 overlayer = texture2D(inputImageTexture2,scaledXY);\n       mediump float weight = masklayer.r*opacity;\n       if(overlayer.a > 0.0)\n           gl_FragColor = textureColor*(1.0 - weight) + overlayer*weight;\n       else \n           gl_FragColor = textureColor; \n   }\n\nelse \n   gl_FragColor = textureColor;\n }");
    }

    /**
     * Accepts a custom fragment shader, but onInit still looks up the same uniform names. GL
     * returns −1 for names the shader lacks, and setting a uniform at −1 has no effect.
     */
    public MaskedOverlayFilter(String fragmentShaderCode) {
        super(fragmentShaderCode);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.originLocation = GLES20.glGetUniformLocation(this.getProgram(), "origin");
        this.xscaleLocation = GLES20.glGetUniformLocation(this.getProgram(), "xscale");
        this.yscaleLocation = GLES20.glGetUniformLocation(this.getProgram(), "yscale");
        this.angleLocation = GLES20.glGetUniformLocation(this.getProgram(), "angle");
        this.widthLocation = GLES20.glGetUniformLocation(this.getProgram(), "width");
        this.heightLocation = GLES20.glGetUniformLocation(this.getProgram(), "height");
        this.costthetaLocation = GLES20.glGetUniformLocation(this.getProgram(), "costheta");
        this.sinthetaLocation = GLES20.glGetUniformLocation(this.getProgram(), "sintheta");
        this.aspectRatioLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspectRatio");
        this.opacityLocation = GLES20.glGetUniformLocation(this.getProgram(), "opacity");
    }

    public void setXscale(float xscale) {
        this.xscale = xscale;
        this.setFloat(this.xscaleLocation, this.xscale);
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
        this.setPoint(this.originLocation, origin);
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        setOrigin(this.origin);
        setXscale(this.xscale);
        setYscale(this.yscale);
        setAngle(this.angle);
        setWidth(this.width);
        setHeight(this.height);
        setOpacity(this.opacity);
        setAspectRatio(this.aspectRatio);
    }

    public void setYscale(float yscale) {
        this.yscale = yscale;
        this.setFloat(this.yscaleLocation, this.yscale);
    }

    /**
     * The angle is in radians, because Math.cos and Math.sin take radians. Cosine and sine are
     * computed once here and sent as uniforms. At π/2, cos is 0 and sin is 1, so the local x
     * becomes dy and the local y becomes −dx.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        this.setFloat(this.angleLocation, this.angle);
        this.setFloat(this.costthetaLocation, (float) Math.cos((double) angle));
        this.setFloat(this.sinthetaLocation, (float) Math.sin((double) angle));
    }

    public void setWidth(float width) {
        this.width = width;
        this.setFloat(this.widthLocation, this.width);
    }

    public void setHeight(float height) {
        this.height = height;
        this.setFloat(this.heightLocation, this.height);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        this.setFloat(this.opacityLocation, this.opacity);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.setFloat(this.aspectRatioLocation, this.aspectRatio);
    }
}
