/*
 * Holds a RecyclerView row view together with its integer type tag.
 */
package com.lorviza.recyclerviewextensions

import android.support.v7.widget.RecyclerView
import android.view.View

class AbstractViewHolder(val type: Int, view: View) : RecyclerView.ViewHolder(view)
