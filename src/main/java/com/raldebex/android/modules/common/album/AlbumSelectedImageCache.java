package com.raldebex.android.modules.common.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The images chosen in the album picker, shared by the screens that use it: the paths, and the
 * bitmaps decoded from them so far (bitmap i belongs to path i).
 */
public class AlbumSelectedImageCache {
    /** How many of the paths have been decoded into selectedImageList. */
    public static int max = 0;
    public static List<Bitmap> selectedImageList = new ArrayList<Bitmap>();
    public static List<String> selectedImagePathList = new ArrayList<String>();

    /** Decodes the image at path, halved in size until neither side is over 1000 px. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
            i++;
        }
        options.inSampleSize = 1 << i;
        options.inJustDecodeBounds = false;
        in = new BufferedInputStream(new FileInputStream(path));
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    public static void clear() {
        selectedImageList.clear();
        selectedImagePathList.clear();
        max = 0;
    }
}
