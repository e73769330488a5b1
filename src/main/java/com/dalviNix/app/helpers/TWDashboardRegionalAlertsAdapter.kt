/*
 * Feeds RegionalAlertModel rows to a RecyclerView, using the same header marking and
 * single-expanded-cell behavior as the local alerts adapter, with one model type. Each row's view
 * type comes from the model's item_type, and every row is bound, with its header flag, by
 * DashboardRegionalCell. Expansion progress from cells is passed on to the outer delegate without
 * its arguments.
 */
package com.dalviNix.app.helpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalviNix.app.R
import com.dalviNix.app.cells.DashboardRegionalCell
import com.dalviNix.app.cells.DashboardRegionalCellDelegate
import com.dalviNix.app.models.alerts.RegionalAlertModel

class TWDashboardRegionalAlertsAdapter(private val delegate: TWDashboardAlertsAdapterDelegate?) : RecyclerView.Adapter<DashboardRegionalCell>(),
        DashboardRegionalCellDelegate {

    companion object {
        const val HEADER_TYPE = 1
        const val ITEM_TYPE = 2
    }

    private val expandedCellsList: MutableList<DashboardRegionalCell> = mutableListOf()
    private var recyclerItems: List<RegionalAlertModel> = arrayListOf()

    override fun getItemCount(): Int {
        return recyclerItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DashboardRegionalCell {
        val cell = LayoutInflater.from(parent?.context).inflate(R.layout.cell_layout_dashboard, parent, false)
        return DashboardRegionalCell(cell, this)

    }


    /**
     * This is scratch state for the header scan in updateItems. The default instance is replaced
     * by items[0] before it is ever read.
     */
    private var prevItem: RegionalAlertModel = RegionalAlertModel()

    override fun onBindViewHolder(holder: DashboardRegionalCell, position: Int) {
        val item = recyclerItems[position]
        holder.bind(item.isHeader, item)
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes only from the model's item_type and reaches onCreateViewHolder as
        // viewType. The same layout is inflated whatever its value.
        return recyclerItems[position].item_type
    }
    override fun onCellClick(regionalCell: DashboardRegionalCell) {
        // At most one cell stays in expandedCellsList, and clicking that cell again collapses it.
        if (expandedCellsList.contains(regionalCell)) {
            expandedCellsList.remove(regionalCell)
            regionalCell.collapseCell()
        } else {
            for (expandedCell in expandedCellsList) {
                expandedCell.collapseCell()
            }
            expandedCellsList.clear()
            expandedCellsList.add(regionalCell)
            regionalCell.expandCell()
        }
    }

    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        // Both arguments are dropped, so the delegate only learns that some expansion changed.
        delegate?.onExpansionUpdate()
    }

    fun updateItems(items: List<RegionalAlertModel>) {
        // Items must be non-empty. [A, A, B] marks positions 0 and 2 as headers, and [A, A]
        // marks position 0.
        prevItem = items[0]
        // The first item compares with itself, so it is forced to be a header.
        prevItem.isHeader = true
        items.forEach {
            if (prevItem.state != it.state) {
                it.isHeader = true
            }
            prevItem = it
        }
        // The caller's list itself is kept, not a copy, so later changes to it show through
        // getItemCount and binding. No change notification is sent here.
        recyclerItems = items
    }

    interface TWDashboardAlertsAdapterDelegate {
        fun onExpansionUpdate()
    }
}
