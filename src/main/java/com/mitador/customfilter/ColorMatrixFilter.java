/*
 * Builds a 4x4 colour matrix on the CPU and hands it to the GPU colour-matrix filter. Each setter
 * multiplies a new transform onto currentMatrix instead of rebuilding it, so effects pile up:
 * calling setHue(30) twice gives 60 degrees in total, and only reset() returns to identity. Points
 * are row vectors (see transformPoint), and multiplyMatrices(a, b, c) stores b·a, so each new
 * transform applies after those already in the matrix. updateMatrix flattens the result and sends
 * it after every change.
 */
package com.mitador.customfilter;

import java.lang.reflect.Array;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

public class ColorMatrixFilter extends GPUImageColorMatrixFilter {
    /**
     * This is only read by reset() and is never written.
     */
    private float[][] identityMatrix = new float[][]{{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};
    /**
     * Holds the accumulated transform. Every set call and reset() changes it in place.
     */
    private float[][] currentMatrix = new float[][]{{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};
    /**
     * This is a reused buffer that receives the transposed matrix on every updateMatrix call.
     */
    private float[] glMatrix = new float[16];
    /**
     * hue, saturation and scale only record the last value set. The matrix is never rebuilt from
     * them.
     */
    private float hue = 0.0f;
    private float saturation = 1.0f;
    private float scale = 1.0f;
    /**
     * These receive the output of transformPoint and are read right after it in applyHueRotation.
     */
    private float transformedX;
    private float transformedY;
    private float transformedZ;

    /**
     * Weights 0.3, 0.59 and 0.11 sum to 1, so grey stays grey for any s. With s = 1 the matrix is
     * the identity, and with s = 0 every output channel is 0.3r + 0.59g + 0.11b. For s = 0.5,
     * sMat[0][0] = 0.15 + 0.5 = 0.65 and sMat[0][1] = 0.15.
     */
    private void applySaturation(float[][] mat44, float s) {
        float[][] sMat = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        sMat[0][0] = ((1.0f - s) * 0.3f) + s;
        sMat[0][1] = (1.0f - s) * 0.3f;
        sMat[0][2] = (1.0f - s) * 0.3f;
        sMat[0][3] = 0.0f;
        sMat[1][0] = (1.0f - s) * 0.59f;
        sMat[1][1] = ((1.0f - s) * 0.59f) + s;
        sMat[1][2] = (1.0f - s) * 0.59f;
        sMat[1][3] = 0.0f;
        sMat[2][0] = (1.0f - s) * 0.11f;
        sMat[2][1] = (1.0f - s) * 0.11f;
        sMat[2][2] = ((1.0f - s) * 0.11f) + s;
        sMat[2][3] = 0.0f;
        sMat[3][0] = 0.0f;
        sMat[3][1] = 0.0f;
        sMat[3][2] = 0.0f;
        sMat[3][3] = 1.0f;
        multiplyMatrices(sMat, mat44, mat44);
    }

    private void applyRotationX(float[][] mat44, float sin, float cos) {
        float[][] rx = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rx[0][0] = 1.0f;
        rx[0][1] = 0.0f;
        rx[0][2] = 0.0f;
        rx[0][3] = 0.0f;
        rx[1][0] = 0.0f;
        rx[1][1] = cos;
        rx[1][2] = sin;
        rx[1][3] = 0.0f;
        rx[2][0] = 0.0f;
        rx[2][1] = -sin;
        rx[2][2] = cos;
        rx[2][3] = 0.0f;
        rx[3][0] = 0.0f;
        rx[3][1] = 0.0f;
        rx[3][2] = 0.0f;
        rx[3][3] = 1.0f;
        multiplyMatrices(rx, mat44, mat44);
    }

    private void applyScale(float[][] mat44, float sX, float sY, float sZ) {
        float[][] scaleMat = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        scaleMat[0][0] = sX;
        scaleMat[0][1] = 0.0f;
        scaleMat[0][2] = 0.0f;
        scaleMat[0][3] = 0.0f;
        scaleMat[1][0] = 0.0f;
        scaleMat[1][1] = sY;
        scaleMat[1][2] = 0.0f;
        scaleMat[1][3] = 0.0f;
        scaleMat[2][0] = 0.0f;
        scaleMat[2][1] = 0.0f;
        scaleMat[2][2] = sZ;
        scaleMat[2][3] = 0.0f;
        scaleMat[3][0] = 0.0f;
        scaleMat[3][1] = 0.0f;
        scaleMat[3][2] = 0.0f;
        scaleMat[3][3] = 1.0f;
        multiplyMatrices(scaleMat, mat44, mat44);
    }

    /**
     * Each product is computed into temp first and then copied, so c may be the same array as a or
     * b. Every apply* method relies on this by passing mat44 as both input and output.
     */
    private void multiplyMatrices(float[][] a, float[][] b, float[][] c) {
        float[][] temp = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                temp[y][x] = b[y][0] * a[0][x] + b[y][1] * a[1][x] + b[y][2] * a[2][x] + b[y][3] * a[3][x];
            }
        }
        for (int y2 = 0; y2 < 4; y2++) {
            for (int x2 = 0; x2 < 4; x2++) {
                c[y2][x2] = temp[y2][x2];
            }
        }
    }

