package com.raldebex.android.modules.common.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small previews of album images off the main thread and keeps them while memory allows.
 */
public class BitmapCache {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public interface ImageCallback {
        /** params[0] is the source path the bitmap was loaded for. */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Shows the thumbnail, or a preview decoded from the source when there is none, through the
     * callback on the main thread.
     */
    public void displayBmp(final ImageView imageView, String thumbPath, final String sourcePath,
            final ImageCallback callback) {
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SoftReference<Bitmap> reference = cache.get(path);
        if (reference != null && reference.get() != null) {
            callback.imageLoad(imageView, reference.get(), sourcePath);
            return;
        }
        imageView.setImageBitmap(null);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.put(path, new SoftReference<Bitmap>(bitmap));
                        }
                        callback.imageLoad(imageView, bitmap, sourcePath);
                    }
                });
            }
        });
    }

    /** Decodes the file, halved in size until neither side is over 256 px. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > 256 || options.outHeight / options.inSampleSize > 256) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
