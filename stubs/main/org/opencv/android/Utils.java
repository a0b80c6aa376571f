package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils, which Debian's desktop OpenCV jar
 * lacks; only the members the project calls. As the real one does, it copies a bitmap into an RGBA
 * Mat of premultiplied pixels, and a 1-, 3- or 4-channel 8-bit Mat of the bitmap's size back into
 * the bitmap, pixel by pixel. It writes through setPixels, so the bitmap must be mutable.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                rgba[i * 4 + c] = (byte) ((((pixels[i] >> (16 - 8 * c)) & 0xff) * alpha + 127) / 255);
            }
            rgba[i * 4 + 3] = (byte) alpha;
        }
        mat.create(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /**
     * Without premultiplyAlpha the Mat's colours are taken as already premultiplied by its alpha.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new CvException("Mat size " + mat.size() + " != bitmap size " + bmp.getWidth() + "x" + bmp.getHeight());
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] bytes = new byte[bmp.getWidth() * bmp.getHeight() * 4];
        rgba.get(0, 0, bytes);
        rgba.release();
        int[] pixels = new int[bytes.length / 4];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = bytes[i * 4 + 3] & 0xff;
            int color = alpha << 24;
            for (int c = 0; c < 3; c++) {
                int value = bytes[i * 4 + c] & 0xff;
                if (!premultiplyAlpha) {
                    value = alpha == 0 ? 0 : Math.min(255, (value * 255 + alpha / 2) / alpha);
                }
                color |= value << (16 - 8 * c);
            }
            pixels[i] = color;
        }
        bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
