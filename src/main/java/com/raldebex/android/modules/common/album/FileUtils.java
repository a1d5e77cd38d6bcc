package com.raldebex.android.modules.common.album;

import android.graphics.Bitmap;

import common.android.lib.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder where picked images are saved, reduced, before they are cropped or uploaded.
 */
public class FileUtils {
    public static String SDPATH = SDCardUtil.ROOT_PATH + "photo/";

    /** Saves the bitmap as SDPATH + name + ".jpg" and returns that path, or null if it could not be saved. */
    public static String saveBitmap(Bitmap bm, String name) {
        File dir = new File(SDPATH);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            if (!written) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getPath();
    }

    /** Deletes the files saved in SDPATH. */
    public static void deleteDir() {
        File[] files = new File(SDPATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
