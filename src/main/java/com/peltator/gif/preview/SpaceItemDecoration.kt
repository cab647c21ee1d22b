/*
 * Item decoration that puts a fixed gap of space pixels before every item but the first.
 */
package com.peltator.gif.preview

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space between the items of a horizontal strip.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no offset, so the gap only falls between items; a view being removed
        // reports -1 and also gets none.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space
        }
    }
}
