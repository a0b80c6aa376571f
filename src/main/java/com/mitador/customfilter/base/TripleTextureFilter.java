/*
 * Adds a mask texture on unit 4 to a GPUImage two-input filter, alongside the base image and the
 * source bitmap. The vertex shader passes the second input's coordinates on twice. Texture uploads
 * and deletions are queued with runOnDraw, so they run on the GL thread before the next draw.
 * onDrawArraysPre binds the mask on every draw, and onInit uploads the kept bitmap again.
 */
package com.mitador.customfilter.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Two-input filter with a third texture: inputImageTexture2 holds the source bitmap and
 * inputImageTexture3 the mask bitmap, both read at the second input's coordinates.
 */
public class TripleTextureFilter extends TwoInputFilter {
    /**
     * textureCoordinate3 is copied from inputTextureCoordinate2, so no third attribute buffer has
     * to be fed.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate2.xy;\n" +
            "}";

    private int maskTextureLocation;
    /**
     * NO_TEXTURE means no mask is on the GPU, and that is the only state in which setMaskBitmap
     * uploads.
     */
    private int maskTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * The bitmap is kept after upload so that onInit can upload it again when the program is
     * rebuilt.
     */
    private Bitmap maskBitmap;

    public TripleTextureFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // This needs the program that super.onInit builds; onDrawArraysPre then points this
        // sampler at unit 4.
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        // A filter set again is destroyed and built anew, so its mask must be loaded again.
        if (maskBitmap != null) {
            setMaskBitmap(maskBitmap);
        }
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Like setBitmap, this loads only while there is no mask texture; resetMask drops it.
     */
    public void setMaskBitmap(final Bitmap bitmap) {
        // The bitmap is stored at once, before the queued upload runs, so a rebuild in between
        // still finds the latest bitmap.
        maskBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (maskTexture == OpenGlUtils.NO_TEXTURE) {
                    // Unit 4 is made active before loadTexture binds the new texture, which is the
                    // unit the draw later uses for the mask.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                    // Passing NO_TEXTURE makes a fresh texture, and false leaves the bitmap
                    // unrecycled so it can be uploaded again.
                    maskTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    public void resetMask() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
                maskTexture = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handle lets setMaskBitmap, called from onInit, upload maskBitmap again
        // after the filter is rebuilt.
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        maskTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // This runs after the parent has bound its two inputs, so the mask is bound on each draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskTextureLocation, 4);
    }
}
