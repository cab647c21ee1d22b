/*
 * Grid adapter that loads each saved file path into the cell's image view through ImageHelper.
 */
package com.peltator.gif.pofile

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tordavia.basekit.loader.ImageHelper
import com.tordavia.basekit.loader.LoaderOptions
import com.peltator.gif.R

/**
 * A grid cell of a saved GIF.
 */
class ProfileAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_profile, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        // Loaded as a still image with centre crop; the default options leave Glide's memory and
        // disk caches on.
        ImageHelper.getInstance().loadImage(helper.getView(R.id.iv_profile), item, LoaderOptions.getBuilder()
                .centerCrop()
                .build())
    }
}
