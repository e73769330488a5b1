/*
 * Runs an expandable sidebar of SidebarItem groups and their sub-items on the thoughtbot adapter.
 * Expanding a group collapses every other open one, and a childless group is reported to the
 * delegate as a direct choice. Tapping a sub-item marks it selected by flat position and reports
 * its fragment and tag. Delegate calls are forwarded to adapterDelegate.
 */
package com.dalviNix.app.helpers

import android.app.Fragment
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.dalviNix.app.R
import com.dalviNix.app.cells.SidebarItemCell
import com.dalviNix.app.cells.SidebarSubItemCell
import com.dalviNix.app.models.SidebarItem

class TWRecyclerExpandableListAdapter(val context: Context, var items: MutableList<SidebarItem>, adapterDelegate: TWRecyclerExpandableListDelegate) :
        ExpandableRecyclerViewAdapter<SidebarItemCell, SidebarSubItemCell>(items), SidebarSubItemCell.OnSubItemClick, TWRecyclerExpandableListDelegate by adapterDelegate {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds at most one flat position, since onSubItemClick clears it before adding. It is cleared
     * when a group with children collapses, because the flat positions below that group then
     * shift.
     */
    private val selectedCells: MutableList<Int> = mutableListOf()

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): SidebarItemCell =
            inflater.inflate(R.layout.sidebar_cell_layout, parent, false).run {
                SidebarItemCell(this)
            }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): SidebarSubItemCell =
            inflater.inflate(R.layout.sidebar_subcell_layout, parent, false).run {
                SidebarSubItemCell(this, this@TWRecyclerExpandableListAdapter)
            }

    override fun onBindChildViewHolder(holder: SidebarSubItemCell?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val item = (group as? SidebarItem)?.subItems?.get(childIndex)
        holder?.bind(item, flatPosition, item?.subitemFragment() as? Fragment)
        holder?.showSelected(selectedCells.contains(flatPosition))
    }

    override fun onBindGroupViewHolder(holder: SidebarItemCell?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val item = group as? SidebarItem
        holder?.bind(item)
        holder?.showExpanded(isGroupExpanded(flatPosition))
    }

    /**
     * A click on a group that is already expanded leaves it open; otherwise toggleGroup expands
     * it.
     */
    override fun onGroupClick(flatPos: Int): Boolean {
        if (isGroupExpanded(flatPos)) {
            return false
        }
        return toggleGroup(flatPos)
    }

    fun onGroupClickNamed(nameID: Int): Boolean {
        val name = context.getString(nameID)
        // Finds the group whose title matches the string resource; first() throws if no title
        // matches.
        val itemIndex = groups.filter { it.title == name }.run {
            groups.indexOf(this.first())
        }

        return onGroupClick(flatGroupIndex(itemIndex))
    }


    /**
     * The flat position counts the child rows of any expanded groups above this group.
     */
    private fun flatGroupIndex(groupIndex: Int): Int =
            expandableList.getFlattenedGroupIndex(ExpandableListPosition.obtain(ExpandableListPosition.GROUP, groupIndex, -1, -1))

    override fun onGroupCollapsed(positionStart: Int, itemCount: Int) {
        super.onGroupCollapsed(positionStart, itemCount)
        if (itemCount > 0) {
            selectedCells.clear()
        }
        // positionStart is the first child row, so positionStart - 1 is the group header, redrawn
        // to show its state. For example, a group at flat 0 with 3 children collapses with
        // positionStart 1 and itemCount 3, which refreshes row 0.
        notifyItemChanged(positionStart - 1)
    }

    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        notifyItemChanged(positionStart - 1)
        val groupPosition = expandableList.getUnflattenedPosition(positionStart - 1).groupPos
        val expandedGroup = groups[groupPosition]
        // A group with no children acts as a direct entry and is reported to the delegate with its
        // fragment and name.
        if (expandedGroup.itemCount == 0 && expandedGroup is SidebarItem) {
            expandedGroup.apply {
                onTWGroupClick(this.itemFragment, this.name)
            }
        }
        // Only one group stays expanded at a time
        groups.filter { group ->
            group != expandedGroup
        }.forEach {
            print(it)
            if (isGroupExpanded(it)) {
                if (it.itemCount > 0) {
                    selectedCells.clear()
                }
                // Calling toggleGroup on an expanded group collapses it.
                toggleGroup(flatGroupIndex(groups.indexOf(it)))
                notifyItemChanged(flatGroupIndex(groups.indexOf(it)) - 1)
            }
        }
    }


    override fun onSubItemClick(cell: SidebarSubItemCell?, flatPosition: Int) {
        if (!selectedCells.contains(flatPosition)) {
            selectedCells.clear()
            selectedCells.add(flatPosition)
        }
        // Rebinds every row, so the previous selection loses its highlight and the tapped row
        // gains it.
        notifyDataSetChanged()
        cell?.apply {
            onTWSubItemClick(cell.fragment, cell.cellItemTag)
        }
    }

    fun setExpandableList(groups: MutableList<SidebarItem>) {
        // Refills the existing items list in place instead of replacing it, then rebinds every
        // row.
        items.clear()
        items.addAll(groups)
        notifyDataSetChanged()
    }
}
