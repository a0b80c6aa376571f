/*
 * Loads photos for editing and lists gallery images. decodeSampled reads an image's bounds,
 * decodes it subsampled in RGB_565, then scales it to fit the requested box with its aspect kept
 * and both sides even. decodeBitmap opens http(s) URIs as network streams and all others through
 * the content resolver. The singleton also holds one Uri that other code sets and reads.
 */
package com.mitador.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.mitador.application.MitaDorApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoLoader {
    private static PhotoLoader instance;
    private Uri uri;

    private PhotoLoader() {
    }

    public static PhotoLoader getInstance() {
        if (instance == null) {
            instance = new PhotoLoader();
        }
        return instance;
    }

    public Bitmap decodeSampled(Uri id, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decodeBitmap(id, options);

        int scale = 1;
        // Finds the smallest integer scale at which both sides fit, e.g. 4000x3000 into 1080x1920
        // stops at 4 (1000x750).
        while (!(options.outWidth / scale <= reqWidth && options.outHeight / scale <= reqHeight)) {
            scale++;
        }
        // Steps back one so the decode is at least as large as the target before the final resize,
        // e.g. 4 becomes 3; an image that already fits gives 0, clamped to 1.
        scale--;
        if (scale < 1) scale = 1;

        options = new BitmapFactory.Options();
        // The decoder rounds the sample size down to a power of two, so 3 decodes 4000x3000 at
        // 2000x1500.
        options.inSampleSize = scale;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inMutable = true;
        options.inTempStorage = new byte[32 * 1024];
        Bitmap bitmap = decodeBitmap(id, options);

        if (bitmap == null) return null;

        float widthRatio = (float) bitmap.getWidth() / reqWidth;
        float heightRatio = (float) bitmap.getHeight() / reqHeight;

        int targetWidth;
        int targetHeight;
        // Divides by the larger ratio so both sides fit: 2000x1500 into 1080x1920 gives ratios
        // 1.85 and 0.78, so the target is 1080x810.
        if (widthRatio > heightRatio) {
            targetWidth = reqWidth;
            targetHeight = (int) (bitmap.getHeight() / widthRatio);
        } else {
            targetWidth = (int) (bitmap.getWidth() / heightRatio);
            targetHeight = reqHeight;
        }

        // round odd dimensions down to even ones
        if (targetWidth % 2 == 1) targetWidth--;
        if (targetHeight % 2 == 1) targetHeight--;

        Bitmap result = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // createScaledBitmap may return the same object when the size is unchanged, and recycling
        // it then would destroy the result.
        if (result != bitmap) {
            bitmap.recycle();
            System.gc();
            bitmap = result;
        }
        return bitmap;
    }

    protected Bitmap decodeBitmap(Uri id, BitmapFactory.Options options) {
        Bitmap image = null;
        InputStream is = null;
        try {
            // Network URIs are read directly by URL; file, content and other schemes go through
            // the content resolver.
            if (id.getScheme().startsWith("http") || id.getScheme().startsWith("https")) {
                URL url = new URL(id.toString());
                is = url.openStream();
            } else {
                ContentResolver cr = MitaDorApplication.getInstance().getContentResolver();
                is = cr.openInputStream(id);
            }
            // Any error is printed and null is returned, which decodeSampled passes on as null.
            image = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    public List<Uri> queryImages(Context context) {
        List<Uri> images = new ArrayList<>();
        Uri target = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Ordered by DATE_TAKEN, newest first.
        Cursor cursor = context.getContentResolver().query(target, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        try {
            int fileNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(fileNameColumn);
                    // Builds a file: URI from the DATA column path, which decodeBitmap then opens
                    // through the content resolver.
                    Uri uri = Uri.parse("file:" + path);
                    images.add(uri);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return images;
    }


    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

}
