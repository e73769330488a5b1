/*
 * Shows a list of ask-a-met questions: each holder inflates the question cell layout, and binding
 * casts the item at its position to AskMetQuestionModel and passes it, with the position, to the
 * cell.
 */
package com.dalviNix.app.helpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalviNix.app.R
import com.dalviNix.app.cells.AskMetQuestionCell
import com.dalviNix.app.models.askMetModels.AskMetQuestionModel

class TWAskMetQuestionsAdapter : RecyclerView.Adapter<AskMetQuestionCell>() {
    private val recyclerItems = mutableListOf<Any?>()
    override fun getItemCount() = recyclerItems.count()
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AskMetQuestionCell {
        val view =LayoutInflater.from(parent?.context).inflate(R.layout.cell_layout_ask_a_met, parent, false)
        return AskMetQuestionCell(view)
    }
    override fun onBindViewHolder(holder: AskMetQuestionCell?, position: Int) {
        // Only AskMetQuestionModel entries may be passed to updateItems, because any other type
        // makes this cast throw.
        val  item = recyclerItems[position] as AskMetQuestionModel
        holder?.bind(position, item)
    }
    fun updateItems(items: List<Any>){
        recyclerItems.clear()
        recyclerItems.addAll(items)
        notifyDataSetChanged()
    }
}
