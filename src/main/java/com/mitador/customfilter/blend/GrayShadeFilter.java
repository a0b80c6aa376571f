/*
 * Turns the image into a few flat gray bands. The fragment shader takes Rec. 601 luminance, shifts
 * it by the threshold, cuts it into shadeCount steps and maps step n to n * grayMultiplier, with
 * step 0 always black. When mixColor's alpha is not zero, the gray is then screen-blended with
 * mixColor. The vertex shader scales and offsets the quad, and onInitialized resends every stored
 * uniform after onInit has found the locations.
 */
package com.mitador.customfilter.blend;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GrayShadeFilter extends GPUImageFilter {

	private int shadeCountLocation;
	/**
	 * Number of bands. With the default 2 and threshold 1.0, threshStep is 0.5 and luminance is
	 * shifted by -0.25, so luminance below 0.75 gives black and anything from 0.75 up gives 1 *
	 * 0.5 = 0.5.
	 */
	private float shadeCount = 2;
	private int thresholdLocation; 
	private float threshold = 1.0f; 
	private int grayMultiplierLocation ;
	private float grayMultiplier = 0.5f; 
    private int mixColorLocation;
    /**
     * A colour to screen with; alpha 0 makes the shader skip the mix. The default all-ones value
     * makes the screen formula give 1 in every channel, so the output is white until another
     * colour is set.
     */
    private float[] mixColor = {1.0f,1.0f,1.0f,1.0f};

	/**
	 * Supplies its own vertex shader; its translate uniforms are never set by this class and so
	 * stay at 0.
	 */
	public GrayShadeFilter(){
		super(
				"attribute vec4 position;\n" +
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
				"}"
				,
				"varying highp vec2 textureCoordinate;\n" +
						" \n" +
						" uniform sampler2D inputImageTexture;\n" +
						" uniform mediump float noOfShade;\n" +
						" uniform mediump float thresholdValue;\n" +
						" uniform mediump float grayMultiplier;\n" +
						" uniform mediump vec4 mixColor;\n" +
						" void main()\n" +
						" {\n" +
						"     mediump float threshStep = 1.0/noOfShade;\n" +
						"     mediump float rangeFromThresh = -((thresholdValue - 0.5)/noOfShade);\n" +
						"     mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
						"     mediump float gray;\n" +
						"     gray = dot(textureColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
						"     int grayIndex = int((gray+rangeFromThresh)/threshStep);\n" +
						"     gray = (grayIndex == 0) ? 0.0 : float(grayIndex) * grayMultiplier;\n" +
						"     mediump vec4 grayColor = vec4(gray,gray,gray,1.0);\n" +
						"     mediump vec4 whiteColor = vec4(1.0);\n" +
						"     \n" +
						"     if(mixColor.a == 0.0)\n" +
						"         gl_FragColor = grayColor;\n" +
						"     else\n" +
						"     {\n" +
						"         gl_FragColor =  whiteColor - ((whiteColor - mixColor) * (whiteColor - grayColor));\n" +
						"     }\n" +
						" }");

	}

	/**
	 * Locations come from the linked program, so this must follow super.onInit(); the setters
	 * below write to them.
	 */
	@Override
	public void onInit() {
		super.onInit();
		shadeCountLocation = GLES20.glGetUniformLocation(getProgram(), "noOfShade");
		thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdValue");
		grayMultiplierLocation = GLES20.glGetUniformLocation(getProgram(), "grayMultiplier");
        mixColorLocation = GLES20.glGetUniformLocation(getProgram(), "mixColor");
	}

	/**
	 * @param shadeCount
	 *            Shade count value
	 */
	public void setShadeCount(float shadeCount) {
		// The shader computes 1.0/noOfShade, so 0 is not a usable count. The field is kept so that
		// onInitialized() can send it again.
		this.shadeCount = shadeCount;
		setFloat(shadeCountLocation, this.shadeCount);
	}
    public void setMixColor(float[] color) {
        // Needs four floats for the vec4 uniform. The array is stored, not copied, so the caller's
        // later changes reach the next onInitialized().
        this.mixColor = color;
        setFloatVec4(mixColorLocation, this.mixColor);
    }

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
		setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
		setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
		// Resends every stored value after super.onInitialized().
		setShadeCount(shadeCount);
		setThreshold(threshold);
		setGrayMultiplier(grayMultiplier);
        setMixColor(mixColor);
	}

	/**
	 * Shifts band edges by -(threshold - 0.5) / shadeCount. Threshold 0.5 gives no shift, and
	 * higher values make each band start at a brighter luminance.
	 */
	public void setThreshold(float threshold) {
		this.threshold = threshold;

		setFloat(thresholdLocation, this.threshold);
	}

	/**
	 * Output gray is band index times this, e.g. index 2 with 0.5 gives 1.0, while index 0 stays 0
	 * whatever the multiplier.
	 */
	public void setGrayMultiplier(float multiplier) {
		this.grayMultiplier = multiplier;
		setFloat(grayMultiplierLocation, this.grayMultiplier);
	}
}
