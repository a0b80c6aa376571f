/*
 * Warps the image on the GPU by choosing, for each output pixel, a sample position derived from
 * six control-point pairs. Four of these pairs are the image corners, each mapped to itself, and
 * the other two are set by the caller. The Java side only stores the two caller pairs and uploads
 * them as vec2 uniforms; all geometry runs per fragment. onInit resolves the four uniform
 * locations, and onInitialized, which runs after it, resends every stored point. Points are
 * texture coordinates in 0..1, matching the corners hard-coded in the shader.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Warps the image so that two source control points move to their destination points,
 * while the image corners stay fixed.
 */
public class ImageWarpFilter2 extends GPUImageFilter {

    /**
     * Each location pairs with the PointF field of the same name below and is filled in onInit.
     */
    private int srcPointLocation;
    private int destPointLocation;
    private int srcPoint1Location;
    private int destPoint1Location;

    /**
     * srcPoint and destPoint fill slot 4, and srcPoint1 and destPoint1 fill slot 5, of the
     * shader's source and destination arrays.
     */
    private PointF srcPoint;
    private PointF destPoint;
    private PointF srcPoint1;
    private PointF destPoint1;

    /**
     * The vertex stage only applies xScale, yScale, xTranslate and yTranslate and passes the
     * texture coordinate through, so all warping is in the fragment stage. The fragment code
     * writes out each step for the six points by hand. Changing the number of control points
     * therefore means editing both array sizes, the weight lines, the sums, and every per-point
     * block.
     */
    public ImageWarpFilter2() {
        // Weight w[i] is 1 over the squared distance from textureCoordinate to source point i, so
        // nearby points dominate; at (0.5,0.5) each corner is 0.5 away squared and weighs 2. pstar
        // and qstar are the weighted centroids of the source and destination points. s1 and s2 sum
        // weighted dot products of each centred destination point with its centred source point
        // and with that point turned 90 degrees. miu_r, the length of (s1, s2), divides every term
        // of newP. newP is built from curV, the fragment's offset from pstar, and its rotation
        // curVJ, plus qstar, and is where the texture is sampled.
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
                "varying highp vec2 textureCoordinate; \n" +
                "uniform sampler2D inputImageTexture; \n" +
                "uniform lowp vec2 srcPoint; \n" +
                "uniform lowp vec2 destPoint;\n" +
                "uniform lowp vec2 srcPoint1; \n" +
                "uniform lowp vec2 destPoint1; \n" +
                "void main() { \n" +
                        "mediump vec2 fixedSrcPoints[6];\n" +
                        "fixedSrcPoints[0]  = vec2(0.0,0.0);\n" +
                        "fixedSrcPoints[1]  = vec2(1.0,0.0);\n" +
                        "fixedSrcPoints[2]  = vec2(1.0,1.0);\n" +
                        "fixedSrcPoints[3]  = vec2(0.0,1.0);\n" +
                        "fixedSrcPoints[4]  = vec2(srcPoint.x,srcPoint.y);\n" +
                        "fixedSrcPoints[5]  = vec2(srcPoint1.x,srcPoint1.y);\n" +
                        "mediump vec2 fixedDestPoints[6];\n" +
                        "fixedDestPoints[0]  = vec2(0.0,0.0);\n" +
                        "fixedDestPoints[1]  = vec2(1.0,0.0);\n" +
                        "fixedDestPoints[2]  = vec2(1.0,1.0);\n" +
                        "fixedDestPoints[3]  = vec2(0.0,1.0);\n" +
                        "fixedDestPoints[4]  = vec2(destPoint.x,destPoint.y);\n" +
                        "fixedDestPoints[5]  = vec2(destPoint1.x,destPoint1.y);\n" +
                        "" +
                        "" +
                        "highp vec2 swp = vec2(0.0,0.0);\n" +
                        "highp vec2 swq = vec2(0.0,0.0);\n" +
                        "highp vec2 pstar;\n" +
                        "highp vec2 qstar;\n" +
                        "highp vec2 curV = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                        "highp vec2 curVJ;\n" +
                        "highp vec2 Pi;\n" +
                        "highp vec2 PiJ;\n" +
                        "highp vec2 Qi;\n" +
                        "highp vec2 newP = vec2(0.0,0.0);\n" +
                        "highp vec2 tmpP;\n" +
                        "highp float sw = 0.0;\n" +
                        "highp float w[6];\n" +
                        "w[0] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[0].x) * (textureCoordinate.x - fixedSrcPoints[0].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[0].y) * (textureCoordinate.y - fixedSrcPoints[0].y));\n" +
                        "w[1] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[1].x) * (textureCoordinate.x - fixedSrcPoints[1].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[1].y) * (textureCoordinate.y - fixedSrcPoints[1].y));\n" +
                        "w[2] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[2].x) * (textureCoordinate.x - fixedSrcPoints[2].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[2].y) * (textureCoordinate.y - fixedSrcPoints[2].y));\n" +
                        "w[3] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[3].x) * (textureCoordinate.x - fixedSrcPoints[3].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[3].y) * (textureCoordinate.y - fixedSrcPoints[3].y));\n" +
                        "w[4] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[4].x) * (textureCoordinate.x - fixedSrcPoints[4].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[4].y) * (textureCoordinate.y - fixedSrcPoints[4].y));\n" +
                        "w[5] = 1.0 / ((textureCoordinate.x - fixedSrcPoints[5].x) * (textureCoordinate.x - fixedSrcPoints[5].x) +"
                        + "(textureCoordinate.y - fixedSrcPoints[5].y) * (textureCoordinate.y - fixedSrcPoints[5].y));\n" +
                        "" +
                        "" +
                        "" +
                        "sw = w[0]+w[1]+w[2]+w[3]+w[4]+w[5];\n" +
                        "swp = w[0]*fixedSrcPoints[0]+w[1]*fixedSrcPoints[1]+w[2]*fixedSrcPoints[2]+w[3]*fixedSrcPoints[3]+w[4]*fixedSrcPoints[4]+w[5]*fixedSrcPoints[5];\n" +
                        "swq = w[0]*fixedDestPoints[0]+ w[1]*fixedDestPoints[1]+ w[2]*fixedDestPoints[2]+ w[3]*fixedDestPoints[3]+ w[4]*fixedDestPoints[4]+ w[5]*fixedDestPoints[5];\n" +
                        "" +
                        "" +
                        "" +
                        "pstar = swp/sw;\n" +
                        "qstar = swq/sw;\n" +
                        "\n" +
                        "highp float s1 = 0.0;\n" +
                        "highp float s2 = 0.0;\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[0] - pstar;\n" +
                        "Qi = fixedDestPoints[0] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[0]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[0]*dot(Qi,PiJ);\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[1] - pstar;\n" +
                        "Qi = fixedDestPoints[1] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[1]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[1]*dot(Qi,PiJ);\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[2] - pstar;\n" +
                        "Qi = fixedDestPoints[2] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[2]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[2]*dot(Qi,PiJ);\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[3] - pstar;\n" +
                        "Qi = fixedDestPoints[3] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[3]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[3]*dot(Qi,PiJ);\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[4] - pstar;\n" +
                        "Qi = fixedDestPoints[4] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[4]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[4]*dot(Qi,PiJ);\n" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[5] - pstar;\n" +
                        "Qi = fixedDestPoints[5] - qstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "s1 = s1 + w[5]*dot(Qi,Pi);\n" +
                        "s2 = s2 + w[5]*dot(Qi,PiJ);\n" +
                        "highp float miu_r = sqrt(s1*s1 + s2*s2);\n" +
                        "curV = vec2(curV.x - pstar.x,curV.y - pstar.y);\n" +
                        "curVJ = vec2(-curV.y,curV.x);\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[0] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[0].x - dot(PiJ,curV)*fixedDestPoints[0].y, dot(PiJ,curVJ)*fixedDestPoints[0].y - dot(Pi,curVJ)*fixedDestPoints[0].x);\n" +
                        "tmpP = tmpP * w[0]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[1] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[1].x - dot(PiJ,curV)*fixedDestPoints[1].y, dot(PiJ,curVJ)*fixedDestPoints[1].y - dot(Pi,curVJ)*fixedDestPoints[1].x);\n" +
                        "tmpP = tmpP * w[1]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[2] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[2].x - dot(PiJ,curV)*fixedDestPoints[2].y, dot(PiJ,curVJ)*fixedDestPoints[2].y - dot(Pi,curVJ)*fixedDestPoints[2].x);\n" +
                        "tmpP = tmpP * w[2]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[3] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[3].x - dot(PiJ,curV)*fixedDestPoints[3].y, dot(PiJ,curVJ)*fixedDestPoints[3].y - dot(Pi,curVJ)*fixedDestPoints[3].x);\n" +
                        "tmpP = tmpP * w[3]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[4] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[4].x - dot(PiJ,curV)*fixedDestPoints[4].y, dot(PiJ,curVJ)*fixedDestPoints[4].y - dot(Pi,curVJ)*fixedDestPoints[4].x);\n" +
                        "tmpP = tmpP * w[4]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "Pi = fixedSrcPoints[5] - pstar;\n" +
                        "PiJ = vec2(-Pi.y,Pi.x);\n" +
                        "tmpP = vec2(dot(Pi,curV)*fixedDestPoints[5].x - dot(PiJ,curV)*fixedDestPoints[5].y, dot(PiJ,curVJ)*fixedDestPoints[5].y - dot(Pi,curVJ)*fixedDestPoints[5].x);\n" +
                        "tmpP = tmpP * w[5]/miu_r;\n" +
                        "newP = newP + tmpP;\n" +
                        "newP = newP + qstar;\n" +
                        "highp vec4 newTextureColor = texture2D(inputImageTexture,newP);\n" +
                        "" +
                        "gl_FragColor = newTextureColor;\n" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                "" +
                " }");
        // All four points start at (0,0), the position of the corner in slot 0, so both extra
        // pairs repeat that fixed corner pair until the setters are called.
        srcPoint = new PointF(0.0f, 0.0f);
        destPoint = new PointF(0.0f, 0.0f);
        srcPoint1 = new PointF(0.0f, 0.0f);
        destPoint1 = new PointF(0.0f, 0.0f);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each name must match a fragment-shader uniform; GL returns -1 for a name it cannot find,
        // and uploads to -1 are ignored.
        srcPointLocation = GLES20.glGetUniformLocation(getProgram(), "srcPoint");
        destPointLocation = GLES20.glGetUniformLocation(getProgram(), "destPoint");
        srcPoint1Location = GLES20.glGetUniformLocation(getProgram(), "srcPoint1");
        destPoint1Location = GLES20.glGetUniformLocation(getProgram(), "destPoint1");
    }

    /**
     * Stored by reference, so later edits to the same PointF are sent again by onInitialized(). It fills
     * fixedSrcPoints[4].
     */
    public void setSrcPoint(PointF point) {
        srcPoint = point;
        // The inherited setPoint queues the vec2 upload to run on the GL thread before the next
        // draw, not at this call.
        setPoint(srcPointLocation, srcPoint);
    }

    /**
     * Runs after onInit has filled the locations, so this is where stored points first reach valid
     * uniforms.
     */
    @Override
    public void onInitialized() {
        // All four stored points are resent through their setters, so the shader gets the current
        // fields every time onInitialized() runs.
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
        setSrcPoint(srcPoint);
        setDestPoint(destPoint);
        setSrcPoint1(srcPoint1);
        setDestPoint1(destPoint1);
    }

    /**
     * Destination partner of srcPoint, placed in slot 4 of the destination array and held by
     * reference like the source point.
     */
    public void setDestPoint(PointF point) {
        destPoint = point;
        setPoint(destPointLocation, destPoint);
    }

    /**
     * Second source point, in slot 5; if both pairs are set identical, the shader counts that pair
     * twice, doubling its weight.
     */
    public void setSrcPoint1(PointF point) {
        srcPoint1 = point;
        setPoint(srcPoint1Location, srcPoint1);
    }

    /**
     * Destination partner of srcPoint1, in slot 5 of the destination array.
     */
    public void setDestPoint1(PointF point) {
        destPoint1 = point;
        setPoint(destPoint1Location, destPoint1);
    }
}
