/*
 * Generic RecyclerView adapter over a fixed list: subclasses only fill an inflated item in bind,
 * and the base supplies the holders, the item count and click forwarding.
 */
package com.peltator.gif.sticker

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A list adapter that inflates layoutRes for each item and reports taps to onItemClickListener.
 */
abstract class BaseAdapter<T>(context: Context, private val list: List<T>, private val layoutRes: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var onItemClickListener: OnItemClickListener<T>? = null

    abstract fun bind(view: View, data: T)

    /**
     * An anonymous holder is enough because bind works on the item view directly; attachToRoot is
     * false since RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(inflater.inflate(layoutRes, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, list[position])
        holder.itemView.setOnClickListener {
            // Reads adapterPosition when tapped, not the position bound, so the reported item and
            // index stay correct after items move without a rebind.
            onItemClickListener?.onItemClick(it, list[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun getItemCount() = list.size

    interface OnItemClickListener<T> {
        fun onItemClick(view: View?, data: T?, position: Int)
    }
}
