package com.lorviza.recyclerviewextensions

import android.view.View

/**
 * A cell: the layout to inflate and the method that fills the inflated view.
 */
class RecyclerHolder(override val layoutType: Int, bind: (View) -> Unit) : IRecyclerHolder {

    override val bindMethod: View.() -> Unit = bind
}
