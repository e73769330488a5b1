/*
 * Lets a local dashboard row report taps and expansion progress upward.
 */
package com.dalviNix.app.cells

interface LocalDashboardCellDelegate {
    fun onCellClick(cell: DashboardLocalCell)
    fun onExpansionUpdate(expansionFraction: Float, state: Int)
}
