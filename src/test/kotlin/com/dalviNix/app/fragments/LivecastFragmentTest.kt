/*
 * Checks the livecast list opened from the fourth sidebar row. A canned getLivecasting reply is
 * rendered into rows, and the test checks their texts, posted time, image request and image click.
 * A second test checks that an empty reply, and then a failed one, fall back to the empty layout.
 */
package com.dalviNix.app.fragments

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.dialog.ImagePreviewActivity
import com.dalviNix.app.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LivecastFragmentTest : AppTest() {

    @Test
    fun livecastRowsShowTheReplyAndTheImageOpensThePreview() {
        answer("getLivecasting", """[{"image": "band.png", "last_updated": "2026-12-17 09:40:00", "livecastheadline": "Band over South Buffalo",
            "livecast": "Snowing <b>2 inches</b> per hour."}, {"image": "roads.png", "last_updated": "2026-12-17 07:15:00",
            "livecastheadline": "Morning commute", "livecast": "Roads are wet."}]""")
        val main = openFromSidebar(3)
        val list = main.findViewById<RecyclerView>(R.id.livecast_recycler_view)
        assertTrue(waitUntil { list.adapter?.itemCount == 2 })
        // The request carries the zip and user id of the stored login that the tests start with.
        assertTrue(requestsTo("getLivecasting").last().path.contains("zipcode=14201&userid=101"))
        val row = list.row(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("Band over South Buffalo", text(R.id.cell_livecasting_headline_textview))
        // The livecast text is rendered from HTML, so the bold tags are absent from the plain
        // text.
        assertEquals("Snowing 2 inches per hour.", text(R.id.cell_livecasting_livecast_textview))
        // The reply's 09:40 time is shown as 4:40 AM, five hours earlier, inside the
        // ask_met_posted string.
        assertEquals(main.getString(R.string.ask_met_posted, "12/17 4:40 AM"), text(R.id.cell_livecasting_posted_date_textview))
        assertEquals("Morning commute", list.row(1).findViewById<TextView>(R.id.cell_livecasting_headline_textview).text.toString())
        // The row's image is fetched from the server under img/livecasting, and the click is only
        // tried once that request has been made.
        assertTrue(waitUntil { requestsTo("img/livecasting/band.png").isNotEmpty() })
        row.findViewById<View>(R.id.cell_livecasting_image).performClick()
        assertEquals(ImagePreviewActivity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun emptyOrFailedReplyShowsTheEmptyLayout() {
        answer("getLivecasting", "[]")
        val main = openFromSidebar(3)
        val empty = main.findViewById<View>(R.id.livecast_empty_data_layout)
        assertTrue(waitUntil { empty.visibility == View.VISIBLE })

        // The 500 with an empty body is only requested when the user model notifies its observers,
        // which makes the list load again.
        answer("getLivecasting", "", 500)
        UserModel.instance.notifyObservers()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.network_problems) })
        // After the failure the empty layout stays shown while the list is hidden.
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.livecast_recycler_view).visibility)
    }
}
