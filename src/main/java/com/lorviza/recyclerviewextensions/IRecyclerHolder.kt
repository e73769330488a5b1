/*
 * Pairs a layout type with a binding function run on a View.
 */
package com.lorviza.recyclerviewextensions

import android.view.View

interface IRecyclerHolder {

    val layoutType: Int
    val bindMethod: View.() -> Unit

}
