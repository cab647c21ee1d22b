/*
 * Checks whether primary external storage is mounted and gives its root path; the path is returned
 * even when storage is unmounted.
 */
package com.tordavia.basekit.utils;

import android.os.Environment;

public class DeviceUtils {
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
