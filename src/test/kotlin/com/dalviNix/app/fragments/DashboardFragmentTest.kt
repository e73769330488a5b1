/*
 * Checks the dashboard alert lists opened from the Dashboard Alerts sub-items. Regional alerts
 * show state headers and expanding cells that load an image and open its preview, while local
 * alerts merge severe and winter entries into one list. Other tests cover the empty placeholder,
 * the network notice on failure and a reused row showing its new data.
 * UserModel.instance.notifyObservers makes the open fragment request again, which lets a test swap
 * the reply and refresh.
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

class DashboardFragmentTest : AppTest() {

    /**
     * One regional alert where county, state and image vary; the accumulation holds an HTML quote
     * entity.
     */
    private fun regional(county: String, state: String, image: String) = """{"county": "$county", "level": 2, "threat": "Snow squalls",
        "thealertheadline": "Squalls", "thealert": "Whiteouts", "accumulation": "2-4&quot;", "image": "$image",
        "start": "2026-12-17 17:00:00", "expiry": "2026-12-18 03:00:00", "duration": "10 hours", "state": "$state", "city": ""}"""

    private fun visibility(row: View, id: Int) = row.findViewById<View>(id).visibility

    @Test
    fun regionalListHasStateHeadersExpandingCellsAndImagePreview() {
        // Erie appears under two states, so rows are told apart by their headers.
        answer("getRegionalWeatherAlerts", "[${regional("Erie", "New York", "a.png")}, ${regional("Onondaga", "New York", "b.png")}, " +
            "${regional("Erie", "Pennsylvania", "c.png")}]")
        // Dashboard Alerts, then its Regional Weather sub-item
        val main = openFromSidebar(2, 3)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitUntil { list.adapter?.itemCount == 3 })
        assertTrue(requestsTo("getRegionalWeatherAlerts").last().path.contains("userid=101"))
        // Headers show on rows 0 and 2, where the state differs from the row above.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { visibility(list.row(it), R.id.headerView) })
        assertEquals("Pennsylvania", list.row(2).findViewById<TextView>(R.id.cell_regional_header).text.toString())
        assertEquals("Onondaga", list.row(1).findViewById<TextView>(R.id.dashboard_cell_textview_state_contry).text.toString())

        val cell = list.row(0)
        cell.findViewById<View>(R.id.expandLayer).performClick()
        assertEquals(View.VISIBLE, visibility(cell, R.id.expandable_layout))
        // The arrow turns to 180 degrees while the cell is open.
        assertEquals(180f, cell.findViewById<View>(R.id.arrow).rotation)
        // The image is requested under the regionalalerts image path once the cell opens.
        assertTrue(waitUntil { requestsTo("img/regionalalerts/a.png").isNotEmpty() })
        cell.findViewById<View>(R.id.dashboard_cell_image_event_image).performClick()
        // Tapping the image opens the full screen preview.
        assertEquals(ImagePreviewActivity::class.java.name, nextStarted(main)?.component?.className)
        cell.findViewById<View>(R.id.expandLayer).performClick()
        assertEquals(View.GONE, visibility(cell, R.id.expandable_layout))
    }

    @Test
    fun localListShowsSevereAndWinterCellsUnderTheirStateHeader() {
        // One severe and one winter alert, both for Buffalo, New York.
        answer("getLocalWeatherAlerts", """{"severe_alert": [{"type": "Damaging wind", "synopsis": "Gusts", "start": "2026-12-17 15:00:00",
            "expire": "2026-12-18 06:00:00", "duration": "15 hours", "state": "New York", "city": "Buffalo"}],
            "winter_alert": [{"type": "Lake-effect snow warning", "synopsis": "Band", "start": "2026-12-17 09:00:00", "expire": "2026-12-19 00:00:00",
            "snowfall_accumulation": "14", "paved_surface_lowrange_accumulation": "8", "state": "New York", "city": "Buffalo"}],
            "timezone": "America/New_York"}""")
        val main = openFromSidebar(2, 4)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The two arrays become one list of 2 rows, severe first.
        assertTrue(waitUntil { list.adapter?.itemCount == 2 })
        // Local alerts are requested for the current zip code.
        assertTrue(requestsTo("getLocalWeatherAlerts").last().path.contains("zipcode=14201"))
        // One state for the whole list: the first cell carries its header.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { visibility(list.row(it), R.id.header) })
        assertEquals("New York", list.row(0).findViewById<TextView>(R.id.cell_local_header).text.toString())
        // Each row shows only the frame for its own kind of alert.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.local_dashboard_frame_severe, R.id.local_dashboard_frame_winter).map { visibility(list.row(0), it) })
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.local_dashboard_frame_severe, R.id.local_dashboard_frame_winter).map { visibility(list.row(1), it) })
        // The snowfall_accumulation of 14 gains an inch mark.
        assertEquals("14\"", list.row(1).findViewById<TextView>(R.id.winter_cell_snow_accum).text.toString())
    }

    @Test
    fun emptyReplyShowsThePlaceholderAndFailureTheNetworkNotice() {
        answer("getLocalWeatherAlerts", """{"severe_alert": [], "winter_alert": [], "timezone": "America/New_York"}""")
        val main = openFromSidebar(2, 4)
        val empty = main.findViewById<View>(R.id.dashboard_empty_data_layout)
        assertTrue(waitUntil { empty.visibility == View.VISIBLE })
        assertEquals(main.getString(R.string.placeholder_local_weather), main.findViewById<TextView>(R.id.placeholderTextView).text.toString())

        answer("getLocalWeatherAlerts", "", 500)
        // Notifying observers makes the fragment fetch again, now against the 500 reply.
        UserModel.instance.notifyObservers()
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.network_problems) })
        assertEquals(View.VISIBLE, empty.visibility)
        // The progress bar ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.dashboard_view_progres_bar).visibility)
    }

    @Test
    fun regionalAlertsAreAskedForTheCurrentZipCode() {
        answer("getRegionalWeatherAlerts", "[]")
        openFromSidebar(2, 3)
        assertTrue(waitUntil { requestsTo("getRegionalWeatherAlerts").any { it.path.contains("zipcode=14201") } })
    }

    @Test
    fun reusedSevereRowShowsWhatItsNewAlertHas() {
        // The %s slot sends the same alert first without and then with a hail_synopsis field.
        val alerts = """{"severe_alert": [{"type": "Hail", "synopsis": "Storms", "start": "2026-12-17 15:00:00", "expire": "2026-12-18 06:00:00",
            "state": "New York", "city": "Buffalo"%s}], "winter_alert": [], "timezone": "America/New_York"}"""
        answer("getLocalWeatherAlerts", alerts.format(""))
        val list = openFromSidebar(2, 4).findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(waitUntil { list.adapter?.itemCount == 1 })
        answer("getLocalWeatherAlerts", alerts.format(", \"hail_synopsis\": \"Large hail\""))
        UserModel.instance.notifyObservers()
        // The row reused for the refreshed alert must show the hail synopsis that the alert now
        // has.
        assertTrue(waitUntil { visibility(list.row(0), R.id.severe_cell_hail_threat_synops) == View.VISIBLE })
    }
}
