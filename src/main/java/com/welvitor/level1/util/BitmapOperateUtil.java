package com.welvitor.level1.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving a bitmap as a JPEG of limited size.
 */
public class BitmapOperateUtil {

    private static final int QUALITY_STEP = 10;

    /**
     * Writes the bitmap as JPEG, lowering the quality from 100 in steps of 10 until the bytes are
     * under maxKb KB or the quality is at 10. Missing parent folders are made.
     */
    public static void saveBitmapFile(Bitmap bitmap, File file, int maxKb) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() >= maxKb * 1024 && quality > QUALITY_STEP) {
            quality -= QUALITY_STEP;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
