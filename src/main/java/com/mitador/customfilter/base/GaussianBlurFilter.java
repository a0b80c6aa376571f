package com.mitador.customfilter.base;

import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import java.util.Locale;

/**
 * Two-pass separable Gaussian blur. The same generated shader pair runs twice: first stepping only
 * along x, then only along y. Taps are paired so that one texture read covers two kernel weights.
 */
public class GaussianBlurFilter extends GPUImageFilterGroup {
    private int blurRadius = 4;
    private float sigma = 2f;
    private String vertexShader;
    private String fragmentShader;

    private GPUImageFilter passOne;
    private GPUImageFilter passTwo;

    public GaussianBlurFilter() {
        super(null);
        // Builds the shaders for the default blurRadius of 4, which gives sigma 4 and 10 taps per
        // side.
        setBlurSize(blurRadius);
    }

    /**
     * Emits the centre coordinate plus a +/- pair per combined tap, so 1 + 2 * min(radius/2 +
     * radius%2, 7) entries. buildFragmentShader must reach the same count. Otherwise the two
     * blurCoordinates declarations differ and the program will not link.
     */
    private String buildVertexShader(int radius, float sigma){
        StringBuilder vertexShader = new StringBuilder();

        float firstWeight;
        float secondWeight;
        double[] weights = new double[radius + 1];
        float sumOfWeights = 0;

        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // Use the basic gaussian formula to determine initial weights
            weights[currentGaussianWeightIndex] = (1 / Math.sqrt(2 * Math.PI * Math.pow(sigma, 2))) * Math.exp((-Math.pow((currentGaussianWeightIndex), 2)) / (2 * Math.pow(sigma, 2)));

            // The center weight only contributes once, each side of the center contributes twice to the total though
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += weights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2 * weights[currentGaussianWeightIndex];
            }
        }

        //  Normalize the weights so they all add up to 1.0f.f
        for (int i = 0; i < radius + 1; i++) {
            weights[i] /= sumOfWeights;
        }

        // The half of blur size
        int optimizedGaussianOffsets = Math.min(radius / 2 + (radius % 2), 7);

        float[] optimizedOffsets = new float[optimizedGaussianOffsets];
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < optimizedGaussianOffsets; currentOptimizedOffset++) {
            firstWeight = (float) weights[currentOptimizedOffset * 2 + 1];
            secondWeight = (float) weights[currentOptimizedOffset * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            // Weight-averaged position between taps 2k+1 and 2k+2, so that one linearly filtered
            // read there blends both. Example: weights 0.12 and 0.08 give (0.12*1 + 0.08*2) / 0.20
            // = 1.4.
            optimizedOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        vertexShader.append(String.format("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n",
                1 + (optimizedGaussianOffsets * 2)));

        vertexShader.append("blurCoordinates[0] = inputTextureCoordinate.xy;\n");

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < optimizedGaussianOffsets; currentOptimizedOffset++) {
            vertexShader.append(String.format(Locale.US, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n" +
                            "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n",
                    (currentOptimizedOffset * 2) + 1, optimizedOffsets[currentOptimizedOffset],
                    (currentOptimizedOffset * 2) + 2, optimizedOffsets[currentOptimizedOffset]));
        }

        vertexShader.append("}\n");
        return  vertexShader.toString();
    }

    private String buildFragmentShader(int radius, float sigma) {
        StringBuilder fragmentShader = new StringBuilder();

        float firstWeight;
        float secondWeight;
        double[] weights = new double[radius + 1];
        float sumOfWeights = 0;

        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // Use the basic gaussian formula to determine initial weights
            weights[currentGaussianWeightIndex] = (1 / Math.sqrt(2 * Math.PI * Math.pow(sigma, 2))) * Math.exp((-Math.pow((currentGaussianWeightIndex), 2)) / (2 * Math.pow(sigma, 2)));

            // The center weight only contributes once, each side of the center contributes twice to the total though
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += weights[currentGaussianWeightIndex];
            } else {
                sumOfWeights += 2 * weights[currentGaussianWeightIndex];
            }
        }

        //  Normalize the weights so they all add up to 1.0f.f
        for (int i = 0; i < radius + 1; i++) {
            weights[i] /= sumOfWeights;
        }

        // The half of blur size
        int trueNumberOfOptimizedOffsets = radius / 2 + (radius % 2);

        // The half of blur size (max is 7)
        int optimizedGaussianOffsets = Math.min(trueNumberOfOptimizedOffsets, 7);

        fragmentShader.append(String.format("uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "lowp vec4 sum = vec4(0.0);\n",
                1 + (optimizedGaussianOffsets * 2)));

        fragmentShader.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", weights[0]));

        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < optimizedGaussianOffsets; currentBlurCoordinateIndex++) {
            firstWeight = (float) weights[currentBlurCoordinateIndex * 2 + 1];
            secondWeight = (float) weights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            // Each combined weight is applied on both sides, matching the + and - coordinates the
            // vertex shader wrote at 2k+1 and 2k+2.
            fragmentShader.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", (currentBlurCoordinateIndex * 2) + 1, optimizedWeight));
            fragmentShader.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", (currentBlurCoordinateIndex * 2) + 2, optimizedWeight));
        }

        // If the number of required samples exceeds the amount we can pass in, we have to do dependent texture reads
        if (trueNumberOfOptimizedOffsets > optimizedGaussianOffsets) {
            fragmentShader.append("highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");

            for (int currentOverlowTextureRead = optimizedGaussianOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
                firstWeight = (float) weights[currentOverlowTextureRead * 2 + 1];
                secondWeight = (float) weights[currentOverlowTextureRead * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                fragmentShader.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight));
                fragmentShader.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight));
            }
        }

        fragmentShader.append("gl_FragColor = sum;\n" +
                "}\n");

        return fragmentShader.toString();
    }

    @Override
    public void onInit() {
        super.onInit();
        updateTexelOffsets();
    }

    public void setBlurSize(float size) {
        // updateTexelOffsets takes mFilters.get(0) as the x pass and mFilters.get(1) as the y pass.
        // Here mFilters is emptied first, then passOne and passTwo go to addFilter in that order.
        if (mFilters != null) {
            mFilters.clear();
        }

        blurRadius = Math.round(size);

        int blurSize = 0;
        if (blurRadius >= 1) { // Avoid a divide-by-zero error here
            // Calculate the number of pixels to sample from by setting a bottom limit for the contribution of the outermost pixel
            float minimumWeightToFindEdgeOfSamplingArea = 1.0f / 256.0f;
            // Finds the distance r at which a Gaussian with sigma blurRadius falls to 1/256,
            // solving (1/sqrt(2*pi*s^2)) * exp(-r^2/(2*s^2)) = 1/256. For blurRadius 4: sqrt(-32 *
            // ln(10.03/256)) = sqrt(103.7) = 10.18, floored to 10. From blurRadius 103 upward the
            // log argument exceeds 1, the square root yields NaN, and blurSize ends up 0.
            double calculatedSampleRadius = Math.floor(Math.sqrt(-2.0 * Math.pow(blurRadius, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(blurRadius, 2.0)))));
            // Rounds an odd radius up to even, e.g. 11 to 12, so the taps split into whole pairs.
            calculatedSampleRadius += (int)calculatedSampleRadius % 2;
            blurSize = (int)calculatedSampleRadius;
        }

        // blurRadius is used as the Gaussian sigma, and blurSize as the kernel radius in texels.
        vertexShader = buildVertexShader(blurSize, blurRadius);
        fragmentShader = buildFragmentShader(blurSize, blurRadius);

        // First pass
        passOne = new GPUImageFilter(vertexShader, fragmentShader);
        // Second pass
        passTwo = new GPUImageFilter(vertexShader, fragmentShader);

        addFilter(passOne);
        addFilter(passTwo);
        // Once the group is initialized, the new passes get their programs and sizes on the GL
        // thread before the next draw.
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    passOne.init();
                    passTwo.init();
                    onOutputSizeChanged(mOutputWidth, mOutputHeight);
                }
            });
        }
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        updateTexelOffsets();
    }

    protected void updateTexelOffsets() {
        float widthScale = getWidthScale();
        GPUImageFilter filterOne = mFilters.get(0);
        int texetStepWidthXPos1 = GLES20.glGetUniformLocation(filterOne.getProgram(), "texelWidthOffset");
        int texetStepHeightYPos1 = GLES20.glGetUniformLocation(filterOne.getProgram(), "texelHeightOffset");
        // The first pass gets a step only along x and the second only along y. Together, the two
        // 1D Gaussians give the full 2D blur.
        // Set on each pass's own program directly, as setFloat is protected; this runs on the GL
        // thread and the program keeps the values.
        GLES20.glUseProgram(filterOne.getProgram());
        GLES20.glUniform1f(texetStepWidthXPos1, widthScale / mOutputWidth);
        GLES20.glUniform1f(texetStepHeightYPos1, 0f);

        float heightScale = getHeightScale();
        GPUImageFilter filterTwo = mFilters.get(1);
        int texetStepWidthXPos2 = GLES20.glGetUniformLocation(filterTwo.getProgram(), "texelWidthOffset");
        int texetStepHeightYPos2 = GLES20.glGetUniformLocation(filterTwo.getProgram(), "texelHeightOffset");
        GLES20.glUseProgram(filterTwo.getProgram());
        GLES20.glUniform1f(texetStepWidthXPos2, 0f);
        GLES20.glUniform1f(texetStepHeightYPos2, heightScale / mOutputHeight);
    }

    /**
     * Multiplier on the vertical step of the second pass. Values above 1 spread the same taps
     * farther apart.
     */
    public float getHeightScale(){
        return 1f;
    }

    /**
     * Multiplier on the horizontal step of the first pass. Values above 1 spread the same taps
     * farther apart.
     */
    public float getWidthScale(){
        return 1f;
    }
}
