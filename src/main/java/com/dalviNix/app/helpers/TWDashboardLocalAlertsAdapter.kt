/*
 * Feeds local alert rows to a RecyclerView, marks the first row of each run of equal state as a
 * header, and keeps at most one cell expanded. updateItems sets isHeader on the caller's own
 * objects, and onBindViewHolder later passes that flag to each cell. Cell clicks and expansion
 * progress come back through LocalDashboardCellDelegate, and expansion progress is passed on to
 * the outer delegate.
 */
package com.dalviNix.app.helpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalviNix.app.R
import com.dalviNix.app.cells.DashboardLocalCell
import com.dalviNix.app.cells.LocalDashboardCellDelegate
import com.dalviNix.app.models.alerts.BaseAlertModel
import com.dalviNix.app.models.alerts.SevereAlertItem
import com.dalviNix.app.models.alerts.WinterAlertItem

class TWDashboardLocalAlertsAdapter(private val delegate: TWDashboardAlertsAdapterDelegate?) : RecyclerView.Adapter<DashboardLocalCell>(),
        LocalDashboardCellDelegate {

    private val expandedCellsList: MutableList<DashboardLocalCell> = mutableListOf()
    /**
     * The list is typed Any, but onBindViewHolder binds only WinterAlertItem and SevereAlertItem.
     * A row of any other class keeps whatever the holder showed before.
     */
    private var recyclerItems: MutableList<Any> = mutableListOf()

    override fun getItemCount(): Int {
        return recyclerItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DashboardLocalCell {
        val cell = LayoutInflater.from(parent?.context).inflate(R.layout.cell_layout_dashboard_local, parent, false)
        return DashboardLocalCell(cell, this)
    }


    override fun onBindViewHolder(holder: DashboardLocalCell?, position: Int) {
        val item = recyclerItems[position]
        if (item is WinterAlertItem) {
            holder?.bind(item.isHeader,item)
        } else if (item is SevereAlertItem) {
            holder?.bind(item.isHeader, item)
        }
    }

    override fun onCellClick(cell: DashboardLocalCell) {
        // Clicking the expanded cell collapses it. Clicking another cell first collapses every
        // listed cell, so the list never holds more than one.
        if (expandedCellsList.contains(cell)) {
            expandedCellsList.remove(cell)
            cell.collapseCell()
        } else {
            for (expandedCell in expandedCellsList) {
                expandedCell.collapseCell()
            }
            expandedCellsList.clear()
            expandedCellsList.add(cell)
            cell.expandCell()
        }
    }

    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        // Both arguments are dropped, so the delegate only learns that some expansion changed.
        delegate?.onExpansionUpdate()
    }

    fun updateItems(items: List<Any>) {
        // Items must be a non-empty list of BaseAlertModel. [A, A, B] marks positions 0 and 2,
        // and [A, A] marks position 0.
        var prevItem = items[0]
        // The first item compares with itself, so it is forced to be a header.
        (prevItem as BaseAlertModel).isHeader = true
        items.forEach {
            if ((prevItem as BaseAlertModel).state != (it as BaseAlertModel).state) {
                it.isHeader = true
            }
            prevItem = it
        }
        // The contents are replaced rather than the list itself, so recyclerItems stays the same
        // instance. No change notification is sent from here.
        recyclerItems.clear()
        recyclerItems.addAll(items)
    }

    interface TWDashboardAlertsAdapterDelegate {
        fun onExpansionUpdate()
    }
}
