/*
 * Adapter whose items show no content of their own; each cell only shows whether its position is
 * the selected one.
 */
package com.peltator.gif.preview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.peltator.gif.R

/**
 * A strip of markers, one a frame; the frame now shown is marked.
 */
class IndicatorAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_indicator, data) {
    /**
     * Position of the marked item; the first item is marked until selectItem is called.
     */
    private var selected = 0

    fun selectItem(position: Int) {
        val old = selected
        selected = position
        // Both the old and the new rows are rebound so the mark moves; choosing the position
        // already marked just rebinds it twice.
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        // Compares the holder's position rather than the item, so equal paths in the list are
        // never both marked.
        helper.itemView.isSelected = helper.adapterPosition == selected
    }
}
