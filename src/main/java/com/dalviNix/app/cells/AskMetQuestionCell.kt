/*
 * Fills one question-and-answer row of a list: asker name, question text, answering staff name, a
 * posted line built from the answer date, and the answer rendered from HTML. The adapter calls
 * bind for each row it shows, so every field is overwritten when a row is reused.
 */
package com.dalviNix.app.cells

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.extensions.fromHtml
import com.dalviNix.app.models.alerts.BaseAlertModel
import com.dalviNix.app.models.askMetModels.AskMetQuestionModel

class AskMetQuestionCell(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    override fun onClick(view: View?) {
        print("onCellClicked")
    }

    fun bind(position: Int, item: AskMetQuestionModel) {

        val customer = itemView?.findViewById<TextView>(R.id.cell_ask_met_asker_name_textview)
        customer?.text = item.customer

        val question = itemView?.findViewById<TextView>(R.id.cell_ask_met_question_textview)
        question?.text = item.question

        val staff = itemView?.findViewById<TextView>(R.id.cell_ask_met_asnwerer_name_textview)
        staff?.text = item.staff

        val dateReply = itemView?.findViewById<TextView>(R.id.cell_ask_met_posted_date_textview)
        // A missing answer date is parsed as an empty string rather than skipped, so the posted
        // line is still set.
        val replyTime = BaseAlertModel().parseDateFromString(item.answeredon ?: "", false)
        dateReply?.text = itemView?.context?.getString(R.string.ask_met_posted, replyTime)

        val reply = itemView?.findViewById<TextView>(R.id.cell_ask_met_answer_textview)
        reply?.text = item.answer?.let { fromHtml(it) }
    }
}
