/*
 * Binds each typeface to a TextView item, switching its background drawable by isActive.
 */
package com.peltator.gif.sticker

import android.content.Context
import android.view.View
import android.widget.TextView
import com.peltator.gif.R

/**
 * One button a typeface: its chosen or not-chosen drawable, with a word written in it.
 */
class StickerTypefaceAdapter(context: Context, list: List<StickerTypeface>) :
        BaseAdapter<StickerTypeface>(context, list, R.layout.item_sticker_typeface) {
    override fun bind(view: View, data: StickerTypeface) {
        // The item layout's root must be a TextView, or this cast throws.
        view as TextView
        view.typeface = data.typeface
        view.setBackgroundResource(if (data.isActive) data.activeRes else data.inactiveRes)
    }
}
