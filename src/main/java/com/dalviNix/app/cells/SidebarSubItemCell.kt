/*
 * Renders one child row of an expandable sidebar list. bind fills the name, tag and optional
 * counter from a SidebarSubItem and records the row's flat position. showSelected switches the row
 * between selected and normal colours. The click listener set up at construction reads
 * flatPosition only when tapped, so a tap reports the position from the most recent bind, even
 * after the holder has been reused for another item.
 */
package com.dalviNix.app.cells

import android.app.Fragment
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.dalviNix.app.R
import com.dalviNix.app.extensions.colorize
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.models.SidebarSubItem

/**
 * The constructor's listener is kept in tapListener and is the only receiver of taps. The cell
 * passes itself, so the receiver can read cellItemTag or fragment.
 */
class SidebarSubItemCell(itemView: View, listener: OnSubItemClick) : ChildViewHolder(itemView) {

    /**
     * Assigned only when bind gets a non-null item and a non-null fragment; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fragment : Fragment

    private var tapListener : OnSubItemClick = listener
    interface OnSubItemClick {
        fun onSubItemClick(cell: SidebarSubItemCell?, flatPosition: Int)
    }

    var flatPosition = 0
    var cellItemTag: Any? = null

    init {
        itemView.findViewById<ConstraintLayout>(R.id.subCell_layout).setOnClickListener {
            tapListener.onSubItemClick(this, flatPosition)
        }
    }

    val context: Context get() = itemView.context

    /**
     * Both states recolour the same four things: name text, counter text, counter background fill
     * and row background. A change to one state needs the same change in setActiveState.
     */
    private fun setNormalState() {
        itemView.findViewById<TextView>(R.id.subCell_name).colorize(R.color.sidebarTextColorNormal)
        itemView.findViewById<TextView>(R.id.subcell_counter).setTextColor(ContextCompat.getColor(context, R.color.sidebarCounterTextColorNormal))
        itemView.findViewById<TextView>(R.id.subcell_counter).background.let {
            (it as GradientDrawable).setColor(ContextCompat.getColor(context, R.color.sidebarTextColorNormal))
        }
        itemView.findViewById<ConstraintLayout>(R.id.subCell_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.clearColor))

    }

    /**
     * The counter's background must be a GradientDrawable, or the cast below fails.
     */
    private fun setActiveState() {
        itemView.findViewById<TextView>(R.id.subCell_name).colorize(R.color.sidebarTextColorSelected)
        itemView.findViewById<TextView>(R.id.subcell_counter).setTextColor(ContextCompat.getColor(context, R.color.sidebarSubItemCounterTextColorSelected))
        itemView.findViewById<TextView>(R.id.subcell_counter).background.let {
            (it as GradientDrawable).setColor(ContextCompat.getColor(context, R.color.sidebarTextColorSelected))
        }
        itemView.findViewById<ConstraintLayout>(R.id.subCell_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.sidebarSubItemSelected))
    }

    fun showSelected(selected: Boolean) {
        if (selected) {
            setActiveState()
        } else {
            setNormalState()
        }
    }

    /**
     * With a null item only flatPosition changes, so a recycled row keeps the previous item's name
     * and counter.
     */
    fun bind(item: SidebarSubItem?, flatPos: Int ,itemFragment: Fragment?) {
        flatPosition = flatPos

        if (item != null) {

            itemView.findViewById<TextView>(R.id.subCell_name).text = item.name
            cellItemTag = item.tag

            itemView.findViewById<TextView>(R.id.subcell_counter).text = item.notifCounter.toString()
            itemView.findViewById<TextView>(R.id.subcell_counter).setVisible(item.haveCounter)

            if (itemFragment != null) {
                this.fragment = itemFragment
            }
        }
    }
}
