package com.oblalor.android.jujiabibei.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SLFileUtil {

    /**
     * The path of the directory dirName in the app's folder on the SD card when one is mounted,
     * otherwise in the app's private files. The directory itself is not created (see createDir).
     */
    public static String getPathSDCardFirst(Context context, String dirName) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, dirName).getAbsolutePath();
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void remmoveFile(String path) {
        removeFile(new File(path));
    }

    private static void removeFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeFile(child);
            }
        }
        file.delete();
    }
}
