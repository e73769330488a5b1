/*
 * Fills one livecast row with an HTML headline and body, a posted line from the last update time,
 * and an image that is loaded straight from its link and opens a preview when tapped.
 */
package com.dalviNix.app.cells

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalviNix.app.R
import com.dalviNix.app.dialog.ImagePreviewActivity
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.models.alerts.BaseAlertModel
import com.dalviNix.app.models.livecastingModel.LivecastItem

class LivecastingCell(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    override fun onClick(view: View?) {
        print("onCellClicked")
    }

    fun bind(position: Int, item: LivecastItem) {

        // A null headline or body shows as empty text, which also clears a reused row.
        itemView.findViewById<TextView>(R.id.cell_livecasting_headline_textview)?.text = item.livecastheadline?.let { fromHtml(it) } ?: ""

        itemView.findViewById<TextView>(R.id.cell_livecasting_livecast_textview)?.text = item.livecast?.let { fromHtml(it) } ?: ""

        itemView.findViewById<TextView>(R.id.cell_livecasting_posted_date_textview)?.text =
                itemView.context.getString(R.string.ask_met_posted,
                        BaseAlertModel().parseDateFromString(item.lastUpdated ?: "", false))

        // Unlike the regional cell, the link is used as given, with no base URL added, for both
        // the thumbnail and the preview.
        Glide.with(itemView)
                .load(item.imageLink)
                .into(itemView.findViewById<ImageView>(R.id.cell_livecasting_image))

        itemView.findViewById<ImageView>(R.id.cell_livecasting_image).setOnClickListener {

            val imagePath = item.imageLink
            ImagePreviewActivity.show(imagePath, itemView.context)
        }
    }
}
