/*
 * Feeds livecast items to a RecyclerView: updateItems replaces the held list and redraws every
 * row, and each row is inflated from one cell layout and bound by LivecastingCell.
 */
package com.dalviNix.app.helpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalviNix.app.R
import com.dalviNix.app.cells.LivecastingCell
import com.dalviNix.app.models.livecastingModel.LivecastItem

class TWLivecastingAdapter : RecyclerView.Adapter<LivecastingCell>() {

    /**
     * Typed as Any, yet every element must be a LivecastItem, because onBindViewHolder casts
     * without checking.
     */
    private val recyclerItems: MutableList<Any> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LivecastingCell {
        val viewItem = LayoutInflater.from(parent?.context).inflate(R.layout.cell_layout_livecasting, parent, false)
        return LivecastingCell(viewItem)
    }

    override fun getItemCount(): Int =
            recyclerItems.size

    override fun onBindViewHolder(holder: LivecastingCell?, position: Int) {
        recyclerItems[position].apply {
            val item = this as LivecastItem
            holder?.bind(position, item)
        }
    }

    /**
     * Clears before adding, so the list holds only the items from the latest call.
     */
    fun updateItems(items: List<Any>) {
        recyclerItems.clear()
        recyclerItems.addAll(items)
        notifyDataSetChanged()
    }
}
