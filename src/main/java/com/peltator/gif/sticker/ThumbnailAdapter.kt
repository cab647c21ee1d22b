/*
 * Binds each image path in the list to an item_gif_preview row by loading it into that row's
 * imv_crop ImageView.
 */
package com.peltator.gif.sticker

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tordavia.basekit.loader.ImageHelper
import com.tordavia.basekit.loader.LoaderOptions
import com.peltator.gif.R

class ThumbnailAdapter(imgs: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gif_preview, imgs){
    override fun convert(helper: BaseViewHolder, imagePath: String) {
        val imv = helper.getView<ImageView>(R.id.imv_crop)
        // The options tell the image loader to skip its memory cache for these thumbnails.
        ImageHelper.getInstance().loadImage(imv, imagePath, LoaderOptions.getBuilder().skipMemory(true).build())
    }
}
