/*
 * Lists snowfall reports in a RecyclerView, grouped by state with a header shown on each group's
 * first row, and lets one row at a time expand to show details. A row click goes from the view
 * holder to the adapter through DashboardSnowCellDelegate, which records the expanded item and
 * expands or collapses the cells. Binding restores each row's expanded state, and the two
 * certification buttons report the row's start date and zip code to the listener, which must be
 * set before either button is clicked.
 */
package com.dalviNix.app.helpers

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.models.SnowfallResponse

import net.cachapa.expandablelayout.ExpandableLayout

class SnowfallReportsAdapter(private val delegateSnow: SnowfallReportsAdapter.SnowAlertsDelegate?) : RecyclerView.Adapter<SnowfallReportsAdapter.SnowAlertsViewHolder>(), DashboardSnowCellDelegate {
    interface SnowAlertsDelegate {
        fun onExpansionUpdate()
    }

    /**
     * Holds at most one item, so at most one cell is expanded at a time. Items, not holders, are
     * kept, because a holder scrolled away is bound again to another row.
     */
    private val expandedItemsList: MutableList<SnowfallResponse> = mutableListOf()
    private var recyclerItems: List<SnowfallResponse> = listOf()
    /**
     * Lateinit: a button click before setOnCertificationItemListener throws, because the click
     * handlers read it.
     */
    private lateinit var certificationItemListener: CertificationItemListener

    override fun getItemViewType(position: Int): Int {
        return recyclerItems[position].itemType
    }

    override fun getItemCount(): Int {
        return recyclerItems.size
    }

    /**
     * viewType is ignored; every row uses the same layout, whose header part bind shows or hides.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SnowAlertsViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_snowfall, viewGroup, false)
        return SnowAlertsViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: SnowAlertsViewHolder, position: Int) {
        val itemForCell = recyclerItems[position]
        holder.bind(itemForCell.isHeader, itemForCell)
        // Holders are reused for other rows, so each bind sets the expanded state from the list
        // again.
        if (expandedItemsList.contains(itemForCell)) holder.expandCell() else holder.collapseCell()

        // Listeners are replaced on every bind so they capture this position's item, not the
        // holder's previous one.
        holder.itemView.findViewById<Button>(R.id.viewCertificationButton).setOnClickListener { certificationItemListener.onViewCertificationClicked(itemForCell.dateStart, itemForCell.zipCode) }
        holder.itemView.findViewById<Button>(R.id.emailCertificationButton).setOnClickListener { certificationItemListener.onEmailCertificationClicked(itemForCell.dateStart, itemForCell.zipCode) }

    }

    override fun onSnowItemClick(snowAlertsViewHolder: SnowAlertsViewHolder) {
        // adapterPosition can be NO_POSITION (-1), for example for a removed row; getOrNull then
        // gives null and the click is ignored.
        val item = recyclerItems.getOrNull(snowAlertsViewHolder.adapterPosition) ?: return
        if (expandedItemsList.contains(item)) {
            expandedItemsList.remove(item)
            snowAlertsViewHolder.collapseCell()
        } else {
            val list = snowAlertsViewHolder.itemView.parent as RecyclerView
            // findViewHolderForAdapterPosition gives null for an off-screen row; that row
            // collapses when it is bound again, since it is no longer in the list.
            expandedItemsList.forEach { (list.findViewHolderForAdapterPosition(recyclerItems.indexOf(it)) as SnowAlertsViewHolder?)?.collapseCell() }
            expandedItemsList.clear()
            expandedItemsList.add(item)
            snowAlertsViewHolder.expandCell()
        }
    }

    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        delegateSnow?.onExpansionUpdate()
    }

    fun updateItems(items: List<SnowfallResponse>) {
        // groupBy keeps the order in which states first appear. Example: NY, PA, NY becomes NY,
        // NY, PA, with the first NY and the PA marked as headers.
        recyclerItems = run {
            var list: MutableList<SnowfallResponse> = mutableListOf()
            val grouped = items.groupBy { it.state }

            // Marks the first item of each group in place, on the caller's own objects.
            grouped.forEach { (_, areas) ->
                areas.first().isHeader = true
            }

            grouped.entries.forEach { list.addAll(it.value) }

            list
        }
        // Every row is rebound, which also reapplies the expanded state.
        notifyDataSetChanged()
    }

    fun setOnCertificationItemListener(certificationItemListener: CertificationItemListener) {
        this.certificationItemListener = certificationItemListener
    }

    class SnowAlertsViewHolder(itemView: View, private val delegateSnow: DashboardSnowCellDelegate?) : RecyclerView.ViewHolder(itemView), ExpandableLayout.OnExpansionUpdateListener, View.OnClickListener {
        override fun onClick(view: View?) {
            print("onSnowItemClicked")
            delegateSnow?.onSnowItemClick(this)
        }

        fun bind(showHeader: Boolean, snowResponse: SnowfallResponse) {
            // Set on each bind, because the holder itself is the click listener and the expansion
            // listener.
            itemView.findViewById<ConstraintLayout>(R.id.snowFallExpandLayer)?.setOnClickListener(this)
            itemView.findViewById<ExpandableLayout>(R.id.expandableSnowfallLayout)?.setOnExpansionUpdateListener(this)
            itemView.findViewById<TextView>(R.id.snowfallRegionTextView)?.text = snowResponse.state
            itemView.findViewById<LinearLayout>(R.id.snowfallHeaderLayout)?.visibility = if (showHeader) View.VISIBLE else View.GONE

            val zipCodeText = "(" + snowResponse.zipCode + ")"

            itemView.findViewById<TextView>(R.id.stateCityTextView)?.text = String.format(itemView.context.getString(R.string.two_strings_with_space), snowResponse.city, zipCodeText)

            val snowAccumulationString: String
            if (snowResponse.snowfall == "0.0001")
                snowAccumulationString = "Trace"
            else
                snowAccumulationString = String.format("%.2f", snowResponse.snowfall.toDouble()) + "\""

            // Example: "2.5" is shown as 2.50 followed by a double quote; %.2f uses the default
            // locale, so the decimal separator follows it.
            itemView.findViewById<TextView>(R.id.snowTraceTextView)?.text = snowAccumulationString
            itemView.findViewById<TextView>(R.id.snowfallAccumulationTextView)?.text = String.format(itemView.context.getString(R.string.two_strings_with_space), itemView.context.getString(R.string.title_snowfall_accumulation), snowAccumulationString)

            val iceAccumulationString: String
            if (snowResponse.ice == "0.0001")
                iceAccumulationString = "Trace"
            else
                iceAccumulationString = String.format("%.2f", snowResponse.ice.toDouble()) + "\""

            itemView.findViewById<TextView>(R.id.iceTraceTextView)?.text = iceAccumulationString
            itemView.findViewById<TextView>(R.id.iceAccumulationTextView)?.text = String.format(itemView.context.getString(R.string.two_strings_with_space), itemView.context.getString(R.string.title_ice_accumulation), iceAccumulationString)

            itemView.findViewById<TextView>(R.id.synopsisTextView)?.text = snowResponse.synopsis

        }

        fun expandCell() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableSnowfallLayout).expand()
        }

        fun collapseCell() {
            itemView.findViewById<ExpandableLayout>(R.id.expandableSnowfallLayout).collapse()
        }

        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            // Turns the arrow from 0 degrees when collapsed to 180 when fully expanded.
            itemView.findViewById<ImageView>(R.id.snowfallItemArrow)?.rotation =  expansionFraction * 180
        }
    }

    companion object {
        const val HEADER_TYPE = 1
        const val ITEM_TYPE = 2
    }
}
