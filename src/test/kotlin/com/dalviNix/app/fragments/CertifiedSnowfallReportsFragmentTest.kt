/*
 * Checks the certified snowfall reports screen: reports for the latest date listed under state
 * headers with expandable rows, a calendar limited to report dates, and the certification PDF
 * flow. That flow fetches a link, downloads the file to external storage and hands a FileProvider
 * URI to a viewer or a share chooser, first asking for storage permission when it is missing.
 * Fixtures are JSON strings; openReports reaches the screen through the sidebar, while rows and
 * shownWithText read it after forcing a layout.
 */
package com.dalviNix.app.fragments

import org.robolectric.shadows.ShadowToast
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.activities.MainScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class CertifiedSnowfallReportsFragmentTest : AppTest() {

    /**
     * Newest first: the screen loads the first date, and the calendar offers only these days.
     */
    private val datesJson = """{"dates": ["2026-12-14", "2026-12-09", "2026-12-02"]}"""

    /**
     * Builds one report; stateabbr and county are empty, so the headers must come from the full
     * state name.
     */
    private fun report(zip: String, date: String, state: String, city: String, snowfall: String, ice: String) =
        """{"zipcode": "$zip", "date_start": "$date", "date_end": "", "snowfall": "$snowfall", "ice": "$ice", "synopsis": "Lake-effect snow.", "stateabbr": "", "county": "", "state": "$state", "city": "$city"}"""

    /**
     * Two New York rows then one Pennsylvania row, so headers appear on rows 0 and 2; the 0.0001
     * values exercise the Trace label.
     */
    private val reportsJson = "[" + report("14201", "2026-12-14", "New York", "Buffalo", "9.40", "0.0001") + "," +
        report("13202", "2026-12-14", "New York", "Syracuse", "3.10", "0") + "," +
        report("16501", "2026-12-14", "Pennsylvania", "Erie", "0.0001", "0.05") + "]"

    /** Logs in, opens the sidebar's snowfall row as a user does and waits for the reports. */
    private fun openReports(dates: String = datesJson, reports: String = reportsJson): MainScreenActivity {
        answer("getCertifiedSnowfallReportDates", dates)
        answer("getCertifiedSnowfallReports", reports)
        val main = startMain()
        settle()
        val sidebar = main.findViewById<RecyclerView>(R.id.recycler_view)
        // A RecyclerView makes view holders only once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        layout(sidebar)
        // Position 1 is Certified Snowfall Reports.
        sidebar.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The result is not asserted; each test checks its own state afterwards.
        waitUntil { main.fragmentManager.findFragmentById(R.id.main_root_layout) is CertifiedSnowfallReportsFragment && !progressShown(main) }
        settle()
        return main
    }

    /**
     * A missing progress bar counts as shown, since null differs from GONE.
     */
    private fun progressShown(main: Activity) = main.findViewById<View>(R.id.snowfallReportsProgressBar)?.visibility != View.GONE

    private fun layout(view: View) {
        // Exact 800 by 1600 specs give the view a fixed size, whatever its parent would allow.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 800, 1600)
    }

    private fun rows(main: Activity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.snowfallReportsRecyclerView)
        layout(list)
        // Every position needs a holder here, so this only reads lists short enough to fit in 1600
        // pixels.
        return (0 until list.adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search for the first shown TextView whose text equals the given text exactly; a
     * view that is not shown is skipped with all its children.
     */
    private fun shownWithText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { shownWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    companion object {
        // One storage root for all tests, as on a device: FileProvider keeps the roots it first read.
        val storage: Path by lazy { Files.createTempDirectory("storage") }
    }

    /** Makes the PDF link and the PDF file answer, with storage mounted and no file yet. */
    private fun servePdf(fileCode: Int = 200) {
        // Points storage at the shared temp root and marks it mounted; the old file is deleted
        // because that root outlives each test.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        pdfFile().delete()
        // The link reply points at the mock server, so the download is served and recorded too.
        answer("getCertifiedSnowfallReportPdf", """{"file": "${server.url("/files/snowfall/14201_2026-12-14.pdf")}", "status": "success"}""")
        answer("14201_2026-12-14.pdf", "%PDF-1.4 14201 2026-12-14", fileCode)
    }

    /**
     * The same file the FileProvider URI below maps to under truewx.
     */
    private fun pdfFile() = File(Environment.getExternalStorageDirectory(), "truewx/14201_2026-12-14.pdf")

    @Test
    fun firstDateIsListedByStateAndAnotherDatePickedInTheCalendarIsLoaded() {
        val main = openReports()
        // single() also checks that only one reports request was made, for the first listed date.
        assertTrue(requestsTo("getCertifiedSnowfallReports").single().path.contains("userid=101&date=2026-12-14"))
        // The label zero-pads the day and adds an ordinal suffix, as "December 09th, 2026" below
        // shows.
        assertEquals("December 14th, 2026", text(main.window.decorView, R.id.currentDateTextView))
        val rows = rows(main)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.snowfallHeaderLayout).visibility })
        assertEquals(listOf("New York", "Pennsylvania"), listOf(text(rows[0], R.id.snowfallRegionTextView), text(rows[2], R.id.snowfallRegionTextView)))
        // 9.40 gains an inch mark, and an ice value of 0.0001 reads as Trace.
        assertEquals(listOf("Buffalo (14201)", "9.40\"", "Trace"), listOf(R.id.stateCityTextView, R.id.snowTraceTextView, R.id.iceTraceTextView).map { text(rows[0], it) })
        rows[0].findViewById<View>(R.id.snowFallExpandLayer).performClick()
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.expandableSnowfallLayout).visibility)
        rows[2].findViewById<View>(R.id.snowFallExpandLayer).performClick()
        // Expanding row 2 collapsed row 0: only one row is open at a time.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(rows[0], rows[2]).map { it.findViewById<View>(R.id.expandableSnowfallLayout).visibility })

        main.findViewById<View>(R.id.currentDateTextView).performClick()
        settle()
        val calendar = ShadowDialog.getLatestDialog().window!!.decorView
        // Only report days can be picked; the range ends at the first (latest) date.
        assertEquals(listOf(true, false, true, false), listOf("9", "10", "14", "15").map { shownWithText(calendar, it)?.isEnabled == true })
        // The answer is replaced before the pick, so the new date returns its own single row.
        answer("getCertifiedSnowfallReports", "[" + report("14201", "2026-12-09", "New York", "Buffalo", "2.25", "0") + "]")
        shownWithText(calendar, "9")!!.performClick()
        calendar.findViewById<View>(R.id.okButton).performClick()
        assertTrue(waitUntil { requestsTo("getCertifiedSnowfallReports").last().path.endsWith("date=2026-12-09") && !progressShown(main) })
        assertEquals("December 09th, 2026", text(main.window.decorView, R.id.currentDateTextView))
        assertEquals(listOf("2.25\""), rows(main).map { text(it, R.id.snowTraceTextView) })
    }

    @Test
    fun anExpandedRowScrolledAwayAndBackKeepsItsStateAlone() {
        // 60 rows overflow the 1600 pixel list, so scrolling recycles holders.
        val main = openReports(reports = (1..60).joinToString(",", "[", "]") { report("$it", "2026-12-14", "New York", "Town", "1.00", "0") })
        val list = main.findViewById<RecyclerView>(R.id.snowfallReportsRecyclerView)
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.snowFallExpandLayer).performClick()
        layout(list)
        val expanded = { (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.expandableSnowfallLayout).visibility == View.VISIBLE } }
        // 20 steps of 100 scroll 2000 pixels, taking row 0 off screen; a holder reused from it
        // must not show it expanded.
        repeat(20) { list.scrollBy(0, 100) }
        assertTrue(list.findViewHolderForAdapterPosition(0) == null && expanded().none { it })
        repeat(20) { list.scrollBy(0, -100) }
        // Back at the top only the first row is expanded, so the state follows the report position
        // and not the holder.
        assertEquals(listOf(true) + List(list.childCount - 1) { false }, expanded())
    }

    @Test
    fun viewCertificationSavesThePdfAndHandsItToAViewer() {
        servePdf()
        // Granting up front means no permission request comes first.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openReports()
        rows(main)[0].findViewById<View>(R.id.viewCertificationButton).performClick()
        lateinit var view: Intent
        assertTrue(waitUntil { nextStarted(main)?.also { view = it } != null })
        assertTrue(requestsTo("getCertifiedSnowfallReportPdf").single().path.endsWith("userid=101&date=2026-12-14&zipcode=14201"))
        // The saved file holds exactly the served body.
        assertEquals("%PDF-1.4 14201 2026-12-14", pdfFile().readText())
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("content://com.dalviNix.app.provider/truewx/14201_2026-12-14.pdf"), view.data)
        assertEquals("application/pdf", view.type)
        // The mask checks that the read grant bit is set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun emailWithoutStoragePermissionAsksForItThenSharesThePdf() {
        servePdf()
        val main = openReports()
        rows(main)[0].findViewById<View>(R.id.emailCertificationButton).performClick()
        lateinit var ask: Intent
        assertTrue(waitUntil { nextStarted(main)?.also { ask = it } != null })
        // The permission request shows up as a started intent whose extra lists the asked names.
        val names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, names[0])
        // Nothing is downloaded before permission is given.
        assertTrue(requestsTo("14201_2026-12-14.pdf").isEmpty())
        // The user allows it: the system grants and reports the result to the asking fragment.
        shadowOf(context).grantPermissions(*names)
        // IntArray(names.size) is all zeros, and 0 is PERMISSION_GRANTED, so each name reads as
        // granted.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
        lateinit var chooser: Intent
        assertTrue(waitUntil { nextStarted(main)?.also { chooser = it } != null })
        assertTrue(pdfFile().exists())
        // The chooser wraps a send intent whose stream is the provider URI of the saved PDF.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "application/pdf"), listOf(chooser.action, send.action, send.type))
        assertEquals(Uri.parse("content://com.dalviNix.app.provider/truewx/14201_2026-12-14.pdf"), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun failedDownloadShowsTheError() {
        // The link succeeds, but the file request gets a 404.
        servePdf(fileCode = 404)
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openReports()
        rows(main)[0].findViewById<View>(R.id.viewCertificationButton).performClick()
        assertTrue(waitUntil { shownWithText(main.window.decorView, main.getString(R.string.error_pdf_not_loaded)) != null })
        // No viewer is started after a failed download.
        assertEquals(null, nextStarted(main))
    }

    @Test
    fun noDatesShowThePlaceholderOnly() {
        val main = openReports("""{"dates": []}""")
        // With no dates the date label is hidden, and no reports request is made at all.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.placeholderTextView, R.id.placeholderImageView, R.id.currentDateTextView).map { main.findViewById<View>(it).visibility })
        assertTrue(requestsTo("getCertifiedSnowfallReports").isEmpty())
    }

    @Test
    fun failedPdfLinkShowsTheNetworkNotice() {
        answer("getCertifiedSnowfallReportPdf", "", 500)
        val main = openReports()
        // The map's radar request may have shown the same notice already.
        ShadowToast.reset()
        rows(main)[0].findViewById<View>(R.id.viewCertificationButton).performClick()
        // Waits both for the toast and for the progress bar to hide again.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.network_problems) && !progressShown(main) })
    }
}
