/*
 * Binds one row of a RecyclerView dashboard to either a severe or a winter alert item, filling
 * text views and hiding the ones whose data is missing. bind is the entry point: it sets header
 * visibility, hides both alert frames, shows the frame that matches the item's runtime type, and
 * fills it through setupSevereView or setupWinterView. Taps on the expand layer pass the holder to
 * the delegate, and expandCell and collapseCell drive the ExpandableLayout. The layout then
 * reports its progress back through onExpansionUpdate, which turns the arrow. Because rows are
 * reused, each setup method shows its views again before hiding the empty ones.
 */
package com.dalviNix.app.cells

import android.annotation.SuppressLint
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalviNix.app.R
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.extensions.setHide
import com.dalviNix.app.models.alerts.SevereAlertItem
import com.dalviNix.app.models.alerts.WinterAlertItem
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * The holder is its own click and expansion listener, so bind can register this for both without
 * allocating new listener objects on each bind.
 */
class DashboardLocalCell(itemView: View, private val delegate: LocalDashboardCellDelegate?) : RecyclerView.ViewHolder(itemView),
    ExpandableLayout.OnExpansionUpdateListener,
    View.OnClickListener
{
    // Only forwards the holder itself; with a null delegate the tap has no effect beyond the
    // print.
    override fun onClick(v: View?) {
        print("onCellClicked")
        delegate?.onCellClick(this)
    }

    // Item is typed Any and is matched at runtime. An item that is neither alert type leaves both
    // frames hidden and the header text as a previous bind left it.
    fun bind(withHeader: Boolean, item: Any){
        val view = itemView
        // The safe calls mean a layout without R.id.header is skipped silently, unlike the
        // non-null lookups below.
        itemView?.findViewById<LinearLayout>(R.id.header)?.visibility = if(withHeader) View.VISIBLE else View.GONE

        val severeView = view.findViewById<FrameLayout>(R.id.local_dashboard_frame_severe)
        // Both frames are hidden first, so a reused row that last showed the other alert type does
        // not keep that frame visible.
        severeView.setHide(true)

        val winterView = view.findViewById<FrameLayout>(R.id.local_dashboard_frame_winter)
        winterView.setHide(true)

        if (item is SevereAlertItem){
            itemView?.findViewById<TextView>(R.id.cell_local_header)?.text = item.state
            severeView.setHide(false)
            this.setupSevereView(item)
        }

        if (item is WinterAlertItem){
            itemView?.findViewById<TextView>(R.id.cell_local_header)?.text = item.state
            winterView.setHide(false)
            this.setupWinterView(item)
        }

        // Listeners are registered on every bind, and each call replaces the one set before, so
        // repeated binds do not stack handlers.
        view.findViewById<ConstraintLayout>(R.id.expandLayer).setOnClickListener(this)
        view.findViewById<ExpandableLayout>(R.id.expandable_layout).setOnExpansionUpdateListener(this)
    }

    // Adds an inch mark unless the text already has one, either literal or as the HTML entity,
    // since the result goes through fromHtml. Any text holding the digit 9 is also left as it is.
    // For example, "2" becomes 2" and "2&quot;" stays unchanged.
    private fun getFormattedAccumulation(accumulation: String): String {
        return if (accumulation.contains("\"") || accumulation.contains("&quot;") || accumulation.contains("9"))
            accumulation
        else
            "$accumulation\""
    }

    // Applies the same inch-mark rule as getFormattedAccumulation to the amount, then appends the
    // confidence with a percent sign. For example, ("1", "40") gives 1" | 40%, and ("", "") gives
    // " | %, because an empty amount gets the mark too.
    private fun getFormattedPavedSurfaceData(accumulation: String,  confidence: String): String {
         return if (accumulation.contains("\"") || accumulation.contains("&quot;") || accumulation.contains("9"))
            "$accumulation | $confidence%"
        else
            "$accumulation\" | $confidence%"
    }

    // Appends the Fahrenheit sign without checking for an existing unit, so "32" becomes 32℉.
    private fun getFormattedTemperature(temperature: String): String {
        return "$temperature℉"
    }

    @SuppressLint("SetTextI18n")
    private fun setupSevereView(item: SevereAlertItem) {
        val view = itemView
        view.findViewById<TextView>(R.id.state_city).text = item.city
        // first keeps the text before the first " - " of the formatted start, and last keeps the
        // text after the last " - " of the formatted expiry. A formatted value "A - B" yields A
        // and B respectively, and a value without the separator is used whole.
        val first = item.parseDateFromString(item.start, false).split(" - ").first()
        val last = item.parseDateFromString(item.expire, false).split(" - ").last()
        val duration = "Duration: ${item.duration}"
        val start = "Start: ${item.parseDateFromString(item.start, false)}"
        val expiry = "Expiry: ${item.parseDateFromString(item.expire, false)}"

        // Both headings come from string resources with format arguments, so wording and argument
        // order are set in the resource, not here.
        view.findViewById<TextView>(R.id.cell_level_threat).text = view.context.getString(R.string.dashboard_alert_title_threat, item.type)
        view.findViewById<TextView>(R.id.cell_dates).text = view.context.getString(R.string.dashboard_alert_title_dates, first, last)
        view.findViewById<TextView>(R.id.severe_cell_event_duration).text = duration
        view.findViewById<TextView>(R.id.severe_cell_event_start_date).text = start
        view.findViewById<TextView>(R.id.severe_cell_event_end_date).text = expiry


        // A reused row may have hidden some of these views for an earlier item, so all are shown
        // again before the checks below.
        listOf(R.id.severe_cell_wind_accum_synops, R.id.severe_cell_wind_threat, R.id.severe_cell_wind_threat_synops,
                R.id.severe_cell_hail_threat, R.id.severe_cell_hail_threat_synops, R.id.severe_cell_tornado_threat,
                R.id.severe_cell_tornado_threat_synops, R.id.severe_cell_lightning, R.id.severe_cell_lightning_synops,
                R.id.severe_cell_flooding_threat, R.id.severe_cell_flooding_synops).forEach { view.findViewById<TextView>(it).setHide(false) }

        //Wind: Accumulation - Threat Level - Synops
        if  (item.accumulation != null) {
            // Interpolating the fromHtml result into a string template keeps only its plain text,
            // so any styling from the markup is lost here. The synopsis lines below assign the
            // result directly instead.
            view.findViewById<TextView>(R.id.severe_cell_wind_accum_synops).text = "Accumulation: ${item.accumulation?.fromHtml()}"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_wind_accum_synops).setHide(true)
        }
        if (item.windthreatConfidence != null) {
            // The confidence value is shown as it is inside the parentheses, with no formatting or
            // range check.
            view.findViewById<TextView>(R.id.severe_cell_wind_threat).text = "Wind Threat (${item.windthreatConfidence})"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_wind_threat).setHide(true)
        }
        if (item.windthreatSynopsis != null) {
            view.findViewById<TextView>(R.id.severe_cell_wind_threat_synops).text = item.windthreatSynopsis?.fromHtml()
        } else {
            view.findViewById<TextView>(R.id.severe_cell_wind_threat_synops).setHide(true)
        }

        //Hail: Threat Level - Synops
        if (item.hailConfidence != null) {
            // This label has no space before the parenthesis, unlike the other threat labels.
            view.findViewById<TextView>(R.id.severe_cell_hail_threat).text = "Hail Threat(${item.hailConfidence})"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_hail_threat).setHide(true)
        }
        if (item.hailSynopsis != null) {
            view.findViewById<TextView>(R.id.severe_cell_hail_threat_synops).text = item.hailSynopsis?.fromHtml()
        } else {
            view.findViewById<TextView>(R.id.severe_cell_hail_threat_synops).setHide(true)
        }

        //Tornado: Threat Level - Synops
        if (item.tornadoConfidence != null) {
            view.findViewById<TextView>(R.id.severe_cell_tornado_threat).text = "Tornado Threat (${item.tornadoConfidence})"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_tornado_threat).setHide(true)
        }
        if (item.tornadoSynopsis != null) {
            view.findViewById<TextView>(R.id.severe_cell_tornado_threat_synops).text = item.tornadoSynopsis?.fromHtml()
        } else {
            view.findViewById<TextView>(R.id.severe_cell_tornado_threat_synops).setHide(true)
        }
        //Lightning: Threat Level - Synops

        if (item.lightningConfidence != null) {
            view.findViewById<TextView>(R.id.severe_cell_lightning).text = "Lightning Threat (${item.lightningConfidence})"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_lightning).setHide(true)
        }
        if (item.lightningSynopsis != null) {
            view.findViewById<TextView>(R.id.severe_cell_lightning_synops).text = item.lightningSynopsis?.fromHtml()
        } else {
            view.findViewById<TextView>(R.id.severe_cell_lightning_synops).setHide(true)
        }
        //Flooding: - Threat Level - Synops
        if (item.floodingConfidence != null) {
            view.findViewById<TextView>(R.id.severe_cell_flooding_threat).text = "Flooding Threat (${item.floodingConfidence})"
        } else {
            view.findViewById<TextView>(R.id.severe_cell_flooding_threat).setHide(true)
        }
        if (item.floodingSynopsis != null) {
            view.findViewById<TextView>(R.id.severe_cell_flooding_synops).text = item.floodingSynopsis?.fromHtml()
        } else {
            view.findViewById<TextView>(R.id.severe_cell_flooding_synops).setHide(true)
        }

        // The overall synopsis has no null branch and is always written, so its view is never
        // hidden by this method.
        view.findViewById<TextView>(R.id.severe_cell_synops).text = item.synopsis.fromHtml()
    }

    @SuppressLint("SetTextI18n")
    private fun setupWinterView(item: WinterAlertItem) {
        val view = itemView
        view.findViewById<TextView>(R.id.state_city).text = item.city
        val first = item.parseDateFromString(item.start, false).split(" - ").first()
        val last = item.parseDateFromString(item.expire, false).split(" - ").last()
        val duration = "Duration: ${item.duration}"
        val start = "Start: ${item.parseDateFromString(item.start, false)}"
        val expiry = "Expiry: ${item.parseDateFromString(item.expire, false)}"

        view.findViewById<TextView>(R.id.cell_level_threat).text = view.context.getString(R.string.dashboard_alert_title_threat, item.type)
        view.findViewById<TextView>(R.id.cell_dates).text = view.context.getString(R.string.dashboard_alert_title_dates, first, last)

        view.findViewById<TextView>(R.id.winter_cell_event_start_date).text = start
        view.findViewById<TextView>(R.id.winter_cell_event_end_date).text = expiry
        view.findViewById<TextView>(R.id.winter_cell_event_duration).text = duration
        // Each amount gets the inch mark first and then goes through fromHtml, so an &quot; entity
        // in the data shows as a quote mark.
        view.findViewById<TextView>(R.id.winter_cell_snow_accum).text = getFormattedAccumulation(item.snowfallAccumulation).fromHtml()
        view.findViewById<TextView>(R.id.winter_cell_ice_accum).text = getFormattedAccumulation(item.iceAccumulation).fromHtml()
        view.findViewById<TextView>(R.id.winter_cell_sleet_accum).text = getFormattedAccumulation(item.sleetAccumulation).fromHtml()

        // Whether the paved-surface block appears is decided by the item itself. The snowfall
        // temperature is written in both branches.
        if (item.hidePavedSurface()) {
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_title).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_first).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_second).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_third).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_first_inch).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_first_inch_data).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_second_inch).setHide(true)
            view.findViewById<TextView>(R.id.winter_cell_second_inch_data).setHide(true)
            // The temperature view is not in the hide list, so it stays visible even when the
            // paved-surface rows are hidden.
            view.findViewById<TextView>(R.id.winter_cell_snowfall_temp_data).text = getFormattedTemperature(item.temperatureDuringSnowfall)

        } else {
            // A reused row may have hidden these for an earlier item, so they are shown again
            // before the checks below.
            listOf(R.id.winter_cell_paved_surf_title, R.id.winter_cell_paved_surf_first, R.id.winter_cell_paved_surf_second,
                    R.id.winter_cell_paved_surf_third, R.id.winter_cell_first_inch, R.id.winter_cell_first_inch_data,
                    R.id.winter_cell_second_inch, R.id.winter_cell_second_inch_data).forEach { view.findViewById<TextView>(it).setHide(false) }
            // Null paved-surface fields become empty strings, so each row still shows a bare inch
            // mark and percent sign instead of being hidden.
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_first).text = getFormattedPavedSurfaceData(item.pavedSurfaceLowrangeAccumulation ?: "", item.pavedSurfaceLowrangeConfidence ?: "").fromHtml()
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_second).text = getFormattedPavedSurfaceData(item.pavedSurfaceAccumulation ?: "", item.pavedSurfaceConfidence ?: "").fromHtml()
            view.findViewById<TextView>(R.id.winter_cell_paved_surf_third).text = getFormattedPavedSurfaceData(item.pavedSurfaceHighrangeAccumulation ?: "", item.pavedSurfaceHighrangeConfidence ?: "").fromHtml()

            // A missing first-inch value hides both its label and its data view as a pair; the
            // second-inch check below does the same.
            if (item.pavedSurfaceFirstinch.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.winter_cell_first_inch).setHide(true)
                view.findViewById<TextView>(R.id.winter_cell_first_inch_data).setHide(true)
            }
            if (item.pavedSurfaceSecondinch.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.winter_cell_second_inch).setHide(true)
                view.findViewById<TextView>(R.id.winter_cell_second_inch_data).setHide(true)
            }
            // These texts are written even when the views were just hidden. A null value reaches
            // parseDateFromString as an empty string.
            view.findViewById<TextView>(R.id.winter_cell_first_inch_data).text = item.parseDateFromString(item.pavedSurfaceFirstinch ?: "", false)
            view.findViewById<TextView>(R.id.winter_cell_second_inch_data).text = item.parseDateFromString(item.pavedSurfaceSecondinch ?: "", false)
            view.findViewById<TextView>(R.id.winter_cell_snowfall_temp_data).text = getFormattedTemperature(item.temperatureDuringSnowfall)
        }

        view.findViewById<TextView>(R.id.winter_cell_synopsis).text = item.synopsis.fromHtml()
    }

    // Only the fraction is used; the state argument is ignored.
    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        val view = itemView
        val arrow = view.findViewById<ImageView>(R.id.arrow)
        // Maps the expansion fraction onto the arrow's angle, so 0 gives 0°, 0.5 gives 90° and
        // fully expanded gives 180°.
        arrow.rotation = expansionFraction * 180
    }

    // Looks the layout up on each call instead of caching it. The rotation that follows arrives
    // through onExpansionUpdate.
    fun expandCell() {
        itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).expand()
    }

    // Mirrors expandCell. The arrow returns to 0° as the fraction reported to onExpansionUpdate
    // falls back to 0.
    fun collapseCell() {
        itemView.findViewById<ExpandableLayout>(R.id.expandable_layout).collapse()
    }
}
