/*
 * Callbacks for a snow cell's expansion progress and state, and for taps on a snowfall report
 * holder.
 */
package com.dalviNix.app.helpers

interface DashboardSnowCellDelegate {
    fun onExpansionUpdate(expansionFraction: Float, state: Int)
    fun onSnowItemClick(snowfallReportsViewHolder: SnowfallReportsAdapter.SnowAlertsViewHolder)
}
