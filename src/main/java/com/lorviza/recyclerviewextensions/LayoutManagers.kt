package com.lorviza.recyclerviewextensions

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Lays the recycler out in rows (cells per row) from top to bottom, or bottom to top with reverse.
 */
fun setVertical(recycler: RecyclerView, cells: Int, reverse: Boolean) {
    recycler.layoutManager = if (cells > 1) GridLayoutManager(recycler.context, cells, GridLayoutManager.VERTICAL, reverse)
    else LinearLayoutManager(recycler.context, LinearLayoutManager.VERTICAL, reverse)
}

/**
 * Lays the recycler out in columns (cells per column) from left to right, or right to left with
 * reverse.
 */
fun setHorizontal(recycler: RecyclerView, cells: Int, reverse: Boolean) {
    recycler.layoutManager = if (cells > 1) GridLayoutManager(recycler.context, cells, GridLayoutManager.HORIZONTAL, reverse)
    else LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, reverse)
}
