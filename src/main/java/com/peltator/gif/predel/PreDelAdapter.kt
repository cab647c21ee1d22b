/*
 * Binds image paths to grid cells with a toggleable selection kept per adapter position in
 * mSelectedPositions. A tap on the cell or on its checkbox flips that position's state and calls
 * notifyItemChanged. This re-runs convert, so the checkmark and mask visibility follow the new
 * state. getSelectedItem then collects the paths at every checked position.
 */
package com.peltator.gif.predel

import android.util.SparseBooleanArray
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tordavia.basekit.loader.ImageHelper
import com.tordavia.basekit.loader.LoaderOptions
import com.peltator.gif.R
import java.util.ArrayList

class PreDelAdapter(data: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_predel, data) {
    /**
     * Positions never put read as false, since SparseBooleanArray.get defaults to false.
     */
    private val mSelectedPositions = SparseBooleanArray()

    override fun convert(helper: BaseViewHolder, item: String) {
        // The position is read through adapterPosition when the click happens, not when the cell
        // is bound, so a reused holder toggles its current entry.
        helper.getView<CheckBox>(R.id.checkmark).setOnClickListener {
            if (isItemChecked(helper.adapterPosition)) {
                setItemChecked(helper.adapterPosition, false)
            } else {
                setItemChecked(helper.adapterPosition, true)
            }
        }
        helper.itemView.setOnClickListener {
            if (isItemChecked(helper.adapterPosition)) {
                setItemChecked(helper.adapterPosition, false)
            } else {
                setItemChecked(helper.adapterPosition, true)
            }
        }
        helper.setVisible(R.id.checkmark, isItemChecked(helper.adapterPosition))
                .setVisible(R.id.mask, isItemChecked(helper.adapterPosition))
        ImageHelper.getInstance().loadImage(helper.getView(R.id.image), item, LoaderOptions.getBuilder()
                .centerCrop()
                .build())
    }

    private fun setItemChecked(position: Int, isChecked: Boolean) {
        mSelectedPositions.put(position, isChecked)
        notifyItemChanged(position)
    }

    private fun isItemChecked(position: Int): Boolean {
        return mSelectedPositions.get(position)
    }

    /**
     * Walks positions 0 until mData.size, so the paths come back in list order.
     */
    fun getSelectedItem(): ArrayList<String> {
        val list = ArrayList<String>()
        (0 until mData.size)
                .filter { isItemChecked(it) }
                .forEach { list.add(mData[it]) }
        return list
    }
}
