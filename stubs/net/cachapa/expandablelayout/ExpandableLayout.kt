/*
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout, not served here): a FrameLayout that shows its
 * children when expanded and takes no space (GONE) when collapsed. It starts collapsed and reads no custom
 * attributes. expand() and collapse() change it at once and tell the listener the final fraction (1 or 0) and
 * state (EXPANDED or COLLAPSED).
 */
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnExpansionUpdateListener {
        fun onExpansionUpdate(expansionFraction: Float, state: Int)
    }

    private var listener: OnExpansionUpdateListener? = null

    init {
        visibility = GONE
    }

    fun setOnExpansionUpdateListener(listener: OnExpansionUpdateListener?) {
        this.listener = listener
    }

    fun expand() {
        visibility = VISIBLE
        listener?.onExpansionUpdate(1f, EXPANDED)
    }

    fun collapse() {
        visibility = GONE
        listener?.onExpansionUpdate(0f, COLLAPSED)
    }

    companion object {
        const val COLLAPSED = 0
        const val EXPANDED = 3
    }
}
