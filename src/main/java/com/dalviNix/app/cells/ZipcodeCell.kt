/*
 * Binds one zipcode row in a RecyclerView, shows a state header only on rows flagged as headers,
 * and reports taps by adapter position.
 */
package com.dalviNix.app.cells

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.extensions.setHide
import com.dalviNix.app.models.ZipcodeItem

class ZipcodeCell(itemView: View?) : RecyclerView.ViewHolder(itemView) {
    fun bind(position: Int, item: ZipcodeItem, listener: (Int) -> Unit) {

        var zipcodeName = item.zipcode_name
        // Fallback label when no zipcode_name is given: city Austin, stateabbr TX and zipcode
        // 78701 give "Austin, TX - 78701". The label is then passed through fromHtml.
        if (zipcodeName == null) {
            zipcodeName = item.city + ", " + item.stateabbr + " - " + item.zipcode
        }

        itemView?.findViewById<TextView>(R.id.zipcode_header)?.setHide(!item.isHeader)
        itemView?.findViewById<TextView>(R.id.zipcode_header)?.text = item.state
        itemView?.findViewById<TextView>(R.id.zipcode)?.text = zipcodeName.fromHtml()
        itemView?.findViewById<TextView>(R.id.zipcode)?.setOnClickListener {
            listener(position)
        }
    }
}