    // Rotates the colour space about the grey axis by the given angle in degrees.
    private void applyHueRotation(float[][] mat44, float degrees) {
        // The hue transform is built in a separate identity matrix, so mat44 is only touched once,
        // by the final multiply.
        float[][] mat = new float[][]{{1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};
        applyRotationX(mat, 1.0f / ((float) Math.sqrt(2.0d)), 1.0f / ((float) Math.sqrt(2.0d)));
        applyRotationY(mat, -1.0f / ((float) Math.sqrt(3.0d)), ((float) Math.sqrt(2.0d)) / ((float) Math.sqrt(3.0d)));
        // This maps the luminance weights into the rotated space. The shear built from x/z and y/z
        // keeps luminance constant while rotating about z. transformedZ is non-zero here because
        // all three weights are positive.
        transformPoint(mat, 0.3f, 0.59f, 0.11f);
        float x = transformedX / transformedZ;
        float y = transformedY / transformedZ;
        applyTranslation(mat, x, y);
        // Degrees become radians through pi * degrees / 180. For 90 degrees, sin is 1 and cos is
        // 0.
        applyRotationZ(mat, (float) Math.sin((3.141592653589793d * ((double) degrees)) / 180.0d), (float) Math.cos((3.141592653589793d * ((double) degrees)) / 180.0d));
        applyTranslation(mat, -x, -y);
        applyRotationY(mat, 1.0f / ((float) Math.sqrt(3.0d)), ((float) Math.sqrt(2.0d)) / ((float) Math.sqrt(3.0d)));
        applyRotationX(mat, -1.0f / ((float) Math.sqrt(2.0d)), 1.0f / ((float) Math.sqrt(2.0d)));
        multiplyMatrices(mat, mat44, mat44);
    }

    private void applyRotationY(float[][] mat44, float sin, float cos) {
        float[][] rx = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rx[0][0] = cos;
        rx[0][1] = 0.0f;
        rx[0][2] = -sin;
        rx[0][3] = 0.0f;
        rx[1][0] = 0.0f;
        rx[1][1] = 1.0f;
        rx[1][2] = 0.0f;
        rx[1][3] = 0.0f;
        rx[2][0] = sin;
        rx[2][1] = 0.0f;
        rx[2][2] = cos;
        rx[2][3] = 0.0f;
        rx[3][0] = 0.0f;
        rx[3][1] = 0.0f;
        rx[3][2] = 0.0f;
        rx[3][3] = 1.0f;
        multiplyMatrices(rx, mat44, mat44);
    }

    /**
     * This treats (x, y, z, 1) as a row vector: each output is the dot product of that vector with
     * one column of mat44.
     */
    private void transformPoint(float[][] mat44, float x, float y, float z) {
        this.transformedX = (mat44[0][0] * x) + (mat44[1][0] * y) + (mat44[2][0] * z) + mat44[3][0];
        this.transformedY = (mat44[0][1] * x) + (mat44[1][1] * y) + (mat44[2][1] * z) + mat44[3][1];
        this.transformedZ = (mat44[0][2] * x) + (mat44[1][2] * y) + (mat44[2][2] * z) + mat44[3][2];
    }

    private void applyRotationZ(float[][] mat44, float sin, float cos) {
        float[][] rx = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        rx[0][0] = cos;
        rx[0][1] = sin;
        rx[0][2] = 0.0f;
        rx[0][3] = 0.0f;
        rx[1][0] = -sin;
        rx[1][1] = cos;
        rx[1][2] = 0.0f;
        rx[1][3] = 0.0f;
        rx[2][0] = 0.0f;
        rx[2][1] = 0.0f;
        rx[2][2] = 1.0f;
        rx[2][3] = 0.0f;
        rx[3][0] = 0.0f;
        rx[3][1] = 0.0f;
        rx[3][2] = 0.0f;
        rx[3][3] = 1.0f;
        multiplyMatrices(rx, mat44, mat44);
    }

    /**
     * With row vectors, tx and ty sit in column 2, so this adds tx*x + ty*y to z and leaves x and
     * y unchanged.
     */
    private void applyTranslation(float[][] mat44, float tx, float ty) {
        float[][] translationMat = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        translationMat[0][0] = 1.0f;
        translationMat[0][1] = 0.0f;
        translationMat[0][2] = tx;
        translationMat[0][3] = 0.0f;
        translationMat[1][0] = 0.0f;
        translationMat[1][1] = 1.0f;
        translationMat[1][2] = ty;
        translationMat[1][3] = 0.0f;
        translationMat[2][0] = 0.0f;
        translationMat[2][1] = 0.0f;
        translationMat[2][2] = 1.0f;
        translationMat[2][3] = 0.0f;
        translationMat[3][0] = 0.0f;
        translationMat[3][1] = 0.0f;
        translationMat[3][2] = 0.0f;
        translationMat[3][3] = 1.0f;
        multiplyMatrices(translationMat, mat44, mat44);
    }

    public void setHue(float h) {
        this.hue = h;
        applyHueRotation(this.currentMatrix, this.hue);
        updateMatrix();
    }

    public void setSaturation(float s) {
        this.saturation = s;
        applySaturation(this.currentMatrix, this.saturation);
        updateMatrix();
    }

    public void reset() {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                this.currentMatrix[y][x] = this.identityMatrix[y][x];
            }
        }
        updateMatrix();
    }

    public void setScale(float s) {
        this.scale = s;
        // The same factor scales r, g and b, while alpha is kept at 1. A value of 0.5 halves each
        // colour channel on top of any transforms already applied.
        applyScale(this.currentMatrix, this.scale, this.scale, this.scale);
        updateMatrix();
    }

    public void updateMatrix() {
        // Transpose into a flat column-major array for OpenGL.
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                // For example, glMatrix[1] takes currentMatrix[1][0].
                this.glMatrix[(y * 4) + x] = this.currentMatrix[x][y];
            }
        }
        setColorMatrix(this.glMatrix);
    }
}
