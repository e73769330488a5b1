/*
 * Shows one regional weather alert as an expandable row. The row has an optional state header,
 * dates, threat, level, duration, accumulation, headline and alert body, plus an image that opens
 * a full preview when tapped. bind sets this holder as the click listener on the expand bar and as
 * the expansion listener, so taps go out through the delegate. expandCell and collapseCell drive
 * the layout, and its progress comes back to onExpansionUpdate to turn the arrow.
 */
package com.dalviNix.app.cells

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalviNix.app.R
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.dialog.ImagePreviewActivity
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.models.alerts.RegionalAlertModel
import com.dalviNix.app.network.generateImagePath

import net.cachapa.expandablelayout.ExpandableLayout

class DashboardRegionalCell(itemView: View?, private val delegateRegional: DashboardRegionalCellDelegate?) :
    RecyclerView.ViewHolder(itemView),
    ExpandableLayout.OnExpansionUpdateListener, View.OnClickListener {

    /**
     * Only reports the tap; the cell does not expand itself, and with no delegate nothing happens
     * beyond the print.
     */
    override fun onClick(v: View?) {
        print("onCellClicked")

        delegateRegional?.onCellClick(this@DashboardRegionalCell)
    }

    fun bind(withHeader: Boolean, item: RegionalAlertModel) {
        itemView?.findViewById<ConstraintLayout>(R.id.expandLayer)?.setOnClickListener(this)

        itemView?.findViewById<ExpandableLayout>(R.id.expandable_layout)?.setOnExpansionUpdateListener(this@DashboardRegionalCell)

        // Whether to show the state header is left to the caller; GONE also removes its space, so
        // rows without a header take no room for it.
        itemView?.findViewById<LinearLayout>(R.id.headerView)?.visibility = if (withHeader) View.VISIBLE else View.GONE

        itemView?.findViewById<TextView>(R.id.cell_regional_header)?.text = item.state
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_state_contry)?.text = item.county
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_threat)?.text = itemView?.context?.getString(R.string.dashboard_alert_title_threat, item.threat)
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_level_header)?.text = itemView?.context?.getString(R.string.dashboard_alert_title_level, item.level.toString())

        // The parsed start and expiry strings are split on " - ". The start keeps the text before
        // the first separator and the end keeps the text after the last, so "A - B" gives "A" and
        // "B"; a string without the separator is used whole.
        val startTime = item.parseDateFromString(item.start, false).split(" - ").first()
        val endTime = item.parseDateFromString(item.expiry, false).split(" - ").last()

        val dates = itemView?.context?.getString(R.string.dashboard_alert_title_dates, startTime, endTime)
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_dates)?.text = dates
        val durationTime = itemView?.context?.getString(R.string.dashboard_alert_title_duration, item.duration)
        // A null formatted string becomes empty before the HTML conversion.
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_duration)?.text = fromHtml(durationTime ?: "")
        val startDate = itemView?.context?.getString(R.string.dashboard_alert_title_start, item.parseDateFromString(item.start, false))
        val endDate = itemView?.context?.getString(R.string.dashboard_alert_title_expiry, item.parseDateFromString(item.expiry, false))
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_start_date)?.text = startDate
        itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_end_date)?.text = endDate
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_primary_threat)?.text = item.threat
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_accumulation)?.text = fromHtml(item.accumulation)
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_event_level_body)?.text = item.level.toString()
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_headline)?.text = fromHtml(item.thealertheadline)
        this@DashboardRegionalCell.itemView?.findViewById<TextView>(R.id.dashboard_cell_textview_alert)?.text = fromHtml(item.thealert)
        // The list image is the alert's image name appended to a fixed base URL, while the tap
        // below builds its path through generateImagePath instead.
        val pathToImages = Constants.network.TRUEWX_REGIONAL_ALERTS_IMAGE_URL
        Glide.with(itemView)
                .load(pathToImages + item.image)
                .into(itemView.findViewById<ImageView>(R.id.dashboard_cell_image_event_image))

        itemView.findViewById<ImageView>(R.id.dashboard_cell_image_event_image).setOnClickListener {

            val imagePath = generateImagePath(item.image)
            itemView?.context?.let { context -> ImagePreviewActivity.show(imagePath, context) }
        }
    }

    /**
     * Maps expansion progress to arrow rotation: 0 gives 0 degrees, 0.5 gives 90, and fully open
     * (1) gives 180.
     */
    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        itemView?.findViewById<ImageView>(R.id.arrow)?.rotation = expansionFraction * 180
    }

    /**
     * Relies on bind having registered this holder as the expansion listener, so the arrow follows
     * the change.
     */
    fun expandCell() {

        itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).expand()
    }

    fun collapseCell() {

        itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).collapse()
    }
}
