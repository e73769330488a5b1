/*
 * Checks the main screen through its views: the sidebar groups with their alert counts, expanding
 * a group into sub-items, opening the dashboard, the zip code chooser dialog, back handling,
 * logout, leaving the model's observers on destroy and keeping state across recreation. Each test
 * starts the screen with the base class's stored login and canned server replies. It then drives
 * the screen by clicks and checks views, recorded requests and stored state.
 */
package com.dalviNix.app.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.fragments.DashboardFragment
import com.dalviNix.app.fragments.row
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.models.ZipCode
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainScreenActivityTest : AppTest() {

    /**
     * The sidebar RecyclerView; row() below reads its positions through the shared row extension,
     * so a position means an adapter position in this list.
     */
    private fun sidebar(main: MainScreenActivity) = main.findViewById<RecyclerView>(R.id.recycler_view)

    private fun row(main: MainScreenActivity, position: Int): View = sidebar(main).row(position)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun sidebarListsTheGroupsWithTheAlertCounts() {
        val main = startMain()
        // Counts come from a server reply after start, so the test first waits for the Dashboard
        // Alerts counter before reading any row.
        assertTrue(waitUntil { text(row(main, 2), R.id.counter) == "6" })
        assertEquals(listOf("Weather Radar", "Certified Snowfall Reports", "Dashboard Alerts", "Livecasting", "Ask a Met"),
            (0 until 5).map { text(row(main, it), R.id.cell_name) })
        assertEquals("6", text(row(main, 2), R.id.counter))
        assertEquals("4", text(row(main, 3), R.id.counter))
        // Ask a Met has no count: its counter is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, row(main, 4).findViewById<View>(R.id.counter).visibility)
        // Clicking Dashboard Alerts inserts its two sub-items at positions 3 and 4 and pushes
        // Livecasting down; each sub-item shows 3, and 3 + 3 gives the group's 6.
        row(main, 2).performClick()
        settle()
        assertEquals(main.getString(R.string.sidebar_subitem_reg_wet), text(row(main, 3), R.id.subCell_name))
        assertEquals("3", text(row(main, 3), R.id.subcell_counter))
        assertEquals("3", text(row(main, 4), R.id.subcell_counter))
        assertEquals(main.getString(R.string.app_version) + " 1.1.13", text(main.window.decorView, R.id.app_version_text_view))
    }

    @Test
    fun subItemOpensTheDashboardWithItsTypeAndTitle() {
        val main = startMain()
        settle()
        row(main, 2).performClick()
        settle()
        // After expanding, position 4 is the second sub-item; its fragment must get type LOCAL and
        // the toolbar its local wet title.
        row(main, 4).findViewById<View>(R.id.subCell_layout).performClick()
        settle()
        val fragment = main.fragmentManager.findFragmentById(R.id.main_root_layout)
        assertTrue(fragment is DashboardFragment)
        assertEquals("LOCAL", fragment.arguments.getString("type"))
        assertEquals(main.getString(R.string.sidebar_subitem_loc_wet), text(main.window.decorView, R.id.toolBar_title))
    }

    @Test
    fun backClosesTheOpenDrawerFirst() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // With animate false the drawer is open at once, so the back press meets an open drawer.
        drawer.openDrawer(Gravity.START, false)
        main.onBackPressed()
        // The drawer slides shut as the window is drawn.
        val canvas = Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))
        assertTrue(waitUntil { main.window.decorView.draw(canvas); !drawer.isDrawerOpen(Gravity.START) })
        // The back press was spent on the drawer, so the activity keeps running.
        assertFalse(main.isFinishing)
    }

    @Test
    fun pickingTheSecondZipCodeMakesItTheCurrentPosition() {
        val main = startMain()
        settle()
        main.findViewById<View>(R.id.rightNavBarButton).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the middle row hides its header.
        val headers = (0 until 3).map { list.row(it).findViewById<TextView>(R.id.zipcode_header).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), headers)
        // Cleared so that the wait below matches only requests made after the pick.
        requests.clear()
        list.row(1).findViewById<View>(R.id.zipcode).performClick()
        assertFalse(dialog.isShowing)
        // The pick closes the dialog, sets the shared current position to the second zip code and
        // leads to an alert count request for zip 13202.
        assertEquals("13202", UserModel.instance.currentPosition?.zipcode)
        assertTrue(waitUntil { requestsTo("getAlertCount").any { it.path.contains("zipcode=13202") } })
    }

    @Test
    fun withoutZipCodesTheChooserShowsAToast() {
        // An empty zipcode list with only a default location makes the chooser refuse to open and
        // show a toast instead.
        val main = startMain("{\"zipcode\": [], \"default_location\": {\"zipcode\": \"14201\", \"stateabbr\": \"NY\", \"city\": \"Buffalo\", \"timezone\": \"America/New_York\", \"latitude\": \"42.8966\", \"county\": \"Erie\", \"state\": \"New York\", \"longitude\": \"-78.8846\"}}")
        main.findViewById<View>(R.id.rightNavBarButton).performClick()
        assertEquals(main.getString(R.string.no_zip_codes_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutClearsTheStoredDataAndOpensLogin() {
        val main = startMain()
        main.findViewById<View>(R.id.logout_btn_include).performClick()
        settle()
        // Logout leaves no key at all in the default shared preferences, not just the login.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).all.isEmpty())
        assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aZipCodesFullNameIsItsCityAndState() =
        assertEquals("Syracuse, NY", Gson().fromJson(zipCodesJson, ZipCode::class.java).zipcode!![1].getCityFullName())

    @Test
    fun snowfallSearchButtonOpensTheZipCodesAfterAskAMet() {
        val main = startMain()
        // Ask a Met first, whose right toolbar button opens the question dialog, then Certified
        // Snowfall Reports: there the same button must open the zip chooser again.
        row(main, 4).performClick()
        row(main, 1).performClick()
        settle()
        main.findViewById<View>(R.id.rightNavBarButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.recyclerView) != null)
    }

    @Test
    fun closedMainScreenIsNoLongerObserved() {
        val main = mainController().pause().stop().destroy().get()
        // The private observers list is read by reflection; after destroy the activity must not be
        // in it, or the model would still hold the destroyed screen.
        val observers = UserModel::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(UserModel.instance) as List<*>
        assertFalse(observers.contains(main))
    }

    @Test
    fun recreatedMainScreenKeepsTheOpenDashboardAndItsSidebarGroup() {
        val controller = mainController()
        settle()
        row(controller.get(), 2).performClick()
        settle()
        row(controller.get(), 3).findViewById<View>(R.id.subCell_layout).performClick()
        settle()
        // recreate destroys and rebuilds the activity on the same controller; the new instance
        // must still show the dashboard.
        val main = controller.recreate().get()
        settle()
        assertTrue(main.fragmentManager.findFragmentById(R.id.main_root_layout) is DashboardFragment)
        // 7 rows are the five groups plus two sub-items, so Dashboard Alerts is still expanded
        // after recreation.
        assertEquals(7, sidebar(main).adapter.itemCount)
    }
}
