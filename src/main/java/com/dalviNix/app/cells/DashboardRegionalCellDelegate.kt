/*
 * Lets a regional alert row report taps and expansion progress upward.
 */
package com.dalviNix.app.cells

interface DashboardRegionalCellDelegate {
    fun onCellClick(regionalCell: DashboardRegionalCell)
    fun onExpansionUpdate(expansionFraction: Float, state: Int)
}
