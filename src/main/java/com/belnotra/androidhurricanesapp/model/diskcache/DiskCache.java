package com.belnotra.androidhurricanesapp.model.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps downloaded bitmaps as files in the app's cache folder, one per key. A cached bitmap is
 * valid while it is younger than MAX_AGE_MILLIS.
 */
public class DiskCache {
    private static final long MAX_AGE_MILLIS = 15 * 60 * 1000L;

    private final File mFolder;

    public static class CacheData {
        public Bitmap mBitmap;
        public boolean isValid;
    }

    public DiskCache(Context context) {
        mFolder = new File(context.getCacheDir(), "images");
        mFolder.mkdirs();
    }

    private File fileFor(String key) {
        return new File(mFolder, Integer.toHexString(key.hashCode()));
    }

    public void put(String key, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns null when nothing is cached under the key. */
    public CacheData get(String key) {
        File file = key == null ? null : fileFor(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        CacheData data = new CacheData();
        data.mBitmap = BitmapFactory.decodeFile(file.getPath());
        data.isValid = System.currentTimeMillis() - file.lastModified() < MAX_AGE_MILLIS;
        return data;
    }
}
