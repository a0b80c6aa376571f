/*
 * Lazily resolves a hidden images folder inside the app's primary external files directory and
 * hands out files in it. Each file goes in a subfolder named after its UrlConstants.TYPE, and its
 * name is URL-encoded so that any string becomes one flat file name.
 */
package com.mitador.loader;

import android.support.v4.content.ContextCompat;

import com.mitador.application.MitaDorApplication;
import com.mitador.constants.UrlConstants;

import java.io.File;
import java.net.URLEncoder;

public class ImageCacheDir {
    private static ImageCacheDir instance;
    private static String cacheDirPath = null;
    private static String imagesSubdir = "/.images";

    private ImageCacheDir() {
    }

    public static ImageCacheDir getInstance() {
        if (instance == null) {
            instance = new ImageCacheDir();
            // The first entry is the primary external storage; if it is null, cacheDirPath stays
            // null for the life of the process.
            File[] sdCards = ContextCompat.getExternalFilesDirs(MitaDorApplication.getInstance(), null);
            if (sdCards[0] != null) {
                cacheDirPath = sdCards[0].getAbsolutePath() + imagesSubdir;
            }
        }
        return instance;
    }

    public File getCacheFile(UrlConstants.TYPE type, String name) {
        // Encoding turns separators into escapes, e.g. "a/b c" becomes "a%2Fb+c", so a name never
        // creates nested folders.
        String _name = URLEncoder.encode(name);
        String dirPath = getInstance().getCacheDirPath() + "/" + type.toString();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, _name);
    }


    public String getCacheDirPath() {
        return cacheDirPath;
    }

}
