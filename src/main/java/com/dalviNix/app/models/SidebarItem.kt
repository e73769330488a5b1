/*
 * Models one expandable sidebar group with a name, image, optional alert count, sub-items and the
 * Fragment it opens. The badge count prefers the summed sub-item counters and falls back to
 * alertsCount only when that sum is not positive; equals and hashCode both use this computed
 * count, so they change whenever a sub-item's counter changes.
 */
package com.dalviNix.app.models

import android.app.Fragment

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class SidebarItem(val name: String, val image: Int, alertsCount: Int?, withSubItems: List<SidebarSubItem>, destinationFragment: Fragment) : ExpandableGroup<SidebarSubItem>(name, withSubItems) {

    private val currentNotifiesNumber: Int? = alertsCount
    val subItems: List<SidebarSubItem> = withSubItems
    val itemFragment: Fragment = destinationFragment

    /**
     * Example: sub-item counters 2 and 3 give 5; all zero with alertsCount 4 give 4; all zero with
     * a null alertsCount give 0.
     */
    fun getNotifCounter (): Int {
        var notifCounter : Int? = 0
        for (item in subItems) {
            notifCounter = notifCounter?.plus(item.notifCounter)
        }
        if (notifCounter!! <= 0){
            notifCounter = null
        }
        notifCounter = notifCounter ?: this.currentNotifiesNumber
        return notifCounter ?: 0
    }

    fun haveCounter () : Boolean {
        return getNotifCounter() > 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SidebarItem

        if (name != other.name) return false
        if (image != other.image) return false
        if (this.getNotifCounter() != other.getNotifCounter()) return false

        // Checked first so the indexed lookup below stays within other's list.
        if (subItems.size != other.subItems.size) return false

        var index = 0
        for (item in subItems) {
            val otherItem = other.subItems[index]
            if (!item.equals(otherItem)) {
                return false
            }
            index++
        }

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + image
        result = 31 * result + getNotifCounter()
        result = 31 * result + subItems.hashCode()
        result = 31 * result + itemFragment.hashCode()
        return result
    }
}
