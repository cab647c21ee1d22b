/*
 * Singleton front for Glide: loadImage turns LoaderOptions into Glide request options for still
 * images, and loadGif loads an animated GIF without disk caching. Glide.with(imageView) ties each
 * load to the view's lifecycle, and into replaces any earlier load into the same view.
 */
package com.tordavia.basekit.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 通过Glide加载本地图片与GIF
 */
public class ImageHelper {
    private static final ImageHelper INSTANCE = new ImageHelper();

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView imageView, String path, LoaderOptions options) {
        // With skipMemory false both the memory cache and Glide's default disk cache stay in use.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(options.skipMemory);
        if (options.skipMemory) {
            // 文件会被原地改写，磁盘缓存同样不可用
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (options.centerCrop) {
            requestOptions = requestOptions.centerCrop();
        }
        Glide.with(imageView).load(path).apply(requestOptions).into(imageView);
    }

    public void loadGif(ImageView imageView, String path, boolean centerCrop) {
        // No disk cache for GIFs, so a file rewritten at the same path is decoded again; the
        // memory cache stays on.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        if (centerCrop) {
            requestOptions = requestOptions.centerCrop();
        }
        Glide.with(imageView).asGif().load(path).apply(requestOptions).into(imageView);
    }
}
