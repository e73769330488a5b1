/*
 * Builds a RecyclerView subclass that owns one RecyclerAdapter, installs it as its adapter, and
 * applies XML attributes. The constructors that take attributes pass the preloader, end and error
 * layouts and the pagination sensitivity into the adapter, then choose a direction, all before
 * setAdapter is called.
 */
package com.lorviza.recyclerviewextensions

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class MultiRecycler : RecyclerView {

    /**
     * Initialized before any constructor body runs, so initThis and parseAttrs always see it.
     */
    private val adapter = RecyclerAdapter()
    val recyclerAdapter: RecyclerAdapter
        get() = adapter

    constructor(context: Context) : super(context) { initThis() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttrs(attrs)
        initThis()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        parseAttrs(attrs)
        initThis()
    }

    private fun initThis() { setAdapter(adapter) }

    private fun parseAttrs(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.MultiRecycler, 0, 0).apply {

            val direction = getInt(R.styleable.MultiRecycler_direction, 0)
            val cells = getInt(R.styleable.MultiRecycler_cells, 1)
            val reverse = getBoolean(R.styleable.MultiRecycler_reverse, false)

            val paginationSensitive = getInt(R.styleable.MultiRecycler_pagination_sensitive, 1)
            // A resource id of 0 means the attribute was not set, so each layout is passed only
            // when a positive id was given.
            val preloaderId: Int = getResourceId(R.styleable.MultiRecycler_cell_preloader, 0)
            if (preloaderId > 0) adapter.setPreloader(preloaderId)

            val endId: Int = getResourceId(R.styleable.MultiRecycler_cell_end, 0)
            if (endId > 0) adapter.setEndList(endId)

            val errorId: Int = getResourceId(R.styleable.MultiRecycler_cell_error, 0)
            if (errorId > 0) adapter.setError(errorId)

            adapter.setPaginationSensitive(paginationSensitive)

            // A value of 0, or any value other than 1 and 2, skips both layout helpers.
            when (direction) {
                0 -> {}
                1 -> setVertical(this@MultiRecycler, cells, reverse)
                2 -> setHorizontal(this@MultiRecycler, cells, reverse)
            }

            recycle()
        }
    }

}
