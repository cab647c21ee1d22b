/*
 * Callbacks that report a finished GIF's path, a failure, or progress as text.
 */
package com.tordavia.gifsdk;

public interface OnGifMakerListener {
    void onGifSucceed(String path);

    void onGifMakeFail();

    /**
     * progress: 已完成的比例，如"0.25"
     */
    void onProgress(String progress);
}
