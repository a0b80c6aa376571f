package com.mitador.customfilter.base;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Two-input filter whose subclasses resend their stored uniforms in uploadUniforms, and whose
 * second texture can be dropped with reset so that the next setBitmap loads a new bitmap.
 */
public class TwoInputFilter extends GPUImageTwoInputFilter {

    public TwoInputFilter(String fragmentShader) {
        super(fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadUniforms();
    }

    /**
     * Runs once the program is built; subclasses send every stored value here.
     */
    public void uploadUniforms() {
    }

    /**
     * GPUImageTwoInputFilter loads its second texture only while it has none, so a changed bitmap
     * needs this before setBitmap.
     */
    public void reset() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
                mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
            }
        });
    }
}
