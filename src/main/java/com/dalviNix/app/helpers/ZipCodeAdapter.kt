/*
 * Shows ZipcodeItem rows in a RecyclerView, inflating each ZipcodeCell from cell_layout_zipcode
 * and binding it with its position, item and the constructor's click listener; updateItems flags
 * group headers and then replaces the backing list.
 */
package com.dalviNix.app.helpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalviNix.app.R
import com.dalviNix.app.cells.ZipcodeCell
import com.dalviNix.app.models.ZipcodeItem

class ZipCodeAdapter(val listener: (Int) -> Unit) : RecyclerView.Adapter<ZipcodeCell>() {
    private var recyclerItems: MutableList<ZipcodeItem> = emptyList<ZipcodeItem>().toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ZipcodeCell {
        val cell = LayoutInflater.from(parent?.context).inflate(R.layout.cell_layout_zipcode,parent,false)
        return  ZipcodeCell(cell)
    }

    override fun getItemCount(): Int {
        return recyclerItems.size
    }

    override fun onBindViewHolder(holder: ZipcodeCell?, position: Int) {
        val zipcodeItem = recyclerItems[position]
        holder?.bind(position,zipcodeItem,listener)
    }

    /**
     * Items must be non-empty, since the last and first elements are read directly; the passed
     * items are mutated in place. Example: states CA, CA, NY flag indices 0 and 2 as headers.
     */
    fun updateItems(items: List<ZipcodeItem>) {
        /* Items that are the first item or different from previous state should have headers */
        var previousItem = items[items.size - 1]

        items[0].isHeader = true

        for (currentItem in items) {
            if (previousItem.state != currentItem.state) {
                currentItem.isHeader = true
            }

            previousItem = currentItem
        }

        // Clearing and refilling keeps the same list instance that getItemCount and
        // onBindViewHolder read.
        this.recyclerItems.clear()
        this.recyclerItems.addAll(items)
    }
}
