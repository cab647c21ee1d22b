/*
 * Paints each swatch with its colour and copies isClicked into the view's selected state, which
 * the item layout can style.
 */
package com.peltator.gif.sticker

import android.content.Context
import android.view.View
import com.peltator.gif.R

/**
 * A grid of colour swatches; the chosen one is framed.
 */
class StickerColorAdapter(context: Context, list: List<StickerColor>) :
        BaseAdapter<StickerColor>(context, list, R.layout.item_sticker_color) {
    override fun bind(view: View, data: StickerColor) {
        view.findViewById<View>(R.id.v_color)!!.setBackgroundColor(data.color)
        view.isSelected = data.isClicked
    }
}
