/*
 * Static Bitmap helpers that rotate and scale through a Matrix or createScaledBitmap, save to a
 * file, and decode either a full bitmap or only its dimensions from a path. Only save ever
 * recycles src, and only when asked to.
 */
package com.tordavia.basekit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * 绕(px, py)旋转degrees度
     */
    public static Bitmap rotate(Bitmap src, int degrees, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap compressByScale(Bitmap src, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    /**
     * 保存图片，目录不存在时创建
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // If the missing parent directory cannot be created, nothing is written and src is not
        // recycled, even when recycle is true.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        boolean saved;
        try (OutputStream os = new FileOutputStream(file)) {
            saved = src.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error src is also kept, so the caller still owns it.
            return false;
        }
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return saved;
    }

    /**
     * 只解码边界，outWidth/outHeight为图片尺寸
     */
    public static BitmapFactory.Options getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the aspect ratio is not kept: 200x100 to 100x100
        // scales by 0.5 across and 1.0 down.
        matrix.postScale((float) width / src.getWidth(), (float) height / src.getHeight());
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
