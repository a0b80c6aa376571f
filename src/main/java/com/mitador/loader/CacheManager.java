/*
 * Stores and restores PNG snapshots of the edited image as an undo stack held in one of two
 * folders under external storage, picked by isAll: the intermediate folder when true, the cache
 * folder when false. saveBitmap pushes a file named by the folder's current file count, and
 * loadLatestBitmap decodes the highest-named file. loadPreviousBitmap pops the highest file and
 * decodes the one below it, and clearCacheAsync empties a folder on a new thread. The folder
 * contents are the only shared state, so file names must stay a gap-free zero-padded sequence for
 * sorting and counting to agree.
 */
package com.mitador.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.mitador.application.MitaDorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CacheManager {

    /**
     * Folder used when isAll is false; loadLatestBitmap updates the application's depth only for
     * this folder.
     */
    private static String cacheDirName = "MitaDorCache";
    /**
     * Folder used when isAll is true.
     */
    private static String intermediateDirName = "MitaDorIntermediateCache";

    public static Bitmap loadLatestBitmap(Context context, boolean isAll) {

        Bitmap bitmap = null;

        File externalStorage = Environment.getExternalStorageDirectory();
        File snapDir = new File(externalStorage, isAll ? intermediateDirName : cacheDirName);

        if (snapDir.exists()) {
            String[] files = snapDir.list();
            // list() gives no order; sorted, the zero-padded names run oldest to newest.
            Arrays.sort(files);
            int nFile = files.length;
            // A missing or empty folder leaves bitmap null, and the caller gets null.
            if (files.length > 0 && nFile > 0) {
                // The file count of the saved edits is recorded as the depth.
                if (!isAll) MitaDorApplication.getInstance().setDepth(nFile);
                // After sorting, the last name is the newest snapshot, e.g. "0003" among 0000 to
                // 0003.
                String latestFilePath = files[nFile - 1];
                DisplayMetrics metrics = new DisplayMetrics();
                // Works on a copy of the resources' metrics, so the screen size read here cannot
                // alter the shared object.
                metrics.setTo(context.getResources().getDisplayMetrics());
                int reqWidth = metrics.widthPixels;
                int reqHeight = metrics.heightPixels;
                // Decodes the newest snapshot, requesting the full screen width and height.
                bitmap = BitmapLoader.decodeSampled(snapDir.getPath() + "/" + latestFilePath, reqWidth, reqHeight);

            }
        }
        return bitmap;
    }

    public static Bitmap loadPreviousBitmap(Context context, boolean isAll) {

        Bitmap bitmap = null;

        File externalStorage = Environment.getExternalStorageDirectory();
        File snapDir = new File(externalStorage, isAll ? intermediateDirName : cacheDirName);

        if (snapDir.exists()) {
            String[] files = snapDir.list();
            // list() gives no order; sorted, the zero-padded names run oldest to newest.
            Arrays.sort(files);

            // The name array is read before the delete below, so nFile and the index nFile - 2
            // still refer to the folder as it was.
            int nFile = files.length;
            if (nFile > 0) {
                // Pops the top of the stack: with 0000 to 0003 present, 0003 is removed.
                deleteFile(snapDir.getPath() + "/" + files[nFile - 1]);
            }

            if (nFile > 1) {
                // With 0000 to 0003 present this is "0002"; with a single file nothing is decoded
                // and null is returned after the delete.
                String previousFilePath = files[nFile - 2];

                Bitmap target = MitaDorApplication.getInstance().getEditedBitmap();
                if (target != null) {
                    // Sized to the current edited bitmap; if there is none, the file is still
                    // deleted but null is returned.
                    bitmap = BitmapLoader.decodeSampled(snapDir.getPath() + "/" + previousFilePath, target.getWidth(), target.getHeight());
                }
            }
        }
        return bitmap;
    }


    public static void saveBitmap(Bitmap bitmap, boolean isAll) {
        File file;
        File externalStorage = Environment.getExternalStorageDirectory();
        String subDir = isAll ? intermediateDirName : cacheDirName;
        // Used when the folder does not exist yet or cannot be listed, so the first snapshot is
        // "0000".
        String name = "0000";
        File snapDir = new File(externalStorage, subDir);
        if (snapDir.exists()) {
            String[] list = snapDir.list();
            if (list != null) {
                int nFile = list.length;
                // The count becomes the next name: three files 0000, 0001, 0002 give "0003",
                // keeping names sortable up to 9999.
                name = String.format("%04d", nFile);
            }
        }

        file = new File(externalStorage, subDir + "/" + name);

        // Creates the folder on the first save, or after it has been removed.
        file.getParentFile().mkdirs();
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect; write failures are
            // printed and not reported to the caller.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            // Asks the media scanner to rescan the path so the system's media index drops the
            // deleted file.
            MediaScannerConnection.scanFile(MitaDorApplication.getInstance(), new String[]{file.toString()}, null, null);
        }
    }

    public static void clearCacheAsync(final boolean isAll) {

        // Runs on a new thread and returns at once, with no way for the caller to wait for the
        // deletion to finish.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File externalStorage = Environment.getExternalStorageDirectory();
                    String subDir = isAll ? intermediateDirName : cacheDirName;
                    File dir = new File(externalStorage, subDir);
                    if (dir.exists() && dir.isDirectory()) {
                        // Deletes only the folder's contents; the folder itself stays, so the next
                        // save starts again at "0000".
                        CacheManager.deleteRecursively(dir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static boolean deleteRecursively(File file) {
        boolean deleteSucceed = true;
        // listFiles gives null for a plain file or an unreadable folder, and the method then
        // returns true without deleting anything.
        File files[] = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Empties a subfolder first, because the delete below fails on a folder that
                    // still has contents.
                    deleteSucceed &= deleteRecursively(f);
                }
                if (!f.delete()) {
                    deleteSucceed = false;
                }

            }
        }

        // False if any single delete failed, although the loop still tries every entry.
        return deleteSucceed;
    }

}
