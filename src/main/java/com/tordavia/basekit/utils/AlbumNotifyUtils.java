/*
 * Asks the media scanner to index one file path, with no MIME type and no completion callback.
 */
package com.tordavia.basekit.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class AlbumNotifyUtils {
    /**
     * 通知媒体库扫描新文件，使其出现在相册中
     */
    public static void notifyScanDcim(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
