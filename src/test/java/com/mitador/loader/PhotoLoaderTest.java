/*
 * Tests that the photo loader decodes a PNG from a file URI or a content URI to fit within a box.
 * The fit keeps the aspect ratio and rounds an odd side down to even. A file that does not exist
 * gives null.
 */
package com.mitador.loader;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderTest {

    @Test
    public void aFileOrContentUriIsDecodedToFitTheBoxWithEvenSides() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is encoded once and the same bytes serve both the file and the content URI.
        final byte[] bytes = png.toByteArray();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }

        // 400x300 into 100x100 is limited by its width: 100x75, and 75 is taken down to 74.
        Bitmap fromFile = PhotoLoader.getInstance().decodeSampled(Uri.fromFile(file), 100, 100);
        assertEquals(100, fromFile.getWidth());
        assertEquals(74, fromFile.getHeight());

        Uri content = Uri.parse("content://media/external/images/media/7");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This makes the content resolver answer that URI with a stream over the same PNG bytes.
        shadowOf(resolver).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(bytes));
        // 400x300 into a 300-wide, 400-high box is limited by its width: the scale is 0.75, giving
        // 300x225, and 225 is taken down to 224.
        Bitmap fromContent = PhotoLoader.getInstance().decodeSampled(content, 300, 400);
        assertEquals(300, fromContent.getWidth());
        assertEquals(224, fromContent.getHeight());

        assertNull(PhotoLoader.getInstance().decodeSampled(Uri.fromFile(new File(file.getParent(), "none.png")), 100, 100));
    }
}
