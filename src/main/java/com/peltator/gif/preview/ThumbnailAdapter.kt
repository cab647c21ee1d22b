/*
 * Binds a list of image path strings to rows of the item_gif_preview layout. Each bound row loads
 * its path into the imv_crop ImageView through ImageHelper, with options built with
 * skipMemory(true).
 */
package com.peltator.gif.preview

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tordavia.basekit.loader.ImageHelper
import com.tordavia.basekit.loader.LoaderOptions
import com.peltator.gif.R

class ThumbnailAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_gif_preview, data) {

    override fun convert(helper: BaseViewHolder, imagePath: String) {
        val iv: ImageView = helper.getView(R.id.imv_crop)
        ImageHelper.getInstance().loadImage(iv,imagePath,LoaderOptions.getBuilder().skipMemory(true).build())
    }
}
