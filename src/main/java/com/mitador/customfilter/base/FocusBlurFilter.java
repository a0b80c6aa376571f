/*
 * Blends a sharp first texture with a blurred second texture according to each fragment's distance
 * from a movable circle centre. It then tints the result with a soft-light color and raises
 * saturation and contrast by a grunge factor. Outside the circle it also darkens and flattens the
 * image. Each setter stores its value in a field and sends it to a shader uniform whose location
 * onInit looks up once the program exists. onInitialized sends every stored field again, so values
 * set earlier still reach the shader.
 */
package com.mitador.customfilter.base;

import android.graphics.PointF;
import android.opengl.GLES20;

/*
 *  Tilt-shift style circular blur combined with a soft-light color mix and a grunge factor
 */
public class FocusBlurFilter extends DualTextureFilter {
    /**
     * Stretches the y coordinate about 0.5 so the exclusion circle stays round on non-square
     * output; 1 leaves coordinates unchanged.
     */
    private float aspectRatio = 1.0f;
    private float excludeCircleRadius = 0.1875f;
    /**
     * Width of the fade band just inside the radius. With the defaults, fragments nearer than
     * 0.09375 to the centre stay sharp and fragments beyond 0.1875 are fully blurred.
     */
    private float excludeBlurSize = 0.09375f;
    private PointF excludeCirclePoint = new PointF(0.5f, 0.5f);
    private int aspectRatioLocation;
    private int excludeCircleRadiusLocation;
    private int excludeBlurSizeLocation;
    private int excludeCirclePointLocation;
    private int mixColorLocation;
    private int grungeFactorLocation;
    /**
     * RGBA soft-light color. Its alpha sets how far the blend term replaces the base color. The
     * caller's array is stored as given, not copied.
     */
    private float[] mixColor = new float[]{0.08f, 0.18f, 0.63f, 1.0f};
    private float grungeFactor = 0.5f;

    public FocusBlurFilter() {
        // One smoothstep weight drives both the sharp-to-blurred mix and the final mix to the
        // darkened look, so both follow the same circle. alphaDivisor becomes 1 when alpha is
        // zero, which keeps the soft-light division defined. The outer color subtracts 0.3 from
        // RGB and then scales contrast by 0.85 around 0.5.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float excludeCircleRadius;\n" +
                " uniform lowp vec2 excludeCirclePoint;\n" +
                " uniform lowp float excludeBlurSize;\n" +
                " uniform highp float aspectRatio;\n" +
                " uniform lowp vec4 mixColor;\n" +
                " uniform lowp float grungeFactor;\n" +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   lowp vec4  sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "   highp float distanceFromCenter = distance(excludeCirclePoint, textureCoordinateToUse);\n" +
                "\n" +
                "   mediump vec4 blurColor = mix(sharpImageColor, blurredImageColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                "   mediump float alphaDivisor = blurColor.a + step(blurColor.a, 0.0);\n" +
                "   mediump vec4 softlight = vec4(blurColor * (mixColor.a * (blurColor / alphaDivisor) + (2.0 * mixColor * (1.0 - (blurColor / alphaDivisor)))) + mixColor * (1.0 - blurColor.a) + blurColor * (1.0 - mixColor.a));\n" +
                "   lowp float luminance = dot(softlight.rgb, luminanceWeighting); \n" +
                "   lowp vec3 greyScaleColor = vec3(luminance); \n" +
                "   mediump vec4 saturationFrag = vec4(mix(greyScaleColor, softlight.rgb, (1.0 + grungeFactor)), softlight.w);\n" +
                "   mediump vec4 contrastFrag = vec4(((saturationFrag.rgb - vec3(0.5)) * (1.0+ grungeFactor) + vec3(0.5)), saturationFrag.w); \n" +
                "    \n" +
                "     lowp vec4 updatedVignetteColor = vec4((contrastFrag.rgb + vec3(-0.3)), contrastFrag.w);\n" +
                "     lowp float contrast = 1.0 - 0.3/2.0;\n" +
                "     lowp vec4 updatedContrastColor = vec4(((updatedVignetteColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), updatedVignetteColor.w);\n" +
                "\n" +
                "     gl_FragColor = mix(contrastFrag, updatedContrastColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                " }");


    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations can only be found after super.onInit has built the program, and every
        // setter sends to them.
        this.aspectRatioLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspectRatio");
        this.excludeCircleRadiusLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeCircleRadius");
        this.excludeBlurSizeLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeBlurSize");
        this.excludeCirclePointLocation = GLES20.glGetUniformLocation(this.getProgram(), "excludeCirclePoint");
        this.mixColorLocation = GLES20.glGetUniformLocation(getProgram(), "mixColor");
        grungeFactorLocation = GLES20.glGetUniformLocation(getProgram(), "grungeFactor");
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.setFloat(this.aspectRatioLocation, this.aspectRatio);
    }

    public void setExcludeCirclePoint(PointF excludeCirclePoint) {
        this.excludeCirclePoint = excludeCirclePoint;
        this.setPoint(this.excludeCirclePointLocation, this.excludeCirclePoint);
    }

    public void setMixColor(float[] mixColor) {
        this.mixColor = mixColor;
        setFloatVec4(mixColorLocation,this.mixColor);
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends all stored fields now that the locations exist.
        setAspectRatio(this.aspectRatio);
        setExcludeBlurSize(this.excludeBlurSize);
        setExcludeCircleRadius(this.excludeCircleRadius);
        setExcludeCirclePoint(this.excludeCirclePoint);
        setMixColor(mixColor);
        setGrungeFactor(grungeFactor);
    }

    public void setGrungeFactor(float grungeFactor) {
        this.grungeFactor = grungeFactor;
        // The shader receives only 0.4 of the stored factor. The default 0.5 becomes 0.2, so both
        // the saturation mix and the contrast scale become 1.2.
        setFloat(grungeFactorLocation,0.4f*this.grungeFactor);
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
