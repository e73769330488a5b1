/*
 * Draws one expandable sidebar group row: bind sets its name, icon and counter, and showExpanded
 * switches the row between a normal and a highlighted color scheme. The two private state methods
 * recolor the same views, namely the name text, the icon tint, the counter text, the counter
 * background and the row background. Any newly colored view therefore has to be handled in both
 * methods.
 */
package com.dalviNix.app.cells

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.dalviNix.app.R
import com.dalviNix.app.extensions.colorize
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.models.SidebarItem

class SidebarItemCell(itemView: View) : GroupViewHolder(itemView) {

    /**
     * Read from the item view on each access rather than stored.
     */
    val context: Context
        get() = itemView.context

    private fun setNormalState() {

        val textView = itemView.findViewById<TextView>(R.id.cell_name)
        colorize(textView, R.color.sidebarTextColorNormal)
        itemView.findViewById<ImageView>(R.id.cell_image)
            .setColorFilter(ContextCompat.getColor(context, R.color.sidebarTextColorNormal))
        itemView.findViewById<TextView>(R.id.counter)
            .setTextColor(ContextCompat.getColor(context, R.color.sidebarCounterTextColorNormal))
        // The counter's background must be a GradientDrawable, or this cast throws; it is
        // recolored in place rather than replaced.
        val counterBackground = itemView.findViewById<TextView>(R.id.counter).background
                as GradientDrawable
        counterBackground.setColor(ContextCompat.getColor(context, R.color.sidebarTextColorNormal))

        itemView.findViewById<ConstraintLayout>(R.id.cell_layout)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.clearColor))
    }

    private fun setActiveState() {

        val textView = itemView.findViewById<TextView>(R.id.cell_name)
        colorize(textView, R.color.sidebarTextColorSelected)
        itemView.findViewById<ImageView>(R.id.cell_image)
            .setColorFilter(ContextCompat.getColor(context, R.color.sidebarTextColorSelected))
        itemView.findViewById<TextView>(R.id.counter)
            .setTextColor(ContextCompat.getColor(context, R.color.sidebarItemCounterTextColorSelected))
        val counterBackground = itemView.findViewById<TextView>(R.id.counter).background
                as GradientDrawable
        counterBackground.setColor(ContextCompat.getColor(context, R.color.sidebarTextColorSelected))

        itemView.findViewById<ConstraintLayout>(R.id.cell_layout)
            .setBackgroundColor(ContextCompat.getColor(context, R.color.sidebarItemSelected))
    }

    /**
     * An expanded group is shown in the selected colors, a collapsed one in the normal colors.
     */
    fun showExpanded(expanded: Boolean) {

        if (expanded) {
            setActiveState()
        } else {
            setNormalState()
        }
    }

    /**
     * A null item leaves the row's previous name, icon and counter untouched.
     */
    fun bind(item: SidebarItem?) {

        item?.let {
            itemView.findViewById<TextView>(R.id.cell_name).text = item.name
            itemView.findViewById<ImageView>(R.id.cell_image).setImageResource(item.image)
            // The count is shown as plain text, and the badge's visibility follows haveCounter.
            itemView.findViewById<TextView>(R.id.counter).text = "${item.getNotifCounter()}"
            itemView.findViewById<TextView>(R.id.counter).setVisible(item.haveCounter())
        }

    }
}
