/*
 * Keeps a list of cells, each with a layout id and a bind function, and adds one footer cell while
 * an end paginator is set. Binding near the end calls loadMore, which asks the paginator once at a
 * time. Its reply either appends cells or marks the end, and that turns the footer from the
 * preloader layout into the end-of-list layout.
 */
package com.lorviza.recyclerviewextensions

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Adapter over cells of any layout. With an end paginator, binding a cell within
 * paginationSensitive cells of the end asks it for more; the preloader cell shows while it loads
 * and the end-of-list cell once it delivers nothing more.
 */
class RecyclerAdapter : RecyclerView.Adapter<AbstractViewHolder>() {

    private val items = mutableListOf<IRecyclerHolder>()
    private var preloaderId = 0
    private var endListId = 0
    private var errorId = 0
    private var paginationSensitive = 1
    /**
     * The paginator gets a callback; it may call it later with the next cells, and an empty list
     * means there are no more.
     */
    private var endPaginator: (((List<IRecyclerHolder>) -> Unit) -> Unit)? = null
    /**
     * Set while a request is out, so binding more cells near the end does not ask the paginator
     * again before it replies.
     */
    private var loading = false
    private var reachedEnd = false

    fun setPreloader(layoutId: Int) { preloaderId = layoutId }

    fun setEndList(layoutId: Int) { endListId = layoutId }

    fun setError(layoutId: Int) { errorId = layoutId }

    fun setPaginationSensitive(count: Int) { paginationSensitive = count }

    fun setEndPaginator(loadMore: ((List<IRecyclerHolder>) -> Unit) -> Unit) {
        endPaginator = loadMore
        reachedEnd = false
    }

    fun clear() {
        items.clear()
        reachedEnd = false
    }

    fun addAll(holders: List<IRecyclerHolder>) {
        val start = items.size
        items.addAll(holders)
        notifyItemRangeInserted(start, holders.size)
    }

    fun addPairs(pairs: List<Pair<Int, (View) -> Unit>>) = addAll(pairs.map { RecyclerHolder(it.first, it.second) })

    /**
     * 0 means no footer: there is no paginator, or the layout for the current state was never set.
     */
    private fun footerId(): Int = when {
        endPaginator == null -> 0
        reachedEnd -> endListId
        else -> preloaderId
    }

    /**
     * With 5 cells, a paginator and a preloader layout set, the count is 6 and position 5 is the
     * footer.
     */
    override fun getItemCount(): Int = items.size + if (footerId() != 0) 1 else 0

    override fun getItemViewType(position: Int): Int =
            if (position < items.size) items[position].layoutType else footerId()

    /**
     * The view type is itself the layout id, so each cell layout and each footer layout gets its
     * own view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder =
            AbstractViewHolder(viewType, LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: AbstractViewHolder, position: Int) {
        if (position < items.size) items[position].bindMethod.invoke(holder.itemView)
        // With paginationSensitive 1 and 5 cells, binding positions 4 and 5 (the footer) asks for
        // more; a sensitivity of 3 starts at position 2.
        if (position >= items.size - paginationSensitive) loadMore()
    }

    private fun loadMore() {
        val paginator = endPaginator ?: return
        if (loading || reachedEnd) return
        loading = true
        paginator { holders ->
            loading = false
            // An empty reply changes only the footer, from the preloader to the end-of-list
            // layout, or takes it away if no end-of-list layout is set, so the whole list is
            // refreshed.
            if (holders.isEmpty()) {
                reachedEnd = true
                notifyDataSetChanged()
            } else {
                addAll(holders)
            }
        }
    }
}
