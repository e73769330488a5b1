/*
 * Callbacks for group and sub-item clicks in an expandable recycler list.
 */
package com.dalviNix.app.helpers

import android.app.Fragment

interface TWRecyclerExpandableListDelegate {
    fun onTWGroupClick(itemFragment: Fragment, fragmentName: String)
    fun onTWSubItemClick(itemFragment: Fragment, itemTag: Any?)
}
