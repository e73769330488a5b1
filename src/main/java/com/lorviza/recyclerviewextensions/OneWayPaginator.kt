/*
 * Subclasses supply loadMore, which takes a callback for new holders; attachTo registers it with
 * an adapter.
 */
package com.lorviza.recyclerviewextensions

abstract class OneWayPaginator {

    abstract val loadMore: ((List<IRecyclerHolder>) -> Unit) -> Unit

    fun attachTo(adapter: RecyclerAdapter) { adapter.setEndPaginator(loadMore) }

}
