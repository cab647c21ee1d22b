/*
 * Wraps one MediaMetadataRetriever: set a file path first, then read metadata and frames, and call
 * release when done. getScaledFrameAtTime uses the platform's scaled-frame call where it exists
 * and scales a full frame itself elsewhere.
 */
package com.tordavia.basekit.mmrc;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * MediaMetadataRetriever的封装：按路径取元数据与缩放后的帧
 */
public class MediaMetadataRetrieverCompat {
    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public void setMediaDataSource(String path) throws FileNotFoundException {
        // Checks the file first, so a null or missing path fails as FileNotFoundException before
        // the retriever sees it.
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        mRetriever.setDataSource(path);
    }

    public String extractMetadata(int keyCode) {
        return mRetriever.extractMetadata(keyCode);
    }

    /**
     * timeUs: 微秒；option: MediaMetadataRetriever.OPTION_*
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        // The platform call exists from API 27 (O_MR1) and fits the frame within width x height,
        // keeping its aspect ratio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return mRetriever.getScaledFrameAtTime(timeUs, option, width, height);
        }
        Bitmap frame = mRetriever.getFrameAtTime(timeUs, option);
        // Older versions decode the full frame and stretch it to exactly width x height; a null
        // frame stays null.
        return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    public void release() {
        try {
            // release may throw IOException; it is printed and not rethrown.
            mRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
