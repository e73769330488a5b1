/*
 * Checks the Ask a Met list: rows built from the question and answer reply, and the empty layout
 * with a network notice when the request fails.
 */
package com.dalviNix.app.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AskAmetFragmentTest : AppTest() {

    @Test
    fun questionRowsShowTheReply() {
        // The second entry has no answer, staff or date and must still show its question.
        answer("getAskMetQnA", """[{"question": "Will the band reach Amherst?", "answer": "Not before <i>midnight</i>.", "staff": "Dana",
            "answeredon": "2026-12-17 08:47:00", "customer": "Alice A"}, {"question": "Snow Friday?", "answer": null, "staff": null,
            "answeredon": null, "customer": "Alice A"}]""")
        val main = openFromSidebar(4)
        val list = main.findViewById<RecyclerView>(R.id.ask_met_recycler_view)
        assertTrue(waitUntil { list.adapter?.itemCount == 2 })
        // The list request carries the current zip 14201 and the stored user id 101.
        assertTrue(requestsTo("getAskMetQnA").last().path.contains("zipcode=14201&userid=101"))
        val row = list.row(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        // The HTML italics in the answer are dropped, leaving plain text.
        assertEquals(listOf("Alice A", "Will the band reach Amherst?", "Dana", "Not before midnight."),
            listOf(R.id.cell_ask_met_asker_name_textview, R.id.cell_ask_met_question_textview, R.id.cell_ask_met_asnwerer_name_textview,
                R.id.cell_ask_met_answer_textview).map { text(it) })
        // The stored 08:47 shows as 3:47 AM, five hours earlier, in month/day and 12-hour form.
        assertEquals(main.getString(R.string.ask_met_posted, "12/17 3:47 AM"), text(R.id.cell_ask_met_posted_date_textview))
        assertEquals("Snow Friday?", list.row(1).findViewById<TextView>(R.id.cell_ask_met_question_textview).text.toString())
    }

    @Test
    fun failedReplyShowsTheEmptyLayout() {
        answer("getAskMetQnA", "", 500)
        val main = openFromSidebar(4)
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.network_problems) })
        // On failure the empty layout takes the place of the list.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ask_met_empty_data_layout).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ask_met_recycler_view).visibility)
    }
}
