/*
 * Adds spacing around the cells of a RecyclerView laid out by a GridLayoutManager. Every cell gets
 * top and left offsets. Cells in the last span slot and in the last line also get the closing
 * offset on the far side, so the grid is framed on all four edges.
 */
package com.peltator.gif.predel

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class GridDecoration(private val topBottom: Int, private val leftRight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // The cast throws unless the RecyclerView uses a GridLayoutManager.
        val manager = parent.layoutManager as GridLayoutManager
        val itemCount = manager.itemCount
        val need = itemCount % manager.spanCount//最后一行有几个item
        val position = parent.getChildAdapterPosition(view)//获取当前item下标 position
        // With 10 items and 4 spans, need is 2, so positions above 7 (8 and 9) get a bottom
        // offset. With 8 items, need is 0 and positions 4 to 7 get it.
        if (manager.orientation == GridLayoutManager.VERTICAL) {
            //当竖直滑动时
            if (need == 0 && position > itemCount - manager.spanCount - 1) {
                //最后一行 并且被整除
                outRect.bottom = topBottom
            } else if (need != 0 && position > itemCount - need - 1) {
                //最后一行 非整除
                outRect.bottom = topBottom
            }
            //最右边的item
            if ((position + 1) % manager.spanCount == 0) {
                outRect.right = leftRight
            }
            outRect.top = topBottom
            outRect.left = leftRight
        } else {
            //当水平滑动时
            if (need == 0 && position > itemCount - manager.spanCount - 1) {
                // Horizontally the roles swap: the last column, found by the same count, takes the
                // right offset, and each spanCount-th cell takes the bottom one.
                outRect.right = leftRight
            } else if (need != 0 && position > itemCount - need - 1) {
                outRect.right = leftRight
            }
            if ((position + 1) % manager.spanCount == 0) {
                outRect.bottom = topBottom
            }
            outRect.top = topBottom
            outRect.left = leftRight
        }

    }
}
