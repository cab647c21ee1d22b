/*
 * Turns files into shareable Uris, and Uris back into file paths.
 */
package com.tordavia.basekit.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * Android N起用FileProvider的uri，之前用file uri
     */
    public static Uri getFileUri(Context context, File file, Uri providerUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the given providerUri is returned as is, and file is ignored.
            return providerUri;
        }
        return Uri.fromFile(file);
    }

    /**
     * file:或content: uri对应的文件路径，查不到时为null
     */
    public static String getRealPathFromUri(Activity activity, Uri uri) {
        // A file: Uri gives its path directly; every other scheme goes to a content query for the
        // DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and skips closing when query returns null.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; a missing DATA column makes getColumnIndexOrThrow
                // throw IllegalArgumentException.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
