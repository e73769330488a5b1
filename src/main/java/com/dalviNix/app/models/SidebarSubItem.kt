/*
 * Describes one sidebar entry as a Parcelable holding a display name, a notification count and a
 * class name that subitemFragment turns into a new object by reflection. The public constructor
 * sets all four fields. writeToParcel and the Parcel constructor carry only name, count and class
 * name, so tag comes back null after a round trip. equals and hashCode compare those same three
 * fields and ignore tag.
 */
package com.dalviNix.app.models

import android.os.Parcel
import android.os.Parcelable

class SidebarSubItem : Parcelable {
    var name: String
    val notifCounter: Int
    private var subItemFragmentClassName: String
    var tag: Any? = null


    /**
     * True only for a positive count, so zero and negative values both mean no badge counter.
     */
    val haveCounter: Boolean
        get() = notifCounter > 0


    constructor(name: String, currentNotifiesNumber: Int?, fragmentClassName: String, type: Any?) {
        this.name = name
        // A null count is stored as 0, so haveCounter is false for it.
        this.notifCounter = currentNotifiesNumber ?: 0
        this.subItemFragmentClassName = fragmentClassName
        this.tag = type
    }

    /**
     * Reads the values in the order writeToParcel writes them. Changing one order without the
     * other mixes the fields up.
     */
    protected constructor(`in`: Parcel) {
        name = `in`.readString()
        notifCounter = `in`.readInt()
        subItemFragmentClassName = `in`.readString()
    }

    fun subitemFragment(): Any? {
        // Each call builds a fresh instance through the named class's no-argument constructor.
        return Class.forName(subItemFragmentClassName).newInstance()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(name)
        dest?.writeInt(notifCounter)
        dest?.writeString(subItemFragmentClassName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SidebarSubItem

        if (name != other.name) return false
        if (notifCounter != other.notifCounter) return false
        if (subItemFragmentClassName != other.subItemFragmentClassName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + notifCounter
        result = 31 * result + subItemFragmentClassName.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<SidebarSubItem> {
        override fun createFromParcel(`in`: Parcel): SidebarSubItem {
            return SidebarSubItem(`in`)
        }

        override fun newArray(size: Int): Array<SidebarSubItem?> {
            return arrayOfNulls(size)
        }
    }

}
