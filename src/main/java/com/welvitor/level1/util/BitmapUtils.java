package com.welvitor.level1.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding image files at a reduced size, and saving bitmaps as JPEG.
 */
public class BitmapUtils {

    /**
     * Decodes the file with a sample size (a power of two) that makes it fit w x h, keeping its
     * aspect; null when the file can't be decoded.
     */
    public static Bitmap getImage(String path, float w, float h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > w || options.outHeight / sample > h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as JPEG into dir/name, making missing folders.
     */
    public static void compressAndSaveBitmap(Bitmap bitmap, String dir, String name, int quality) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file scaled down to fit w x h; null when it can't be decoded.
     */
    public static Bitmap getBitmapFromPath(String path, int w, int h) {
        return getImage(path, w, h);
    }
}
