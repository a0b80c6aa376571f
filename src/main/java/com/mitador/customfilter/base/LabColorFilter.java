/*
 * Converts each pixel from sRGB to CIE L*a*b* on the GPU and writes the three components as colour
 * channels, with alpha forced to 1. The fragment shader expands the sRGB gamma and applies a
 * linear matrix to get XYZ divided by the reference white. It then applies the cube-root step,
 * which is linear near black, and forms L, a and b. The only Java-side work is setting the scale
 * uniforms once the program is ready.
 */
package com.mitador.customfilter.base;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LabColorFilter extends GPUImageFilter {

    public LabColorFilter(){
        // Channels are encoded as L/100 in red, (a+128)/255 in green and (b+128)/255 in blue.
        // White input gives x, y and z all close to 1, so L is 100 and red is about 1. In that
        // case a and b are near 0, leaving green and blue near 128/255, about 0.502.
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
                "precision mediump float;\n" +
                " \n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     float r = textureColor.r;\n" +
                "     float g = textureColor.g;\n" +
                "     float b = textureColor.b;\n" +
                "     float x =0.0; float y= 0.0; float z = 0.0;\n"+
                "     float delta = 0.0;\n"+
                "     r = (r > 0.04045) ? pow((r + 0.055) / 1.055, 2.4) : r / 12.92;\n"+
                "     g = (g > 0.04045) ? pow((g + 0.055) / 1.055, 2.4) : g / 12.92;\n"+
                "     b = (b > 0.04045) ? pow((b + 0.055) / 1.055, 2.4) : b / 12.92;\n"+
                "     x = (r * 0.4124 + g * 0.3576 + b * 0.1805) / 0.95047;\n"+
                "     y = (r * 0.2126 + g * 0.7152 + b * 0.0722) / 1.00000;\n"+
                "     z = (r * 0.0193 + g * 0.1192 + b * 0.9505) / 1.08883;\n"+
                "     delta = 16.0/116.0;\n"+
                "     x = (x > 0.008856) ? pow(x, 0.3333) : (7.787 * x) + delta;\n"+
                "     y = (y > 0.008856) ? pow(y, 0.3333) : (7.787 * y) + delta;\n"+
                "     z = (z > 0.008856) ? pow(z, 0.3333) : (7.787 * z) + delta;\n"+
                "     float l1 = (116.0 * y) - 16.0;\n"+
                "     float a1 = 500.0 * (x - y);\n"+
                "     float b1 = 200.0 * (y - z);\n"+
                "     gl_FragColor = vec4(l1/100.0,(a1+128.0)/255.0,(b1+128.0)/255.0,1.0);\n"+
                " }\n");
    }

    @Override
    public void onInitialized() {
        // Only the scale uniforms are set here; xTranslate and yTranslate keep their initial 0, so
        // the quad is drawn without offset.
        super.onInitialized();
        // Unzoomed: xScale and yScale at 1 (GL starts them at 0, which collapses the quad).
        setFloat(GLES20.glGetUniformLocation(getProgram(), "xScale"), 1.0f);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "yScale"), 1.0f);
    }
}
